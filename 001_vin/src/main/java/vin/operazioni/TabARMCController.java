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
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.util.ArrayList;
import java.util.HashMap;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import javafx.scene.control.ButtonType;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import vin.controller.SearchProdottoController_2;

/**
 * Each FXML load creates its own controller instance, so every tab of this kind keeps its own
 * lists, edit flag and selected id. The product-registry tab is shared between instances through
 * Wbs.openTabs under a key built from chiave.
 */
public class TabARMCController implements Initializable {

    /**
     * Key prefix built from the five global context codes when the controller is created. The
     * btnActionModificaProdotto handlers store the registry tab under chiave +
     * "AnagProdotti.fxml", so each context keeps its own entry. The string is computed only once,
     * so later changes to the globals do not reach it.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
     /**
      * Vessel rows for the first unloaded product. initialize binds this list to table_1, and
      * salva, insert_update and btnAddCarico3 read it. resetta empties the list in place instead
      * of replacing it, so the table binding stays valid across resets.
      */
     ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
    /**
     * Rows for the second unloaded product shown in table_2: either vessel rows or one stock-only
     * row without a vessel. btnAggiungi2 and modifica fill it.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2=FXCollections.observableArrayList();
    /**
     * Vessel rows for the loaded product shown in table_3. btnAddCarico3 refuses a vessel code
     * that is already present here.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    /**
     * Choices shared by both method combo boxes. riempiMetodoPraticheEno puts a null entry first,
     * so selectFirst in resetta means "no method", which salva turns into an empty method code.
     */
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    
  /**
   * Document strings for the MX documents tied to the operation being saved, in the pipe-separated
   * form that insert_update parses. Each run of salva replaces it, either with a new list or, when
   * existing documents are kept during an edit, with the stored ones. It stays null until salva
   * first runs, and insert_update needs it non-null to size and fill its arrays.
   */
  List<String> docsMX = null;
    
    /**
     * Id of the c_operazioni row being edited; 0 means a new operation. modifica sets it and
     * resetta zeroes it. insert_update uses it in the DELETE that replaces the old row, and salva
     * passes it to getNumeroDocumentoMX.
     */
    int idRowSelected=0;

    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    private DatePicker dtp_dataoper; //data operazione
    @FXML
    private AnchorPane anchormaster;
  
 
    @FXML
    private DatePicker dtp_datadocgiust; //data doc giustificazione
    @FXML
    private TextField editText_numdocgiust; //doc di giust.
    @FXML
    private TextArea note;
     //*****************************************
    @FXML
    public TextField editText_prodotto1; //prodotto 1
    @FXML
    public TextField editText_prodottodescr1; //descrizione prodotto 1
    @FXML
    private TextField editText_igp1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope1;   
    @FXML
    private TextField editText_titoloalcoltot1; //titolo alcolometrico totale
    @FXML
    private TextField editText_altrevarieta1;
    
    //*****************************************
    @FXML
    public TextField editText_prodotto2; //prodotto 2
    @FXML
    public TextField editText_prodottodescr2; //descrizione prodotto 2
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
    
    //*****************************************
    @FXML
    public TextField editText_prodotto3; //prodotto 3
    @FXML
    public TextField editText_prodottodescr3; //descrizione prodotto 3
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoltot3; //titolo alcolometrico totale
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
    
    
   
    /**
     * List of saved operations. modificaMovimentazione, btnEliminaMovimento and btnCheckMexalDoc
     * act on its selected item, and the window of its scene owns the work-indicator dialogs
     * created by lancio, lancioElimina and modificaMovimentazione.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    /**
     * Columns of the saved-operation table, bound by property name in initialize. The checked
     * column uses a check-box cell.
     */
    @FXML  TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
    
     /**
      * True while an existing operation is loaded for editing. When it is set, the cell-commit
      * handlers skip their stock and residual limits, lancio may ask whether to overwrite
      * documents, and insert_update prepends a DELETE of the old row. resetta and a successful
      * save or delete clear it; modifica sets it only after a full load without errors.
      */
     public boolean flag_modifica=false;
    
    /**
     * Copy of the GESTIONE_VASCHE parameter, read in initialize. It enables the quantity limits,
     * hides the stock and residual columns when false, and changes the product and vessel search
     * filters. Several button handlers and modifica read the parameter again into a local variable
     * of the same name instead of using this field.
     */
    boolean GESTIONE_VASCHE = false;
   
    /**
     * When true, a kilogram value derived from litres goes through RoundUpCeiling before it is
     * stored in the row. A kilogram value the user types is stored as typed.
     */
    boolean KG_ROUNDUP = false;    
    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
    /**
     * Parameter read in initialize. refreshLista passes its negation to refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    
    /**
     * True only when, in edit mode with the SIAN check cleared and the date changed, the user
     * confirms with PROCEDI. insert_update then resets the operation's SIAN id to 0.
     * btnSalvaMovimento sets it on every save before calling lancio.
     */
    boolean controlIfChangeDate = false;   
  
    /**
     * Progress dialog of the task currently running. The background methods also use its labelWord
     * as their error channel. The task-end callbacks set it back to null, so using wd outside a
     * running task throws NullPointerException.
     */
    WorkIndicatorDialog wd=null;
    /**
     * Answer to lancio's overwrite question. When editing, salva reads it to choose between
     * writing new documents and keeping the stored ones.
     */
    boolean flg_richiestamodificamexaldoc=false;
     
    
    /**
     * Opens the product registry for the code in editText_prodotto3 so the product can be edited.
     * An empty field does nothing. If a registry tab is already registered, it gets fresh content
     * and is selected; otherwise a new tab is built, registered, and unregistered again when it
     * closes.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
            
            String prodotto = editText_prodotto3.getText();
        if(!prodotto.equals("")){
                // The key ties the registry tab to this context. A missing entry means no registry
                // tab is open for it.
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    
                        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                        // The existing tab's content is replaced by a newly loaded registry view,
                        // so whatever the old view held is dropped before the product is set.
                        er.setContent(loader.load());
                        AnagProdottiController controller = (AnagProdottiController) loader.getController();
                        controller.setProdottoModificaOperazione(prodotto);
                        TabPane node = er.getTabPane();
                        node.getSelectionModel().select(er);
                    
                }else    {  
                    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent pa = (Parent)loader.load();
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                    tabe.setContent(pa);
                    // The new tab goes into the TabPane two parents above anchormaster. The cast
                    // throws ClassCastException if that nesting of the layout changes.
                    TabPane pane = (TabPane)anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    // Registering the tab lets the next call reuse it instead of opening a second
                    // registry tab.
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                    // Removing the key on close keeps Wbs.openTabs from handing out a tab that is
                    // no longer on screen.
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
     * Same registry-opening flow as btnActionModificaProdotto3, driven by the first unloaded
     * product's code in editText_prodotto1.
     */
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
                        TabPane node = er.getTabPane();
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
     * Same registry-opening flow for the second unloaded product in editText_prodotto2. All three
     * handlers share one registry key, so opening the registry for one product replaces the
     * content shown for another.
     */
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
                        TabPane node = er.getTabPane();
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
        * Commit handler for the kilogram column of table_1 and table_2 (the unloaded products). It
        * reads the row product's density and unit and derives litres from the entered kilograms.
        * When the limit applies and the litres exceed the vessel stock, it refuses the value.
        * Otherwise it stores the kilograms and then the derived litres in the row.
        */
       public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        String error = "";
		
		// The edited row object. Its stock (giacenza) is the upper bound for the litres taken out
		// of this vessel.
		ColumnTablePoolCompleta d = t.getRowValue(); 
		double giacenza = d.getColumn_giacenza(); 
                // The column's header text, not the column object, decides the conversion
                // direction below: any header containing "kg", in any letter case, is treated as
                // kilograms.
                String nomeColonna = t.getTableColumn().getText();
                
                int id_vaso = d.getColumn_id();
                // Group vessels are exempt from the stock limit further down.
                boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
                
                String prodotto = d.getColumn_prodotto();
                String sian = "";
                String categoria = "";
                String um = "";
                double massa = 0;
                // An empty product code leaves the unit empty and the density at 0. Litres then
                // equal kilograms, and the limit is skipped because the unit matches neither "kg"
                // nor "l".
                if(!prodotto.equals("")){
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto); 
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto); 
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    
                    massa = 0;
                    // The density comes from the product's SIAN record. When several records come
                    // back, the last one wins; a reply containing "#ERR" leaves the density at 0.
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
                 // Kilograms become litres by division only when the unit is kg and 0 < density <
                 // 99, rounded to 3 decimals; e.g. 100 kg at density 1.25 gives 80.0 L. A unit of
                 // L, a density of 0, or a density of 99 or more keeps the two numbers equal.
                 if(nomeColonna.toLowerCase().contains("kg")){
                     qtaKg = t.getNewValue();
                     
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
                     // Litres-to-kilograms branch, reached only when the header lacks "kg"; e.g.
                     // 80 L at density 1.25 gives 100.0 kg.
                     qtaL = t.getNewValue();
                     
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
                 
                 // The stock limit applies only to a new operation with vessel management on, a
                 // non-group vessel, and a unit of L or a kg unit with positive density. While
                 // editing an existing operation, any value is accepted.
                 if(!flag_modifica){
                    
                            if(GESTIONE_VASCHE){
                                if(!flg_gruppoVaso){
                                     if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                                                   // la quantita in litri non puo superare la giacenza
                                                   double fr = giacenza;
                                                   // Litres at or below the stock pass: with a stock of
                                                   // 500, entering the equivalent of 480 L is accepted
                                                   // and 600 L is refused with a toast.
                                                   if(!(qtaL <= fr)){
                                                       error = "La Qta inserita non può essere superiore alla Giacenza.";
                                                       FXMLDocumentController.toast.startToast(error , "ERRORE", "ERRORE");
                                                       // Returning here leaves both stored quantities of
                                                       // the row unchanged.
                                                       return;
                                                   }
                                                   else{
                                                      // The entered number is stored as kilograms exactly
                                                      // as typed; the litres are written after this block.
                                                      t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                                                   }
                                    }
                                    else{
                                       t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                                    } 
                                }
                                else{
                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                                }
                            }
                            else{
                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                            }
                 }
                 else
                     t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                 
                 
                 
                 // The column that was not edited is updated from the conversion. Rounding up with
                 // KG_ROUNDUP only affects kilograms derived from litres.
                 if(nomeColonna.toLowerCase().contains("kg")){
                     d.setColumn_qtaL(qtaL);
                 }
                 else{
                     if(KG_ROUNDUP)
                        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                     
                     d.setColumn_qtaKg(qtaKg);
                 }
                        
         
    }      


    //Table Pool Completa
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {      
        // Commit handler for the litre column of table_1 and table_2. It follows
        // scaricoControlloKg, but it stores the entered number as litres, derives kilograms from
        // it, and checks the same stock limit directly on the typed litres.
        ColumnTablePoolCompleta d =  t.getRowValue();
        // Stock of the vessel: the ceiling for the litres a new operation may take from it.
        double giacenza = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText(); 
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);         
        String prodotto = d.getColumn_prodotto();    
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";      
        double massa = 0.0;        
        // Density and unit lookup as in scaricoControlloKg. The last SIAN record's density wins,
        // and an error reply leaves it at 0.
        if(!prodotto.equals("")) { 
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;             
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }            
        }             
        double qtaKg= 0.0;
        double qtaL = 0.0;
        // The header text still chooses the direction. This handler is attached to litre columns,
        // so the else branch is the one that normally runs.
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            // Example: 200 L of a product measured in kg with density 1.1 gives 220.0 kg. With
            // unit L, the kilograms simply equal the litres.
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }            
        }
        // Same gating as the kilogram handler: only new operations with vessel management,
        // non-group vessels and a convertible unit are limited.
        if(!flag_modifica) {  
            if(GESTIONE_VASCHE) {                        
                if(!flg_gruppoVaso) {  
                    if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) { 
                        double fr = giacenza;
                        // The typed litres are compared directly against the stock; e.g. 450 L
                        // against a stock of 400 is refused with a toast, and the row keeps its
                        // old values.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));   
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;                                
                        }                    
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));  
                    } 
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));  
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));                   
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue())); 
        }
        // Kilograms follow from the litres and go through RoundUpCeiling when KG_ROUNDUP is set,
        // before they are stored.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            } 
            d.setColumn_qtaKg(qtaKg);    
        }  
    } 

    /**
     * Commit handler for the litre column of table_3 (the loaded product). Unlike the unload
     * handlers, it compares against the vessel's residual value scaled by 100, and it has no
     * group-vessel exemption. Conversion and write-back follow the same pattern.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {           
        ColumnTablePoolCompleta d =  t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();   
        // Residual value of the row; the limit below multiplies it by 100.
        double residuo = d.getColumn_residuo();             
        String prodotto = d.getColumn_prodotto();   
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;         
        // Density and unit lookup shared with the other three handlers: the last SIAN record wins,
        // and an error reply leaves the density at 0.
        if(!prodotto.equals("")) {             
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;            
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }   
        double qtaKg= 0.0;
        double qtaL = 0.0;
        // Direction chosen from the header text, as in the other handlers.
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }      
        }
        // Limited only for new operations with vessel management and a unit of L, or kg with a
        // positive density. Edits of saved operations are stored unchecked.
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {                                   
                if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) {   
                    // Limit = residuo × 100, rounded to 3 decimals. With residuo 12.5 the limit is
                    // 1250, so 1200 L is stored and 1300 L is refused.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100),3);      
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));  
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;                                
                    }           
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));  
                } 
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue()));                   
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(((double) t.getNewValue())); 
        }
        // The derived kilograms are written last and may be rounded up.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            }   
            d.setColumn_qtaKg(qtaKg);     
        }                        
    } 

    /**
     * Commit handler for the kilogram column of table_3. It stores the typed kilograms but checks
     * the derived litres against the residual limit; e.g. 1375 kg at density 1.1 gives 1250 L,
     * which passes a limit of 1250.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {   
        ColumnTablePoolCompleta d =  t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();    
        // Residual value of the row, scaled by 100 for the comparison below.
        double residuo = d.getColumn_residuo();           
        String prodotto = d.getColumn_prodotto();  
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";    
        double massa = 0.0;         
        if(!prodotto.equals("")) {             
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); 
            massa = 0.0;            
            if(!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }   
        double qtaKg= 0.0;
        double qtaL = 0.0;
        // Kilograms become litres by division only when the unit is kg and the density lies
        // strictly between 0 and 99. Otherwise the litres equal the kilograms.
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();       
            if(um.toLowerCase().equals("kg") && (massa > 0)) {         
                if(massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);     
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }       
        } else {
            qtaL = (double) t.getNewValue(); 
            if(um.toLowerCase().equals("kg") && (massa > 0)) {  
                if(massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);     
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }      
        }
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {                              
                if((um.toLowerCase().equals("kg") && (massa > 0)) || (um.toLowerCase().equals("l"))) {   
                    // Same residual-times-100 limit as caricoControlloL, compared against litres
                    // even though kilograms were typed.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100),3);          
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(((double) t.getNewValue()));            
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;                                
                    }           
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(((double) t.getNewValue()));  
                } 
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(((double) t.getNewValue()));                   
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(((double) t.getNewValue())); 
        }
        // This handler sits on a kilogram column, so the litres are the value normally derived and
        // written back here.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);  
        } else {  
            if(KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);            
            }   
            d.setColumn_qtaKg(qtaKg);    
        }       
    } 

    /**
     * Deletes the selected saved operation after the user types PROCEDI in a prompt. With no
     * selection nothing happens. A cancelled dialog, or any other text (compared after trimming,
     * case-sensitive), stops without deleting.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // An empty Optional means the dialog was closed or cancelled.
            if (resultim.isPresent()) {} else {return;}
            if (!resultim.get().trim().trim().equals("PROCEDI")) { 
                return;
            } else {
                // The deletion itself runs as a work-indicator task through lancioElimina, which
                // reports the outcome.
                lancioElimina(oper);
            }            
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default handler.
     * It does nothing where Desktop is unsupported, and any failure, such as a missing file,
     * appears in an error alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if(Desktop.isDesktopSupported()) {                  
                // getPathSO supplies the separator joining the path parts: workingDir + sep +
                // "doc" + sep + "manuale_cert.pdf".
                String br = FXMLDocumentController.util.getPathSO();        
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";                
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);                 
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());     
        }  
    }    

    /**
     * Starts a fresh operation: unlocks the three product code fields, hides the SIAN check,
     * clears the form and lists, and reloads the saved-operation list. Exceptions are caught
     * without any message, so a failed reload leaves the form cleared silently.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {       
        try {          
            editText_prodotto2.setEditable(true);
            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);  
            clearCampi();
            resetta();
            refreshLista(); 
        } catch(Exception e){}     
    }

    /**
     * Opens the modal operation search limited to "AR" and shows its result in table_operazioni.
     * An empty result restores the default list. A result containing "#ERR:" is shown in an alert.
     * Any other text is parsed as a JSON array of operations.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));              
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");    
            // The FXML root must be a Pane. A load failure throws IOException, which the catch at
            // the end logs.
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene); 
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));        
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            controller.setOperazione("AR");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);  
            stage.showAndWait();
            // getResult is read after showAndWait returns, so it holds whatever the dialog set
            // before closing.
            String resultJSON = controller.getResult(); 
            if(resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);  
                refreshLista();                
            } else {
                String r = "";
                // A result containing "#ERR:" counts as an error here. Any other text is parsed
                // as a JSON array.
                if(!resultJSON.contains("#ERR:")){   
                    // The current list object is cleared in place and refilled, and
                    // table_operazioni is rebound to it once all records are read.
                    lista_operazioni.clear();                  
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON); 
                    int i = 0;                    
                    while(i < arrayJson.length()) {  
                        try { 
                            JSONObject rec = arrayJson.getJSONObject(i);     
                            // Dates arrive as year-month-day and are converted to day-month-year
                            // for display.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            //Boolean column_check_row, int column_id, String column_data, String column_c_oper, double column_qta, String column_tipo_operazione, int column_progressivo
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"),rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());     
                            // A bad record stops the loop and returns. The records read so far
                            // stay in the list, and the clearCampi/resetta at the end are skipped.
                            return;
                        }
                        i = i + 1;
                    }                   
                    table_operazioni.setItems(lista_operazioni);  
                }
                else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",resultJSON.replace("#ERR:", ""));                    
                }  
            }
            // After any search the entry form is emptied, so an edit that was loaded before is
            // abandoned.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point for saving. In edit mode it asks for confirmation only when the SIAN check is
     * not selected and the operation date differs from the stored one; the answer sets
     * controlIfChangeDate. lancio is called in every branch, so cancelling the prompt still saves
     * but keeps the SIAN id.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try { 
            controlIfChangeDate = false;
            if(flag_modifica) {                
                String data_oper = "";
                // An empty date picker passes an empty string to checkIFSameDate.
                LocalDate enddtp = dtp_dataoper.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }                    
                boolean trap = check_idSian.isSelected();                
                // checkIFSameDate compares the stored date of the edited row with the picker's
                // value in ISO form.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);      
                if(!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    // Only PROCEDI after trimming counts as yes. Any other text, or closing the
                    // dialog, keeps controlIfChangeDate false.
                    if (!resultim.isPresent() || !resultim.get().trim().trim().equals("PROCEDI")) {       
                        controlIfChangeDate = false;                        
                    } else {
                        controlIfChangeDate = true;
                    }     
                    lancio();    
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }  
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());                    
        }   
    }

    /**
     * Loads the selected saved operation into the form for editing. The task posts the UI work to
     * the JavaFX thread with Platform.runLater and waits on the FutureTask. So modifica, its
     * server queries and its control updates all run on that thread while the task waits for them.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Task-end callback. A labelWord containing "#ERR" (written by modifica) is shown in
            // an alert. wd is cleared in both cases, so the next task creates its own dialog.
            wd.addTaskEndNotification(result -> {            
                if(wd.labelWord.contains("#ERR")) {
                    // The text is copied before wd is set to null, because the alert is shown
                    // afterwards.
                    String h = wd.labelWord;   
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h);                                       
                }
                wd = null;                   
            }); 
            wd.exec("123", inputParam -> {
                FutureTask<Void> ui = new FutureTask<>(() -> {
                    // Product codes are locked during editing, so typing cannot start the product
                    // search and replace the loaded products.
                    editText_prodotto2.setEditable(false);
                    editText_prodotto1.setEditable(false);
                    editText_prodotto3.setEditable(false);     
                    clearCampi();
                    resetta();
                    refreshLista();                    
                    // idRowSelected is set after resetta, which zeroes it. modifica calls resetta
                    // again and sets the id once more from its argument.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);                    
                    return null;
                });
                Platform.runLater(ui);
                try {
                    // get blocks until the posted work finishes. Exceptions thrown inside it
                    // arrive wrapped and are only logged here.
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }                              
                return 1;
            });             
        }
    }    

    /**
     * Prepares a value for a single-quoted SQL literal. Backslashes are doubled first and single
     * quotes second, so the added backslashes are not processed twice; e.g. D'Oro becomes D''Oro,
     * and a\'b becomes a\\''b.
     */
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reloads the saved "AR" operations. The old list is cleared, then replaced by the object
     * refreshListaOperazioni returns, and the table is rebound to that new object. Any code still
     * holding the previous reference keeps an empty list.
     */
    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();
        // The parameter is negated before it is passed: a setting of 30 is sent as -30.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AR",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone "check doc. mexal" che permette di controllare i dovumenti mexal colegati al carico.</b><br><br>
     *
     *
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        // Shows the MX documents linked to the selected operation in an information alert, one per
        // line, as sigla, series/number and the date converted to day-month-year. Nothing happens
        // without a selection, and a reply containing "#ERR:" is shown as an error.
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList<Boolean>();
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                // The operation id is an int taken from the table row and joined directly into the
                // query text.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx"
                        + " WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                // A single select with no typed parameters. The reply is a JSON array or a text
                // containing "#ERR:".
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<String>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each line ends with a newline, so the joined text shows one document per
                        // line.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps the items in brackets and separates them with ", ". The
                    // replaces strip the brackets and every comma, which also removes any comma
                    // inside a sigla.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone per aggiungere una nuova vasca.</b><br><br>
     *
     *
     */
    @FXML
    void btnAddCarico3(ActionEvent event) {
        // Adds destination vessels for the loaded product to table_3 from the vessel search.
        // Product 3 must be set. With vessel management, the search offers empty vessels plus any
        // vessel this operation empties completely in table_1, so such a vessel can also be chosen
        // as a destination.
        try {
            List<Integer> id_vasca = new ArrayList<Integer>();
            // A vessel counts as emptied when its unloaded litres equal its stock exactly, by
            // double equality: stock 500.0 with 500.0 L unloaded qualifies, but 499.999 L does
            // not.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            String prodotto = editText_prodotto3.getText().trim();
            if (!prodotto.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                HashMap map = FXMLDocumentController.util.getParameters();
                // The parameter is read again here, into a local that hides the field of the same
                // name.
                boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
                if (GESTIONE_VASCHE) {
                    // First filter, e.g. with vessels 5 and 9 emptied: " WHERE giacenza=0  OR id=5
                    // OR id=9 ". The second filter asks for positive residual space that holds the
                    // same wine type or belongs to a group.
                    String src = " WHERE giacenza=0 ";
                    for (int i = 0; i < id_vasca.size(); i++) {
                        src = src + " OR id=" + id_vasca.get(i) + " ";
                    }
                    // The product code goes through sqlLiteral before it is placed inside the
                    // quotes.
                    controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // A null list means the dialog returned no selection. Each chosen vessel with a
                // non-empty code is then handled once.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codiceV = listas.get(o).getColumn_codice_vaso();
                        String descrV = listas.get(o).getColumn_descr_vaso();
                        Double capacitaV = listas.get(o).getColumn_capacita();
                        Double residuoV = listas.get(o).getColumn_residuo();
                        Double giacenzaV = listas.get(o).getColumn_esi();
                        int idV = listas.get(o).getColumn_id();
                        if (!codiceV.equals("")) {
                            int s = 0;
                            // A vessel already in table_3 is refused with an informational toast
                            // rather than added twice.
                            for (int i = 0; i < lista_3.size(); i++) {
                                if (lista_3.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                boolean rer = false;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        rer = true;
                                    }
                                }
                                // A vessel that is also being unloaded in table_1 gets adjusted
                                // figures, so the destination row reflects the outflow.
                                if (rer) {
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            // The stock is reduced by the litres unloaded from
                                            // that vessel, and the residual becomes (capacity ×
                                            // 100 + unloaded litres) / 100, rounded to 3 decimals;
                                            // e.g. capacity 10 with 500 L unloaded gives (1000 +
                                            // 500) / 100 = 15.
                                            giacenzaV = giacenzaV - lista_1.get(i).getColumn_qtaL();
                                            double residuo = FXMLDocumentController.util.MyMathRound(((capacitaV * 100) + lista_1.get(i).getColumn_qtaL()) / 100, 3);
                                            lista_3.add(
                                                    new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV,
                                                            giacenzaV, residuo, codiceV, codiceV, codiceV, codiceV,
                                                            null, 0, 0, true, codiceV, codiceV,
                                                            null, null, prodotto, descrV, prodotto,
                                                            0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV)
                                            );
                                        }
                                    }
                                } else {
                                    lista_3.add(
                                            new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV,
                                                    giacenzaV, residuoV, codiceV, codiceV, codiceV, codiceV,
                                                    null, 0, 0, true, codiceV, codiceV,
                                                    null, null, prodotto, descrV, prodotto,
                                                    0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV)
                                    );
                                }
                                // table_3 is already bound to lista_3 by initialize, so rebinding
                                // here changes nothing visible.
                                table_3.setItems(lista_3);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone per aggiungere una nuova vasca.</b><br><br>
     *
     *
     */
    @FXML
    void btnAddScarico1(ActionEvent event) {
        // Adds source vessels for the first unloaded product to table_1 from the vessel search.
        // With vessel management the search is limited to vessels with positive stock holding that
        // product code; otherwise all vessels grouped by code are offered. An empty product field
        // is not rejected, so the filter then compares against an empty code.
        try {
            String prodotto = editText_prodotto1.getText().trim();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            if (GESTIONE_VASCHE) {
                // The product code is escaped by sqlLiteral before it is embedded in the filter.
                controller.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' ");
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if (listas != null) {
                for (int o = 0; o < listas.size(); o++) {
                    String codiceV = listas.get(o).getColumn_codice_vaso();
                    String descrV = listas.get(o).getColumn_descr_vaso();
                    Double capacitaV = listas.get(o).getColumn_capacita();
                    Double residuoV = listas.get(o).getColumn_residuo();
                    Double giacenzaV = listas.get(o).getColumn_esi();
                    int idV = listas.get(o).getColumn_id();
                    if (!codiceV.equals("")) {
                        int s = 0;
                        // A vessel code already listed is refused with a toast. New rows start
                        // with 0 litres, 0 kg and the send flag set.
                        for (int i = 0; i < lista_1.size(); i++) {
                            if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                s++;
                            }
                        }
                        if (s == 0) {
                            // Quantities start at zero; the kilogram and litre handlers fill both
                            // values as the user edits either column.
                            lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, capacitaV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), true, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", residuoV));
                            table_1.setItems(lista_1);
                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
            }
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone "crea" permette di creare un nuovo prodotto in anagrafica prodotti.</b><br><br>
     *
     *
     */
    @FXML
    void btnCrea(ActionEvent event) {
        // Opens the product registry in a maximized modal window, seeded through setTipoVinoCrea
        // with the first unloaded product's code. The code it returns becomes the loaded product
        // (field 3). Nothing opens while field 1 is empty.
        try {
            String prodotto1 = editText_prodotto1.getText().trim();
            if (!prodotto1.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);
                AnagProdottiController controller = loader.getController();
                // The registry controller receives its own stage, which it can use to close the
                // window.
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();
                stage.close();
                // Read after showAndWait, so the value is whatever the registry controller holds
                // when its window closes. An empty code clears and unlocks field 3.
                String codice = controller.getCodiceTipoVino();
                controller.getAttocert();
                if (!codice.equals("")) {
                    // Setting this text fires onProdotto3Changed, whose search opens only when the
                    // new text is exactly one character long. A longer code is placed without
                    // reopening the search.
                    editText_prodotto3.setText(codice);
                    editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto3.setEditable(false);
                } else {
                    editText_prodotto3.setText("");
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setEditable(true);
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 1 per eliminare una vasca dalla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnDelete1(ActionEvent event) {
        // Removes the selected vessel row from table_1. An index of -1 means no row is selected,
        // and nothing changes. refresh makes the table redraw its cells after the removal.
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 3 per eliminare una vasca dalla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnDelete3(ActionEvent event) {
        // Same removal for the loaded product's table_3.
        int idriga = table_3.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 2 che permette di aggiungere una vasca alla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        // Adds rows for the second unloaded product to table_2. For a product measured in L, or in
        // kg with a positive density, rows come from the vessel search. For any other unit a
        // single row without a vessel is added, holding the product's total stock. An empty
        // product field adds nothing.
        try {
            String prodotto = editText_prodotto2.getText().trim();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // These lookups run before the empty-product check, so they are also issued with an
            // empty code.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // The unit decides between vessel rows and a stock-only row; e.g. a product in kg
                // with density 0 takes the stock-only branch.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        // With vessel management, only vessels with positive stock of this code
                        // are offered.
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "'  GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();
                            int idV = listas.get(o).getColumn_id();
                            if (!codiceV.equals("")) {
                                int s = 0;
                                // Duplicate vessel codes are refused with a toast. New rows start
                                // with the send flag cleared, unlike the rows added to table_1 and
                                // table_3.
                                for (int i = 0; i < lista_2.size(); i++) {
                                    if (lista_2.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    // No setItems is needed: table_2 was bound to lista_2 in
                                    // initialize, so the new row appears at once.
                                    lista_2.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    // Stock-only branch. The "litri" value of the last record becomes the stock; a
                    // JSON error is shown in an alert and the loop goes on.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // This branch has no duplicate check, so each press adds another stock-only
                    // row with vessel id 0.
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0., "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                }
            }
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnDelete2(ActionEvent event) {
        // Removes the selected row of table_2; -1 means nothing is selected.
        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
        }
    }

    /**
     * Runs once after the FXML fields are injected. It reads parameters, binds columns, resets the
     * form, installs the cell editors with their commit checks, hooks the product fields to the
     * search dialog and fills the method combos. JSON failures show an alert; I/O and URI failures
     * are only logged.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts unbox the parameter values, so a missing key throws NullPointerException,
            // which none of the catch clauses below handles.
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE"); 
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // PropertyValueFactory resolves each name to a property or getter on
            // ColumnTableOperazioniCantina when cells are displayed. A name that matches nothing
            // yields empty cells rather than an error.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

      
            ///////////////////// TABLE 1 ///////////////////////////////
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // The three vessel tables share one row type, so their column sets bind the same
            // property names.
            column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
           
            ///////////////////// TABLE 2 ///////////////////////////////
            column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

            ///////////////////// TABLE 3 ///////////////////////////////
            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));




            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);

         
            // These run before the product listeners are attached and before the method combos
            // receive their items, so resetta's selectFirst has nothing to select at this point.
            clearCampi();
            resetta();
            refreshLista();
            
            // Each factory call creates a new cell, since the table asks its factory for cells as
            // it needs them.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // Unload columns (tables 1 and 2) use the Scarico editing cell and the load table the
            // Carico cell. Each factory is shared by the litre and kilogram columns.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };

            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> stringa = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };
            
            // Without vessel management, the stock and residual columns are hidden in all three
            // tables; the handlers' limits that use them are off as well.
            if (GESTIONE_VASCHE == false) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }

            
            column_invio1.setCellFactory(invioflag);
            // Commits of the send check box write straight into the row, with no validation.
            column_invio1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });
            
            column_qtaKg1.setCellFactory(scarico);
            // Kilogram edits in table_1 run scaricoControlloKg. A JSONException from the density
            // lookup is raised before any write, so it is logged and the row stays unchanged.
            column_qtaKg1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            column_qtaL1.setCellFactory(scarico);
            // Litre edits in table_1 go through scaricoControlloL.
            column_qtaL1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });

            // table_2 reuses the unload handlers, so both unloaded products obey the same stock
            // limit.
            column_qtaKg2.setCellFactory(scarico);
            column_qtaKg2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });

            // table_3 uses the load handlers, which check residual space instead of stock.
            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });


            // The operation date starts at today. resetta already set it; it is set again here.
            dtp_dataoper.setValue(LocalDate.now());
            
            // Caps the note at 250 characters.
            Utility.addTextLimiter(note, 250);
             
            /**
             * ********************************************************** FIELDS
             * *************************************************************
             */
            editText_prodotto1.textProperty().addListener((given0, given1, given2) -> {
                onProdotto1Changed(given0, given1, given2);
            });

            
            editText_prodotto2.textProperty().addListener((given0, given1, given2) -> {
                onProdotto2Changed(given0, given1, given2);
            });
            

            editText_prodotto3.textProperty().addListener((given0, given1, given2) -> {
                onProdotto3Changed(given0, given1, given2);
            });
            
                        
            // Binding the same list objects that the add and reset methods mutate keeps the tables
            // in sync without later setItems calls.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3.setItems(lista_3);
            // The method list is loaded once here and shared by both combo boxes.
            riempiMetodoPraticheEno();
            cmbx_metodope1.setItems(lista_metodope);
            cmbx_metodope3.setItems(lista_metodope);  
            
        } catch (JSONException ex) {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" , ex.toString());
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills lista_metodope with a leading null entry followed by every row of the method table. A
     * reply containing "#ERR:" shows an alert and leaves only the null entry.
     */
    private void riempiMetodoPraticheEno() throws JSONException {
        lista_metodope.clear();
        // empty first entry, so that no method can be chosen
        lista_metodope.add(null);
        String str, data_select;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Map<String, String>> jsonList = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // No WHERE clause, so every method code is offered.
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_metodo_pratiche_enologiche ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                // Each record becomes a code/description pair, in reply order.
                lista_metodope.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" , data_select);
        }
    }

    /**
     * Hides the SIAN id check and its label and sets the check's text to "0", which insert_update
     * parses as "no SIAN id". Fields and lists are left alone; resetta clears those.
     */
    public void clearCampi() {

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Runs a save. When editing with the RICHIESTA_DOCMEXAL_MODIFICA parameter true, it first asks
     * whether existing documents should be overwritten. It then starts a work-indicator task that
     * runs salva and, on success, resets the form and reloads the list.
     */
    private void lancio() {

        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // The parameter is parsed from its string form. A missing key throws
            // NullPointerException, which the catch clauses below do not cover.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            // For a new operation no question is asked and the flag is false; salva still writes
            // documents in that case.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Closing the dialog or choosing Cancel clears the flag.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // A new dialog is created for each save. The end callback reads labelWord, which salva
            // and insert_update fill.
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Any "#ERR" in labelWord is shown in an alert and the form keeps its content, so
                // the user can correct it and save again.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    // Action after work
                    try {
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        resetta();
                        refreshLista();
                        // flag_modifica is already false after resetta; it is set again after
                        // refreshLista.
                        flag_modifica = false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
                wd = null;
            });
            // Every exception from salva, including runtime ones such as NumberFormatException,
            // becomes an "#ERR:" text for the end callback.
            wd.exec("123", inputParam -> {
                try {
                    // Completable task
                    salva();
                } catch (Exception ex1) {
                    wd.labelWord = "#ERR:" + ex1.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class
                            .getName()).log(Level.SEVERE, null, ex1);
                }
                return 1;
            });

        } catch (IOException ex) {
            // wd is still null when the failure happens before the dialog exists, e.g. in
            // getParameters, so the error is only logged.
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs elimina for the given operation inside a work-indicator task. On success it unlocks the
     * product fields, resets the form and the SIAN widgets, reloads the list and shows a toast.
     * elimina's boolean result is not used; success or failure is read from wd.labelWord.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                // Action after work
                try {
                    // Success path: the same reset as after a save, plus a direct reset of the
                    // SIAN check and label.
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {

            try {
                int id_delete = oper.getColumn_id();
                // The id comes from the row object captured when the deletion started, so a later
                // change of the table selection does not affect it.
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

    // Validates the form, writes the Mexal unload/load documents and then saves the operation.
    public void salva() throws  JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException  {
        // Runs inside lancio's task. It reads the form, totals litres and kilograms per table and
        // collects blocking problems. It then decides whether to create MX documents (one unload
        // document for products 1 and 2, one load document for product 3) and finally calls
        // insert_update. Each failure ends the method with an "#ERR:" text in wd.labelWord.
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcoltot4="";
        String titoloalcoltot5="";
        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";
        String titoloalcolpot5="";
        String titoloalcoleff3="";
        String titoloalcoleff1="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp5="";
        String perc_igp3="";
        String ente_cert1="";
        String num_prot1="";
        String data_ido1="";
        String ente_cert3="";
        String num_prot3="";
        String data_ido3="";
        String note_="";
        String data_operazione="";
         String temp_double="" ;
         double qtaL1=0.0;
         double qtaKg1=0.0;
        double qtaL2=0.0;
         double qtaKg2=0.0;
         double qtaL3=0.0;
         double qtaKg3=0.0;
         double qtaL4=0.0;
         double qtaKg4=0.0;
         double qtaL5=0.0;
         double qtaKg5=0.0;
        String tenore_zucchero1 = "";
        String tenore_zucchero3="";
        String metodope1="";
        String metodope3="";
        String altre_varieta1="";
        String altre_varieta3="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        // Codes are trimmed; an empty code is reported as a blocking field below.
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1=editText_altrevarieta1.getText().trim();
        altre_varieta3=editText_altrevarieta3.getText().trim();
        note_=note.getText().trim();
        // Dates are kept in the yyyy-mm-dd form of LocalDate.toString; an empty picker leaves an
        // empty string.
        LocalDate fty = dtp_dataoper.getValue();
        if (fty!=null){
        data_operazione=fty.toString();
        }
       
        fty = dtp_datadocgiust.getValue();
        if (fty!=null){
        data_doc_giust=fty.toString();
        }
        num_doc_giust=editText_numdocgiust.getText().trim();
         perc_igp1=editText_igp1.getText().trim();
       
        perc_igp3=editText_igp3.getText().trim();
        titoloalcoltot1=editText_titoloalcoltot1.getText().trim();
        titoloalcolpot2=editText_titoloalcolpot2.getText().trim();
        titoloalcoltot3=editText_titoloalcoltot3.getText().trim();
        // No selection, as with the leading null entry, leaves the method code empty.
        CodiceDescrizione des = cmbx_metodope1.getSelectionModel().getSelectedItem();
            if (des!=null){
            metodope1=des.getCodice();
        }
             des=  cmbx_metodope3.getSelectionModel().getSelectedItem();
            if (des!=null){
            metodope3=des.getCodice();
        }
        
         // These per-table totals feed both the documents and the movement rows; e.g. two rows of
         // 300 L and 200 L give qtaL1 = 500.
         for (int i = 0; i < lista_1.size(); i++) {
          qtaKg1+=lista_1.get(i).getColumn_qtaKg();
          qtaL1+=lista_1.get(i).getColumn_qtaL();
        }
         
          for (int i = 0; i < lista_2.size(); i++) {
          qtaKg2+=lista_2.get(i).getColumn_qtaKg();
          qtaL2+=lista_2.get(i).getColumn_qtaL();
        }
           for (int i = 0; i < lista_3.size(); i++) {
          qtaKg3+=lista_3.get(i).getColumn_qtaKg();
          qtaL3+=lista_3.get(i).getColumn_qtaL();
        }
          // Room for 30 messages. The checks below add at most 11, stored from index 0 with no
          // gaps.
          String []campi_vuoti=new String[30];
          int count=0;
          //CONTROLLO DEI BLOCANTI------------------------------------------------------------------------------------------------------------------
      if (num_doc_giust.equals(""))
        {
      // The justifying document number and date are both required.
      campi_vuoti[count]="NumeroDocGiust Campo bloccante";
      count++;
        }
       if (data_doc_giust.equals(""))
        {
      campi_vuoti[count]="DataDocGiust Campo bloccante";
      count++;
         }
       
        if (prodotto1.equals(""))
        {
      campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";
      count++;
     }  
        else{
           // The first unloaded product needs a certificate act, a classification, physical state
           // code "1" and an oenological practice in its SIAN record. The last record returned
           // supplies the values.
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
           
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
          
            }
           if (atto_cert.equals(""))
            {
       campi_vuoti[count]="(Prodotto scarico) Atto/Certificato Campo bloccante";
         count++;
            }
           
            if (classificazione.equals("")){
            campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
         count++;
            }
             // Any physical state other than "1", including an empty one, blocks the save.
             if (!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
         count++;
            }
              if (pratica_enologica.equals("")) {
             campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
         count++;     
              }
        }
          if (prodotto2.equals(""))
        {
      campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";
      count++;
     } 
          else{
           // For the second unloaded product only the form's potential alcohol field is required.
           // The SIAN fields read here are not checked.
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            double massa_vol=0.0;
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
              massa_vol=obj.getDouble("sian_massa_volumica");
          
            }
          
            
             if (titoloalcolpot2.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico2) TitoloAlcolPot Campo bloccante";
         count++;
            }
          }
         
      if (prodotto3.equals(""))
        {
      campi_vuoti[count]="(Prodotto Carico) Campo bloccante";
      count++;
     } 
      else{
                  // The loaded product needs the same four SIAN fields as the first unloaded one.
                  String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j = 0; j < arr.length(); j++) {
            JSONObject obj = arr.getJSONObject(j);
            atto_cert=obj.getString("sian_atto_certificato");
            classificazione=obj.getString("sian_classificazione");
            codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
              pratica_enologica=obj.getString("sian_pratiche_eno");
              stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
             if (!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo bloccante";
         count++;
            }
             
      if (pratica_enologica.equals("")) {
             campi_vuoti[count]="(Prodotto carico) Pratica Enologica Campo bloccante";
         count++; 
      }
              if (classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo bloccante";
         count++;
            }
               if (atto_cert.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Atto/Certificato Campo bloccante";
         count++;
            }
               
      }
          
    //GESTIONE MEXAL-----------------------------------------------------------------------------------------------------------------------------------------------------------
    
       HashMap lis = FXMLDocumentController.util.getParameters();
        // Parameters are read before the blocking check, so a missing key throws before the
        // messages are reported; lancio's catch then reports that exception instead.
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        String resulT="";
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
     
      
     
      // Index 0 is non-null exactly when at least one check failed, because messages are stored
      // contiguously.
      if (campi_vuoti[0] != null) {
          StringBuilder builder = new StringBuilder();
          for (String s : campi_vuoti) {
             if (s!=null){
              builder.append( s  +"\r\n");
              }
              
          }
          // Messages are joined with CRLF, so the alert lists one per line.
          wd.labelWord="#ERR:"+builder.toString();
            return;
          
      }
       String ret="";
         resulT="";
         // A new list for each save. Documents created below are collected here so they can be
         // deleted again on failure.
         docsMX = new ArrayList<>();
         List<String> prodotto = new ArrayList<>();
         List<Double> qta = new ArrayList<>();
         List<String> iva_prodotto = new ArrayList<>();
         List<String> lotto = new ArrayList<>();
         List<Double> lotto_qta = new ArrayList<>();
         
          // Writing new documents is skipped in one case only: the overwrite parameter is on, the
          // user declined, and an existing operation is being edited. The stored documents are
          // then loaded into docsMX, so insert_update links them to the replacement row.
          boolean scriviMexal=false;    
                if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {               
                scriviMexal=true;                
                }else{
                      if (flag_modifica==true) {  
                    docsMX= FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                       }else{
                    scriviMexal=true;
                    }
                }
                } else {
              scriviMexal=true;   
                }
                    
                    
              if (scriviMexal) {
                   
                     //SCARICO 1
                       String stato_fisico="";
            // Unit, density and volume of product 1; of these, only the unit affects the document
            // quantity here.
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);  
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         String sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
          JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           double massa=0.0;
           double volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
            String h="";
            // checkArtMexal answers with a count or an "#ERR:" text. A count above 0 puts the
            // product into the document. Any other non-numeric reply makes parseInt throw, and
            // lancio reports that.
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
          }
               int collegato=Integer.parseInt(resulT);
             if (collegato > 0) {
                            h = "";
                            // Products in L are documented by litres, all others by kilograms.
                            if (um.toLowerCase().equals("l")){
                            
                           iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                           qta.add(qtaL1);
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                           qta.add(qtaKg1);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            } 
             //SCARICO 2
              categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);  
       um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
           ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           massa=0.0;
           volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
            h="";
          resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
              }
           // Product 2 is checked the same way and joins the same unload document.
           int collegato1=Integer.parseInt(resulT);
             if (collegato1 > 0) {
                            h = "";
                            if (um.toLowerCase().equals("l")){
                          iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                           qta.add(qtaL2);
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                           qta.add(qtaKg2);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            }  
             // CREA DOCUMENTI MEXAL
                        if (prodotto.size() > 0) {
                            String sigla=SIGLA_WBS_MEXAL_SC;
                            String tipo_mov="SCA";
                           String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov,
                                    "ARMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                            // On success the returned document string goes into docsMX, and
                            // labelWord is cleared for the check that follows.
                            if (!wd.labelWord.contains("#ERR")) {
                                docsMX.add(wd.labelWord);
                                wd.labelWord = "";
                            }
                        }
                    
                    // Continues only while labelWord is empty. A non-empty value means the
                    // document call failed: the documents already in docsMX are deleted and salva
                    // stops. If the deletion fails too, its error text replaces the original one.
                    if (wd.labelWord.equals("")) {
                    
                    } else {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }
                     
                     // The lists are cleared so the load document contains only product 3.
                     prodotto.clear(); qta.clear(); lotto.clear(); lotto_qta.clear(); iva_prodotto.clear();
                    //CARICO 1
                   
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);  
        um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian1 = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
           ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian1);
           massa=0.0;
           volume_nominale=0.0;
          for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
          }
          h="";
          // Product 3 must pass the same linked-article check before it can enter the load
          // document.
          resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
          if (resulT.contains("#ERR:")){
          wd.labelWord=resulT.trim();
          return;
          }
               int collegato2=Integer.parseInt(resulT);
             
             if (collegato2 > 0) {
                            h = "";
                            if (um.toLowerCase().equals("l")){
                          
                      iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                           qta.add(qtaL3);
                          lotto.add("");
                           lotto_qta.add(0.0);
                            }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                           qta.add(qtaKg3);
                          lotto.add("");
                           lotto_qta.add(0.0);
                             }
            }  
                    
            // CREA DOCUMENTI MEXAL
                        if (prodotto.size() > 0) {
                            String sigla=SIGLA_WBS_MEXAL_CR;
                            String tipo_mov="CAR";
                            String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov,
                                    "ARMC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                            if (!wd.labelWord.contains("#ERR")) {
                                docsMX.add(wd.labelWord);
                                wd.labelWord = "";
                            }
                        }
                      // A failed load document also deletes the unload document created above,
                      // since both are in docsMX.
                      if  (wd.labelWord.equals("")) {
                          
                    } else {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }
              }
                        
               
               // Database rows are written only after document creation succeeded or was skipped.
               insert_update(data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2,
                       qtaKg3, qtaL3,perc_igp1,titoloalcoltot1,titoloalcolpot2,perc_igp3,titoloalcoltot3,
                      note_, altre_varieta1, altre_varieta3,metodope1,metodope3,num_doc_giust,data_doc_giust);
               // A database failure deletes the documents created in this run. Documents kept from
               // the stored operation (scriviMexal false) are left in place.
               if (scriviMexal && wd.labelWord.contains("#ERR")) {
                   String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                   if (trw.contains("#ERR")) {
                       wd.labelWord = trw;
                   }
               }
                    
                    

    }

    /**
     * resetta il tab, azzera i campi, le variabili e le liste
     */
    public void resetta() {

        //testata
        note.setText("");
        // Setting the code fields to "" fires their listeners with an empty value, which opens no
        // search. The vessel lists are cleared in place, so the tables bound to them stay bound.
        // The SIAN check is left to clearCampi.
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        dtp_datadocgiust.setValue(null);
        //campi aggiuntivi
        editText_igp1.setText("");
        editText_igp3.setText("");
        //------------------
        editText_numdocgiust.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcolpot2.setText("");
        editText_titoloalcoltot3.setText("");
        editText_altrevarieta1.setText("");
        editText_altrevarieta3.setText("");

        //aggiungi
        flag_modifica = false;

        // New operations default to today's date.
        dtp_dataoper.setValue(LocalDate.now());
        // With the id back at 0, the next save creates a new operation with no preceding DELETE.
        idRowSelected = 0;
        lista_1.clear();
        lista_3.clear();
        lista_2.clear();
        
        // Selecting the first entry picks the leading null, which salva stores as "no method".
        cmbx_metodope1.getSelectionModel().selectFirst();
        cmbx_metodope3.getSelectionModel().selectFirst();
    }//end resetta

    /**
     * legge l'ID SIAN dell'operazione selezionata e lo mostra sul check
     *
     * @param idRowSelected
     * @throws JSONException
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        // Reads invio_sian_id and invio_sian_data for the given operation and shows the id on
        // check_idSian, ticking it only when a send date is present. An id of 0 hides the check
        // and resets its text to "0". A reply containing "#ERR:" goes into wd.labelWord.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> strToInsert = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data = "";
        JSONArray arrayJson;
        JSONObject rec;
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
//-----------------------------------------------------------------
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // The SQL turns a zero date into NULL before it reaches the client.
        strSQL.add("SELECT invio_sian_id,"
                + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS "
                + "invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);

        data = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        //mostra l'id sian dell'operazione sul check, selezionato se la data di invio e' valorizzata
        if (!data.contains("#ERR:")) {

            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data);

            // The last record supplies the values; no record at all leaves the id at 0, which
            // hides the check.
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }

            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                // An empty, "0000-00-00" or "null" date leaves the check cleared; any other text
                // ticks it.
                if (!data_sian.equals("")) {

                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);

                        } else {
                            check_idSian.setSelected(true);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {

            // The error goes to wd.labelWord, so wd must still be set when this runs.
            wd.labelWord = "#ERR:" + data;
        }

    }//end setidsian

    // metodo che avvia la modifica della operazione selezionata
    public void modifica(int rowID) throws JSONException{
        // Loads operation rowID into the form. It resets the form, stores the id and schedules
        // setIdSIAN, then queries the operation joined with its movements. Each movement fills one
        // product's fields and vessel table. flag_modifica becomes true only when the whole load
        // succeeds; any failure leaves an "#ERR:" text in wd.labelWord and returns.
        try {                     
            HashMap lis = FXMLDocumentController.util.getParameters();
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString(); 
            boolean GESTIONE_VASCHE = (Boolean)lis.get("GESTIONE_VASCHE"); 
            resetta();  
            idRowSelected = rowID; 
            int id_mov = 0;
            String prodotto = "";
            List<String > tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "",data_select = "",data_documento_giust="";
            String[][] tipo_ins = null,valore = null;
            String ente_cert_vecchio = "",ente_cert = "",data_ido_vecchio = "";                 
            // Platform.runLater queues setIdSIAN behind the current JavaFX event. When modifica
            // runs on the JavaFX thread, as from modificaMovimentazione, the SIAN widgets are
            // therefore updated after modifica returns.
            Platform.runLater(new Runnable(){
                @Override
                public void run(){                
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);                
            tipoSQL.add("select");  
            // One row per movement of the operation. The WHERE on the product join's context
            // columns drops rows whose product record is missing for this context, so such a
            // movement does not appear.
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,"
                    + "f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,"
                    + "b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                    + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                    + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "
                            + "AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if ( !data_select.contains("#ERR:"))
            {                                          
                JSONArray arrayJson =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "",cod_stato_fisico = "",num_prot ="",prodottoMexal="",tipovino_car="",prod_stato ="",descrizione="",percigp="",titolo_alcol_tot = "",titolo_alcol_pot = "",titolo_alcol_eff = "",data_ido = "",note = "";
                double qta_mov = 0,litri = 0;
                String prodottoS = "",trattamenti = "",metodope = "",esonero_deroga = "",tenore_zucchero="",descr_tenore_zucchero = "",prodottodescr = "",data_oper = ""; 
                String num_doc_giust = "",cod_prod_mx = "", atto_cert = "",altre_varieta = "", descr_esonero = "",descr_trattamenti = "",descr_metodope = "";
                double massa = 0;
                int ls = 0;
                // Each row rewrites the shared header fields (note, dates, document number); the
                // movement kind then chooses which product section it fills.
                for (int i = 0; i < arrayJson.length(); i++) 
                {                   
                    try {
                        final JSONObject rec = arrayJson.getJSONObject(i);                        
                        tipo_mov = rec.getString("tipo_mov");                        
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp");                                  
                        qta_mov = rec.getDouble("qta");
                        litri = rec.getDouble("litri");                                 
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id"); 
                        atto_cert= rec.getString("sian_atto_certificato");                                                
                        num_prot = rec.getString("num_prot_ido");                        
                        ente_cert= rec.getString("ente_cert");                        
                        // replace removes the text "null" wherever it occurs; e.g. an empty date
                        // arriving as "null" becomes "" and the picker is then left alone.
                        data_ido = rec.getString("data_ido").replace("null",""); 
                        data_oper = rec.getString("data_oper");                        
                        percigp = rec.getString("perc_igp");                                                                            
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");                         
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");                                                
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        descr_esonero = rec.getString("descr_cod_esonero_deroga");
                        trattamenti = rec.getString("trattamenti").replace("null","");
                        descr_trattamenti = rec.getString("descr_trattamenti").replace("null","");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null",""); 
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null",""); 
                        note = rec.getString("note").replace("null",""); 
                        altre_varieta = rec.getString("altre_varieta").replace("null",""); 
                        descr_metodope = rec.getString("descr_metodope").replace("null","");
                        metodope = rec.getString("metodope").replace("null","");                        
                        this.note.setText(note);    
                        if ( !data_oper.equals(""))
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));                         
                        if ( !data_documento_giust.equals(""))
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));                                                
                        editText_numdocgiust.setText(num_doc_giust);                                                  
                        // An unload movement in state "B" maps to product 1 and table_1, an unload
                        // in "I1" to product 2 and table_2, and a load in "F" to product 3 and
                        // table_3. Other combinations only update the header fields.
                        if ( tipo_mov.equals("S") && prod_stato.equals("B"))
                        {                               
                            editText_igp1.setText(percigp);
                            editText_titoloalcoltot1.setText(titolo_alcol_tot);
                            editText_altrevarieta1.setText(altre_varieta);
                            if(!metodope.equals(""))
                            {                                                                        
                                CodiceDescrizione cod = new CodiceDescrizione(metodope,descr_metodope.replace("null", ""));                                            
                                if ( cod != null)                            
                                    cmbx_metodope1.getSelectionModel().select(cod);                                            
                            }
                            else
                                cmbx_metodope1.getSelectionModel().selectFirst();   
                            // Setting the code fires onProdotto1Changed; a code of exactly one
                            // character would open the search dialog.
                            editText_prodotto1.setText(prodotto);    
                            editText_prodottodescr1.setText(descrizione); 
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            // Vessel rows linked to this movement through gen_vasi_vinari_mov, one
                            // per vessel code within the grouping keys, with the send flag
                            // defaulting to 0.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            // If the vessel query replies with "#ERR:", this product's table stays
                            // empty and nothing is reported.
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);                        
                                            // Unload quantities are stored negative, so they are
                                            // negated for display: -200 becomes 200 L, and at
                                            // density 1.1 that is 220.0 kg.
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            // With vessel management, current stock and residual
                                            // come from giacenzaVasi: group vessels must match the
                                            // product's certification data, single vessels only
                                            // the id. Without vessel management only the id is
                                            // used. The last record returned supplies both values.
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }                    
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            // Kilograms are derived from litres only for 0 <
                                            // density < 99; otherwise they equal the litres.
                                            // Unlike the cell handlers, the unit is not checked
                                            // here.
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            // KG_ROUNDUP is read from the parameters again for
                                            // every vessel row.
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            // Each row carries the vessel's current stock and
                                            // residual, litres and kilograms rounded to 3
                                            // decimals, the stored send flag and the product's MX
                                            // code.
                                            this.lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString(); 
                                            return;
                                        }            
                                    } 
                                }
                                else
                                {
                                    // No vessel rows: one stock-only row whose id is the movement
                                    // id, holding the product's total stock and the negated stored
                                    // litres and quantity.
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3); 
                                    } 
                                    this.lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),FXMLDocumentController.util.MyMathRound(-qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0.0));                    
                                }
                            } 
                        }
                        else
                        if ( tipo_mov.equals("S") && prod_stato.equals("I1"))
                        {  
                            // Product 2 restores only its potential alcohol among the quality
                            // fields; its vessel rows load as for product 1.
                            editText_prodotto2.setText(prodotto);    
                            editText_prodottodescr2.setText(descrizione);                           
                            editText_titoloalcolpot2.setText(titolo_alcol_pot); 
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);                        
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }                    
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            this.lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString(); 
                                            return;
                                        }            
                                    } 
                                }
                                else
                                {
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3); 
                                    } 
                                    // Stock-only row for product 2, with the stored litres and
                                    // quantity taken as they are.
                                    this.lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0.0)); 
                                }                                
                            }
                        }    
                        else
                        if ( tipo_mov.equals("C") && prod_stato.equals("F"))
                        {  
                            // Load section: it restores the quality fields and method for product
                            // 3.
                            editText_prodotto3.setText(prodotto);    
                            editText_prodottodescr3.setText(descrizione);       
                            editText_igp3.setText(percigp);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);
                            editText_altrevarieta3.setText(altre_varieta);          
                            if(!metodope.equals(""))
                            {                                                                        
                                CodiceDescrizione cod = new CodiceDescrizione(metodope,descr_metodope.replace("null", ""));                                            
                                if ( cod != null)                            
                                    cmbx_metodope3.getSelectionModel().select(cod);                                            
                            }
                            else
                                cmbx_metodope3.getSelectionModel().selectFirst();    
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            final JSONObject recr = arrayo.getJSONObject(k);                        
                                            // Load quantities are positive as stored, so no
                                            // negation; e.g. 150 L at density 1.2 gives 180.0 kg.
                                            qta = recr.getDouble("qta_mov");
                                            int id = recr.getInt("id");        
                                            JSONArray array = null;
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }  
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);                                            
                                            this.lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            // In this section a JSON error is shown directly in an
                                            // alert instead of through wd.labelWord.
                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
                                            return;
                                        }            
                                    } 
                                } 
                                else
                                {
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);                            
                                    } 
                                    this.lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));                    
                                }
                            }
                        }          
                     } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString(); 
                        return;
                     }
                }                      
                // Edit mode is switched on only after every row loaded without error.
                this.flag_modifica = true;  
            }
            else
            {  
                // An "#ERR:" reply to the main query leaves the form reset and edit mode off.
                wd.labelWord = "#ERR:" + data_select;   
                return;
            } 
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString(); 
            return;
        }
    }

    public void insert_update( String data_operazione, String prodotto1, String prodotto2, String prodotto3, 
            double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, double qtaKg3, double qtaL3, 
            String percigp1, String titoloalcoltot1, String titoloalcolpot2, String percigp3, String titoloalcoltot3, String note,String altre_varieta1, 
            String altre_varieta3,String metodope1, String metodope3,String num_doc_giust, String data_doc_giust ){
       
        try {
            int iterator = 0;
            
            Double qta = 0.0;
            
            HashMap map =  FXMLDocumentController.util.getParameters();
            boolean invio_vasi_elettronico = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            Double alimentato = 0.0;

            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            
            String[][] tipo_ins = null;
            String[][] valore = null; 
            // Row counts come from the tables, which are bound to lista_1 to lista_3.
            int size1 = table_1.getItems().size(); //tabella prodotto1
            int size2 = table_2.getItems().size(); //tabella prodotto2
            int size3 = table_3.getItems().size(); //tabella prodotto3
            int mo = 2; //righe per c_operazioni e SET @id_oper (piu' la DELETE in modifica)
            if (flag_modifica) mo = mo + 1;            
            int idsi = 0;
            
            // check_idSian's text must parse as an integer; clearCampi sets it to "0" and
            // setIdSIAN to the stored id. A positive id reserves one array row for the SIAN
            // update.
            if(Integer.parseInt(check_idSian.getText()) > 0){
                idsi = 1;
            }

            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            
            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;            
            String prodotto = prodotto1;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);

            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // && binds tighter than ||, so this reads (density > 0 and unit kg) or unit L. Only
            // then do the table's vessel rows get array slots, matching the condition under which
            // they are added below; the 2 covers the movement insert and its SET @id_mov.
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas1 = mas1 + 2 + size1;
            else mas1 = mas1 + 2;
            
            prodotto = prodotto2;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); 
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas2 = mas2 + 2+size2;
            else mas2 = mas2 + 2;
            
            prodotto = prodotto3;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas3 = mas3 + 2 +size3;
            else mas3 = mas3 + 2;
            

            int num_righe;

                // num_righe is the number of statement rows the arrays can hold. It must be at least
                // the number of times iterator is advanced below, or an array index goes out of
                // bounds. For example, in edit mode with 1 MX document, a SIAN id above 0, and
                // vessel tables of 2, 1 and 0 rows, all qualifying: 3 + 1 + 1 + (2+2) + (2+1) +
                // (2+0) = 14.
                num_righe = mo + docsMX.size() + idsi + mas1 + mas2 + mas3 ;
            
            tipo_ins = new String[num_righe][40];
            valore = new String[num_righe][40];
            
            // In edit mode the old operation row is deleted first and written again below, so
            // saving an edit produces a new c_operazioni id.
            if(flag_modifica){
                strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                
                // The DELETE carries no typed values. Its array row holds a single empty entry,
                // and its length entry is 0.
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";

                lenghtBidimensionalArray.add(0);
                iterator +=1;
            }
            
            // Each sqlUtil insert call leaves its statement in sqlUtil's lists. They are copied
            // into the local batch right after the call, before the next insert call.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AR", data_operazione, 
                    "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM,"",note, "1","",data_doc_giust,num_doc_giust,"0","","","","");
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The statement's typed values take array row iterator, which is then advanced; the
            // arrays and the statement lists must stay index-aligned.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
         
            lastID.add(false);
            tipoSQL.add("insert");
            // LAST_INSERT_ID refers to the most recent insert, so this SET must follow the
            // c_operazioni insert directly for the movements to point at the new operation.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            String cod_prod_mx = "";
            
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);            
            // When the MX code lookup fails, the method returns before anything is sent to the
            // server, and wd.labelWord reports the error.
            if(res.contains("#ERR")) { wd.labelWord = "#ERR:" + res; return; }
            
            // The product's MX code is stored in the movement after the text "null" is removed
            // from it.
            cod_prod_mx = res.replace("null", "");
            
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
                       
            // Unload movement for product 1 in state "B" with negated quantities: 500 kg and 450 L
            // are sent as "-500.0" and "-450.0".
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1.0*qtaKg1) + "", (-1.0*qtaL1) + "", 
                    stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "",
            percigp1, titoloalcoltot1, "", "", "", "", "", metodope1, "",altre_varieta1);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            
            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is reassigned after each movement insert, so each batch of vessel rows links
            // to the movement just inserted.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            
            // Vessel rows are written only under the same unit/density condition that sized mas1.
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size1; i++){

                    int flg_invio = 0;
                    if(lista_1.get(i).getColumn_invio()) flg_invio = 1;
                    // Each vessel row records the negated litres and the row's send flag as 1 or
                    // 0.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  table_1.getItems().get(i).getColumn_id()+"", "0",  "AR",  prodotto1, (-1.0*table_1.getItems().get(i).getColumn_qtaL())+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            cod_prod_mx = "";            
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
            if(res.contains("#ERR")) { wd.labelWord = "#ERR:" + res; return; }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            
            // Unload movement for product 2 in state "I1". The potential alcohol is its only
            // quality field.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", 
                    "0", (-1.0*qtaKg2) + "", (-1.0*qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                    cod_prod_mx, "", "", "", titoloalcolpot2, "", "", "", "", "", "", "");
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size2; i++){

                    int flg_invio = 0;
                    if(lista_2.get(i).getColumn_invio()) flg_invio = 1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  lista_2.get(i).getColumn_id()+"", "0",  "AR",  prodotto2, (-1.0*table_2.getItems().get(i).getColumn_qtaL())+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if(res.contains("#ERR")) { wd.labelWord = "#ERR:" + res; return; }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
           
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
                      
            // Load movement for product 3 in state "F", with positive quantities.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", 
                    "C", prodotto3, "", "", "", "0", qtaKg3 + "", qtaL3 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", 
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", "", "", "", metodope3, "",altre_varieta3);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size3; i++){

                    int flg_invio = 0;
                    if(lista_3.get(i).getColumn_invio()) flg_invio = 1;
                    // Load vessel rows store litres as positive values.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  lista_3.get(i).getColumn_id()+"", "0",  "AR",  prodotto3, table_3.getItems().get(i).getColumn_qtaL()+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            // SIAN update on the new row. Ticked keeps the id with today's date. Unticked without
            // the PROCEDI confirmation also keeps the id with today's date. Unticked with
            // confirmation writes id 0 and date '0000-00-00'; e.g. id 17, unticked and confirmed,
            // becomes invio_sian_id=0.
            if(Integer.parseInt(check_idSian.getText().trim()) > 0){
                lastID.add(false);
                tipoSQL.add("update");
                
                
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if(er){
                    hj +=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate==false){
                    hj +=Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate==true){
                    hj +="0,invio_sian_data='0000-00-00' ";
                }
                
                hj += "WHERE id=@id_oper";
                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator ++;
            }
            
            // Every document in docsMX is linked to the new operation. docsMX must be non-null
            // here and must not have changed size since num_righe was computed.
            for(int i = 0; i < docsMX.size(); i++){
                
                // formato: sigla|serie|numero|data|tipo_mov|causale|magazzino
                String[] a = docsMX.get(i).trim().split("\\|");
                String sigla = a[0];
                // Numeric parts are parsed as doubles and floored, so "12.0" gives 12. An entry
                // with fewer parts, or a date part shorter than 10 characters, throws an index
                // exception that is not caught here and reaches lancio's catch, which reports it.
                int serie = (int)Math.floor(Double.parseDouble(a[1]));
                int numero = (int)Math.floor(Double.parseDouble(a[2]));
                int causale = (int)Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int)Math.floor(Double.parseDouble(a[6]));
                // Year, month and day are cut by position (0-4, 5-7, 8-10) and rejoined with
                // dashes, so any single separator character is accepted.
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno+"-"+mese+"-"+gg;
                String tipo_mov = a[4];
                
                // Each document is linked to @id_oper, so documents kept from the stored operation
                // move to the new operation row.
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie+"", numero+"", data, causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator ++;
            }

            // All statements, types and values go in one request; its reply, error or not, becomes
            // labelWord.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                
            data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
            wd.labelWord = data_select;
            
        } catch (IOException  | URISyntaxException | JSONException  ex) {
            // getMessage can return null, which gives "#ERR:null".
            wd.labelWord = "#ERR:"+ex.getMessage();
        }
        
    }

    //**************************************************************************
    /**
     * elimina l'operazione, i relativi documenti Mexal e, se l'operazione era
     * stata inviata al SIAN, registra un'operazione di cancellazione
     */
    public boolean elimina(int id_delete) {
        // Deletes operation id_delete. First every linked MX document is deleted, then the
        // c_operazioni row. When the operation has a SIAN id, a new row of type "C" carrying that
        // id is inserted as well. Each failing step writes "#ERR:" plus the reply into
        // wd.labelWord and returns false.
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson="";
        try {
            List<String> clause = new ArrayList<String>();
            List<String> data = new ArrayList<String>();
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            //--------------------------------------------------------------------------
            // i documenti collegati devono essere cancellati su Mexal
            //--------------------------------------------------------------------------
            //
            //lista movimenti doc
            //
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            //
            lastID.add(false);
            // Reads from c_movimenti_mx the document keys that deleteDocMexal needs for this
            // operation.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);  
            
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            //
            if (data_select.contains("#ERR:")) {
                wd.labelWord="#ERR:"+data_select;
                return false;
            } else {
                
                // A literal "[]" reply means no linked documents, and the deletion loop is
                // skipped.
                if (!data_select.equals("[]")) {
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // 
                            int [] mx_num = new int[1];
                            String [] mx_data = new String[1];
                            String [] mx_cod_cli = new String[1];
                            String [] mx_sigla = new String[1];
                            int [] mx_ser = new int[1];
                            int [] mx_mag = new int[1];
                            //
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // Dashes are removed from the date, so yyyy-mm-dd becomes yyyymmdd for
                            // deleteDocMexal.
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                            //
                            String msgSian=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                           
                            // un documento gia' assente non e' un errore
                            if (!msgSian.contains("#OK:") && !msgSian.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                // Documents are deleted one by one. A failure stops here with the
                                // earlier documents already deleted and the operation row still
                                // present.
                                wd.labelWord="#ERR:"+msgSian;
                                return false;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //
                //leggo il sian id, il codice e la data dell'operazione
                String data_oper="";
                //
                //--------------------------------------------------------------------------
                //CONTROLLO I SIAN DELL'OPERAZIONE CHE DEVONO ESSERE SETTATI A CANCELLATI
                //--------------------------------------------------------------------------
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                //
                lastID.add(false);
                // SIAN id, operation code and date of the operation. The last row supplies them;
                // no row leaves the id at 0, so no cancellation row is inserted.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                } else {
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            //
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                            
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                
                //leggo i movimenti da c_movimenti
                int id_mov_ = 0;
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                //
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                } else {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            //
                            id_mov_ = rec.getInt("id");
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //
                //------------------------------------------------------------------
                //--------------------------cancello l'operazione da c_operazioni----
                //------------------------------------------------------------------
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                lenghtBidimensionalArray=new ArrayList<>();
                //
                int iterator=0;
                //
                //una riga per la delete e, se inviata al SIAN, una per l'insert di cancellazione
                //
                if(id_sian_deri>0) {
                       // One array row for the DELETE, plus one for the cancellation insert when a
                       // SIAN id exists. The 14 columns match the insert's placeholders.
                       tipo_ins  = new String[2][14];
                       valore  = new String[2][14];
                } else {
                      tipo_ins  = new String[1][14];
                       valore  = new String[1][14];
                }
               
                //
                //tolgo l'operazione da c_operazioni
                lastID.add(false);
                // The operation row is deleted by id. The statement carries no typed values, so
                // its array row holds a single empty string.
                strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("delete");
                //
                lenghtBidimensionalArray.add(0);
                //
                tipo_ins[iterator][0]="";
                //
                valore[iterator][0]="";
                //
                iterator++;
                //registro un'operazione di tipo C per la cancellazione su SIAN
                lastID.add(false);
                if (id_sian_deri>0) {
                    // The cancellation row copies the company codes, operation code, date and SIAN
                    // id, with zeroed document fields.
                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser," +
                                                    "mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino," +
                                                    "icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    tipoSQL.add("insert");
                    //
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
                //
                    tipo_ins[iterator][0]="string"; //azienda
                    tipo_ins[iterator][1]="string"; //sotto_az
                    tipo_ins[iterator][2]="string"; //cod_oper
                    tipo_ins[iterator][3]="date";   //data_oper
                    tipo_ins[iterator][4]="string"; //mx_doc_sigla
                    tipo_ins[iterator][5]="int";    //mx_doc_ser
                    tipo_ins[iterator][6]="int";    //mx_doc_num
                    tipo_ins[iterator][7]="int";    //mx_doc_causale
                    tipo_ins[iterator][8]="string"; //mx_doc_clifor
                    tipo_ins[iterator][9]="int";    //mx_doc_magazzino
                    tipo_ins[iterator][10]="string";    //icqrf
                    tipo_ins[iterator][11]="string";    //cod_committente
                    tipo_ins[iterator][12]="string";    //tipo_oper
                    tipo_ins[iterator][13]="int"; //invio_sian_id

                    valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                    valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                    valore[iterator][2]=cod_oper_de;
                    valore[iterator][3]=data_oper;
                    valore[iterator][4]="";
                    valore[iterator][5]="0";
                    valore[iterator][6]="0";
                    valore[iterator][7]="0";
                    valore[iterator][8]="";
                    valore[iterator][9]="0";
                    valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                    valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                    // Type "C" marks this row as the cancellation record for the SIAN id.
                    valore[iterator][12]="C";
                    valore[iterator][13]=""+id_sian_deri;   
                //
                    iterator++;
                }
                //
                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    // A reply containing "#ERR:" is reported through labelWord.
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
                else {
                    return false;
                }
            }
        } catch (Exception ex) {
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
    }

        /**
         * Listener for the loaded-product code. The first typed character opens a modal product
         * search seeded with it and limited to physical state 1 and a fixed set of category codes.
         * The chosen code and description fill the fields and lock the code field; an empty choice
         * clears and unlocks it.
         */
        private void onProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto3.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))","");
                    //          
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String anno = controller.getAnno();
                    String cap = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodottodescr3.setText(descr);
                        //
                        editText_prodotto3.setText(codice);
                        // Setting the code fires this listener again with the full code; the
                        // search reopens only if that code is one character long.
                        editText_prodotto3.setEditable(false);
                        //
                    } else {
                        editText_prodottodescr3.setText("");
                        //
                        editText_prodotto3.setText("");
                        // Clearing to "" fires the listener with an empty value, which opens
                        // nothing.
                        editText_prodotto3.setEditable(true);
                    }
                    stage.close();
                }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
        
        }

     /**
      * Same first-keystroke search for the second unloaded product. It filters by a different set
      * of category codes and has no physical-state condition. With vessel management the third
      * argument is ">0"; otherwise it is empty.
      */
     private void onProdotto2Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto2.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    if (GESTIONE_VASCHE) {
                        controller.setSearch(newValue," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) )",">0");
                    } else {
                        controller.setSearch(newValue," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) )","");
                    }
                    //
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String stato_fisico = controller.getStatoFisico();
                    String anno = controller.getAnno();
                    String cap = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodotto2.setText(codice);
                        // Locked after a choice; btnNuovaOperazione or a completed save or delete
                        // makes it editable again.
                        editText_prodotto2.setEditable(false);
                        //
                        editText_prodottodescr2.setText(descr);
                    //
                    } else {
                        editText_prodotto2.setText("");
                        editText_prodotto2.setEditable(true);
                        //
                        editText_prodottodescr2.setText("");
                    }
                    stage.close();
                }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
   }     

    /**
     * Same search for the first unloaded product, with the physical-state and category filter of
     * field 3. The third argument is ">0" only when vessel management is on.
     */
    private void onProdotto1Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
            
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto1.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    
                    if (GESTIONE_VASCHE) {
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))",">0");
                    } else {
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))","");
                    }
                    //
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String anno = controller.getAnno();
                    String cap = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodottodescr1.setText(descr);
                        //
                        editText_prodotto1.setText(codice);
                        // Locking stops further keystrokes from changing the chosen code until the
                        // form is reset.
                        editText_prodotto1.setEditable(false);
                        //
                    } else {
                        editText_prodottodescr1.setText("");
                        //
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                    }
                    stage.close();
                }  
            } catch (Exception ex) {
                // Any failure, such as a missing FXML resource, is shown in an error alert.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
            }
    }
}
