/*
 * Drives a JavaFX tab that records an "FG" cellar operation: quantities taken from source products
 * and vessels in table_vasca1 (lista_1) are loaded as one target product into the vessels of
 * table_vasca2 (lista_2). Search dialogs add rows, and cell-commit handlers convert between litres
 * and kilograms through the product's volumic mass and check stock before storing a value. Saving
 * runs btnSalvaMovimento → lancio → salva (validation and optional Mexal documents) →
 * insert_update, which sends one statement batch to the server. modifica loads a saved operation
 * for editing and elimina removes one. The fields flag_modifica, idRowSelected and docsMX, and
 * wd.labelWord, carry state and errors between these steps.
 */
package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * All server access goes through static helpers on FXMLDocumentController (util, ricerca, sqlUtil,
 * sk1Comm, jsonUtil, toast), so the controller holds no connection of its own. The GLOBAL_* fields
 * there set the company context used in every query and insert below.
 */
public class TabFRGSController implements Initializable  {
    
    @FXML
    public Label label_Sian;
    
     /**
      * Together with label_Sian, shows the SIAN id of an operation being edited. The checkbox text
      * holds that id as digits, or "0" when there is none, and insert_update reads it with
      * Integer.parseInt, so the text must stay numeric.
      */
     @FXML
    public CheckBox check_idSian;
    
    /**
     * Operation date. salva sends its ISO text as data_operazione to the database and to
     * createDocMX. btnSalvaMovimento turns a null value into an empty string.
     */
    @FXML
    public DatePicker dtp_data;
    
    @FXML
    public TextArea note;
         
    /**
     * Source (scarico) rows, bound to lista_1 in initialize. insert_update reads them through
     * getItems(), which is that same list.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1 ;
   
    @FXML
    private AnchorPane anchormaster;
    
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
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita1;
    
     @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_giacenzavasca1;
     
     /**
      * Despite its name, initialize binds this column to column_residuo. It is hidden with the
      * stock columns when GESTIONE_VASCHE is off.
      */
     @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacitavasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoltot1;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcolpot1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_titoloalcoleff1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_altrevarieta1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg1;
    
    /**
     * Code of the single target product. Typing the first character opens the product search. Once
     * a product is chosen the field is locked until a new operation or a completed save makes it
     * editable again.
     */
    @FXML
    public TextField editText_prodotto2;
    
     @FXML
    public TextField editText_prodottodescrizione2;
    
     @FXML
    public TextField editText_titolo_alcol_tot2;
     
    @FXML
    public TextField editText_titolo_alcol_eff2;
    
    @FXML
    public TextField editText_altrevarieta2;
    
    /**
     * Uses lista_cmbx_tenorezucchero, whose first entry is null. selectFirst in resetta therefore
     * means "no sugar content", and salva then sends an empty code.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    
    
    /**
     * Target vessel rows bound to lista_2. Each row's litres go into its own vessel movement, and
     * the totals over all rows make up the load movement.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2 ;
    
     @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_idvasca2;
    
     @FXML
    private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio2;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_codicevasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_capacita2;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_descrizionevasca2;
     
    @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_giacenzavasca2;
    
     @FXML
    private TableColumn<ColumnTablePoolCompleta,String> column_residuovasca2;
    
     @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtavascaL2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Double> column_qtavascaKg2;
    

    /**
     * Lists the saved "FG" operations. Its selected row drives modificaMovimentazione,
     * btnEliminaMovimento and btnCheckMexalDoc, and its window owns every WorkIndicatorDialog.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
   
  
    
    /**
     * True once modifica has loaded a saved operation. While true, the commit handlers skip stock
     * checks and insert_update deletes the old operation before inserting it again. resetta sets
     * it back to false, so it must be set after resetta runs.
     */
    public boolean flag_modifica=false;
    /**
     * Read from the parameters in initialize. It turns on the giacenza and residuo checks in the
     * commit handlers and the vessel-filtered searches, and keeps the stock columns visible.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * When true, kilograms derived from litres are passed through RoundUpCeiling. Kilograms typed
     * directly are left as typed.
     */
    boolean KG_ROUNDUP=false;
    
    /**
     * refreshLista replaces this reference with a new list from the server, so the table has to be
     * rebound after each reload.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
      /**
       * A new dialog is created for each background job, by lancio, lancioElimina or
       * modificaMovimentazione. Its labelWord is the only channel through which salva,
       * insert_update, modifica, setIdSIAN and elimina report errors. The end callbacks set it
       * back to null.
       */
      WorkIndicatorDialog wd=null;
      /**
       * Set by lancio from the overwrite confirmation and read by salva to decide between writing
       * new Mexal documents and reusing the linked ones.
       */
      boolean flg_richiestamodificamexaldoc=false;

    
      /**
       * Source rows: vessels or products that give up quantity. Filled by btnAggiungi1 or modifica
       * and totalled by salva.
       */
      ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    
      /**
       * Target vessel rows that receive the target product. Filled by btnAggiungi2 or modifica.
       */
      ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
     
      ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
      
       ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
       /**
        * Sugar-content choices. riempiTenoreZucchero puts a null entry first, and the same list
        * feeds the combo and the combo-cell factory.
        */
       ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
       
       
        /**
         * Mexal document descriptors in the form
         * "sigla|serie|numero|data|tipo_mov|causale|magazzino". salva sets it on every save, and
         * insert_update counts it when sizing the batch and writes one row for each entry, so
         * salva must run first.
         */
        List<String> docsMX=null;
         /**
          * Id of the operation being edited, or 0 for a new one. It is used by the date check, the
          * SIAN lookup, the Mexal document numbering and the DELETE in insert_update.
          */
         int idRowSelected=0;
         
         
          /**
           * Read from the parameters and passed negated to refreshListaOperazioni.
           */
          Integer WBS_SHOW_LISTE_OPERAZIONI=0;
         /**
          * Set by btnSalvaMovimento only after the PROCEDI confirmation. When the SIAN checkbox is
          * unchecked, a true value makes insert_update clear the SIAN id and date of the saved
          * operation.
          */
         boolean controlIfChangeDate=false;
    
     /**
      * Opens the product registry on the current target product. If a tab is already registered in
      * Wbs.openTabs under chiave plus the view name, it gets fresh content and is selected.
      * Otherwise a new tab is added and registered, and its close handler removes it from the map
      * again. An empty product code does nothing.
      */
     @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
         
        String prodotto=editText_prodotto2.getText();
        
        if(!prodotto.equals("")){
          
            Tab er=Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
    
         
         if(er!=null){
            
            // Loading the view again replaces both content and controller, so the registry opens
            // on this product even if the tab was showing another one.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            er.setContent((Node) loader.load());
            AnagProdottiController controller =(AnagProdottiController) loader.getController();
             
            controller.setProdottoModificaOperazione(prodotto);
            
           TabPane node= er.getTabPane();
            
            node.getSelectionModel().select(er);
             
          }else{
             
             FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
             Parent pa=loader.load();
            AnagProdottiController controller =(AnagProdottiController) loader.getController();
             
           controller.setProdottoModificaOperazione(prodotto);
           
                        Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                        tabe.setContent(pa);
                    // The TabPane is found two parents above anchormaster. Changing how this view
                    // is nested makes the cast fail.
                    TabPane pane = (TabPane)anchormaster.getParent().getParent();
                   
                    pane.getTabs().add(tabe);
                     pane.getSelectionModel().select(tabe);
                     
                     Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                     
                     tabe.setOnClosed(new EventHandler<Event>() {
                         @Override
                            public void handle(Event t) {
                              
                                Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                               
                            }
                         });
        }
        
        }
       
    }
    
    /**
     * Built once, when the controller is created, from the company-context globals current at that
     * moment. It prefixes the Wbs.openTabs key so each context gets its own registry tab. Later
     * changes to the globals do not update it.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
       /**
        * Commit handler for the source kilogram column. It gets the unit of measure through the
        * product's category and the volumic mass from the last "sian_massa_volumica" in the SIAN
        * record, and derives the other unit. It may check the litres against vessel stock. It then
        * stores the typed value as kg and writes the derived unit. A JSONException reaches the
        * lambda in initialize, which discards it.
        */
       public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        
       
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        
        // Group vessels skip the stock check below, so a quantity above their giacenza is
        // accepted.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
       
         String prodotto=d.getColumn_prodotto();
           String sian="";
           String categoria="";
           String um="";
           String error="";
            double massa=0;
           // With an empty product code nothing is looked up: um stays empty and massa stays 0, so
           // the value is copied to both units and no check runs. A SIAN reply containing "#ERR"
           // also leaves massa at 0.
           if(!prodotto.equals("")){
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           
             massa=0.0;
            if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
            }  
           
        // converte la quantita' inserita tra litri e kg tramite la massa volumica
        double qtaKg=0.0;
        double qtaL=0.0;
        // The unit typed is taken from the column header text, which must contain "kg" (case
        // ignored) for the value to count as kilograms. Example: with massa 1.25, typing 100 kg
        // gives 100/1.25 = 80.0 L, rounded to three decimals. A massa of 99 or more keeps the same
        // number in both units.
        if(nomeColonna.toLowerCase().contains("kg")){
         qtaKg=t.getNewValue();
        
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                qtaL=FXMLDocumentController.util.MyMathRound((Double)qtaKg/massa, 3);
             else
                qtaL=qtaKg;
            }else    {
                qtaL=qtaKg;
            }
        
        }else{
         qtaL=t.getNewValue();
          
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                 qtaKg=FXMLDocumentController.util.MyMathRound((Double)qtaL* massa, 3);
               else
                qtaKg= qtaL;
            }else    {
                qtaKg=qtaL;
            }
        
        }
  
        // The check runs only when all of these hold: a new operation, GESTIONE_VASCHE on, a
        // vessel that is not a group, and a product measured in litres or in kg with a known mass.
        // With giacenza 500, the 80 L derived from 100 kg pass. 600 L would show the toast and
        // return before either unit is stored.
        if(!flag_modifica){
            
       
        if(GESTIONE_VASCHE){
            if(!flg_gruppoVaso){
                
                if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
           
            double fr=giacenza;
             
            
            if(qtaL<=fr){
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        }else{
                             error="La Qta inserita non può essere superiore alla Giacenza.";
                              FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        
                            return;
                        }
        }else{
               
               t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
           }
            }else{
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
            
        }else{
        
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        }else{
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        
      
        // On the kg path only the litres are written here. On any other header, the derived kg
        // (rounded up when KG_ROUNDUP is set) overwrite the value stored just above.
        if(nomeColonna.toLowerCase().contains("kg")){d.setColumn_qtaL(qtaL);}else{
        
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
        
        d.setColumn_qtaKg(qtaKg);}
        
        }
       
       /**
        * Same lookup, conversion and stock check as scaricoControlloKg, for the source litres
        * column. The difference is that the typed value is stored with setColumn_qtaL, and the
        * derived kilograms written at the end complete the row.
        */
       public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        
       
        String nomeColonna=t.getTableColumn().getText();
        
         int id_vaso=d.getColumn_id();
        
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        
         String prodotto=d.getColumn_prodotto();
           String sian="";
           String categoria="";
           String um="";
           String error="";
            double massa=0;
           if(!prodotto.equals("")){
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           
             massa=0.0;
            if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
            }  
           
           
           
        double qtaKg=0.0;
        double qtaL=0.0;
        if(nomeColonna.toLowerCase().contains("kg")){
          qtaKg=t.getNewValue();
        
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                qtaL=FXMLDocumentController.util.MyMathRound((Double)qtaKg/massa, 3);
             else
                qtaL=qtaKg;
            }else    {
                qtaL=qtaKg;
            }
        
        }else{
          // Example: with massa 1.25, typing 80 L on a litres header gives 80×1.25 = 100.0 kg,
          // rounded to three decimals before any round-up.
          qtaL=t.getNewValue();
          
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                 qtaKg=FXMLDocumentController.util.MyMathRound((Double)qtaL* massa, 3);
               else
                qtaKg= qtaL;
            }else{
                qtaKg=qtaL;
            }
        
        }
  
        if(!flag_modifica){
            
       
        if(GESTIONE_VASCHE){
             if(!flg_gruppoVaso){
                
                if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                   
           
             double fr=giacenza;
             
            
                    if(qtaL<=fr){
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }else{
                          error="La Qta inserita non può essere superiore alla Giacenza.";
                          FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                         
                            return;
                        }
        }else{
            
               t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
           }
            }else{
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
            
        }else{
        
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        }else{
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        

         // Derived kilograms pass through RoundUpCeiling only when KG_ROUNDUP is set. Litres
         // derived from kilograms are never rounded up.
         if(nomeColonna.toLowerCase().contains("kg")){d.setColumn_qtaL(qtaL);}else{
        
                if(KG_ROUNDUP)
                   qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
        
        
        d.setColumn_qtaKg(qtaKg);}
        
           
        }
   
        /**
         * Commit handler for the target litres column. It uses the same unit conversion as the
         * source handlers, but checks against the vessel's residuo instead of its stock, and
         * applies the check to group vessels as well.
         */
        public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        double residuo=d.getColumn_residuo();
        
        
        
         String prodotto=d.getColumn_prodotto();
           String sian="";
           String categoria="";
           String um="";
           String error="";
            double massa=0;
           if(!prodotto.equals("")){
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           
             massa=0.0;
            if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
            }  
           
           
           
        double qtaKg=0.0;
        double qtaL=0.0;
        if(nomeColonna.toLowerCase().contains("kg")){
           qtaKg=t.getNewValue();
        
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                qtaL=FXMLDocumentController.util.MyMathRound((Double)qtaKg/massa, 3);
             else
                qtaL=qtaKg;
            }else    {
                qtaL=qtaKg;
            }
        }else{
          qtaL=t.getNewValue();
          
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                 qtaKg=FXMLDocumentController.util.MyMathRound((Double)qtaL* massa, 3);
                else
                qtaKg= qtaL;
            }else    {
                qtaKg=qtaL;
            }
        
        }
  
        if(!flag_modifica){
       
        if(GESTIONE_VASCHE){
            
           if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
             // The limit is the row's residuo times 100, rounded to three decimals. Residuo 12.5
             // allows up to 1250 L; 1250.001 L shows the residuo toast and stores nothing.
             double fr=FXMLDocumentController.util.MyMathRound((Double)(residuo*100), 3);
            
             
                if(qtaL<=fr){
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }else{
                          error="La Qta inserita non può essere superiore al Residuo.";
                         FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                         
                            return;
                        }
        }else{
              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
           }
        }else{
        
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        }else{ 
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        

        if(nomeColonna.toLowerCase().contains("kg")){d.setColumn_qtaL(qtaL);}else{
        
                if(KG_ROUNDUP)
                   qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
        
        
        d.setColumn_qtaKg(qtaKg);}
        
    }
    
        /**
         * Kilogram twin of caricoControlloL. The same residuo limit applies to the derived litres,
         * but the typed value is stored with setColumn_qtaKg.
         */
        public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException{
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        double residuo=d.getColumn_residuo();
        
        
        
         String prodotto=d.getColumn_prodotto();
           String sian="";
           String categoria="";
           String um="";
           String error="";
            double massa=0;
           if(!prodotto.equals("")){
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           
             massa=0.0;
            if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
            }  
           
           
           
        double qtaKg=0.0;
        double qtaL=0.0;
        if(nomeColonna.toLowerCase().contains("kg")){
           qtaKg=t.getNewValue();
        
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                qtaL=FXMLDocumentController.util.MyMathRound((Double)qtaKg/massa, 3);
             else
                qtaL=qtaKg;
            }else    {
                qtaL=qtaKg;
            }
        }else{
          qtaL=t.getNewValue();
          
        if(um.toLowerCase().equals("kg") && massa>0){
              if(massa<99)
                 qtaKg=FXMLDocumentController.util.MyMathRound((Double)qtaL* massa, 3);
                else
                qtaKg= qtaL;
            }else    {
                qtaKg=qtaL;
            }
        
        }
  
        if(!flag_modifica){
       
        if(GESTIONE_VASCHE){
            
           if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
             // Example: residuo 3 gives a 300 L limit. With massa 1.25, typing 400 kg derives 320
             // L, which is rejected.
             double fr=FXMLDocumentController.util.MyMathRound((Double)(residuo*100), 3);
            
             
                if(qtaL<=fr){
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    }else{
                          error="La Qta inserita non può essere superiore al Residuo.";
                         FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                         
                            return;
                        }
        }else{
              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
           }
        }else{
        
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        }else{ 
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        

        if(nomeColonna.toLowerCase().contains("kg")){d.setColumn_qtaL(qtaL);}else{
        
                if(KG_ROUNDUP)
                   qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
        
        
        d.setColumn_qtaKg(qtaKg);}
        
    }
    
    
    /**
     * Deletes the selected operation only after the user types PROCEDI (surrounding spaces
     * ignored) in the confirmation dialog. Any other text, a cancelled dialog or no selected row
     * does nothing.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
       ColumnTableOperazioniCantina  oper=table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null){
                 
                 TextInputDialog dialogim=new TextInputDialog("");
             dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            
                Optional<String> resultim = dialogim.showAndWait();
                
                if(resultim.isPresent()){
                     if (resultim.get().trim().equals("PROCEDI")) {
                      lancioElimina(oper);
                     }
                }
        }
    }
    
    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * building the path with the separator from getPathSO. Nothing happens when the desktop API is
     * unsupported, and a failure to open is shown in an error alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {

                String br= FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave=workingDir+br+"doc"+br+"manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
               
            }

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    
    /**
     * Prepares a blank form. It unlocks the target product, hides the SIAN indicator, clears
     * fields and tables (which also resets idRowSelected and flag_modifica) and reloads the list.
     * Exceptions from these steps are caught and produce no message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
   try {
             
                editText_prodotto2.setEditable(true);
                clearCampi();
                resetta();
                refreshLista();
           
        } catch (Exception e) {
        }
    }
    
     /**
      * Shows the modal search limited to "FG" operations. An empty result reloads the default
      * list, and a "#ERR:" result is shown as an alert. Any other result replaces the table with
      * its records, with dates turned from year-month-day into day-month-year order. The form is
      * then cleared, except when a record fails to parse: that shows an alert and returns early.
      */
     @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");

            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("FG");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller.getResult();
            if(resultJSON.equals("")){
                refreshLista();
            }else{
                String r="";
                if(!resultJSON.contains("#ERR:")){
                     // lista_operazioni is cleared and refilled in place here, while refreshLista
                     // swaps in a new list.
                     lista_operazioni.clear();
               
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String currentDate=FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                             // Each record becomes an unchecked row holding id, converted date,
                             // operation code, quantity, product and progressive number.
                             lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"), currentDate, rec.getString("cod_oper"), (rec.getDouble("qta")), rec.getString("cod_tipo_vino"),rec.getInt("progressivo")));

                    } catch (JSONException | ParseException  ex) {
                        
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                       return;
                    }
    }
                 table_operazioni.setItems(lista_operazioni);
         
                }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:",""));
                }
            }
         clearCampi();
         resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Entry point for saving. It resets controlIfChangeDate and, for an edited operation, compares
     * the picked date with the stored one. Every branch ends in lancio; only the value of
     * controlIfChangeDate differs.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        
               try {
                  controlIfChangeDate=false;
                if(flag_modifica){
                    
                  String data_oper="";
            LocalDate enddtp=dtp_data.getValue();
            if(enddtp!=null){
                 data_oper=enddtp.toString();
            }
                    
                 boolean trap= check_idSian.isSelected();
                // checkIFSameDate compares against operation idRowSelected. A null date picker is
                // compared as an empty string.
                boolean dater=FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
               
                // data cambiata su operazione non ancora inviata: chiede se perdere il progressivo
                if(!trap && !dater){
            
                       TextInputDialog dialogim=new TextInputDialog("");
                       dialogim.setTitle("SICUREZZA");
                       dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                       dialogim.setContentText("Password (PROCEDI):");
                       Optional<String> result1 = dialogim.showAndWait();
                       if (result1.isPresent()) {
                          
                             if (result1.get().trim().trim().equals("PROCEDI")) {
                                 // Typing PROCEDI sets controlIfChangeDate. When the operation
                                 // carries a SIAN id, insert_update then writes invio_sian_id 0
                                 // and a zero SIAN date. Any other answer keeps the SIAN id and
                                 // writes today's date.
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
    
    
    /**
     * Starts the save as a WorkIndicatorDialog job. salva and insert_update report only through
     * wd.labelWord, so they must run inside a job started here, after wd exists.
     */
    private void lancio(){
        
         try {
                      HashMap lis=  FXMLDocumentController.util.getParameters();
                   boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());  
                        // The Mexal overwrite question is asked only when editing and
                        // RICHIESTA_DOCMEXAL_MODIFICA is true. If the dialog is closed without OK,
                        // the flag is set to false.
                        if(flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA){
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                  alert.setTitle("MEXAL");
                  String s ="Sovrascrivere i documenti su Mexal ?";
                  alert.setContentText(s);

                    Optional<ButtonType> result = alert.showAndWait();
                     if (result.isPresent() && result.get() == ButtonType.OK) {
                       flg_richiestamodificamexaldoc=true;
    }else{
                       flg_richiestamodificamexaldoc=false;
    }
                        }else{
                              flg_richiestamodificamexaldoc=false;
                        }
                  
                            
                    // The dialog is owned by table_operazioni's window, so the tab must be showing
                    // when a save starts.
                    wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            
                    // On an "#ERR" label the form keeps its contents and an alert shows the text.
                    // Otherwise the form is cleared, editing mode ends, the list reloads and a
                    // success toast appears. wd is set to null in both cases, so the next job
                    // always builds a new dialog.
                    wd.addTaskEndNotification(result -> {
                    
                        if(wd.labelWord.contains("#ERR")){
                              String h=wd.labelWord;
                             wd=null;
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h);
                        }else{
                         try {
                         resetta();
                          editText_prodotto2.setEditable(true);
                          clearCampi();
                         flag_modifica=false;
                          refreshLista();
                          FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                         } catch (JSONException ex) {
                      Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
          }
                   }
                    wd=null;
                    });
                        
                    // Exceptions thrown by salva are logged and written into wd.labelWord as an
                    // error, and the end callback decides success from that value.
                    wd.exec("123", inputParam -> {
                        try {
                          salva();
                        } catch (Exception ex) {
                      Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                      wd.labelWord="#ERR:"+ex.toString();
          }
                    return 1;
});  
                } catch (IOException ex) {
                    Logger.getLogger(TabFRGSController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (URISyntaxException ex) {
                    Logger.getLogger(TabFRGSController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (JSONException ex) {
                    Logger.getLogger(TabFRGSController.class.getName()).log(Level.SEVERE, null, ex);
                }  
    }
    
    /**
     * Runs elimina on the given row inside a WorkIndicatorDialog job, with the same end handling
     * as lancio. An "#ERR" label shows an alert; anything else clears the form, reloads the list
     * and shows a success toast.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper){
         wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            
                    wd.addTaskEndNotification(result -> {
                    
                        if(wd.labelWord.contains("#ERR")){
                              String h=wd.labelWord;
                             wd=null;
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h);
                        }else{
                             
                         try {
                         resetta();
                          editText_prodotto2.setEditable(true);
                          clearCampi();
                         flag_modifica=false;
                          refreshLista();
                          FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                         } catch (JSONException ex) {
                      Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
          }
                   }
                    wd=null;
                    });
                        
                    wd.exec("123", inputParam -> {
                        try {
                        
                           int id_delete=oper.getColumn_id();
                          elimina(id_delete);
                         
                        } catch (Exception ex) {
                      Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                      wd.labelWord="#ERR:"+ex.toString();
          }
                    return 1;
});  
    }
    
    /**
     * Loads the selected operation into the form for editing. Errors reported by modifica arrive
     * as "#ERR" in wd.labelWord and are shown by the end callback. Exceptions thrown inside the
     * job are only logged.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
       
        ColumnTableOperazioniCantina  oper=table_operazioni.getSelectionModel().getSelectedItem();
        
        if(oper!=null){
           
               wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            
                    wd.addTaskEndNotification(result -> {
                    
                        if(wd.labelWord.contains("#ERR")){
                              String h=wd.labelWord;
                             wd=null;
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h);
                        }
                           wd=null;
                    });
                        
                    wd.exec("123", inputParam -> {
                        try {
                       
                        // The form work is wrapped in a FutureTask and queued with
                        // Platform.runLater. carica.get() waits for it, so the job ends only after
                        // modifica has finished and wd.labelWord holds any error it reported.
                        FutureTask<Void> carica=new FutureTask<>(() -> {
                        editText_prodotto2.setEditable(false);
                        clearCampi();
                        
                        resetta();
                         refreshLista();
                        
                        // Set after resetta, which resets idRowSelected to 0, and before modifica,
                        // which stores and reads it.
                        idRowSelected=oper.getColumn_id();
                        
                        modifica(idRowSelected);
                        return null;
                        });
                        Platform.runLater(carica);
                        carica.get();

                        } catch (Exception ex) {
                      Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
          }
                    return 1;
});  
        }
        
    }
    
     /**
      * Reloads the operation list for code "FG" with WBS_SHOW_LISTE_OPERAZIONI negated; a
      * parameter of 30 is passed as -30. refreshListaOperazioni returns a new list, so the field
      * is reassigned and the table rebound. The clear first empties the list the table showed
      * until then.
      */
     public void refreshLista() throws JSONException{
       lista_operazioni.clear();
      lista_operazioni =  FXMLDocumentController.ricerca.refreshListaOperazioni("FG",-WBS_SHOW_LISTE_OPERAZIONI);
       table_operazioni.setItems(lista_operazioni);
    }
    
    /**
     * Shows the Mexal documents linked to the selected operation, one per line as sigla,
     * series/number and date in day-month-year order. Sigla BC, series 1 and number 25 give "BC
     * 1/25" followed by the date. The list's brackets and separating commas are stripped, which
     * also removes any comma inside a field.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        
           try {
            ColumnTableOperazioniCantina  oper=table_operazioni.getSelectionModel().getSelectedItem();
        
            if(oper!=null){
                  List<String> strSQL= new ArrayList<>();
   List<String> tipoSQL= new ArrayList<> ();
           List<Boolean> lastID=new ArrayList<Boolean>();
strSQL=new ArrayList<>();
tipoSQL=new ArrayList<>();
 lastID=new ArrayList<Boolean>();
 
  // lastID, tipoSQL and strSQL are kept in step, one entry per statement; here there is a single
  // select.
  lastID.add(false);
           strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
           tipoSQL.add("select");
           
          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
          
           String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson); 
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                List<String> stringa=new ArrayList<>();
                for (int i = 0; i < arrayJson.length(); i++) {
                    
                    JSONObject rec = arrayJson.getJSONObject(i);
                    stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+
                            "/"+rec.getInt("mx_doc_num")+" "+
                            FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                }
                 FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal",stringa.toString().replace("[","").replace("]","").replace(",","").trim());
            }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
         
    }
    

    /**
     * Adds source rows. A modal product search limited by the fragment below picks the product,
     * and ">0" is passed as the third search argument when GESTIONE_VASCHE is on. Products
     * measured in litres, or in kg with a volumic mass, then need vessels from a second search.
     * Other products get a single row without a vessel.
     */
    @FXML
    void btnAggiungi1(ActionEvent event){
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
         
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
            HashMap lis=  FXMLDocumentController.util.getParameters(); 
                   // Read again from the parameters into a local that hides the field of the same
                   // name.
                   boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
                    String rt="";
                    if(GESTIONE_VASCHE){
                      rt=">0";}
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21)) ",rt);
           
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
              String prodotto=controller.getCodice();
              String descrd=controller.getDesString();
              controller.getAttoCert();
              controller.getAnno();
              controller.getCapacita();
              controller.getID();
             
                stage.close();
                
                if(!prodotto.equals("")){
            
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
             double massa=0.0;
             if(!prodotto.equals("")){
             if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
                
            // prodotti in litri (o kg con massa volumica) si scaricano da vasca
            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa> 0)){

             loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
              stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
         
            stage.setScene(new Scene((Pane) loader.load()));
             SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
               // With GESTIONE_VASCHE on, only vessels holding this product with giacenza above
               // zero are offered. The code goes inside a quoted literal, so it passes through
               // escapeSqlLiteral.
               if(GESTIONE_VASCHE){
                controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlLiteral(prodotto)+"' GROUP BY codice_vaso ");}
               else
                  controller2.setSearch(" GROUP BY codice_vaso ", ""); 
             
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            

                        List<ColumnTableSearchVascheGiacenza>  listas=controller2.getListas();
                        
                        String codice="";
                        String descr="";
                        Double capacitav=0.0;
                        Double residuo=0.0;
                        Double giacenza=0.0;
                        int idd=0;
                        
                        
                        if(listas!=null){
                        for(int o=0;o<listas.size();o++){
                        codice=listas.get(o).getColumn_codice_vaso();
                        descr=listas.get(o).getColumn_descr_vaso();
                        capacitav=listas.get(o).getColumn_capacita();
                        residuo=listas.get(o).getColumn_residuo();
                        giacenza=listas.get(o).getColumn_esi();
                        idd=listas.get(o).getColumn_id();
                            
                            if(!codice.equals("")){
                        
                        // A vessel whose code is already in lista_1 is not added again and the
                        // toast reports it. Entries with an empty code are skipped.
                        int s=0;
                        for(int i=0;i<lista_1.size();i++){
                            if(lista_1.get(i).getColumn_codiceVasca().equals(codice)){
                                s++;
                            }
                        }
                        
                        if(s==0){
                        // New rows start at 0 L and 0 kg with the send flag on. Giacenza, residuo
                        // and capacity come from the chosen vessel.
                        lista_1.add(new ColumnTablePoolCompleta(idd,prodotto,descrd,codice,descr,(double)giacenza,(double)residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"","",null,null,"","","",0.0,"","","","","0.0","0.0","","","",capacitav.doubleValue()));
                        
                        }else{FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");}
                   }
                        }
                }
             }else {
                  // Products not measured by volume take their stock from giacenzaVino. With
                  // several records the last "litri" value wins, and a record that fails to parse
                  // only raises an alert. The row gets id 0, no vessel and the send flag off.
                  JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                  Double giacenza=0.0;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza=rec.getDouble("litri");
                         
                    } catch (JSONException ex) {
                       
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                 lista_1.add(new ColumnTablePoolCompleta(0,prodotto,"","","",(double)giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",null,null,"","","",0.0,"","","","","0.0","0.0","","","",0.0));
             
             }
             }
                }
        } catch (IOException |URISyntaxException | JSONException e) {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected source row by index. With no selection the index is -1 and nothing
     * changes.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
       try {
            int idriga= table_vasca1.getSelectionModel().getSelectedIndex();
            if(idriga!=-1){
            lista_1.remove(idriga);
            table_vasca1.refresh();}
            } catch (Exception e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }
    
        /**
         * Adds target vessels for the product in editText_prodotto2, using the same unit test as
         * btnAggiungi1. Nothing happens while the product field is empty.
         */
        @FXML
    void btnAggiungi2(ActionEvent event){
        try {
            // vasche che verranno svuotate completamente dallo scarico
            List<Integer> id_vasca =new ArrayList<>();
            for(int i=0;i<lista_1.size();i++){
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                // Exact double equality: a row counts only when its litres equal its whole
                // giacenza, for example 500.0 and 500.0 but not 499.999.
                if(val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            
             HashMap map=  FXMLDocumentController.util.getParameters();
              boolean GESTIONE_VASCHE=(boolean)map.get("GESTIONE_VASCHE");
                
                 String prodotto=editText_prodotto2.getText().trim();
          String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
             double massa=0.0;
             if(!prodotto.equals("")){
             if(!sian.contains("#ERR")){
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 for(int i=0;i<ar.length();i++){
                     JSONObject obj = ar.getJSONObject(i);
                    
                    massa=obj.getDouble("sian_massa_volumica");
                 }

            }
                
            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa> 0)){
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
         
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller = (SearchVasca_2) loader.getController();
            
            
            // The first clause accepts empty vessels plus those the source rows will empty. One
            // such vessel with id 7 gives " WHERE giacenza=0  OR id=7  GROUP BY codice_vaso". The
            // second clause accepts vessels with residuo above zero that are not groups and hold
            // this product, or are groups.
            if(GESTIONE_VASCHE){
                String src=" WHERE giacenza=0 ";
                for(int i=0;i<id_vasca.size();i++){
                        src=src+" OR id="+id_vasca.get(i)+" ";
                    }
                    src+=" GROUP BY codice_vaso";
                            
                    controller.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='"+escapeSqlLiteral(prodotto)+"' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                
               }else{
                    controller.setSearch(" GROUP BY codice_vaso ", ""); 
              }
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
              List<ColumnTableSearchVascheGiacenza>  listas=controller.getListas();

                        
                        String codice="";
                        String descr="";
                        Double capacita=0.0;
                        Double residuo=0.0;
                        Double giacenza=0.0;
                         int id =0;
                        
                        if(listas!=null){
                    for(int o=0;o<listas.size();o++){
                        codice=listas.get(o).getColumn_codice_vaso();
                        descr=listas.get(o).getColumn_descr_vaso();
                        capacita=listas.get(o).getColumn_capacita();
                        residuo=listas.get(o).getColumn_residuo();
                        giacenza=listas.get(o).getColumn_esi();
                        id=listas.get(o).getColumn_id();
                    
                    if(!codice.equals("")){
                        
                        int s=0;
                        // Same duplicate test by vessel code as on the source side.
                        for(int i=0;i<lista_2.size();i++){
                            if(lista_2.get(i).getColumn_codiceVasca().equals(codice)){
                                s++;
                            }
                        }
                        
                        if(s==0){
                    lista_2.add(new ColumnTablePoolCompleta(id,prodotto,"",codice,descr,(double)giacenza,(double)residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"","",null,null,"","","",0.0,"","","","","","","","","",capacita.doubleValue()));
                }else{FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");}
                   }
                        }
                }
             }else{
                  JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                  Double giacenza=0.0;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza=rec.getDouble("litri");
                    } catch (JSONException ex) {
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                            // Products not measured by volume get one row with id 0 and stock from
                            // giacenzaVino. Unlike the source side, this row's send flag starts
                            // on.
                            lista_2.add(new ColumnTablePoolCompleta(0,prodotto,"","","",(double)giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                        }
                
             }
         
        } catch (IOException |URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected target row by index. With no selection the index is -1 and nothing
     * changes.
     */
    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            int idriga= table_vasca2.getSelectionModel().getSelectedIndex();
            if(idriga!=-1){
            lista_2.remove(idriga);
            table_vasca2.refresh();}
            } catch (Exception e) {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }
    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, binds the columns, loads
     * the list and a blank form, installs editing cells and commit handlers, fills the
     * sugar-content list and starts the product listener. A failure at any step stops the rest of
     * the setup and shows one error alert; this includes a missing parameter, when a cast unboxes
     * null.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
         
        try {
             HashMap lis=  FXMLDocumentController.util.getParameters();
             
             GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
             KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
              WBS_SHOW_LISTE_OPERAZIONI=(Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
             
             
            // PropertyValueFactory looks each name up as a property or getter on the row class.
            // Renaming one there leaves the column empty with no exception.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
          // The check column builds a vin.Class CheckBoxTableCell for every row.
          checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
            public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                return new CheckBoxTableCell<>();
            }
        });
          
          column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
           column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
        
        column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_idvasca1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codicevasca1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrvasca1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_prodotto1.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
        column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
        column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
        column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
        column_qtaKg1.setCellValueFactory((new PropertyValueFactory<>("column_qtaKg")));
        column_qtaL1.setCellValueFactory((new PropertyValueFactory<>("column_qtaL")));
        column_altrevarieta1.setCellValueFactory((new PropertyValueFactory<>("column_altrevarieta")));
       column_titoloalcoltot1.setCellValueFactory((new PropertyValueFactory<>("column_titoloalcoltot")));
       
        column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_idvasca2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codicevasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
       column_giacenzavasca2.setCellValueFactory((new PropertyValueFactory<>("column_giacenza")));
       column_residuovasca2.setCellValueFactory((new PropertyValueFactory<>("column_residuo")));
        column_qtavascaKg2.setCellValueFactory((new PropertyValueFactory<>("column_qtaKg")));
       column_qtavascaL2.setCellValueFactory((new PropertyValueFactory<>("column_qtaL")));
       
       
        // These calls need table_operazioni and the form controls, which FXML injects before
        // initialize runs.
        editText_prodotto2.setEditable(true);
        clearCampi();
        refreshLista();
        flag_modifica=false;
        resetta();
        
         // Without vessel management, the commit handlers skip the checks that use stock and
         // residuo, and these columns are hidden.
         if(!GESTIONE_VASCHE){
            column_giacenzavasca1.setVisible(false);
            column_giacenzavasca2.setVisible(false);
            column_residuovasca2.setVisible(false);
            column_capacitavasca1.setVisible(false);
          }
        
        
          // Each call builds a fresh cell, so one factory can serve several columns, as invioflag,
          // scarico and carico do below.
          Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, 
               TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, 
               TableCell<ColumnTablePoolCompleta, Boolean>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                       
                        return new EditingCellBoolean();
                   }
               };
              Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                        return new EditingCellDoubleScarico3("");
                   }
               };

             Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                   
                        return new EditingCellDoubleCarico3("");
                   }
               };
                 Callback<TableColumn<ColumnTablePoolCompleta, String>, 
               TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, 
               TableCell<ColumnTablePoolCompleta, String>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                          
                        return new EditingCellDoubleString();
                    
                   }
               };
               
               Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>> puliziaCantina = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, 
               TableCell<ColumnTablePoolCompleta, Double>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                          
                        return new EditingCellDoublePoolCompleta();
                    
                   }
               };
               
               
                   Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, 
               TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellClassificazione = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, 
               TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                   
                   @Override
                   public TableCell call(TableColumn p) {
                          
                        return new ComboBoxCell(lista_cmbx_tenorezucchero);
                    
                   }
               };

          column_invio1.setCellFactory(invioflag);
        // Send-flag edits write the committed boolean straight into the row. insert_update turns
        // it into flg_invio "1" or "0" on the vessel movement.
        column_invio1.setOnEditCommit(t->{
                      (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean)t.getNewValue());
                    
                   });    
        
        // Kilogram and litre commits on the source table go through scaricoControlloKg and
        // scaricoControlloL. Their exceptions are dropped, so a failed lookup before the store
        // leaves the row unchanged.
        column_qtaKg1.setCellFactory(scarico);
        column_qtaKg1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) t -> {
             try {
                 scaricoControlloKg(t);
             } catch (Exception e) {}
                    });
        
        
        column_qtaL1.setCellFactory(scarico);
        column_qtaL1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) t -> {
             try {
                 scaricoControlloL(t);
             } catch (Exception e) {}
                    });
       
        // The alcohol-strength and other-varieties columns write the committed text into the row
        // with no checks.
        column_titoloalcolpot1.setCellFactory(cellDoubleString);
        
        column_titoloalcolpot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>(){
                   @Override
                   public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                       t.getTableView().getItems().get(t.getTablePosition().getRow())
                               .setColumn_titoloalcolpot(t.getNewValue());
                       
                   }
               }
              );
         column_titoloalcoleff1.setCellFactory(cellDoubleString);
        
        column_titoloalcoleff1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>(){
                   @Override
                   public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                       t.getTableView().getItems().get(t.getTablePosition().getRow())
                               .setColumn_titoloalcoleff(t.getNewValue());
                       
                   }
               }
              );
        
         column_altrevarieta1.setCellFactory(cellDoubleString);
        
        column_altrevarieta1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>(){
                   @Override
                   public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                       t.getTableView().getItems().get(t.getTablePosition().getRow())
                               .setColumn_altrevarieta(t.getNewValue());
                       
                   }
               }
              );
        
         column_titoloalcoltot1.setCellFactory(cellDoubleString);
        
        column_titoloalcoltot1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>(){
                   @Override
                   public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                       t.getTableView().getItems().get(t.getTablePosition().getRow())
                               .setColumn_titoloalcoltot(t.getNewValue());
                       
                   }
               }
              );
        
        
        column_invio2.setCellFactory(invioflag);
        column_invio2.setOnEditCommit(t->{
                      (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean)t.getNewValue());
                    
                   }); 
        
        // Target commits go through caricoControlloKg and caricoControlloL, which check against
        // residuo instead of giacenza.
        column_qtavascaKg2.setCellFactory(carico);
        column_qtavascaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>(){
                   @Override
                   public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                       try {
                           caricoControlloKg(t);
                       } catch (Exception e) {
                       }
                   }
               }
              );
      
        column_qtavascaL2.setCellFactory(carico);
         column_qtavascaL2.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) t -> {
             try {
                 caricoControlloL(t);
             } catch (Exception e) {}
                    });
        
      // The sugar-content list is queried from the server here, once per tab, before the combo is
      // bound to it.
      riempiTenoreZucchero();
      dtp_data.setValue(LocalDate.now());
      Utility util=FXMLDocumentController.util;
      Utility.addTextLimiter(note, 250);
      
        // alla prima lettera digitata apre la ricerca del prodotto di carico
        editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
            
           try {
               
                // Fires only when the text becomes exactly one character, so setting a longer
                // chosen code or an empty string does not reopen the search. The search is limited
                // by the category fragment passed to setSearch.
                if(!newValue.equals("") && newValue.length()==1){
         
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                 Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
         
                stage.setScene(new Scene((Pane) loader.load()));
          
                 SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                
                  String rt="";
                 
                  controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=29)) ",rt);
            
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                  stage.showAndWait();
                
                  String codice=controller.getCodice();
                  String descr=controller.getDesString();
                  controller.getAttoCert();
                  controller.getStatoFisico();
                  controller.getAnno();
                  controller.getCapacita();
                  controller.getID();

                  // A chosen product locks the field. Cancelling clears code and description and
                  // leaves the field editable.
                  if(!codice.equals("")){
                      editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                    
                       editText_prodottodescrizione2.setText(descr);
                    }else{
                         editText_prodotto2.setText("");
                         editText_prodotto2.setEditable(true);
                         editText_prodottodescrizione2.setText("");
                       
                    }
                  
                  stage.close();
                 }
           } catch (Exception ex) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
          }
                 
    });
            
        // After this binding lista_1 and lista_2 are the tables' item lists, so any clear or add
        // on either side shows in both.
        table_vasca1.setItems(lista_1); 
       
        table_vasca2.setItems(lista_2);
        
         cmbx_tenorezucchero2.setItems(lista_cmbx_tenorezucchero);
  
        } catch (Exception ex) {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        
        }
            
    }  
    
    
    
     /**
      * Hides the SIAN indicator and resets the checkbox to "0" and unchecked. The digits matter
      * because insert_update parses this text as the SIAN id.
      */
     public void clearCampi(){
       
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
         check_idSian.setSelected(false);
   }
     
     /**
      * Prepares a value for a single-quoted SQL literal by doubling backslashes and then single
      * quotes, so a'b\ becomes a''b\\. It is applied to product and lot values inside the WHERE
      * fragments given to the searches.
      */
     private static String escapeSqlLiteral(String value){
        return value.replace("\\", "\\\\").replace("'", "''");
     }
     
     /**
      * Fills the sugar-content choices from sian_t_tenore_zuccheri. The leading null entry is the
      * "none" choice that resetta selects. A server error leaves only that entry; a malformed
      * record stops the loop with an alert and keeps the entries read so far.
      */
     private void riempiTenoreZucchero() throws JSONException{
       lista_cmbx_tenorezucchero.clear();
        
        lista_cmbx_tenorezucchero.add(null);
           
           List<String> tipoSQL= new ArrayList<> ();
           List<String> strSQL= new ArrayList<>();
           List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
           List<Boolean> lastID=new ArrayList<Boolean>();
            lastID.add(false);
            tipoSQL.add("select");
            
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
            String str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str); 
           if(!data_select.contains("#ERR:")){
                 JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }
           }else{
               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);      
           } 
       
    }
    
    /**
     * Save step run inside lancio's job. It totals both tables, checks the products, decides
     * whether Mexal documents are written or reused, creates the unload and load documents, and
     * passes the totals to insert_update. Validation and Mexal failures are written to
     * wd.labelWord starting with "#ERR" and end the method. Documents already created are deleted
     * again before returning.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException{
         String prodotto1="";
            String prodotto2="";
            String prodotto3="";
            String prodotto4="";
            String titoloalcoltot1="";
            String titoloalcolpot1="";
            String titoloalcoleff1="";
            String num_prot1="";
            String ente_cert1="";
            String data_ido1="";
            String tenore_zucchero1="";
            String tenore_zucchero3="";
            
            String titoloalcoltot2="";
            String titoloalcoltot3="";
            String titoloalcolpot2="";
            String titoloalcolpot4="";
            String titoloalcoleff2="";
            String tenore_zucchero2="";
            
            String montegradi="";
            String perc_igp1="";
            String perc_igp2="";
            String perc_igp3="";
            String note="";
            String data_operazione="";
            String temp_double="";
            double qtaL1=0.0;
            double qtaKg2=0.0;
            double qtaL2=0.0;
            double qtaKg1=0.0;
            double qtaL3=0.0;
            double qtaKg3=0.0;
            String invio_sian_oper="";
            String altre_varieta2="";
            String num_doc_giust="";
            String data_doc_giust="";
             
            prodotto2=editText_prodotto2.getText().trim();
            note= this.note.getText().trim();
            titoloalcoltot2=editText_titolo_alcol_tot2.getText().trim();
            titoloalcoleff2=editText_titolo_alcol_eff2.getText().trim();
            altre_varieta2=editText_altrevarieta2.getText().trim();
            
            CodiceDescrizione er=cmbx_tenorezucchero2.getSelectionModel().getSelectedItem() ;
            if(er!=null){tenore_zucchero2=er.getCodice();}
            
              // Totals over all rows: two source rows of 200 L and 150 L give qtaL1 = 350.0. The
              // target totals become the load movement's quantities.
              for(int i=0;i<lista_1.size();i++){
               qtaKg1+=lista_1.get(i).getColumn_qtaKg();
               qtaL1+=lista_1.get(i).getColumn_qtaL();
             }
            
             for(int i=0;i<lista_2.size();i++){
               qtaKg2+=lista_2.get(i).getColumn_qtaKg();
               qtaL2+=lista_2.get(i).getColumn_qtaL();
             }
              
              LocalDate dat=dtp_data.getValue();
              if(dat!=null){data_operazione=dat.toString();}
             
               // Blocking messages are stored in order from slot 0, so a non-null first slot means
               // validation failed. The array has room for 20 messages.
               String[] campi_vuoti=new String[20];  
                int count=0;
              
                // Each source row needs a product whose SIAN record has a classification, an
                // atto/certificato and stato fisico "1". With several records, the values come
                // from the last one.
                for(int i=0;i<lista_1.size();i++){
              prodotto1=lista_1.get(i).getColumn_prodotto();
              if(prodotto1.equals("")){
                   campi_vuoti[count]="(Prodotto Scarico) Campo bloccante ";
                count++;
              }else{
                  
                  String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                 JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                  String stato_fisico ="";
            String atto_certificato="";
            String classificazione="";
            String pratica_enologica="";
            for(int k=0;k<ret.length();k++){
                JSONObject obj = ret.getJSONObject(k);
                 stato_fisico=obj.getString("sian_cod_stato_fisico");
                 atto_certificato=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                pratica_enologica=obj.getString("sian_pratiche_eno");
            }
                
           lista_1.get(i).getColumn_titoloalcolpot();
           lista_1.get(i).getColumn_titoloalcoleff();  
                  
                  if(classificazione.equals("")){
                     campi_vuoti[count]="(Classificazione Scarico) Campo bloccante";
                count++; 
                  }
           
           if(atto_certificato.equals("")){
                 campi_vuoti[count]="(Atto/Certificato Scarico) Campo bloccante";
                count++; 
            }
            
           if(!stato_fisico.equals("1")){
                campi_vuoti[count]="(StatoFisico Scarico) Campo bloccante";
                count++;
            }
              }
                } 
              
                  // The target product must be present with stato fisico "1", a pratica enologica
                  // and a classification.
                  if(prodotto2.equals("")){
                   campi_vuoti[count]="(Prodotto Carico) Campo bloccante ";
                count++;
              }else{
                   String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                  JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                  String stato_fisico ="";
            String pratica_enologica="";
            String classificazione="";
            for(int i=0;i<ret.length();i++){
                JSONObject obj = ret.getJSONObject(i);
                 stato_fisico=obj.getString("sian_cod_stato_fisico");
                pratica_enologica=obj.getString("sian_pratiche_eno");
                classificazione=obj.getString("sian_classificazione");
            }
                
                if(!stato_fisico.equals("1")){
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
              
             if(pratica_enologica.equals("")){
                     campi_vuoti[count]="(Prodotto carico) Pratica Enologica Campo bloccante";
                count++; 
                  }
          if(classificazione.equals("")){
                     campi_vuoti[count]="(Prodotto carico) Classificazione Campo bloccante";
                count++; 
                  }
                  }
               
              HashMap lis=  FXMLDocumentController.util.getParameters();
      
       String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
       String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
       String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
       
       Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
         boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
   
         String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
         String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
         
           // The messages are joined with CRLF behind "#ERR:", so nothing reaches Mexal or the
           // database when any check fails.
           if(campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for(String s : campi_vuoti) {
                if(s!=null){
                builder.append(s+"\r\n");
                }
            }
          wd.labelWord="#ERR:"+builder.toString();
           return; 
          }
            
            String ret="";
            String resulT="";
               // docsMX starts empty on every save. It ends up holding either the documents
               // created below or those already linked to the edited operation, and insert_update
               // records whichever it holds.
               docsMX=new ArrayList<>();
                List<String> prodotto= new ArrayList<> ();
                List<Double> qta= new ArrayList<> ();
                List<String> lotto= new ArrayList<> ();
                 List<Double> lotto_qta= new ArrayList<> ();
                  List<String> iva_prodotto= new ArrayList<> ();
                 boolean scriviMexal=false;
   
                  // in modifica senza riscrittura si riusano i documenti Mexal gia' collegati
                  if(RICHIESTA_DOCMEXAL_MODIFICA){
                   if(flg_richiestamodificamexaldoc){
                   scriviMexal=true;
                  }else{
                       if(flag_modifica){
                          docsMX=  FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                      
                       }else{
                          scriviMexal=true;  
                       }
                      }
                  }else 
                  {scriviMexal=true;
                  }
                     
                      // For each source row, checkArtMexal returns either "#ERR:..." or a number.
                      // "#ERR:..." stops the save before any document exists. Only rows with a
                      // number above zero are sent: litres for products measured by volume,
                      // kilograms otherwise.
                      if(scriviMexal){
                         prodotto.clear(); 
                         qta.clear(); 
                         lotto.clear();
                         lotto_qta.clear();
                        iva_prodotto.clear();
                        for(ColumnTablePoolCompleta liss : lista_1){
                           String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
	        	    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            Double massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                            
                            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto()); 
                if(resulT.contains("#ERR:")){
                                     wd.labelWord=resulT.trim();
                                       return;
                }else{
                     int collegato=Integer.parseInt(resulT);
                 if(collegato>0){  
                      String h="";
                               if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
                                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                                 qta.add(liss.getColumn_qtaL());
                                 
                                   lotto.add("");
                                 lotto_qta.add(0.0);
                               }else{
                               iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                                 qta.add(liss.getColumn_qtaKg());
                                 
                                  lotto.add("");
                                 lotto_qta.add(0.0);
                               }
                }
                 }
                        }
                            
                           // documento di scarico su Mexal
                           if(prodotto.size()>0){
                                String sigla= SIGLA_WBS_MEXAL_SC;
                                    String tipo_mov="SCA";
                                    // The document number is looked up from sigla, movement type
                                    // and idRowSelected, which is 0 for a new operation.
                                    // createDocMX returns either the descriptor of the new
                                    // document or text containing "#ERR".
                                    String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,idRowSelected);
                               
                                     wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"FRGS",
                                             lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                        
                              if(!wd.labelWord.contains("#ERR")){
                                     docsMX.add(wd.labelWord);
                       wd.labelWord="";
                     }
                    
                        }
                        // Any non-empty label after the unload step stops the save. deleteDocMX
                        // runs over docsMX, and its own error, if any, replaces the message.
                        if(!wd.labelWord.equals("")){
                            String trw= FXMLDocumentController.util.deleteDocMX(docsMX);
                            if(trw.contains("#ERR")){
                                wd.labelWord=trw;
                            } 
                        return;
                        }
                        
                        prodotto.clear(); 
                         qta.clear(); 
                         lotto.clear();
                         lotto_qta.clear();
                        iva_prodotto.clear();
                        
                             String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
	        	    String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                            Double massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto2);
                
                // The target product goes through the same Mexal link test, with the table total
                // qtaL2 or qtaKg2 as its single quantity.
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2); 
                if(resulT.contains("#ERR:")){
                                     wd.labelWord=resulT.trim();
                                       return;
                }else{
                     int collegato=Integer.parseInt(resulT);
                 if(collegato>0){      
                               String h="";
                               if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
                         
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
                             }
                        
                            // documento di carico su Mexal
                            if(prodotto.size()>0){
                                String sigla=SIGLA_WBS_MEXAL_CR;
                                String tipo_mov="CAR";
                                String numero= FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,idRowSelected);
                                
                            wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"FRGS",
                             lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                                
                        if(!wd.labelWord.contains("#ERR")){
                       docsMX.add(wd.labelWord);
                       wd.labelWord="";
                     }
                    
                        }
                         // If the load document fails, deleteDocMX removes the unload document
                         // already in docsMX, so Mexal is not left with only half of the pair.
                         if(!wd.labelWord.equals("")){
                            String trw= FXMLDocumentController.util.deleteDocMX(docsMX);
                            if(trw.contains("#ERR")){
                                wd.labelWord=trw;
                            } 
                        return;
                        }
                        }
           
               // Reached both when documents were just written and when linked ones are reused.
               // insert_update replaces wd.labelWord with the server's reply.
               insert_update(data_operazione,prodotto2,qtaKg1,qtaL1,qtaKg2,qtaL2, titoloalcoltot2, titoloalcoleff2, altre_varieta2, note, tenore_zucchero2);
                        
    }    
    

  
    /**
     * Clears the form for a new operation: text fields, the date (back to today), both tables, the
     * sugar content (back to the null entry), flag_modifica and idRowSelected. The SIAN indicator
     * and the product field's editable state are left to clearCampi and the callers.
     */
    public void resetta(){
 
        note.setText("");
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        editText_titolo_alcol_tot2.setText("");
        editText_titolo_alcol_eff2.setText("");
        editText_altrevarieta2.setText("");
        flag_modifica=false;
        dtp_data.setValue(LocalDate.now());
        
         lista_1.clear();
        lista_2.clear();
       
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
         cmbx_tenorezucchero2.getSelectionModel().selectFirst();
    
        table_vasca1.refresh();
        table_vasca2.refresh();
        
        idRowSelected=0;
        note.setText("");
      
    }
    
    /**
     * Reads the SIAN id and date of the given operation and shows them. An id above 0 shows label
     * and checkbox with the id as text; the box is checked only when the date is none of "",
     * "0000-00-00" or "null". An id of 0 hides both and sets the text back to "0". With several
     * rows the last wins, and a server error goes to wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
    List<String> tipoSQL= new ArrayList<> ();
           List<String> strSQL= new ArrayList<>( );
           List<Integer> lenghtBidimensionalArray=new ArrayList<>();
           List<Boolean> lastID=new ArrayList<Boolean>();
           String str="";
           String data_select="";
     String[][] tipo_ins=(String[][])null;
            String[][] valore=(String[][])null;
           String ente_cert_vecchio="";
           String ente_cert="";
            
           lastID.add(false);
            String data_ido_vecchio="";
            
            int id_sian=0;
            String data_sian="";
    
           lastID.add(false);
           tipoSQL.add("select");
           // The query returns a zero date as NULL. The tests below treat "", "0000-00-00" and
           // "null" the same way: not sent. For example, id 57 with no date gives text "57",
           // unchecked.
           strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
           
           str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
              
           data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str); 
           
           if(!data_select.contains("#ERR:")){

                  JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
              
                for (int i = 0; i < arrayJson.length(); i++) {
                   
                        JSONObject rec = arrayJson.getJSONObject(i);
                         id_sian=rec.getInt("invio_sian_id");
                       data_sian=rec.getString("invio_sian_data");
                }
                
                if(id_sian>0){
                    label_Sian.setVisible(true);
                    check_idSian.setVisible(true);
                    check_idSian.setText(id_sian+"");
                    if(!data_sian.equals("")){
                        
                                if(!data_sian.equals("0000-00-00")){
                                    if(data_sian.equals("null")){
                                         check_idSian.setSelected(false);
                                        }else{
                                       check_idSian.setSelected(true);}
                                }else{
                                    check_idSian.setSelected(false);
                                    }
                        }else{
                        check_idSian.setSelected(false);
                    }
                }else{
                  check_idSian.setSelected(false);
                   check_idSian.setText("0");
                   label_Sian.setVisible(false);
                   check_idSian.setVisible(false);
                }
           }else{
                wd.labelWord="#ERR:"+data_select;
           }
        
    }
     
    /**
     * Loads operation rowID into the form. It resets the form, stores rowID, queues setIdSIAN,
     * then reads every movement of the operation in one joined query and rebuilds both tables from
     * each movement's vessel movements. It runs inside modificaMovimentazione's FutureTask.
     * flag_modifica is set only at the end; an earlier error returns with "#ERR" in wd.labelWord
     * and leaves the form in new-operation mode.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
     
        HashMap lis=  FXMLDocumentController.util.getParameters();
       String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
       String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
       String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        
         boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
     
         resetta();
         
         idRowSelected=rowID;
        int id_mov=0;
         List<String> tipoSQL= new ArrayList<> ();
           List<String> strSQL= new ArrayList<>( );
           List<Integer> lenghtBidimensionalArray=new ArrayList<>();
           List<Boolean> lastID=new ArrayList<Boolean>();
           String str="";
           String data_select="";
            String[][] tipo_ins=(String[][])null;
            String[][] valore=(String[][])null;
           String ente_cert_vecchio="";
           String ente_cert="";
           
           // Queued on the FX thread because setIdSIAN changes UI controls.
           Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
           
             tipoSQL=new ArrayList<> ();
           strSQL=new ArrayList<> ();
           lenghtBidimensionalArray=new ArrayList<Integer>();
            lastID=new ArrayList<Boolean>();
           
            lastID.add(false);
           tipoSQL.add("select");
           // Joins the operation with its movements, product registry, sugar content and exemption
           // code. Because the WHERE clause filters on z for the current company context, a
           // movement whose product is not in that context's registry drops out.
           strSQL.add("SELECT b.altre_varieta,IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,"
                    + "u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,"
                   + "z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,"
                   + "a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,"
                   + "b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,"
                   + "b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                   + "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON "
                   + "z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN "
                   + "sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON "
                   + "a.cod_esonero_deroga=u.codice WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"
                   +FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
           
           str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str); 
           
           if(!data_select.contains("#ERR:")){
            
             JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
             
             String tipo_mov="";
             String cod_stato_fisico="";
             String num_prot="";
             id_mov=0;
             String prodotto="";
             String tipovino_car="";
             
             String prod_stato="";
             String descrizione="";
             String percigp="";
             String titolo_alcol_tot="";
             String titolo_alcol_pot="";
             
             String titolo_alcol_eff="";
             String data_ido="";
             String note="";
            
             String prodottoMexal="";
             double qta_mov=0.0;
             double litri=0.0;
              int invio_sian_operazione=0;
              
              String prodottoS="";
              
               String esonero_deroga="";
            String descr_esonero_deroga="";
            String tenore_zucchero="";
            String descr_tenore_zucchero="";
            String prodottodescr="";
           
            String data_documento_giust="";
            String num_doc_giust="";
            String altre_varieta="";
            
             String cod_prod_mx="";
             boolean relbool=false;
             String atto_cert="";
             String data_oper="";
              double massa=0.0;
             int ls=0;
             double grado_acidita=0.0;
            double montegradi=0.0;
             
            // Each record is one movement. Fields read here are overwritten record by record, so
            // the note and date used at the end come from the last record.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                      tipo_mov=rec.getString("tipo_mov");
                     prod_stato=rec.getString("prod_stato");
                     descrizione=rec.getString("descrizione");
                     cod_prod_mx=rec.getString("cod_prod_mx");
                     descr_tenore_zucchero=rec.getString("descr_tenore_zucchero").replace("null","");
                     percigp=rec.getString("perc_igp");
                     qta_mov=rec.getDouble("qta");
                     litri=rec.getDouble("litri");
                     invio_sian_operazione=rec.getInt("invio_sian_operazione");
                     montegradi=rec.getDouble("montegradi");
                    grado_acidita=rec.getDouble("grado_acidita");
                     titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                     titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                     titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                     id_mov=rec.getInt("id");
                     atto_cert=rec.getString("sian_atto_certificato"); 
                     num_prot=rec.getString("num_prot_ido");
                     ente_cert=rec.getString("ente_cert");
                     data_ido=rec.getString("data_ido").replace("null","");
                     data_oper=rec.getString("data_oper");
                     percigp=rec.getString("perc_igp");
                     prodotto=rec.getString("cod_tipo_vino");
                     prodottodescr=rec.getString("descrizione");
                     altre_varieta=rec.getString("altre_varieta");
                     massa=rec.getDouble("sian_massa_volumica");
                     tenore_zucchero=rec.getString("tenore_zucchero").replace("null","");
                     esonero_deroga=rec.getString("cod_esonero_deroga"); 
                     descr_esonero_deroga= rec.getString("descr_cod_esonero_deroga");
                     data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                     num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                     note=rec.getString("note").replace("null","");
                       
                     // S/B: prodotto scaricato, C/F: prodotto caricato
                     if(tipo_mov.equals("S") && prod_stato.equals("B")){
                           // Source quantities are stored negative; flipping the sign here shows
                           // them as positive.
                           qta_mov=qta_mov*-1;
                           
                        tipoSQL= new ArrayList<> ();
           
           strSQL=new ArrayList<> ();
           lastID=new ArrayList<Boolean>();
            lastID.add(false);
        // Reads the vessel movements of this movement together with their vessel details, one row
        // per vessel code.
        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM "
                + "(SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
          
         tipoSQL.add("select");
               
           String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson); 
           if(!data_select.contains("#ERR:")){
               double qta=0.0;
                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
           if(arrayo.length()>0){
                    for(int k=0;k<arrayo.length();k++){
                        
                        try {
                        JSONObject recr = arrayo.getJSONObject(k);
                        // Source vessel quantities are negative as stored and are flipped, so -200
                        // becomes 200 L.
                        qta=recr.getDouble("qta_mov")*-1;
                         int id=recr.getInt("id");
                        
                         JSONArray array=null; 
                         // With vessel management, group vessels are matched on product and lot
                         // fields as well as id, and other vessels on id only. The stock and
                         // residuo shown are from the last record returned, rounded to 3 and 2
                         // decimals.
                         if(GESTIONE_VASCHE){
                      array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+escapeSqlLiteral(prodotto)+"' AND num_prot_ido='"+escapeSqlLiteral(num_prot)+"' AND ente_cert='"+escapeSqlLiteral(ente_cert)+"' AND data_ido='"+escapeSqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false)  ;
                      }else{
                          array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false)  ;
                      }        
                      
                       double capacita=recr.getDouble("capacita");
                          
                      double giacenza_back=0.0; 
                       double residuo_back=0.0; 
                       
                       for (int j = 0 ; j < array.length() ; j++) {
                        JSONObject recd = array.getJSONObject(j);
                      recd.getInt("id");
      
                       giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                       residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                   }  
                       
                       relbool=false;
                       if(recr.getInt("flg_invio_sian")==1)
                          relbool=true; 
                       
                        // kg = litres × massa only when 0 < massa < 99, so 200 L at massa 1.2 give
                        // 240.0 kg. Otherwise both units carry the same number.
                        double kg=0.0;
                        if(massa>0 && massa<99){
                            kg=FXMLDocumentController.util.MyMathRound((Double)qta*massa,3);
                        }else{
                            kg=qta;
                        }
                       double L=qta;
                       
                       boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                       if(KG_ROUNDUP)
                            kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                        
                       lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound((Double)L,3),FXMLDocumentController.util.MyMathRound((Double)kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","",grado_acidita+"",montegradi+"","","",altre_varieta,capacita));
                       
                   } catch (JSONException ex) {
                      wd.labelWord="#ERR:"+ex.toString();
                      return;
                   }
           }}else{
              // With no vessel movements, one row is built from the movement itself, and the
              // product's stock comes from the last "litri" record of giacenzaVino.
              JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
               double giacenza_back=0.0; 
              
                       for (int j = 0 ; j < ar.length() ; j++) {
                        JSONObject obj = ar.getJSONObject(j);
                        giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                       }
               
                 // The kg slot here takes the movement quantity, and the stored negative litres
                 // are flipped.
                 lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound((Double)(-litri),3),FXMLDocumentController.util.MyMathRound((Double)qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0.0));
           }
                }
                     
                  }
                  else
                     if(tipo_mov.equals("C") && prod_stato.equals("F"))
                     {
                         
                       // The load movement fills the target product fields. Its sugar content is
                       // selected through a new CodiceDescrizione built from the stored code and
                       // description.
                       editText_prodotto2.setText(prodotto);
                       editText_prodottodescrizione2.setText(descrizione);
                       editText_titolo_alcol_tot2.setText(titolo_alcol_tot);
                       
                        editText_titolo_alcol_eff2.setText(titolo_alcol_eff);
                          editText_altrevarieta2.setText(altre_varieta);
                        
                        CodiceDescrizione er=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
                        if(er!=null){
                        cmbx_tenorezucchero2.getSelectionModel().select(er);
                        
                       }else{
                         cmbx_tenorezucchero2.getSelectionModel().selectFirst();
                      }
                       
                      tipoSQL= new ArrayList<> ();
           
           strSQL=new ArrayList<> ();
           lastID=new ArrayList<Boolean>();
            lastID.add(false);
        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM "
                + "(SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
          
         tipoSQL.add("select");
               
           String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson); 
           if(!data_select.contains("#ERR:")){
               double qta=0.0;
                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
           if(arrayo.length()>0){
                    for(int k=0;k<arrayo.length();k++){
                        
                        try {
                        JSONObject recr = arrayo.getJSONObject(k);
                        // Target vessel quantities are stored positive, so no sign change is
                        // needed here.
                        qta=recr.getDouble("qta_mov");
                         int id=recr.getInt("id");
                        
                         JSONArray array=null; 
                         if(GESTIONE_VASCHE){
                      array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+escapeSqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1' ) OR (id="+id+" AND flg_gruppo='0' )   GROUP BY id ",false)  ;
                      }else{
                          array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false)  ;
                      }        
                      
                       double capacita=recr.getDouble("capacita");
                          
                      double giacenza_back=0.0; 
                       double residuo_back=0.0; 
                       
                       for (int j = 0 ; j < array.length() ; j++) {
                        JSONObject recd = array.getJSONObject(j);
                      recd.getInt("id");
      
                       giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                       residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                       
                   }  
                       
                       relbool=false;
                       if(recr.getInt("flg_invio_sian")==1)
                          relbool=true; 
                       
                        double kg=0.0;
                        if(massa>0 && massa<99){
                            kg=FXMLDocumentController.util.MyMathRound((Double)qta*massa,3);
                        }else{
                            kg=qta;
                        }
                       double L=qta;
                       
                       boolean KG_ROUNDUP=(Boolean)lis.get("KG_ROUNDUP");
                       if(KG_ROUNDUP)
                            kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                        
                       lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound((Double)L,3),FXMLDocumentController.util.MyMathRound((Double)kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",capacita));
                    } catch (JSONException ex) {
                      wd.labelWord="#ERR:"+ex.toString();
                      return;
                   }
           }}else{
              JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
               double giacenza_back=0.0; 
              
                       for (int j = 0 ; j < ar.length() ; j++) {
                        JSONObject obj = ar.getJSONObject(j);
                        giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                       }
               
                 // Target row without vessels: the movement's litres and its stored qta as
                 // kilograms, both positive.
                 lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound((Double)litri,3),FXMLDocumentController.util.MyMathRound((Double)qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0.0));
           }
           }
                     }
                    
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
                   
             table_vasca1.refresh();                   
             table_vasca2.refresh();    
               
               // Note and date come from the last movement read. LocalDate.parse accepts only ISO
               // yyyy-MM-dd text.
               this.note.setText(note);    
             dtp_data.setValue(LocalDate.parse(data_oper)) ;
              // Setting the flag last means the cell commits skip the stock checks from now on and
              // the next save deletes and re-inserts this operation.
              flag_modifica=true;
           }else{
                wd.labelWord="#ERR:"+data_select;
          }
    }
    
    
    /**
     * Builds the whole save as one batch and sends it with makeStringJsonDB "ON". The batch holds:
     * a DELETE of the edited operation if editing; the operation insert; one movement per source
     * row plus its vessel movement; the load movement and its vessel movements; one row per Mexal
     * document; and a SIAN update if needed. The server reply becomes wd.labelWord for lancio's
     * end callback.
     */
    public boolean insert_update(String data_operazione,String prodotto2,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,String titoloalcoltot2,String titoloalcoleff2,String altre_varieta2,String note, String tenore_zucchero2) throws IOException, JSONException, FileNotFoundException, URISyntaxException{

        int iterator=0;
        boolean rt=false;
        
       HashMap lis=  FXMLDocumentController.util.getParameters();
        
           List<String> tipoSQL= new ArrayList<> ();
           List<String> strSQL= new ArrayList<>( );
           List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
           List<Boolean> lastID=new ArrayList<Boolean>();
           String str="";
           String data_select="";
           
            String[][] tipo_ins=(String[][])null;
            String[][] valore=(String[][])null;
            
            // Row counts come from the tables, which show lista_1 and lista_2.
            int size1=table_vasca1.getItems().size();
            int size2=table_vasca2.getItems().size();
            
            int mo=2;
            if(flag_modifica){
        mo=3;
    }
           
            int idsi=0;
            
            // A SIAN id above 0 in the checkbox text adds one UPDATE at the end of the batch.
            if(Integer.parseInt(check_idSian.getText())>0){
              idsi=1;  
            }
            
            // calcolo del numero di istruzioni per dimensionare tipo_ins e valore
            int mas2=0;
             String stato_fisico="";
             String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
             String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
             String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    double massa=0.0;
                    double volume_nominale=0.0;
                    for(int j=0;j<ar.length();j++){
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico=obj.getString("sian_cod_stato_fisico");
                        massa=obj.getDouble("sian_massa_volumica");
                        volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
                   
             // The load side needs the movement insert and its SET @id_mov, plus one vessel
             // movement per target row when the product is measured by volume. These counts must
             // match the rows actually added below.
             if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
            mas2+=2+size2;
             }else{
              mas2+=2;  
             }
            
              int mas=0;
              for(int i=0;i<size1;i++){
                   stato_fisico="";
                   categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                     sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa=0.0;
                    volume_nominale=0.0;
                    for(int j=0;j<ar.length();j++){
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico=obj.getString("sian_cod_stato_fisico");
                        massa=obj.getDouble("sian_massa_volumica");
                        volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
                   
             // Each source row adds its movement insert and SET, plus one vessel movement when
             // measured by volume: 3 rows, otherwise 2.
             if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
            mas+=3;
             }else{
              mas+=2;  
             }
              }
        
      // Example: editing (mo 3), a volume-measured load into one vessel (mas2 3), two Mexal
      // documents, a SIAN id and two volume-measured source rows (mas 6) give 3+3+2+1+6 = 15 rows
      // of 35 columns. Adding a statement without raising this count runs past the arrays.
      int num_righe=mas2+mo+docsMX.size()+idsi+mas;      
        
      tipo_ins=new String[num_righe][35];
      valore=new String[num_righe][35]; 
      
       // When editing, the old operation row is deleted first in the same batch, and the operation
       // is then inserted again under a new id.
       if(flag_modifica){
              strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
             tipoSQL.add("delete");
             
             lastID.add(false);
               // Statements without placeholders still take a row in tipo_ins and valore with an
               // empty first cell. This keeps both arrays aligned with strSQL through iterator.
               tipo_ins[iterator][0]="";
               valore[iterator][0]="";
                lenghtBidimensionalArray.add(0);
              iterator++;
          }  
             
            // insert_c_operazioni fills sqlUtil's public lists for one insert. They are copied
            // into this batch right after the call, before the next helper call.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,
                "FG",data_operazione,"0","","0","0","0","0",
                "","","","","","","","","","","","","","","","0",
                FXMLDocumentController.GLOBAL_CODCOMM,"",note,"1","","","","0",
             "","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
             tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
             lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
             tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
             valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
           lastID.add(false);
            tipoSQL.add("insert");
            // Captures the new operation id in @id_oper at once, before another insert changes
            // LAST_INSERT_ID. Every movement and Mexal row below refers to @id_oper.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
             lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
              
              String cod_prod_mx="";
                String res="";
              
            for(int k=0;k<size1;k++){
              
                String prodotto1=table_vasca1.getItems().get(k).getColumn_prodotto();
               res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
               
               // When the lookup returns "#ERR", cod_prod_mx keeps its earlier value, which is ""
               // before the first row.
               if(!res.equals("#ERR")){
                   cod_prod_mx=res.replace("null","");
               }
                   
                    stato_fisico="";
                    sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                     ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                     massa=0.0;
                     volume_nominale=0.0;
                    for(int j=0;j<ar.length();j++){
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico=obj.getString("sian_cod_stato_fisico");
                        massa=obj.getDouble("sian_massa_volumica");
                        volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
            
           // Source movement: type "S", state "B", with kilograms and litres negated, so 200 L is
           // written as "-200.0".
           FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,"","","","0",
                   -1*table_vasca1.getItems().get(k).getColumn_qtaKg()+"",-1*table_vasca1.getItems().get(k).getColumn_qtaL()+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,
                   cod_prod_mx,"",table_vasca1.getItems().get(k).getColumn_percigp(),table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                   table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),"",table_vasca1.getItems().get(k).getColumn_gradoacidita(),table_vasca1.getItems().get(k).getColumn_montegradi(),"",
                   "",table_vasca1.getItems().get(k).getColumn_altrevarieta());
                    
             strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
             tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
             lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
             lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
             tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
             valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
             lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov must be set right after each movement insert, because the vessel movement
            // that follows belongs to that movement.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
             lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
                   // Only products measured by volume get a vessel movement, carrying the row's
                   // negated litres and its send flag as "1" or "0".
                   if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
                       
                        int flg_invio=0;
                        if(table_vasca1.getItems().get(k).getColumn_invio()){
                            flg_invio=1;
                        }
                    
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                         table_vasca1.getItems().get(k).getColumn_id()+"","0","FG",
                   prodotto1,-1*table_vasca1.getItems().get(k).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                  	
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    
                   }        
                   
                }
            
             res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
               
               if(!res.equals("#ERR")){
                   cod_prod_mx=res.replace("null","");
               }
               
               stato_fisico="";
                    
                    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                     sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                     massa=0.0;
                     volume_nominale=0.0;
                    for(int j=0;j<ar.length();j++){
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico=obj.getString("sian_cod_stato_fisico");
                        massa=obj.getDouble("sian_massa_volumica");
                        volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
                    
           // Load movement: type "C", state "F", positive table totals, and the target's alcohol
           // strengths, sugar content and other varieties.
           FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto2,"","","","0",
                   qtaKg2+"",qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,
                  cod_prod_mx,"","",titoloalcoltot2,"",titoloalcoleff2,tenore_zucchero2,"","","","",altre_varieta2);
                  	
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
             tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
             lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
             tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
             valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
             lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            if((massa>0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")){
                 
                // One vessel movement per target row with its own positive litres, all attached to
                // the load movement through @id_mov.
                for(int i=0;i<size2;i++){
                    
                    int flg_invio=0;
                    if(lista_2.get(i).getColumn_invio()){
                        flg_invio=1;
                    }
             
         FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                 lista_2.get(i).getColumn_id()+"","0","FG",prodotto2,lista_2.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                  	
             strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
           lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
           tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
           valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
           iterator++;
                    
         }
            }
           
                    // documento Mexal nel formato sigla|serie|numero|data|tipo_mov|causale|magazzino
                    for(int i=0;i<docsMX.size();i++){  
                        String[] a=docsMX.get(i).trim().split("\\|");
                        String sigla=a[0];
                         // Numeric parts may arrive as decimals and are floored, so "3.0" becomes
                         // 3. The date keeps the year, month and day parts of its first ten
                         // characters and drops anything after them.
                         int serie =(int)Math.floor(Double.parseDouble((a[1])));
                         int numero =(int)Math.floor(Double.parseDouble(a[2]));
                         int causale =(int)Math.floor(Double.parseDouble(a[5]));
                         int magazzino =(int)Math.floor(Double.parseDouble(a[6]));
                         
                         String anno=a[3].substring(0, 4);
                      String mese=a[3].substring(5, 7);
                      String gg=a[3].substring(8,10);
                           String data=anno+"-"+mese+"-"+gg;
                           String tipo_mov=a[4];
                         
               FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",
                         sigla,serie+"",numero+"",data,causale+"",magazzino+"","","","","","","","","","","",
                            "","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                  
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
             tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
             lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
             tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);         
             valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
 
                    } 
         
       // If the box is checked, or unchecked without the PROCEDI date confirmation, the SIAN id
       // and today's date are written. If unchecked after that confirmation, the id becomes 0 and
       // the date is zeroed. The update targets @id_oper, the newly inserted row.
       if(Integer.parseInt(check_idSian.getText().trim())>0){
           lastID.add(false);
            tipoSQL.add("update");
            boolean er=check_idSian.isSelected();
          String hj="UPDATE c_operazioni SET invio_sian_id=";
          
          if(er){
              hj+=Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 }else if(!er && ! controlIfChangeDate){
                    hj+=Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 }else if(!er && controlIfChangeDate){ 
                     hj+= "0,invio_sian_data='0000-00-00' ";
                 }
            
            hj+=  "WHERE id=@id_oper";
             
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
             
           tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
       }
            
           String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
      
        // The reply is stored as it is. lancio's end callback treats it as a failure only when it
        // contains "#ERR".
        wd.labelWord=data_select;
        
        return rt;
     
      }
    
    
     /**
      * Deletes operation id_delete. First every linked Mexal document is removed; then one batch
      * deletes the operation row and, when the operation carries a SIAN id, adds a placeholder
      * row. Errors return false, with an alert or with "#ERR" in wd.labelWord. Success resets the
      * form, shows a toast and also returns false.
      */
     public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
         
           int id_sian_deri=0;
           String cod_oper_de="";
         List<String> tipoSQL= new ArrayList<> ();
           List<String> strSQL= new ArrayList<>( );
           List<Integer> lenghtBidimensionalArray=new ArrayList<>();
           List<Boolean> lastID=new ArrayList<Boolean>();
           String str="";
           String data_select="";
           
            String[][] tipo_ins=(String[][])null;
            String[][] valore=(String[][])null;
            
             List<String> docsMX1=new ArrayList<String>();
             List<String> docsMX2=new ArrayList<String>();
             String strJson="";
               String data_oper="";
             
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
           
             strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            
            lastID.add(false);
           // Mexal documents are removed before any database change, one deleteDocMexal call per
           // document, and nothing later in this method recreates them.
           strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
             
          tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
           
           // A "#ERR:" reply skips everything and shows an alert. An empty "[]" reply means there
           // are no linked documents, so it goes straight to the database steps.
           if(!data_select.contains("#ERR:")){
               // cancella prima i documenti collegati su Mexal
               if(!data_select.equals("[]")){
                   
             JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                   
                   for (int i = 0; i < arrayJson.length(); i++) {
            try {
                   
                      int[]  mx_num=new int[1]; 
                       String[]mx_data=new String[1];  
                       String[] mx_cod_cli=new String[1]; 
                            String[]mx_sigla=new String[1];
                    int[]    mx_ser=new int[1]; 
                    int[]    mx_mag=new int[1]; 
                     JSONObject rec = arrayJson.getJSONObject(i);
                    
                    mx_sigla[0]=rec.getString("mx_doc_sigla");
                    
                     // The document date is passed without dashes, turning yyyy-MM-dd into
                     // yyyyMMdd. Each call takes one-element arrays, so one document is deleted
                     // per call.
                     mx_data[0]=rec.getString("mx_doc_data").replace("-","");
                     mx_mag[0]=rec.getInt("mx_doc_magazzino");
                    
                     mx_num[0]=rec.getInt("mx_doc_num");
                     mx_ser[0]=rec.getInt("mx_doc_ser");
                    mx_cod_cli[0] =rec.getString("mx_doc_clifor");
                   
                     String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                     
                    // A document already missing on Mexal counts as deleted. Any other reply stops
                    // the deletion and is stored in wd.labelWord.
                    if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                      wd.labelWord="#ERR:"+err;
                      return false;
                    }
        }catch (JSONException ex) {
                 wd.labelWord="#ERR:"+ex.toString();
                 return false;
              }
        }  
               }
            
                   strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lastID.add(false);
            // Keeps the operation's SIAN id, code and date so the placeholder can reuse them. With
            // several rows the last wins.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            
           tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
          
           if(!data_select.contains("#ERR:")){
            
             JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
             
             for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    id_sian_deri=rec.getInt("invio_sian_id");
                    cod_oper_de=rec.getString("cod_oper");
                    data_oper=rec.getString("data_oper");
             }   

            int id_mov_=0;
             strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            
           tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
           if(!data_select.contains("#ERR:")){
            
             JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
             
             for (int i = 0; i < arrayJson1.length(); i++) {
                    JSONObject rec = arrayJson1.getJSONObject(i);
                   id_mov_=rec.getInt("id");
             } 
               
     strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            
            lenghtBidimensionalArray=new ArrayList<Integer>();
             int iterator=0;
            // The arrays get one row for the DELETE and a second one when the placeholder insert
            // follows, with 14 columns to match its placeholders.
            if(id_sian_deri>0){
                 tipo_ins=new String[2][14];
      valore=new String[2][14];
            }else{
                 tipo_ins=new String[1][14];
      valore=new String[1][14];
            }
    
             lastID.add(false);
             strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
             tipoSQL.add("delete");
             lenghtBidimensionalArray.add(0);
              tipo_ins[iterator][0]="";
               valore[iterator][0]="";
                 	iterator++;
             
          // operazione gia' inviata al SIAN: si lascia una riga segnaposto con lo stesso id SIAN
          if(id_sian_deri>0){
                                    
           // The placeholder copies code, date and SIAN id, zeroes the Mexal fields and sets
           // tipo_oper "C". tipo_ins gives each of the 14 values its type, in column order.
           strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
          
      tipoSQL.add("insert");
      lenghtBidimensionalArray.add(14);
      lastID.add(false);
           tipo_ins[iterator][0]="string";
           
          tipo_ins[iterator][1]="string";
         tipo_ins[iterator][2]="string";
          tipo_ins[iterator][3]="date";
          tipo_ins[iterator][4]="string";
         tipo_ins[iterator][5]="int";
         tipo_ins[iterator][6]="int";
          tipo_ins[iterator][7]="int";
        tipo_ins[iterator][8]="string";
          tipo_ins[iterator][9]="int";
          tipo_ins[iterator][10]="string";
         tipo_ins[iterator][11]="string";
         tipo_ins[iterator][12]="string";
         tipo_ins[iterator][13]="int";
         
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
         valore[iterator][12]="C";
         valore[iterator][13]=""+id_sian_deri;
         iterator++;
                                
                            }
          
           strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
            
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                   FXMLDocumentController.GLOBAL_IP,
                   FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
             // On success the form is reset and the SIAN indicator hidden and set back to "0", as
             // clearCampi does.
             if(!data_select.contains("#ERR:")){
            
                resetta();
            
            check_idSian.setVisible(false);
               label_Sian.setVisible(false);
                check_idSian.setText("0");
                check_idSian.setSelected(false);
                 
                FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                return false;
            }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                 return false; 
             }   
             
           }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                 return false; 
             }
             
           }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                 return false; 
             }    
     
     }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                 return false; 
             }
         
     }
    
}
