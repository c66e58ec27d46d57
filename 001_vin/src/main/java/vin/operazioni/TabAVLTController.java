/*
 * Drives a JavaFX view that records stock operations of type "AV": quantities leave the vessels
 * listed in table_vasca1 and, optionally, a second product held in table_vasca2, while a third
 * product is loaded into the vessels of table_vasca3. Quantity cell edits convert between litres
 * and kilograms and check stock limits. modifica reloads a saved operation into the same controls
 * and sets flag_modifica. Saving goes btnSalvaMovimento, lancio, then salva inside a
 * WorkIndicatorDialog task: salva validates, may create MX documents, and insert_update sends one
 * batch of statements to the server. Each step reports failure as "#ERR:" text in the dialog's
 * labelWord.
 */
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
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

public class TabAVLTController implements Initializable {

    /**
     * Shown together with check_idSian only when a loaded operation has a SIAN id above zero;
     * setIdSIAN turns both on and clearCampi hides them again.
     */
    @FXML
    public Label label_Sian;
  @FXML
    private AnchorPane anchormaster;
  
  /**
   * Its text holds the SIAN id as digits, with "0" meaning none. insert_update parses it with
   * Integer.parseInt, so it must stay numeric. Its selected state decides how the SIAN id and date
   * are written back on save.
   */
  @FXML
    public CheckBox check_idSian;  
  
  /**
   * Items come from riempiEsoneroDeroga with a null first entry. resetta's selectFirst therefore
   * leaves no reason chosen, and salva then sends an empty esonero_deroga code.
   */
  @FXML
    public ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
  
      /**
       * salva sends the chosen date as LocalDate.toString, the ISO yyyy-MM-dd form, or an empty
       * string when no date is picked. resetta empties it and modifica fills it back with
       * LocalDate.parse.
       */
      @FXML
    public DatePicker dtp_data_doc_giust;
  
      /**
       * Sent trimmed by salva as num_doc_giust; modifica refills it from numero_doc_giustificativo
       * with any literal "null" text removed.
       */
      @FXML
    public TextField numero_doc_giust;
      
  /**
   * Code of the optional second unloaded product. Its text listener opens the product picker on
   * the first typed character. modificaMovimentazione makes it read-only while an operation is
   * loaded, and the new, save and delete paths make it editable again.
   */
  @FXML
    public TextField editText_prodotto2;
  @FXML
    public TextField editText_prodottodescrizione2;
  
  

  
  /**
   * Code of the loaded product. salva blocks the save when it is empty, and btnAggiungi3 reads it
   * to filter the vessel picker.
   */
  @FXML
    public TextField editText_prodotto3;
  @FXML
    public TextField editText_prodottodescrizione3;
  /**
   * Value for the loaded product's titolo_alcol_tot. salva requires it to be non-empty, and
   * insert_update writes it into the loaded product's c_movimenti row.
   */
  @FXML
    public TextField editText_titolo_alcol_tot3;
  
  
  
  /**
   * initialize caps this area at 250 characters through Utility.addTextLimiter. salva trims it,
   * and insert_update stores it on the c_operazioni row.
   */
  @FXML
    public TextArea note;
  
    /**
     * Built once, when the controller is created, from the five FXMLDocumentController GLOBAL_
     * values. It prefixes the "AnagProdotti.fxml" key in Wbs.openTabs, so later changes to those
     * globals do not reach this key.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+ FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO; 
  
  
  /**
   * Rows unloaded from vessels for this operation, backed by lista_1. Its giacenza and residuo
   * columns are hidden when GESTIONE_VASCHE is off.
   */
  @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1; 
  @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;  
  @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;  
  @FXML
     private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;  
   @FXML
      public  TableColumn<ColumnTablePoolCompleta, Double>  column_capacita1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;  
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
  /**
   * Although named for capacity, initialize binds this column to the column_residuo property.
   */
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1; 
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1; 
  /**
   * column_qtaL1 and column_qtaKg1 are editable and share the unload cell factory. Their commit
   * handlers route through scaricoControlloL and scaricoControlloKg.
   */
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

  
  
  /**
   * Vessels emptied for the second product, backed by lista_2. insert_update writes one vessel
   * movement of type "AV" with negative litres per row when that product moves in litres, or in kg
   * with a positive massa.
   */
  @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca2;   
  @FXML 
     public TableColumn<ColumnTablePoolCompleta, Integer>  column_idvasca2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Boolean>  column_invio2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, String>  column_codicevasca2;
  @FXML
      public  TableColumn<ColumnTablePoolCompleta, String>  column_descrizionevasca2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_giacenzavasca2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_capacita2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_residuovasca2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_qtavascaL2;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_qtavascaKg2;
  

  
  
  
  /**
   * Vessels loaded with the third product, backed by lista_3. Its quantity cells use the load cell
   * factory, and their limit is based on residuo rather than giacenza.
   */
  @FXML
  
    public TableView<ColumnTablePoolCompleta> table_vasca3;   
  @FXML 
     public TableColumn<ColumnTablePoolCompleta, Integer>  column_idvasca3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Boolean>  column_invio3;
  @FXML
      public  TableColumn<ColumnTablePoolCompleta, Double>  column_capacita3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, String>  column_codicevasca3;
  @FXML
      public  TableColumn<ColumnTablePoolCompleta, String>  column_descrizionevasca3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_giacenzavasca3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_residuovasca3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_qtavascaL3;
  @FXML
      public TableColumn<ColumnTablePoolCompleta, Double>  column_qtavascaKg3;
  
  
  
  @FXML
    public  CheckBox chk_creadocmexal;
  
  
  /**
   * Operation date. initialize and resetta set it to today, and modifica fills it with
   * LocalDate.parse of data_oper. btnSalvaMovimento passes it to checkIFSameDate when an edit is
   * saved.
   */
  @FXML
    public  DatePicker dtp_data;
  
    /**
     * Lists saved operations. Its selected row feeds modificaMovimentazione, btnEliminaMovimento
     * and btnCheckMexalDoc, and each of those does nothing when no row is selected.
     */
    @FXML public TableView<vin.Class.ColumnTableOperazioniCantina> table_operazioni;
  @FXML 
     TableColumn<ColumnTableOperazioniCantina, Boolean>  checked;
  @FXML
     TableColumn<ColumnTableOperazioniCantina, Integer>  column_id;
  @FXML
     TableColumn<ColumnTableOperazioniCantina, Integer>  column_progressivo;  
  @FXML
     TableColumn<ColumnTableOperazioniCantina, String>  column_data;
  @FXML
     TableColumn<ColumnTableOperazioniCantina, String>  column_operazione;  
  @FXML
     TableColumn<ColumnTableOperazioniCantina, String>  column_codicetipovino;
  @FXML
     TableColumn<ColumnTableOperazioniCantina, Double>  column_qta;
  
   /**
    * True once modifica has loaded an operation. While it is true, the quantity handlers skip
    * their stock limits, lancio may ask about rewriting MX documents, and insert_update starts its
    * batch with a DELETE of idRowSelected. resetta and the successful save and delete paths set it
    * back to false.
    */
   public boolean flag_modifica=false;
   /**
    * Copies of the GESTIONE_VASCHE and KG_ROUNDUP parameters read in initialize. The quantity
    * handlers and searchProdottoTwo use these fields. btnAggiungi1, btnAggiungi2, btnAggiungi3 and
    * modifica read fresh local copies from getParameters instead.
    */
   boolean GESTIONE_VASCHE = false;
   boolean KG_ROUNDUP = false;
   
  /**
   * refreshLista replaces this reference with the list returned by ricerca, so code must not keep
   * its own reference to an earlier list.
   */
  public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
  /**
   * lancio, lancioElimina and modificaMovimentazione each put a new WorkIndicatorDialog here
   * before starting their task, and the end notification sets it back to null. salva,
   * insert_update, elimina, setIdSIAN and modifica report through its labelWord, so they expect
   * this field to be set while they run.
   */
  WorkIndicatorDialog wd=null;
  /**
   * Set by lancio from the OK button of the overwrite question. salva reads it to decide whether
   * MX documents are written again during an edit.
   */
  boolean flg_richiestamodificamexaldoc=false;
  /**
   * Unload rows shown in table_vasca1. salva adds up their quantities, insert_update turns each
   * row into its own movement, and btnAggiungi3 scans them for vessels whose whole giacenza is
   * being taken.
   */
  ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
    /*
     *        LISTA VASCHE
     */
    //vasche da prodotto 2
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    //vasche da prodotto 3
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
  
    /**
     * Items of cmbx_esonero_deroga; riempiEsoneroDeroga rebuilds it with a leading null entry.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    
    //valore globale
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, 0 otherwise. resetta zeroes it, so
     * modificaMovimentazione assigns it after resetting. salva passes it to getNumeroDocumentoMX
     * and createDocMX, and insert_update deletes by it.
     */
    int idRowSelected = 0;//id riga dell'operazione da visualizzare o modificare
  /**
   * Integer parameter read in initialize; refreshLista passes its negated value to
   * refreshListaOperazioni.
   */
  Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    //controllo se data sian è stata cambiata
    boolean controlIfChangeDate = false;
 


  
  /**
   * Opens the product registry tab on the code in editText_prodotto3, reusing the registry tab
   * already open for this chiave. Does nothing when the field is empty.
   */
  @FXML
  void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException{
    
    String prodotto = editText_prodotto3.getText();

     if (!prodotto.equals(""))          
      { 
       // Wbs.openTabs maps chiave plus "AnagProdotti.fxml" to the registry tab, so one tab serves
       // every product opened from this context. When the tab exists, its content is replaced by a
       // freshly loaded view so that a new controller receives this product, and the tab is then
       // selected in the TabPane that holds it.
       Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");        
       if (er!=null) {      
        //apro fxml dentro con prodotto
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            er.setContent(loader.load());
            // The controller is fetched after load, once it exists; FXMLLoader.getController
            // returns null before load has run.
            AnagProdottiController controller = loader.getController();
            controller.setProdottoModificaOperazione(prodotto);
            TabPane node=er.getTabPane();
            node.getSelectionModel().select(er);
       } else {            
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
          Parent pa = loader.load();
          AnagProdottiController controller = loader.getController();
          controller.setProdottoModificaOperazione(prodotto);
          Tab tabe = new Tab("ANAGRAFICA PRODOTTI");  
          tabe.setContent(pa);
          // The cast assumes anchormaster sits two levels below a TabPane. If the layout that
          // hosts this view changes, the cast throws ClassCastException.
          TabPane pane = (TabPane) anchormaster.getParent().getParent();
          pane.getTabs().add(tabe);
          pane.getSelectionModel().select(tabe);
          // The tab is registered, and its entry is removed when the tab is closed, so the map
          // never hands back a closed tab; the next click then builds a new one.
          Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
          tabe.setOnClosed(new EventHandler<Event>() {  //rmuove al tast x di chiusura elimina dalla collection     
              @Override
              public void handle(Event t) {
                  Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
              }
          });
      }   
      }

  }
  
    /**
     * Same flow as btnActionModificaProdotto3 for the code in editText_prodotto2. Both use the
     * same openTabs key, so they share one registry tab.
     */
    @FXML
  void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException{
    
    String prodotto = editText_prodotto2.getText();

     if (!prodotto.equals(""))          
      { 
       Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");        
       if (er!=null) {      
        //apro fxml dentro con prodotto
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            er.setContent(loader.load());
            AnagProdottiController controller = loader.getController();
            controller.setProdottoModificaOperazione(prodotto);
            TabPane node=er.getTabPane();
            node.getSelectionModel().select(er);
       } else {            
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
          Parent pa = loader.load();
          AnagProdottiController controller = loader.getController();
          controller.setProdottoModificaOperazione(prodotto);
          Tab tabe = new Tab("ANAGRAFICA PRODOTTI");  
          tabe.setContent(pa);
          TabPane pane = (TabPane) anchormaster.getParent().getParent();
          pane.getTabs().add(tabe);
          pane.getSelectionModel().select(tabe);
          Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
          tabe.setOnClosed(new EventHandler<Event>() {  //rmuove al tast x di chiusura elimina dalla collection     
              @Override
              public void handle(Event t) {
                  Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
              }
          });
      }   
      }

  }
  
  
  
  
  

  
  
 //controllo KG quando muta la cell editing
 public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
         //recupera sian che è necessario per il controllo kg/l

          ColumnTablePoolCompleta d = t.getRowValue();
          // Commit handler for unload quantity cells. It reads the product's unit and massa,
          // converts the typed value into the other unit, applies the giacenza limit for new
          // operations, and stores both values on the row. Which unit was typed is decided by
          // whether the column header text contains "kg", not by the method name, so renaming a
          // header changes the conversion.
          double giacenza = d.getColumn_giacenza();
          String nomeColonna = t.getTableColumn().getText();
          
          int id_vaso = d.getColumn_id();          
          // A vessel for which getFlagGruppoVaso returns true is exempt from the giacenza check
          // further down.
          boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
          
          String prodotto = d.getColumn_prodotto();
          String sian = "";
          String categoria = "";
          String um = "";
          String error = "";
          double massa = 0;
          
          // With an empty product the lookups are skipped and um stays "", so both quantities end
          // up equal to the typed value. When the sian reply contains "#ERR", massa stays 0. With
          // several JSON records, the last one's sian_massa_volumica wins.
          if (!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")){
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             for (int i = 0; i<ar.length(); i++){
              JSONObject obj = ar.getJSONObject(i);
              massa = obj.getDouble("sian_massa_volumica");
              } 
            }
          }
          
          
          double qtaKg = 0;
          double qtaL = 0;
          // Kg typed: with um "kg" and 0 < massa < 99, litres are kg divided by massa, rounded to
          // three decimals; for example, 100 kg at massa 1.25 gives 80.000 L. A massa of 99 or
          // more, or any other unit, copies the figure unchanged.
          if (nomeColonna.toLowerCase().contains("kg")){
          qtaKg = (double)  t.getNewValue();
          
          if (um.toLowerCase().equals("kg") && massa >0) {
                          if (massa < 99.00){//in massa
                            qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa,3);;
                          } //fine in massa
                          else {                            //in volume
                            qtaL = qtaKg;
                          } // fine in volume
                          } else {                            //in volume
                            qtaL = qtaKg;
                          } 
          
          }else {
          // Litres typed: under the same conditions as the branch above, kilograms are litres
          // times massa; for example, 80 L at massa 1.25 gives 100.000 kg.
          qtaL = (double)  t.getNewValue();
          
          if (um.toLowerCase().equals("kg") && massa >0) {
                          if (massa < 99.00){//in massa
                            qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa,3);
                          } //fine in massa
                          else {                            //in volume
                            qtaKg = qtaL;
                          } // fine in volume
                          } else {                            //in volume
                            qtaKg = qtaL;
                          }           
          }
          
          
          
          // The limit applies only to new operations with GESTIONE_VASCHE on, a vessel not flagged
          // as group, and a product in litres or in kg with positive massa. It compares litres
          // with giacenza: 600 L against a giacenza of 500 shows a toast and returns before the
          // row is touched, so the row keeps its previous quantities.
          if (!flag_modifica)
          { //controlla solo in aggiunta  
                    if (GESTIONE_VASCHE) { //da gestione vasche
                        if (!flg_gruppoVaso) { 
                            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) { //se in KG verifica KG
                                if (qtaL <=giacenza ) { //se ok nelle quantità mettere i valori

                                    // Within the limit, the typed figure is first stored as qtaKg;
                                    // the end of the method then fills in the other unit.
                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                                  } else { //fuori quantità
                                    error = "La Qta inserita non può essere superiore alla Giacenza.";
                                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                    return;
                                  }
                              } //fine controllo kg
                          else {  
                              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                              }
                            } //flg gruppo vaso
                          else {
                              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                            }
                        } //fine gestione vasche - no gestione vasche nessun controllo
                    else {
                        // Without vessel management no limit is checked, and the typed value is
                        // stored directly.
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                      }                    
                  
          } else //flag modifica metterlo a prescindere
          {
          // When a loaded operation is being edited, the value is stored without any limit check.
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            
          }
          
          // Completes the pair. A Kg header sets qtaL to the converted figure. Otherwise qtaKg
          // receives the converted kilograms, replacing the raw value stored above; with
          // KG_ROUNDUP on, they first pass through util.RoundUpCeiling.
          if (nomeColonna.toLowerCase().contains("kg")){
          d.setColumn_qtaL(qtaL);            
          }
          else {
              
           if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
          d.setColumn_qtaKg(qtaKg);            
          }
          
           }
  
 public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
         //recupera sian che è necessario per il controllo kg/l

          ColumnTablePoolCompleta d = t.getRowValue();
          // Same conversion and giacenza limit as scaricoControlloKg, but the typed figure is
          // first stored as qtaL and the kilograms are derived at the end. initialize wires it,
          // through handleScaricoL, to column_qtaL1 and column_qtavascaL2.
          double giacenza = d.getColumn_giacenza();
          String nomeColonna = t.getTableColumn().getText();
          
          int id_vaso = d.getColumn_id();          
          boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
          
          String prodotto = d.getColumn_prodotto();
          String sian = "";
          String categoria = "";
          String um = "";
          String error = "";
          double massa = 0;
          
          if (!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")){
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             for (int i = 0; i<ar.length(); i++){
              JSONObject obj = ar.getJSONObject(i);
              massa = obj.getDouble("sian_massa_volumica");
              } 
            }
          }
          
          
          double qtaKg = 0;
          double qtaL = 0;
          if (nomeColonna.toLowerCase().contains("kg")){
          qtaKg = (double)  t.getNewValue();
          
          if (um.toLowerCase().equals("kg") && massa >0) {
                          if (massa < 99.00){//in massa
                            qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa,3);;
                          } //fine in massa
                          else {                            //in volume
                            qtaL = qtaKg;
                          } // fine in volume
                          } else {                            //in volume
                            qtaL = qtaKg;
                          } 
          
          }else {
          qtaL = (double)  t.getNewValue();
          
          if (um.toLowerCase().equals("kg") && massa >0) {
                          if (massa < 99.00){//in massa
                            qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa,3);
                          } //fine in massa
                          else {                            //in volume
                            qtaKg = qtaL;
                          } // fine in volume
                          } else {                            //in volume
                            qtaKg = qtaL;
                          }           
          }
          
          
          
          // For new operations with vessel management, non-group vessels holding a product in
          // litres, or in kg with positive massa, are limited to their giacenza in litres.
          // Anything above it shows a toast and leaves the row as it was.
          if (!flag_modifica)
          { //controlla solo in aggiunta  
                    if (GESTIONE_VASCHE) { //da gestione vasche
                        if (!flg_gruppoVaso) { 
                            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) { //se in KG verifica KG
                                if (qtaL <=giacenza ) { //se ok nelle quantità mettere i valori

                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                                  } else { //fuori quantità
                                    error = "La Qta inserita non può essere superiore alla Giacenza.";
                                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                    return;
                                  }
                              } //fine controllo kg
                          else {  
                              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                              }
                            } //flg gruppo vaso
                          else {
                              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                            }
                        } //fine gestione vasche - no gestione vasche nessun controllo
                    else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                      }                    
                  
          } else //flag modifica metterlo a prescindere
          {
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            
          }
          
          if (nomeColonna.toLowerCase().contains("kg")){
          d.setColumn_qtaL(qtaL);            
          }
          else {
              
           // For an L header, kilograms come from the conversion above; for example, 80 L at massa
           // 1.25 gives 100.000. With KG_ROUNDUP on, they pass through util.RoundUpCeiling first.
           if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
          d.setColumn_qtaKg(qtaKg);            
          }
          
           }
                
  

    /**
     * Commit handler for the load table's litre column, reached through handleCaricoL. It uses the
     * same unit conversion as the unload handlers, but it limits new operations against residuo
     * scaled by 100 instead of giacenza, and it has no exemption for group vessels.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0d;
        // An empty product skips the lookups, leaving um as "" and massa at 0, so no limit applies
        // and kilograms equal litres.
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The ceiling is residuo times 100, rounded to three decimals. For example,
                    // residuo 12.5 gives 1250.000, so 1300 L is rejected with a toast while 1250 L
                    // is accepted.
                    double fr = util.MyMathRound(residuo * 100.0d, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            // In edit mode the typed value is stored with no limit.
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }

        // The unit that was not typed receives the converted value; with KG_ROUNDUP on, kilograms
        // pass through util.RoundUpCeiling first.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Kilogram twin of caricoControlloL, wired to column_qtavascaKg3. The typed figure is first
     * stored as qtaKg and the litres are derived at the end. The same residuo-based limit applies
     * to new operations.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0d;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            // Kg typed: 100 kg at massa 1.25 gives 80.000 L, and the limit below is checked on
            // those litres.
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // As in caricoControlloL, the limit compares litres with residuo times 100, so
                    // the typed kilograms are judged after conversion.
                    double fr = util.MyMathRound(residuo * 100.0d, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Runs elimina for the given row inside a WorkIndicatorDialog task. Once the task ends, it
     * either shows the error carried in labelWord or returns the screen to an empty new operation
     * and reloads the list.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            // The error text is copied before the field is set to null, because the alert still
            // needs it.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {

                try {
                    // On success the product fields become editable again, and the form, the
                    // tables and the SIAN controls are cleared, matching the new-operation state.
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (JSONException ex) {
                    // A JSONException from the reload is only logged; no message reaches the user
                    // in that case.
                    Logger.getLogger(TabCASDController.class
                            .getName()).log(Level.SEVERE, null, ex);
                }

            }
            wd = null;
        });

        // Nothing in the end notification reads the value returned here; success or failure is
        // decided from labelWord alone.
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                // elimina reports its own failures in labelWord and returns false. Exceptions it
                // throws are turned below into the same "#ERR:" form.
                elimina(id_delete);

            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });

    }

    /**
     * Deletes the selected operation after a text confirmation. The trimmed answer must equal
     * "PROCEDI" exactly, including case. Cancel, an empty answer or any other text does nothing,
     * and so does pressing the button with no row selected.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                if (resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }

        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default viewer,
     * joining the parts with the separator returned by util.getPathSO. A missing file makes
     * Desktop.open throw, and the catch reports it in an alert. Without desktop support nothing
     * happens.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {

        try {
            if (Desktop.isDesktopSupported()) {
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Puts the screen back into new-operation mode: product fields editable, form and tables
     * cleared, list reloaded. Exceptions are discarded without a message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal search for type "AV" and waits for it to close. An empty result reloads the
     * default list. A JSON result replaces lista_operazioni with the returned rows. A result
     * containing "#ERR:" is shown without that prefix. The form is cleared afterwards unless a row
     * fails to parse.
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
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("AV");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller.getResult();

            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {

                    lista_operazioni.clear();
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {

                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // data_oper is turned into day-month-year text by
                            // AnnoMeseGiornoTOGiornoMeseAnno; a ParseException stops the loop.
                            String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(Boolean.FALSE, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            // A bad row shows an alert and returns, skipping the table rebind and
                            // the form clearing at the end.
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }

                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }

            clearCampi();
            resetta();

        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves the form through lancio. In edit mode, when the SIAN checkbox is unchecked and
     * checkIFSameDate returns false for the stored row and the picked date, it asks for "PROCEDI".
     * Typing it sets controlIfChangeDate, which makes insert_update write a zero SIAN id and the
     * zero date. Any other answer still saves, with the SIAN id kept.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // Cleared first, so a value left from an earlier save cannot carry into this one.
            controlIfChangeDate = false;
            if (flag_modifica) {

                String data_oper = "";
                // With an empty date picker, "" is passed to checkIFSameDate.
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                boolean dater = util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {

                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Asks whether existing MX documents should be rewritten, but only when editing with
     * RICHIESTA_DOCMEXAL_MODIFICA set. It then starts the save task: salva runs inside exec, and
     * the end notification either shows labelWord's error or resets the form and reloads the list.
     */
    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any
            // other stored value turns the question off.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK sets the flag. Closing or cancelling the alert sets
                // flg_richiestamodificamexaldoc to false.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                } else {
                    flg_richiestamodificamexaldoc = false;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // A new dialog is created for each save; salva and insert_update write their outcome
            // to its labelWord while the task runs.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {

                    try {
                        // Success path: the form goes back to new-operation mode and the list is
                        // reloaded. A JSONException from the reload is only logged.
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        refreshLista();
                        flag_modifica = false;
                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                }
                wd = null;
            });

            // Exceptions from salva are logged inside the task and put in labelWord with "#ERR:",
            // so the end notification reports them instead of taking the success path.
            wd.exec("123", inputParam -> {
                try {
                    salva();

                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class
                            .getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }

                return 1;

            });
        } catch (IOException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads the selected operation for editing. The product fields are made read-only, the form is
     * reset, the list is reloaded, and modifica runs inside a WorkIndicatorDialog task. Exceptions
     * thrown by modifica are only logged; errors it writes to labelWord are shown by the end
     * notification.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {

                // Typing into the product fields is blocked while an operation is loaded, because
                // insert_update rebuilds the movements from these fields.
                editText_prodotto2.setEditable(false);
                editText_prodotto3.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();

                // Assigned after resetta, which zeroes idRowSelected; doing these steps in the
                // other order would load row 0.
                idRowSelected = oper.getColumn_id();

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification((result) -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;

                });
            } catch (JSONException ex) {
                Logger.getLogger(TabAVLTController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Clears the old list, then binds the table to the list that refreshListaOperazioni returns
     * for type "AV". The negated WBS_SHOW_LISTE_OPERAZIONI is passed as the second argument as it
     * stands.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = ricerca.refreshListaOperazioni("AV", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents recorded in c_movimenti_mx for the selected operation, one per line:
     * sigla, series/number, and the date converted by AnnoMeseGiornoTOGiornoMeseAnno. With no row
     * selected nothing happens; a server error reply is shown as is.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper!=null) {
                List<String> strSQL=new ArrayList<>(); List<String> tipoSQL=new ArrayList<>(); List<Boolean> lastID=new ArrayList<>();
                String strJson="";
                
                strSQL=new ArrayList<>(); tipoSQL=new ArrayList<>(); lastID=new ArrayList<>(); lastID.add(false);
                // The filter is id_oper alone, so every document linked to the operation is
                // returned, in the order the server gives.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][]) null,(String[][]) null,lastID,null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa=new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") +"/" + rec.getInt("mx_doc_num") +" " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps the lines in brackets and separates them with ", ".
                    // Stripping "[", "]" and "," leaves one line per document: lines "A\n" and
                    // "B\n" become "A\n B\n", trimmed to "A\n B". Any comma inside a field is
                    // removed as well.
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
     * Adds unload rows in two modal steps. First a product picker, limited to the listed
     * sian_cat_prodotto values. Then, for products tracked per vessel, a vessel picker. Products
     * not tracked per vessel become a single row without a vessel.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            
            HashMap lis=FXMLDocumentController.util.getParameters();
            // Read fresh from getParameters and shadowing the field. With vessel management on,
            // ">0" is passed to the picker as its third argument.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt="";
            if (GESTIONE_VASCHE==true) rt=">0";
            
            controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23)) ", rt);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            
            // An empty code means the picker closed without a choice, and nothing is added.
            String prodotto=controller.getCodice();
            String desc=controller.getDesString();
            String attoC=controller.getAttoCert();
            String annata=controller.getAnno();
            Double capacita=controller.getCapacita();
            String id=controller.getID(); // was int: getID returns the id as text
            
            stage.close();
            if (prodotto.equals("")==false) {
                // massa stays 0 when the sian reply has an error or no records; otherwise the last
                // record's value wins.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa=0;
                if (prodotto.equals("")==false) {
                    if (sian.contains("#ERR")==false) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }        

                    // Products in litres, or in kg with positive massa, are tracked per vessel and
                    // open the vessel picker. Other products fall to the else branch, which adds
                    // one row without a vessel.
                    if (um.toLowerCase().equals("l")==true || (um.toLowerCase().equals("kg") && massa>0)) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE==true) {
                            // With vessel management on, only vessels holding this product with
                            // giacenza>0 are offered. The code is escaped like sqlText before it
                            // goes into the filter: backslashes are doubled, then single quotes,
                            // so a'b becomes a''b.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\", "\\\\").replace("'", "''")+"' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ","");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();

                        if (listas!=null) {
                            for (int o=0;o<listas.size();o++) {
                                String codice=listas.get(o).getColumn_codice_vaso();
                                String descrv=listas.get(o).getColumn_descr_vaso();
                                Double capacitav=listas.get(o).getColumn_capacita();
                                Double residuo=listas.get(o).getColumn_residuo();
                                Double giacenza=listas.get(o).getColumn_esi();
                                int idd=listas.get(o).getColumn_id();
                                // Vessels with an empty code are skipped. A vessel whose code is
                                // already in lista_1 is skipped with a toast; for example, picking
                                // A and B while A is listed adds only B.
                                if (codice.equals("")==false) {
                                    int s = 0;
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        String codiceVs = lista_1.get(i).getColumn_codiceVasca();
                                        if (codiceVs.equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // New rows start with both quantities at 0 and the send
                                        // flag off; the user then types the quantities in the
                                        // table.
                                        lista_1.add(new ColumnTablePoolCompleta(idd, prodotto, "", codice, descrv, giacenza, capacita, "", "","","",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                                        table_vasca1.setItems(lista_1);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        // Stock for a product without vessels is the "litri" field of the last
                        // giacenzaVino record, or 0.0 when there is none. A bad record shows an
                        // alert and the loop continues.
                        JSONArray arrayJson2=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
                        Double giacenza=0.0;
                        for (int i = 0; i < arrayJson2.length(); i++) {
                            try {
                                JSONObject rec2 = arrayJson2.getJSONObject(i);
                                giacenza=rec2.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        // This row has id 0 and empty vessel codes. It is added without the code
                        // check used for vessels, so picking the same product again adds another
                        // row.
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza,0.0, "", "","",  "",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                        table_vasca1.setItems(lista_1);
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected row by index. getSelectedIndex returns -1 when nothing is selected, and
     * that case is skipped.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds vessels for the product already in editText_prodotto2, using the same two-branch flow
     * as btnAggiungi1 against lista_2. An empty field adds nothing. Vessel rows start with the
     * send flag on.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            
            // Trimmed here, as salva also trims it, so both work with the same code.
            String prodotto=editText_prodotto2.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0;
            if (prodotto.equals("")==false) {
                if (sian.contains("#ERR")==false) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }        

                if (um.toLowerCase().equals("l")==true || (um.toLowerCase().equals("kg") && massa>0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();

                    if (GESTIONE_VASCHE==true) {
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\", "\\\\").replace("'", "''")+"' GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ","");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();

                    if (listas!=null) {
                        for (int o=0;o<listas.size();o++) {
                            String codice=listas.get(o).getColumn_codice_vaso();
                            String descrv=listas.get(o).getColumn_descr_vaso();
                            Double capacitav=listas.get(o).getColumn_capacita();
                            Double residuo=listas.get(o).getColumn_residuo();
                            Double giacenza=listas.get(o).getColumn_esi();
                            int id=listas.get(o).getColumn_id();
                            if (codice.equals("")==false) {
                                int s = 0;
                                for (int i = 0; i < lista_2.size(); i++) {
                                    String codiceVs = lista_2.get(i).getColumn_codiceVasca();
                                    if (codiceVs.equals(codice)) {
                                        s++;
                                    }
                                }
                                // Duplicate vessel codes are rejected with the same toast as in
                                // table 1.
                                if (s == 0) {
                                    lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descrv, giacenza, capacitav, "", "","","",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), true,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                                    table_vasca2.setItems(lista_2);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson2=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson2.length(); i++) {
                        try {
                            JSONObject rec2 = arrayJson2.getJSONObject(i);
                            giacenza=rec2.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // A product without vessels gets one row with id 0, stock from giacenzaVino
                    // and the send flag off.
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza,0.0, "", "","","",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), false,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                    table_vasca2.setItems(lista_2);
                }
           }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.setItems(lista_2);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds load vessels for the product in editText_prodotto3. It first gathers the ids of table 1
     * vessels that the current unload empties completely, so the vessel picker can offer them even
     * though they still hold stock.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            List<Integer> id_vasca=new ArrayList<>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                // Exact double comparison: a row with giacenza 300.0 and qtaL 300.0 is collected,
                // while one with qtaL 299.999 is not.
                if (val==val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            
            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            
            String prodotto=editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0;
            if (prodotto.equals("")==false) {
                if (sian.contains("#ERR")==false) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }        

                if (um.toLowerCase().equals("l")==true || (um.toLowerCase().equals("kg") && massa>0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();

                    if (GESTIONE_VASCHE==true) {
                        // First filter: empty vessels plus the ones collected above. For example,
                        // ids 7 and 9 give " WHERE giacenza=0  OR id=7  OR id=9  GROUP BY
                        // codice_vaso".
                        String src=" WHERE giacenza=0 ";
                        for (int i=0;i<id_vasca.size();i++) {
                            src+=" OR id="+id_vasca.get(i)+" ";
                        }
                        src+=" GROUP BY codice_vaso";
                        
                        // Second filter: vessels with residuo>0 that either hold this product with
                        // flg_gruppo '0', or have flg_gruppo '1' whatever they hold.
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='"+prodotto.replace("\\", "\\\\").replace("'", "''")+"' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ","");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();

                    if (listas!=null) {
                        for (int o=0;o<listas.size();o++) {
                            String codice=listas.get(o).getColumn_codice_vaso();
                            String descrv=listas.get(o).getColumn_descr_vaso();
                            Double capacitav=listas.get(o).getColumn_capacita();
                            Double residuo=listas.get(o).getColumn_residuo();
                            Double giacenza=listas.get(o).getColumn_esi();
                            int idd=listas.get(o).getColumn_id();
                            if (codice.equals("")==false) {
                                int s = 0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    String codiceVs = lista_3.get(i).getColumn_codiceVasca();
                                    if (codiceVs.equals(codice)) {
                                        s++;
                                    }
                                }
                                // New load rows start at zero quantity with the send flag on.
                                if (s == 0) {
                                    lista_3.add(new ColumnTablePoolCompleta(idd, prodotto, "", codice, descrv, giacenza, capacitav, "", "","","",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), true,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                                    table_vasca3.setItems(lista_3);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson2=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson2.length(); i++) {
                        try {
                            JSONObject rec2 = arrayJson2.getJSONObject(i);
                            giacenza=rec2.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // A product without vessels gets one row with id 0 and, unlike the no-vessel
                    // rows of the other two tables, the send flag on.
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza,0.0, "", "","","",null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), true,"","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                    table_vasca3.setItems(lista_3);
                }
           }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

	    /**
	     * Removes the selected row of table 3 by index, skipping the -1 that means no selection.
	     */
	    @FXML
	    void btnElimina3(ActionEvent event) 
	    {
	    	try
	    	{
	    		
	    		int idriga = table_vasca3.getSelectionModel().getSelectedIndex();

	    		if(idriga!=-1)
	    		{
	    			lista_3.remove(idriga);
	    			table_vasca3.setItems(lista_3);
				}
	    	}
			catch(Exception e)
			{
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());					
			}
	      	
	    }

	    /**
	     * Reads the system parameters and binds the table columns to their row properties. It then
	     * resets the form, loads the operation list, installs the editable cells and their commit
	     * handlers, and fills the reason combo. All of this sits in one try, so any exception
	     * stops the remaining setup and is shown in a single alert.
	     */
	    @Override
	    public void initialize(URL url, ResourceBundle rb) 
	    {
	    	
	        try
	        {
	            
                    //CARICO I PARAMETRI DI SISTEMA
	        	    HashMap lis = FXMLDocumentController.util.getParameters();
					// The casts expect Boolean and Integer objects under these keys. A missing key
					// throws NullPointerException, which the catch at the end turns into an alert.
					GESTIONE_VASCHE =((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
					KG_ROUNDUP =((Boolean) lis.get("KG_ROUNDUP")).booleanValue();
					WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
					
					// PropertyValueFactory looks up a property method or getter by the given name,
					// so these strings must match ColumnTableOperazioniCantina exactly; a mismatch
					// leaves the column blank.
					checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
					column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
					column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
					column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
					column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
					column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
					column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));
					
					
					// Cells of the checked column are the project's CheckBoxTableCell, and a new
					// one is created for each cell the table asks for.
					Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>,TableCell<ColumnTableOperazioniCantina, Boolean>> booleanCellFactory =
					new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>,TableCell<ColumnTableOperazioniCantina, Boolean>>()
					{
							@Override
			   				public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p)
							{
								return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
							}
					};

			   		checked.setCellFactory(booleanCellFactory);   
			   		
				  	 
				  	 //--- TABELLA VASCA-1 ---
				  	 column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     // column_capacitavasca1 shows the residuo property, while column_capacita1
	    		     // below shows capacita.
	    		     column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
	    		     column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
	    		     column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
	    		     column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
	    		     // This column binds to the "column_titoloalcoleff" property, the same one its
	    		     // edit commit writes through setColumn_titoloalcoleff.
	    		     column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoleff"));
	    		     column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
				     column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
	
					 //--- TABELLA VASCA-2 ---
					 column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
					 // column_capacita3 is bound here, among the table 2 bindings; the table 3
					 // block below does not bind it again.
					 column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
				  	 column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     column_residuovasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtavascaL2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
	
				     
					 //--- TABELLA VASCA-3 ---
				  	 column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));

	    		     
	    		     
				     editText_prodotto2.setEditable(true);
				     editText_prodotto3.setEditable(true);
				        
					clearCampi();
					resetta();
					
					refreshLista();
					 
				   // One factory per cell kind, shared by several columns: EditingCellBoolean for
				   // the send flags, EditingCellDoubleScarico3 for unload quantities,
				   // EditingCellDoubleCarico3 for load quantities, and EditingCellDoubleString for
				   // the titolo alcol columns.
				   Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = 
					     	new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() 
					     	{
								@Override
								public TableCell call(TableColumn p) 
								{
									return new EditingCellBoolean();
								}
						};
						     
		    	 Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
		      	 {
						@Override
						public TableCell call(TableColumn p) 
						{
							return new EditingCellDoubleScarico3("");
						}
				 };
						
				 Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
				 {
						@Override
						public TableCell call(TableColumn p) {
							return new EditingCellDoubleCarico3("");
						}
				 };
	
                 Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() 
                 {
						@Override
						public TableCell call(TableColumn p) 
						{
							return new EditingCellDoubleString();
						}
				 };
						
				 // Without vessel management the stock and residuo columns are hidden; in that
				 // mode the quantity handlers also skip their limits.
				 if(GESTIONE_VASCHE == false)
				 { 
					 column_giacenzavasca1.setVisible(false);
					 column_giacenzavasca2.setVisible(false);
					 column_giacenzavasca3.setVisible(false);
					 column_capacitavasca1.setVisible(false);
					 column_residuovasca2.setVisible(false);
					 column_residuovasca3.setVisible(false);
				 }
	
				 
				 //--- TABELLA VASCA-1 ---		      
				  column_invio1.setCellFactory(invioflag);
				  // The send checkbox writes straight into the row; insert_update later turns it
				  // into flg_invio 1 or 0 on each vessel movement.
				  column_invio1.setOnEditCommit(t -> setColumnInvio(t));
				    
	
	        	  column_qtaKg1.setCellFactory(scarico);
	  		      // handleScaricoKg discards any exception from scaricoControlloKg, so a lookup
	  		      // that throws before the values are stored leaves the row unchanged, with no
	  		      // message.
	  		      column_qtaKg1.setOnEditCommit(t -> handleScaricoKg(t));
	  		           
	
		    	   column_qtaL1.setCellFactory(scarico);
		    	   column_qtaL1.setOnEditCommit(t -> handleScaricoL(t));
		    	   
		    	   
				  column_titoloalcolpot1.setCellFactory(cellDouble);
				  // The titolo alcol cells store the typed text as is, with no conversion or
				  // check.
				  column_titoloalcolpot1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
				         }
				       }
				     );
			
				  column_titoloalcoltot1.setCellFactory(cellDouble);
				  column_titoloalcoltot1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
				         }
				       }
				     );		
				  
				  column_titoloalcoleff1.setCellFactory(cellDouble);
				  column_titoloalcoleff1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
				         }
				       }
				     );	
	
	
				//--- TABELLA VASCA-2 ---		      	      
				  column_invio2.setCellFactory(invioflag);
				  column_invio2.setOnEditCommit(t -> setColumnInvio(t));
				    
	             
				  column_qtavascaKg2.setCellFactory(scarico);
	  		      // Same effect as handleScaricoKg, written as an inline handler:
	  		      // scaricoControlloKg runs and exceptions are dropped.
	  		      column_qtavascaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() 
	  		      {
		  		         @Override
		  		         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) 
		  		         {
		  		        	  try 
		  		        	  {
								scaricoControlloKg(t);
								
		  		        	}
		  		          	catch (Exception e) 
		  		        	{
							}
		  		        	  
		  		         }
		  		       }
		  		     );	    		   
	  		      		              
			      
	  		    column_qtavascaL2.setCellFactory(scarico);
	  		    column_qtavascaL2.setOnEditCommit(t -> handleScaricoL(t));    
			    
				//--- TABELLA VASCA-3 ---				
				  column_invio3.setCellFactory(invioflag);
				  column_invio3.setOnEditCommit(t -> setColumnInvio(t));
				    
	
		    	   // Table 3's kg column goes through caricoControlloKg, so its limit is based on
		    	   // residuo.
		    	   column_qtavascaKg3.setCellFactory(carico);
	  		       column_qtavascaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() 
	  		       {
		  		         @Override
		  		         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) 
	  		        	 {
		  		        	 
		  		        	 try 
		  		        	  {
								caricoControlloKg(t);
							 }
		  		        	  catch (Exception e) 
		  		        	  {
							  }
		  		         }
		  		       }
	  		       );	
	  		      
	  		     column_qtavascaL3.setCellFactory(carico);
	  		     column_qtavascaL3.setOnEditCommit(t -> handleCaricoL(t));
	  		           
	  		    
	  		     dtp_data.setValue(LocalDate.now());
				
				 Utility util = FXMLDocumentController.util;
	             Utility.addTextLimiter(note,250);
	             
				 // The listeners open the product picker when the first character is typed;
				 // searchProdotto explains why filling the field from the picker does not open it
				 // again.
				 editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> 
	                 searchProdottoTwo(observable, oldValue, newValue));
	        		 
				 editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> 
	                 searchProdottoThree(observable, oldValue, newValue));
	        		 
	        		 
				 // this is the data
				 table_vasca1.setItems(lista_1);
				 table_vasca2.setItems(lista_2);
				 table_vasca3.setItems(lista_3);
	    	
				 // Runs last. Its own server errors are shown in an alert and leave the combo
				 // without items.
				 riempiEsoneroDeroga();
	        }
	        catch(Exception ex)
	        {
	        	 FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
	        }
	    }  

		/**
		 * Fills cmbx_esonero_deroga from sian_t_causale_obbligo_deroga, with a null first entry
		 * meaning no choice. A server "#ERR:" reply is shown in an alert. A bad record alerts and
		 * returns before setItems, so the combo keeps whatever items it had.
		 */
		private void riempiEsoneroDeroga() throws JSONException 
		{
			lista_esoneroderoga.clear();	
			lista_esoneroderoga.add(null);
			
			List<String> tipoSQL = new ArrayList<String>(); 
			List<String> strSQL = new ArrayList<String>();
			List<String[][]> arrayWhereSQL = new ArrayList<String[][]>();
			List<Boolean> lastID = new ArrayList<Boolean>();
						
			lastID.add(false);
			tipoSQL.add("select");
			strSQL.add("SELECT CODICE,DESCRIZIONE"+ 
						" FROM sian_t_causale_obbligo_deroga ");

			
			String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
			String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
			
			if(data_select.contains("#ERR:") == false)
			{
				JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

				for(int i=0;i<arrayJson.length();i++)
				{
					try 
					{
						JSONObject rec = arrayJson.getJSONObject(i);
						// org.json key lookup is case-sensitive, so these lower-case keys work
						// only if the reply names the columns in lower case, whatever case the
						// SELECT uses.
						lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
					}
					catch(JSONException ex)
					{
						FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
						return;
					}
				}
				
				cmbx_esonero_deroga.setItems(lista_esoneroderoga);
			}
			else
			{
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
			}
		}

		/**
		 * Resets only the SIAN controls. insert_update's parseInt reads the "0" text as no SIAN
		 * id, which skips the SIAN update.
		 */
		public void clearCampi()
		{
			check_idSian.setVisible(false);
			label_Sian.setVisible(false);
			check_idSian.setText("0");
			check_idSian.setSelected(false);
		}

    /**
     * Validates the form. Then, depending on the parameters and on the answer collected by lancio,
     * it writes MX documents for the unloaded and loaded products before calling insert_update.
     * Each failure is written to labelWord and returns early, so no database statement is sent
     * after a blocking error.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
      String prodotto1 = "",prodotto2 = "",prodotto3 = "",prodotto4 = "";
      String titoloalcoltot1 = "",titoloalcolpot1 = "",titoloalcoleff1 = "",num_prot1 = "",ente_cert1 = "", data_ido1 = "";
      String tenore_zucchero1 = "",tenore_zucchero3 = "",titoloalcoltot2 = "",titoloalcoltot3 = "";
      String titoloalcolpot2 = "",titoloalcolpot3 = "",titoloalcoleff3 = "",perc_igp1 = "",perc_igp2 = "",perc_igp3 = "";
      String note = "";
      String data_operazione = "";
      String temp_double = "";
      double qtaL1 = 0,qtaKg1 = 0,qtaL2 = 0,qtaKg2 = 0,qtaL3 = 0,qtaKg3 = 0;
      String invio_sian_oper = "";
      String esonero_deroga ="", num_doc_giust="",data_doc_giust="";
      
 
      
      
      // The text fields are trimmed. The local note shadows the TextArea field, hence this.note.
      prodotto2 = this.editText_prodotto2.getText().trim();
      prodotto3 = this.editText_prodotto3.getText().trim();
      note = this.note.getText().trim();
      titoloalcoltot3 = this.editText_titolo_alcol_tot3.getText().trim();
      // No selection, or the null first entry, leaves esonero_deroga empty.
      CodiceDescrizione er = this.cmbx_esonero_deroga.getSelectionModel().getSelectedItem();
      if(er != null)
          esonero_deroga = er.getCodice();
          
  
      // Totals per table; for example, two table 1 rows of 80 L and 120 L give qtaL1 = 200. The
      // table 2 and table 3 totals become the quantities of the second product's and the loaded
      // product's movements.
      for(int i =0; i < this.lista_1.size();i++)
      {
        qtaKg1 += lista_1.get(i).getColumn_qtaKg();
        qtaL1 += lista_1.get(i).getColumn_qtaL();
      }
      
      for(int i =0; i < this.lista_2.size();i++)
      {
        qtaKg2 += lista_2.get(i).getColumn_qtaKg();
        qtaL2 += lista_2.get(i).getColumn_qtaL();
      }
      
      for(int i =0; i < this.lista_3.size();i++)
      {
        qtaKg3 += lista_3.get(i).getColumn_qtaKg();
        qtaL3 += lista_3.get(i).getColumn_qtaL();
      }

      LocalDate dat = this.dtp_data.getValue();
      if(dat != null)
          data_operazione = dat.toString();
      
      dat = this.dtp_data_doc_giust.getValue();
      if(dat != null)
        data_doc_giust = dat.toString();
      num_doc_giust = this.numero_doc_giust.getText().trim();
      
      // Blocking messages are collected in order, so a non-null first slot means at least one
      // check failed. The array has room for 20 messages.
      String[] campi_vuoti = new String[20];
      int count = 0;
      
      for(int i =0;i < lista_1.size();i++)
      {
         // Each unload row needs a product, and that product's sian record must give a non-empty
         // sian_classificazione and sian_cod_stato_fisico. With no sian records both stay empty,
         // and both messages are added.
         prodotto1 = this.lista_1.get(i).getColumn_prodotto();
          if(prodotto1.equals(""))
          {
              campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
              count++;
          }
          else
          {
              String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
              JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
              String stato_fisico = "", atto_certificato = "",classificazione = "";
              for(int k=0; k < ret.length(); k++)
              { 
                JSONObject obj = ret.getJSONObject(k);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
              }
              if (classificazione.equals("")) {
                  campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                  count++;
              }
              if (stato_fisico.equals("")) {
                  campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                  count++;
              }
              
          }
      }
      
        // The second product is optional; when it is set, its sian_cod_stato_fisico must be
        // non-empty.
        if(!prodotto2.equals("")) {
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        String stato_fisico = "", atto_certificato = "",classificazione = "";
        for(int i=0; i < ret.length(); i++)
        { 
          JSONObject obj = ret.getJSONObject(i);
          stato_fisico = obj.getString("sian_cod_stato_fisico");
          atto_certificato = obj.getString("sian_atto_certificato");
          classificazione = obj.getString("sian_classificazione");
        }
        if (stato_fisico.equals("")) {
            campi_vuoti[count] = "(Stato Fisico Scarico 2) Campo bloccante";
            count++;
        }
       }
      
          // The loaded product is required, with a non-empty sian_classificazione, a non-empty
          // editText_titolo_alcol_tot3, and a sian_cod_stato_fisico equal to "1".
          if(prodotto3.equals(""))
          {
              campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
              count++;
          }
          else
          {
              String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
              JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
              String stato_fisico = "", atto_certificato = "",classificazione= "";
              for(int i=0; i < ret.length(); i++)
              { 
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                atto_certificato = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
              }
              
              if (classificazione.equals("")) {
                  campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                  count++;
              }
              
              if (titoloalcoltot3.equals("")) {
                  campi_vuoti[count] = "(TitoloAlcolTot Carico) Campo bloccante";
                  count++;
              }
              
              if(!stato_fisico.equals("1")) {
                  campi_vuoti[count] = "(Stato Fisico Carico) Campo bloccante";
                  count++;
              }
          }

    // Parameters are read through toString. A missing key throws NullPointerException, which the
    // task in lancio catches and writes to labelWord.
    HashMap lis = FXMLDocumentController.util.getParameters();
    String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
    String collegamento_mexal_conf_prodotti = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
    String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
    Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
    boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
    String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
    
    // The messages are joined with CRLF after an "#ERR:" prefix. Returning here means no MX
    // document and no database statement is produced.
    if(campi_vuoti[0] != null)
    {
        StringBuilder builder = new StringBuilder();
        for(String s : campi_vuoti) {
            if(s != null)
            builder.append(s + "\r\n");
        }
         wd.labelWord = "#ERR:" +  builder.toString();
         return;
    }
    
    String ret = "";    
    String resulT = "";
    // Reset on each save. It collects one entry per MX document created here or, when an edit
    // keeps its documents, the entries that getDocumentiFromID returns. insert_update writes one
    // c_movimenti_mx row per entry.
    docsMX = new ArrayList<>();
    List<String> prodotto = new ArrayList<>();
    List<Double> qta = new ArrayList<>();
    List<String> lotto = new ArrayList<>();
    List<String> iva_prodotto = new ArrayList<>();
    List<Double> lotto_qta = new ArrayList<>();
    boolean scriviMexal = false;
    int collegato = 0;
    
    // Decision on MX documents: with the parameter off, or on with the overwrite question
    // confirmed, new documents are written. With the parameter on while editing and no
    // confirmation, the existing documents are reused. With the parameter on for a new operation,
    // new documents are written.
    if (RICHIESTA_DOCMEXAL_MODIFICA) {
      if (flg_richiestamodificamexaldoc) {
         scriviMexal = true;
       }
      else
        if (flag_modifica) {
            docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
         }
        else
           scriviMexal = true;
     }
    else
      scriviMexal = true;
    
    if (scriviMexal) {
       prodotto.clear();
       qta.clear();
       lotto.clear();
       iva_prodotto.clear();
       lotto_qta.clear();
       // One document line per unload row whose product is linked. checkArtMexal must return a
       // positive number: zero or less skips the row, and an "#ERR:" reply stops the save. A
       // non-numeric reply makes parseInt throw, which the task reports.
       for (ColumnTablePoolCompleta liss : lista_1) {
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
        String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }
        collegato = Integer.parseInt(resulT);
        if (collegato <= 0)
           continue;
        String h = "";
        // && binds tighter than ||, so the test reads (massa > 0 and unit kg) or unit l. Those
        // products send litres; the rest send kilograms.
        if (massa > 0  && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
           iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
           prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
           qta.add(liss.getColumn_qtaL());
           lotto.add("");
           lotto_qta.add(0.0);
          }
        else {
         iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                             FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
         prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
         qta.add(liss.getColumn_qtaKg());
         lotto.add("");
         lotto_qta.add(0.0);
          }
        }
       // The unload document is created only when at least one line exists. getNumeroDocumentoMX
       // receives idRowSelected, which is 0 for a new operation.
       if (prodotto.size() > 0) {
          String sigla = SIGLA_WBS_MEXAL_SC;
          String tipo_mov = "SCA";
          String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,(idRowSelected)); 
          wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AVLT",lotto,iva_prodotto,lotto_qta,(idRowSelected),collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
          // A reply without "#ERR" is taken as the created document's entry and stored in docsMX.
          // labelWord is then emptied so the check below sees no error.
          if(!wd.labelWord.contains("#ERR")) {
            this.docsMX.add(wd.labelWord);
            wd.labelWord = "";
           }
        }
       // Any text still in labelWord is treated as a failure. The documents already created are
       // removed with deleteDocMX, and if that removal fails its message replaces the first one.
       if(!wd.labelWord.equals(""))
       { 
          String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
          if (trw.contains("#ERR"))
             wd.labelWord = trw;
          return;
       }
       
       // The lists are reused for the load document, which receives both the second product and
       // the loaded product.
       prodotto.clear();
       qta.clear();
       lotto.clear();
       lotto_qta.clear();
       // The second product's line uses the table 2 totals, in litres or kilograms according to
       // the same unit test.
       if (!prodotto2.equals(""))
       {
          String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
          String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto2);
          resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
          if (resulT.contains("#ERR:")) 
          {
            wd.labelWord = resulT.trim();
            return;
          }
          collegato = Integer.parseInt(resulT);
          if(collegato > 0) 
          {
               String h = "";
               if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                  iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                    FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                  prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                  qta.add(qtaL2);
                  lotto.add("");
                  lotto_qta.add(0.0);
               }
             else {
                 iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                               FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                 prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                 qta.add(qtaKg2);
                 lotto.add("");
                 lotto_qta.add(0.0);
               }
          }
       }

       // There is no empty check here, since validation already requires the loaded product.
       String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
       String um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
       resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
       if (resulT.contains("#ERR:")) 
       {
         wd.labelWord = resulT.trim();
         return;
       }
       collegato = Integer.parseInt(resulT);
       if(collegato > 0) 
       {
          String h = "";
          if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
             iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
             prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
             qta.add(qtaL3);
             lotto.add("");
             lotto_qta.add(0.0);
          }
         else {
             iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(
                         FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
             prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
             qta.add(qtaKg3);
             lotto.add("");
             lotto_qta.add(0.0);
          }
       }
       
       // The load document uses SIGLA_WBS_MEXAL_CR and movement type "CAR". On failure, the
       // documents already created are removed in the same way.
       if (prodotto.size() > 0) {
           String sigla = SIGLA_WBS_MEXAL_CR;
           String tipo_mov = "CAR";
           String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,(idRowSelected)); 
           wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AVLT",lotto,iva_prodotto,lotto_qta,(idRowSelected),collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
           if(!wd.labelWord.contains("#ERR")) {
             this.docsMX.add(wd.labelWord);
             wd.labelWord = "";
           }
       }
       if(!wd.labelWord.equals(""))
       { 
          String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
          if (trw.contains("#ERR"))
             wd.labelWord = trw;
          return;
       }
     }   
  
      // Reached only when there are no blocking errors. The totals computed above are handed over,
      // while insert_update reads the per-row values from the tables again.
      insert_update(data_operazione,prodotto2,prodotto3,qtaKg1,qtaL1,qtaKg2,qtaL2,
                    qtaKg3,qtaL3,titoloalcoltot3,num_doc_giust,data_doc_giust,esonero_deroga,note);
    }

    /**
     * Clears the form fields and the three vessel tables, sets the date back to today, selects the
     * combo's first entry, and drops edit mode. The SIAN controls and the field editability are
     * left alone; callers handle those with clearCampi and setEditable.
     */
    public void resetta() 
    {
      // note here is the TextArea field, not the salva local of the same name.
      note.setText("");

      editText_prodotto2.setText("");
      editText_prodottodescrizione2.setText("");
      editText_prodotto3.setText("");
      editText_prodottodescrizione3.setText("");
      editText_titolo_alcol_tot3.setText("");

        
      flag_modifica = false;
      dtp_data.setValue(LocalDate.now());
      cmbx_esonero_deroga.getSelectionModel().selectFirst();
      lista_1.clear();
      lista_2.clear();
      lista_3.clear();
      // The tables hold lista_1, lista_2 and lista_3, so these clears act on lists that are
      // already empty; refresh redraws the cells.
      table_vasca1.getItems().clear();
      table_vasca2.getItems().clear();
      table_vasca3.getItems().clear();

      table_vasca1.refresh();
      table_vasca2.refresh();
      table_vasca3.refresh();
      // Because the id is zeroed here, modificaMovimentazione must set idRowSelected after calling
      // resetta.
      idRowSelected = 0;
      // A null date makes salva send an empty data_doc_giust.
      dtp_data_doc_giust.setValue(null);
      numero_doc_giust.setText("");
    }

   /**
    * Reads invio_sian_id and invio_sian_data for the given row and sets the SIAN controls. An id
    * above zero shows them with the id as text, checked when the date is present, not "0000-00-00"
    * and not the text "null". An id of 0 hides them and sets the text to "0". For example, id 42
    * with a date gives visible controls, text "42", checked.
    */
   private void setIdSIAN(int idRowSelected) throws JSONException 
   {
      List<String> tipoSQL = new ArrayList<>(); 
      List<String> strSQL = new ArrayList<>();
      List<Boolean> fkSQL = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();
        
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
      // The IF turns the zero date into SQL NULL in the reply. The checks below also treat
      // "0000-00-00" and the text "null" as no date.
      strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        
      str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ str );
        
      // A server error is written to labelWord, and the controls keep their current state.
      if(data_select.contains("#ERR:"))
      {
         wd.labelWord = ( "#ERR:" + data_select);              
         return;
      }

      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);


           // With several rows the last one wins. With none, the id stays 0 and the controls are
           // hidden.
           for(int i = 0 ; i < arrayJson.length() ; i++)
           {
              JSONObject rec =  arrayJson.getJSONObject(i);  
              id_sian = rec.getInt("invio_sian_id");
              data_sian = rec.getString("invio_sian_data");
           }

           if(id_sian > 0)
           {
              this.label_Sian.setVisible(true);
              this.check_idSian.setVisible(true);
              this.check_idSian.setText(String.valueOf(id_sian));
              if(!(data_sian == null || data_sian.equals("")))
              {
                  if(!data_sian.equals("0000-00-00"))
                  {
                     if(data_sian.equals("null"))
                    this.check_idSian.setSelected(false);
                  else
                    this.check_idSian.setSelected(true);
                    }    
                  else
                {
                   this.check_idSian.setSelected(false);
                }
              }    
                else
                {
                   this.check_idSian.setSelected(false);
                }
            }  
           else
                {
                    this.check_idSian.setSelected(false);
                    this.check_idSian.setText("0");
                    this.label_Sian.setVisible(false);
                    this.check_idSian.setVisible(false);
                }

        
       
    }

    /**
     * Loads operation idRowSelected into the form. One query returns its movements joined with
     * product, sugar and reason data, and each movement is routed by tipo_mov and prod_stato.
     * "S"/"B" rows fill lista_1 with their vessels, "S"/"I1" rows fill the second product field
     * and lista_2, and "C"/"F" rows fill the loaded product field and lista_3. Controls are
     * changed through Platform.runLater, and flag_modifica is set once all rows are read.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        
        HashMap lis = FXMLDocumentController.util.getParameters();
        lis.get("MEXAL_COLLEGAMENTO").toString();
        lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        lis.get("MEXAL_PRODUZIONE").toString();
        // Read fresh from the parameters; it decides below how vessel stock is looked up.
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

        int id_mov = 0;

        List<String> tipoSQL = new ArrayList<>();

        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();

        List<Boolean> lastID = new ArrayList<>();

        String str = "", data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";

        // setIdSIAN changes controls, so it is queued on the JavaFX application thread.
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

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();

        //INIZIO RIEMPIMENTO CAMPI SE MODIFICA
        lastID.add(false);
        tipoSQL.add("select");
        // The conditions on z.azienda, z.sotto_az, z.icqrf and z.cod_committente sit in the WHERE
        // clause. Only movements whose product has a registry row for the current globals are
        // therefore returned.
        strSQL.add("SELECT u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,"
                + "z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,"
                + "z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                + "FROM c_operazioni AS a "
                
                + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero "
                + "LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice "
                + "WHERE a.id=" + idRowSelected + " "
                + "AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        // An error reply goes to labelWord, and flag_modifica stays false.
        if (!data_select.contains("#ERR:")) {
            org.json.JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            String tipo_mov = "";
            String cod_stato_fisico = "";
            String num_prot = "";
            id_mov = 0;
            String prodotto = "";
            String tipovino_car = "";

            String prod_stato = "";
            String descrizione_mov = "";
            String percigp = "";
            String titolo_alcol_tot = "";
            String titolo_alcol_pot = "";
            String titolo_alcol_eff = "";
            String data_ido = "";
            String prodottoMexal = "";

            double qta_mov = 0, litri = 0;
            int invio_sian_operazione = 0;

            String prodottoS = "";
            String tenore_zucchero = "", 
            descr_tenore_zucchero = "", 
            prodottodescr = "", 
            cod_prod_mx="";
            boolean relbool = false;
            String atto_cert="";
            double massa=0.0;
            int ls=0;
          
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    //DATI MODIFICA
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione_mov = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                    
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");

                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    
                    num_prot =  rec.getString("num_prot_ido");
                    ente_cert =  rec.getString("ente_cert");
                    data_ido = rec.getString("data_ido").replace("null", "");
                    
                    String data_oper =  rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    
                    String esonero_deroga=rec.getString("cod_esonero_deroga");
                    String descr_esonero_deroga=rec.getString("descr_cod_esonero_deroga");
                    
                    String data_documento_giust =rec.getString("data_doc_giustificativo").replace("null", "");
                    String num_doc_giust =rec.getString("numero_doc_giustificativo").replace("null", "");
                    String notes =rec.getString("note").replace("null", "");
                    
                    
                    // Table 1 unload rows are stored with negative quantities, so the sign is
                    // flipped for display.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                        qta_mov = qta_mov * -1;
                        tipoSQL = new ArrayList<>();

                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        // Fetches the vessel movements recorded under this movement id, one per
                        // vessel code, with flg_invio_sian read as 0 when it is missing.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);

                                        // Stored vessel quantities of unloads are negative; for
                                        // example, -300 becomes 300 here.
                                        qta = recr.getDouble("qta_mov") * -1;
                                       
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        
                                        // With vessel management on, a group vessel is also
                                        // matched on product, num_prot_ido, ente_cert and
                                        // data_ido, while an ordinary vessel is matched by id
                                        // alone. Every text goes through sqlText first.
                                        if (GESTIONE_VASCHE) {                                         
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",  
                                                     " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' "
                                                    + "AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') "
                                                    + "OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                        }else{ 
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }                                       

                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            // Current giacenza plus the quantity this operation
                                            // took out, rounded to 3 decimals; for example, 200 +
                                            // 300 = 500. residuo grows by qta / 100, rounded to 2
                                            // decimals; for example, 20.00 + 3.00 = 23.00.
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        // Kilograms come from litres when 0 < massa < 99; for
                                        // example, 300 L at 1.25 gives 375.000. Otherwise
                                        // kilograms equal litres. With KG_ROUNDUP on, they then
                                        // pass through RoundUpCeiling.
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }

                                        // aggiungiFX queues the add on the JavaFX thread, and
                                        // Platform.runLater runs queued tasks in the order they
                                        // were posted.
                                        aggiungiFX(lista_1, new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, 
                                                titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, 
                                                "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                                     } catch (JSONException ex) {
                                        // A JSON error here ends modifica with the message in
                                        // labelWord; rows already queued still appear.
                                        wd.labelWord="#ERR:" + ex.toString();
                                        return;
                                    }

                                }
                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                // Without vessel rows a single line is built. Its giacenza comes
                                // from giacenzaVino "litri" adjusted by qta_mov. Its litres come
                                // from -litri, so a stored -80 shows as 80. Its kilograms come
                                // from qta_mov.
                                aggiungiFX(lista_1, new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
                        }

                    }
                    else  if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                        
                        // Second product: the field texts are queued on the JavaFX thread, and the
                        // field's listener fires when the queued setText runs.
                        setTextFX(editText_prodotto2, prodotto);
                        setTextFX(editText_prodottodescrizione2, descrizione_mov);
                        tipoSQL = new ArrayList<>();
                        

                        strSQL = new ArrayList<>();
                         lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            // The clear is queued ahead of this movement's row adds. Since
                            // runLater runs tasks in posting order, the adds land on the emptied
                            // list.
                            Platform.runLater(() -> lista_2.clear());
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                         JSONObject recr = arrayo.getJSONObject(k);

                                        // Same sign flip as for table 1. The stock shown is
                                        // current giacenza minus qta; for example, 800 - 300 =
                                        // 500. residuo again grows by qta / 100.
                                        qta = recr.getDouble("qta_mov") * -1;
                                        
                                        int id = recr.getInt("id");
                                        JSONArray array =null;
                                        
                                        if (GESTIONE_VASCHE) {                                         
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' ) "
                                                    + "OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") - qta, 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }

                                        aggiungiFX(lista_2, new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, 
                                                titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, 
                                                "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                               
                                    } catch (JSONException ex) {
                                        wd.labelWord="#ERR:" + ex.toString();
                                        return;
                                    }

                                }
                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                qta_mov = qta_mov * -1;
                                // Without vessel rows the stored quantity has just been flipped,
                                // and one line keyed by id_mov is built, as for table 1.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                aggiungiFX(lista_2, new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
      
                        }
                        
                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                        
                        // Loaded product: the code, description and titolo_alcol_tot of this
                        // movement are queued into the form fields.
                        setTextFX(editText_prodotto3, prodotto);
                        setTextFX(editText_prodottodescrizione3, descrizione_mov);
                        setTextFX(editText_titolo_alcol_tot3, titolo_alcol_tot);

                        tipoSQL = new ArrayList<>();

                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            // Cleared ahead of the adds, as for lista_2.
                            Platform.runLater(() -> lista_3.clear());
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);

                                        // Load quantities are stored positive and are used as
                                        // read.
                                        qta = recr.getDouble("qta_mov");

                                        int id = recr.getInt("id");
                                        JSONArray array =null;
                                        if (GESTIONE_VASCHE) {                                         
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("", 
                                                     " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' ) "
                                                    + "OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            // The stock shown is current giacenza minus the loaded
                                            // amount; for example, 800 - 300 = 500. residuo grows
                                            // by qta / 100; for example, 5.00 + 3.00 = 8.00.
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") - qta, 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        
                                        aggiungiFX(lista_3, new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                                    } catch (JSONException ex) {
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;

                                    }

                                }

                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                aggiungiFX(lista_3, new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,
                                        FXMLDocumentController.util.MyMathRound(litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
      
                        }

                    }

                    // Header fields shared by all movements of the operation. The runnable is
                    // queued once per record, so the last record's values remain. data_oper, and
                    // data_doc_giustificativo when not empty, go through LocalDate.parse, which
                    // needs the ISO yyyy-MM-dd form.
                    Runnable looperala = () -> {

                        note.setText(notes);
                        dtp_data.setValue(LocalDate.parse(data_oper));
               
                        // A stored reason code selects a new CodiceDescrizione built from the code
                        // and its description; an empty code selects the null first entry.
                        if(!esonero_deroga.equals("")){
                             CodiceDescrizione ds = new CodiceDescrizione(esonero_deroga, descr_esonero_deroga);
                             cmbx_esonero_deroga.getSelectionModel().select(ds);
                        }else{
                             cmbx_esonero_deroga.getSelectionModel().selectFirst();
                        }
                        numero_doc_giust.setText(num_doc_giust);
                        if(!data_documento_giust.equals(""))
                            dtp_data_doc_giust.setValue(LocalDate.parse(data_documento_giust));
                        else
                            dtp_data_doc_giust.setValue(null);

                    };
                    Platform.runLater(looperala);
                                                                                        
                        } catch (JSONException ex) {
                            // A JSON error on a record stops the loading and goes to labelWord;
                            // flag_modifica then stays false.
                            wd.labelWord="#ERR:" + ex.toString();
                            return;
                    }
            }

            // Set directly, not through runLater, once all records are read.
            flag_modifica = true;   
        }else{
            wd.labelWord="#ERR:" + data_select;
        }
        
    }

    /**
     * Returns "" for null. Otherwise it doubles backslashes and single quotes before the text is
     * placed between quotes in a statement; for example, a'b\c becomes a''b\\c.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Queues the add on the JavaFX application thread, so modifica fills the lists without
     * touching them directly.
     */
    private void aggiungiFX(ObservableList<ColumnTablePoolCompleta> lista, ColumnTablePoolCompleta riga) {
        Platform.runLater(() -> lista.add(riga));
    }

    /**
     * Same queuing for text fields; the field listeners run when the queued setText executes.
     */
    private void setTextFX(TextField campo, String testo) {
        Platform.runLater(() -> campo.setText(testo));
    }

    /**
     * Chiamamto quando si vuole inserire una nuova operazione oppure modificare una esistente<br>
     * Genera le query del caso
     */
    public boolean insert_update(String data_operazione,
                              String prodotto2, String prodotto3,double qtaKg1,double qtaL1,
                              double qtaKg2,double qtaL2,double qtaKg3,double qtaL3, String titoloalcoltot3,
                              String num_doc_giust, String data_doc_giust,String esonero_deroga,String note)
                              throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        //indica a quante istruzioni sono arrivato
        int iterator = 0;
        //valori di ritorno
        boolean rt = false;
        //prende dei valori dal Master
        FXMLDocumentController.util.getParameters();

        // valori degli statement
        List<String> tipoSQL = new ArrayList<String>();
        // The batch is kept as parallel lists: per statement, its text, its kind, its parameter
        // count and its last-id flag, plus the tipo_ins and valore rows at index iterator. Every
        // step adds to all of them and then increments iterator, so the entries stay aligned when
        // makeStringJsonDB packs them.
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";
        String data_select = "";
        //valore tipovaloreSQL --> valoreSQL stringheJSON
        String[][] tipo_ins = null;
        String[][] valore = null;

        //preleva dimensioni tabelle
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();

        //calcoloa quanto spazio necessiterò per le insert/delete/update
        //---------------------------------------------------------------
        int mo = 2;
        // In edit mode the old c_operazioni row is deleted first, in the same batch as the new
        // one.
        if(flag_modifica){
            //serve una delete
            mo = 3;
        }
        //se ho idSIAN
        int idsi = 0;
        // One more row is reserved when the SIAN id text parses to a number above zero.
        if(Integer.parseInt(check_idSian.getText())>0){
            idsi = 1;
        }


        //calcolo quante query mi servono
        int mas2 = 0;
        String stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa = 0;
        double volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Second product rows: its c_movimenti insert, a SET of @id_mov and, when it is tracked
        // per vessel, one row per table 2 vessel. Two rows are counted even when the product is
        // empty, which leaves spare rows.
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //movimentazione in L e KG del prodotto2
            mas2+=(2+size2);
        }else{
            mas2+=(2);
        }
        int mas = 0;
        //dimensione dell'array di riferimento
        for(int i = 0; i < size1; i++){
            stato_fisico = "";
            //estraggo informazioni del prodotto
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j = 0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                // Each table 1 row needs three rows when tracked per vessel (movement insert, SET
                // @id_mov, vessel movement) and two otherwise.
                mas+=3;
            }else{
                mas+=2;
            }
        }

        int mas3 = 0;
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0;
        volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // Loaded product: a movement insert and a SET of @id_mov, plus one row per table 3 vessel
        // when it is tracked per vessel.
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //movimentazione in L e KG del prodotto3
            mas3+=(2+size3);
        }else{
            mas3+=(2);
        }
        //se ho dei documenti Magazzino
        /*
         * TOT = operazione (+ delete in modifica) + prodotto1 + prodotto2 + prodotto3
         *       + documenti magazzino + aggiorna c_operazioni -> id_sian
         */
        int num_righe = mas2+mo+docsMX.size()+idsi+mas+mas3;

        //creo le variabili della dimensione desiderata
        tipo_ins = new String[num_righe][40];//40 max argomenti in una istruzione delle query MagXpert
        // Rows are sized from the counts above. For example, an edit with two litre rows in table
        // 1 (6), a litre second product with one vessel (3), a kg loaded product with positive
        // massa and two vessels (4), the DELETE and operation rows (3), two MX documents (2) and a
        // SIAN id (1) gives 6+3+4+3+2+1 = 19 rows of 40 slots.
        valore = new String[num_righe][40];

        //se è modifica
        if(flag_modifica){
            //************************************************************
            //CANCELLA
            //************************************************************
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            // The DELETE has no parameters, so its rows get a single empty slot and a length of 0.
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            lenghtBidimensionalArray.add(0);
            iterator++;
        }

        //********************************************************
        // LISTA _ SQL - Aggiungi operazione TAB AV-LT
        //********************************************************
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "AV",
                data_operazione,"0","","0","0","0",
                "0", // three "" too many dropped here (15 blank columns, as in the sibling callers)
                "","","","","",
                "","","","","",
                "","","","","",
                "0",FXMLDocumentController.GLOBAL_CODCOMM,esonero_deroga,
                note,"1","",
                data_doc_giust,
                num_doc_giust,
                "0","","","","");
        // sqlUtil collects each insert_* call's statement into shared lists. They are copied here
        // right after the call, before the next insert_* call is made.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        //********************************************************
        // LISTA _ SQL - @id_operazioni REPERISCO ULTIME ID operazioni
        //********************************************************
        //Aggiornare la variabile @id_oper
        lastID.add(false);
        // @id_oper is set from LAST_INSERT_ID right after the operation insert, and later rows
        // refer to it by name. Only @id_mov is reassigned afterwards, so @id_oper still points at
        // this operation when the MX document rows and the SIAN update run.
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";//nessun valore nulla
        valore[iterator][0] = "";//nessun valore nulla
        iterator++;

        //*******************************************************************
        //CODICE MX per POPOLARE La camera di origine [prodotto1]- [prodotto2]
        //*******************************************************************
       String cod_prod_mx = "";
       String res = "";

        //come primo elemento aggiungo quello tabella a sinistra decremento
        for(int k =0; k<size1; k++){
            // Each table 1 row gets its own movement with tipo_mov "S" and prod_stato "B" and
            // negated quantities. It is followed by SET @id_mov and, when tracked per vessel, a
            // vessel movement of type "SZ".
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            //porta in subordine il codice prodotto MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if(!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //estraggo il prodotto Uscita
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j =0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //********************************************************
            // LISTA _ SQL - insert_c_movimenti [prodotto1]
            //********************************************************
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","","","0",
                    (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaKg())+""),
                    (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaL())+""),
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF ,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,
                    "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            //******************************************************************
            // LISTA _ SQL - REPERISCO ID MOVIMENTO [prodotto1]
            //******************************************************************
            //aggiorna @id_mov
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;

            //******************************************************************
            // LISTA _ SQL - PER OGNI VASCA SCARICO PROD1  [prodotto1]
            //******************************************************************
            //se il prodotto viene movimentato in L E KG
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                //Aggiorna scarico su  Vasi Vinari
                int flg_invio = 0;
                // The row's send checkbox becomes flg_invio 1 or 0.
                if(table_vasca1.getItems().get(k).getColumn_invio()){
                    flg_invio = 1;
                }

                // Vessel litres are negated and concatenated as text; for example, 80.0 gives
                // "-80.0". A zero quantity gives "-0.0", since -1.0 times 0.0 is negative zero in
                // Java.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        table_vasca1.getItems().get(k).getColumn_id()+"",
                        "0",
                        "SZ",
                        prodotto1,
                        (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaL())+""),
                        FXMLDocumentController.GLOBAL_ICQRF ,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+""
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        //*********************************************************************************
        // se non è vuoto->estrazione in container del prodotto [prodotto2]
        //*********************************************************************************
        if(!prodotto2.equals("")){
            //porta in subordine il codice prodotto MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
            if(!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //estraggo il prodotto Uscita
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j =0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //******************************************************************
            // LISTA _ SQL - VALORE INPUT PROD2 tramite insert_c_movimenti
            //******************************************************************
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto2,
                    "","","","0",
                    (-1.0 *(qtaKg2)+""),
                    (-1.0 *(qtaL2)+""),
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF ,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,"","","","","","","","","","","");
            // The second product is written as one movement with the table 2 totals negated and
            // prod_stato "I1"; modifica uses that value to route it back to field 2.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            //******************************************************************
            // LISTA _ SQL - @id_movimenti REPERISCO ultima ID movimento Mx
            //******************************************************************
            //aggiorna @id_mov
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;

            //******************************************************************
            // LISTA _ SQL - per  ogni vasca viene svuotata
            //******************************************************************
            //se il prodotto viene movimentato in L E KG
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                //Aggiorna scarico su  Vasi Vinari
                for(int i = 0; i < size2;i++ ){
                    int flg_invio = 0;
                    // Each table 2 vessel gets a movement of type "AV" with its own negated litres
                    // and send flag.
                    if(lista_2.get(i).getColumn_invio()){
                        flg_invio = 1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_mov",
                            lista_2.get(i).getColumn_id()+"",
                            "0",
                            "AV",
                            prodotto2,
                            (lista_2.get(i).getColumn_qtaL()*-1.0+""),
                            FXMLDocumentController.GLOBAL_ICQRF ,
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            flg_invio+""
                    );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
        }

        //porta in subordine il codice prodotto MX
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
        if(!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        // The loaded product is written with tipo_mov "C", prod_stato "F" and positive totals,
        // carrying titoloalcoltot3. modifica reads "C"/"F" back into field 3.
        stato_fisico = "";
        //estraggo il prodotto Entrata
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0;
        volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        //******************************************************************
        // LISTA _ SQL - VALORE AGGIUNTA PROD3 tramite insert_c_movimenti
        //******************************************************************
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper",
                "C",
                prodotto3,
                "","","","0",
                qtaKg3+"",
                qtaL3+"",
                stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF ,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx,
                "",
                "",
                titoloalcoltot3,
                "","","","","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        //******************************************************************
        // LISTA _ SQL - @id_movimenti REPERISCO ultima ID movimento Mx
        //******************************************************************
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";//nessun valore nulla
        valore[iterator][0] = "";//nessun valore nulla
        iterator++;
        //******************************************************************
        // LISTA _ SQL - per  ogni vasca viene popolata
        //******************************************************************
        //se il prodotto viene movimentato in L E KG
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //Aggiorna carico su  Vasi Vinari
            for(int i = 0; i < size3;i++ ){
                int flg_invio = 0;
                if(lista_3.get(i).getColumn_invio()){
                    flg_invio = 1;
                }

                // Each table 3 vessel gets a movement of type "AV" with positive litres.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        lista_3.get(i).getColumn_id()+"",
                        "0",
                        "AV",
                        prodotto3,
                        (lista_3.get(i).getColumn_qtaL()+""),
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+""
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        //[sigla] | [serie] | [numerodoc] | [data]  | [tipo di Mov] | [causale] | [magazzino] | [Cliente/fornitore]
        //formato : yyyy-mm-dd (in formato stringa)
        //******************************************************************
        // LISTA _ SQL - Genera le insert_c_movimenti_mx
        //******************************************************************
        for(int i=0; i< docsMX.size();i++){
            // Each entry is split on "|": field 0 is the sigla, 1 the series, 2 the number, 3 the
            // date, 4 the movement type, 5 the causale and 6 the magazzino. Numbers go through
            // Math.floor(parseDouble), so "12.0" gives 12. The date is rebuilt from characters
            // 0-4, 5-7 and 8-10. Fewer than seven fields, or a shorter date, throws, and the save
            // task reports it.
            String[] parts = docsMX.get(i).trim().split("\\|");
            String sigla = parts[0];
            int serie = 0;
            serie =(int) Math.floor(Double.parseDouble(parts[1]));//cast serie
            int numero = (int)Math.floor(Double.parseDouble(parts[2]));
            int causale = (int)Math.floor(Double.parseDouble(parts[5]));
            int magazzino = (int)Math.floor(Double.parseDouble(parts[6]));
            String anno = parts[3].substring(0,4);//aa
            String mese = parts[3].substring(5,7);//mm
            String gg = parts[3].substring(8,10);//gg
            String data = anno+"-"+mese+"-"+gg;

            String tipo_mov = parts[4];

            //popola insert_magazzeno_mx
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper",
                    sigla,
                    serie+"",
                    numero+"",
                    data,
                    causale+"",
                    magazzino+"",
                    "","","","","","","","","","", // one "" too many dropped (13 blank columns)
                    "","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        //*********************************************************
        //*****Aggiorna dati sian
        //*********************************************************
        //solo se inserisco id
        if(Integer.parseInt(check_idSian.getText().trim()) > 0){
            //se la id è effettivamente maggiore di 0
            lastID.add(false);
            tipoSQL.add("update");
            //se la check è selezionata
            boolean er = check_idSian.isSelected();

            // With the box checked, or unchecked without the PROCEDI confirmation, the SIAN id is
            // kept and invio_sian_data is set to today. Unchecked with controlIfChangeDate set
            // writes id 0 and the zero date; for example, id 42, unchecked and confirmed, gives
            // invio_sian_id=0,invio_sian_data='0000-00-00'.
            String hj = "UPDATE c_operazioni SET invio_sian_id=";

            if(er){
                //se è stata selezionata
                hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            }else{
                if(!er && !controlIfChangeDate){
                    //se la check è vuota
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate){
                    //tolgo entrambe
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
            }

            // @id_oper ties the update to the operation inserted in this batch.
            hj+="WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;
        }

        //************************************************************
        //
        //costruisce stringa Json per database interaction
        //
        //************************************************************
        str = FXMLDocumentController.util.makeStringJsonDB("ON",
                tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

        //invia la richiesta al server e ne mostra la risposta
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        // The server reply becomes labelWord. lancio's end notification treats text containing
        // "#ERR" as a failure and anything else as success.
        wd.labelWord = data_select;

        // The returned flag stays false, and salva does not read it.
        return rt;
    }

    /**
     * Deletes operation id_delete. It first deletes each linked MX document, then the c_operazioni
     * row, and adds a type "C" row when the operation had a SIAN id. Any failure writes "#ERR:"
     * text to labelWord and returns false. true means the final batch reply held no "#ERR:".
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String text = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        JSONArray arrayJson;
        JSONObject rec;
        String strJson = "";

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        // Lists the MX documents linked to the operation; an "[]" reply skips straight to the
        // database steps.
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
        tipoSQL.add("select");
        

        strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            
            if(!data_select.equals("[]"))
            {    
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i < arrayJson.length(); i++)
                {
                     try {
                        // deleteDocMexal takes arrays, so each document is sent on its own as
                        // one-element arrays.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec_ = arrayJson.getJSONObject(i);

                        mx_sigla[0]=rec_.getString("mx_doc_sigla");
                        // Dashes are stripped from the stored date before it is sent.
                        mx_data[0]=rec_.getString("mx_doc_data").replace("-", "");
                        mx_mag[0]=rec_.getInt("mx_doc_magazzino");
                        mx_num[0]=rec_.getInt("mx_doc_num");
                        mx_ser[0]=rec_.getInt("mx_doc_ser");
                        mx_cod_cli[0]=rec_.getString("mx_doc_clifor");

                        // delete the linked Mexal document; a document that is already gone is not an error
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                        // Only a reply containing "#OK:", or "documento non trovato" in any case,
                        // lets the loop go on. Any other reply puts the error in wd.labelWord and
                        // returns false, so the operation is not deleted.
                        if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                        {
                            wd.labelWord="#ERR:"+err;
                            return false;
                        }
                    } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }

                }
            }


            // Reads the operation's SIAN id, code and date; with several rows the last one wins.
            String data_oper="";
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if(!data_select.contains("#ERR:"))
            {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                for(int i=0; i < arrayJson.length(); i++)
                {
                    rec = arrayJson.getJSONObject(i);
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de=rec.getString("cod_oper");
                    data_oper=rec.getString("data_oper");
                }
                int id_mov_ =0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for(int i=0; i < arrayJson1.length(); i++)
                    {
                        rec = arrayJson1.getJSONObject(i);
                        id_mov_=rec.getInt("id");
                    }

                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();

                    int iterator=0;

                    // The parameter arrays hold one row for the DELETE, plus a second row of 14
                    // slots when a type "C" row is added.
                    if(id_sian_deri > 0)
                    {
                        tipo_ins=new String[2][14];
                        valore=new String[2][14];
                    }
                    else {
                        tipo_ins=new String[1][14];
                        valore=new String[1][14];
                    }

                    lastID.add(false);
                    // The DELETE comes before the optional insert in the same batch.
                    strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = ""  ;
                    valore[iterator][0] = ""  ;
                    iterator++;
                    // an operation already sent to SIAN is replaced by a cancellation record
                    if(id_sian_deri > 0)
                    {
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        tipo_ins[iterator][0] = "string";
                        tipo_ins[iterator][1] = "string";
                        tipo_ins[iterator][2] = "string";
                        // Slot types follow the order of the column list. data_oper is sent as a
                        // date, and the MX fields as zero or empty.
                        tipo_ins[iterator][3] = "date";
                        tipo_ins[iterator][4] = "string";
                        tipo_ins[iterator][5] = "int";
                        tipo_ins[iterator][6] = "int";
                        tipo_ins[iterator][7] = "int";
                        tipo_ins[iterator][8] = "string";
                        tipo_ins[iterator][9] = "int";
                        tipo_ins[iterator][10] = "string";
                        tipo_ins[iterator][11] = "string";
                        tipo_ins[iterator][12] = "string";
                        tipo_ins[iterator][13] = "int";

                        valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2] = cod_oper_de;
                        valore[iterator][3] = data_oper;
                        valore[iterator][4] = "";
                        valore[iterator][5] = "0";
                        valore[iterator][6] = "0";
                        valore[iterator][7] = "0";
                        valore[iterator][8] = "";
                        valore[iterator][9] = "0";
                        valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                        // tipo_oper "C" with the old invio_sian_id; cod_oper and data_oper are
                        // copied from the deleted row.
                        valore[iterator][12] = "C";
                        valore[iterator][13] = ""+id_sian_deri;
                        iterator++;
                    }

                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    // Only a reply containing "#ERR:" counts as a failure; on success labelWord is
                    // left as it was.
                    if(data_select.contains("#ERR:"))
                    {
                        wd.labelWord="#ERR:"+data_select;
                        return false;
                    }
                    return true;
                }
                else
                {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }
            else
            {
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
        }
        else
        {
            wd.labelWord="#ERR:"+data_select;
            return false;
        }

    }

    // The handlers below had no body in this file (the calls named decompiler-synthetic
    // _lambda$initialize$N methods); they follow the same handlers of the sibling screens
    // (TabACETController) and the product search of btnAggiungi1 above.
    private static void setColumnInvio(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Wraps scaricoControlloKg for column_qtaKg1. Any exception, such as a JSONException from the
     * product lookups, is dropped without a message.
     */
    private void handleScaricoKg(TableColumn.CellEditEvent t)
    {
        try
        {
            scaricoControlloKg(t);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Wraps scaricoControlloL for the litre columns of tables 1 and 2, dropping exceptions in the
     * same way.
     */
    private void handleScaricoL(TableColumn.CellEditEvent t)
    {
        try
        {
            scaricoControlloL(t);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Wraps caricoControlloL for column_qtavascaL3, dropping exceptions in the same way.
     */
    private void handleCaricoL(TableColumn.CellEditEvent t)
    {
        try
        {
            caricoControlloL(t);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Second product search. With vessel management on, ">0" is passed to the picker as its third
     * argument, as btnAggiungi1 does.
     */
    private void searchProdottoTwo(ObservableValue observable, String oldValue, String newValue)
    {
        searchProdotto(newValue, GESTIONE_VASCHE ? ">0" : "", editText_prodotto2, editText_prodottodescrizione2);
    }

    /**
     * Loaded product search. It passes "" as the third argument, so no ">0" restriction is
     * requested.
     */
    private void searchProdottoThree(ObservableValue observable, String oldValue, String newValue)
    {
        searchProdotto(newValue, "", editText_prodotto3, editText_prodottodescrizione3);
    }

    /**
     * Opens the product picker when the field text changes to exactly one character, which is the
     * first character typed into an empty field. A chosen code fills the field, locks it and fills
     * the description; closing without a choice empties both and unlocks the field.
     */
    private void searchProdotto(String newValue, String rt, TextField prodotto, TextField descrizione)
    {
        try
        {
            if(!newValue.equals(""))
            {
                // Filling the field from the picker fires the listener again with the full code:
                // "V" typed, then "VRS01" chosen, gives length 5, so no second dialog opens.
                // Emptying the field gives "" and nothing opens.
                if(newValue.length()==1)
                {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // Same sian_cat_prodotto filter as btnAggiungi1.
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23)) ", rt);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    if(!codice.equals(""))
                    {
                        prodotto.setText(codice);
                        prodotto.setEditable(false);
                        descrizione.setText(descr);
                    }
                    else
                    {
                        prodotto.setText("");
                        prodotto.setEditable(true);
                        descrizione.setText("");
                    }
                    stage.close();
                }
            }
        }
        catch(Exception ex)
        {
            // Loader or picker errors are shown in an alert, and the field keeps the typed
            // character.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
