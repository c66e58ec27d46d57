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

public class TabAVLTController implements Initializable {

    @FXML
    public Label label_Sian;
  @FXML
    private AnchorPane anchormaster;
  
  @FXML
    public CheckBox check_idSian;  
  
  @FXML
    public ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
  
      @FXML
    public DatePicker dtp_data_doc_giust;
  
      @FXML
    public TextField numero_doc_giust;
      
  @FXML
    public TextField editText_prodotto2;
  @FXML
    public TextField editText_prodottodescrizione2;
  
  

  
  @FXML
    public TextField editText_prodotto3;
  @FXML
    public TextField editText_prodottodescrizione3;
  @FXML
    public TextField editText_titolo_alcol_tot3;
  
  
  
  @FXML
    public TextArea note;
  
    /**
     * Key for the shared open-tab registry, built from the global company, site and warehouse
     * fields. It is computed once, when the controller is created, so later changes to those
     * globals do not change it.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+ FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO; 
  
  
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
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1; 
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1; 
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
  @FXML
      private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

  
  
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
  
  
  @FXML
    public  DatePicker dtp_data;
  
  @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;   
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
    * When true, quantity edits skip the stock check and are stored as typed.
    */
   public boolean flag_modifica=false;
   /**
    * Only when true are quantity edits checked against the tank's stock.
    */
   boolean GESTIONE_VASCHE = false;
   /**
    * When true, a kilogram value derived from a litre edit is rounded up before it is stored.
    */
   boolean KG_ROUNDUP = false;
   
  public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
  WorkIndicatorDialog wd=null;
  boolean flg_richiestamodificamexaldoc=false;
  ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
   ObservableList<ColumnTablePoolCompleta> lista_2=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3=FXCollections.observableArrayList();
  
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    
    List<String> docsMX=null;
    int idRowSelected = 0;
  Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
  boolean controlIfChangeDate = false;
 


  
  /**
   * Opens the product registry for the product in field 3. If that tab is already open it is
   * reused, not duplicated. Nothing happens when the field is empty.
   */
  @FXML
  void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException{
    
    String prodotto = editText_prodotto3.getText();

     if (!prodotto.equals(""))          
      { 
       // A registry tab is keyed per company, site and warehouse, so each context keeps at most
       // one such tab.
       Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");        
       if (er!=null) {      
        //apro fxml dentro con prodotto
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            // The content is reloaded each time, so the reused tab shows the requested product and
            // not its earlier state.
            er.setContent(loader.load());
            AnagProdottiController controller = loader.getController();
            controller.setProdottoModificaOperazione(prodotto);
            TabPane node=(TabPane)er.getTabPane();
            node.getSelectionModel().select(er);
       } else {            
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
          Parent pa = loader.load();
          AnagProdottiController controller = loader.getController();
          controller.setProdottoModificaOperazione(prodotto);
          Tab tabe = new Tab("ANAGRAFICA PRODOTTI");  
          tabe.setContent(pa);
          // This assumes the anchor pane sits two levels below the TabPane that holds this tab.
          TabPane pane = (TabPane) anchormaster.getParent().getParent();
          pane.getTabs().add(tabe);
          pane.getSelectionModel().select(tabe);
          // The key is registered only after the tab is added. The close handler below removes it,
          // so a closed tab is never found and reused.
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
     * Same as the field 3 handler, but for the product in field 2.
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
            TabPane node=(TabPane)er.getTabPane();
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

          ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
          double giacenza = d.getColumn_giacenza();
          String nomeColonna = t.getTableColumn().getText();
          
          int id_vaso = d.getColumn_id();          
          // Grouped tanks skip the stock check further down.
          boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
          
          String prodotto = d.getColumn_prodotto();
          String sian = "";
          String categoria = "";
          String um = "";
          String error = "";
          double massa = 0;
          
          // With no product, um stays empty and massa stays 0. Kg and litres are then copied one
          // to one, and the stock check is skipped.
          if (!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // A lookup that reports "#ERR" leaves massa at 0, so no mass conversion happens.
            if (!sian.contains("#ERR")){
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             // If the array holds more than one entry, the last entry's sian_massa_volumica wins.
             for (int i = 0; i<ar.length(); i++){
              JSONObject obj = ar.getJSONObject(i);
              massa = obj.getDouble("sian_massa_volumica");
              } 
            }
          }
          
          
          double qtaKg = 0;
          double qtaL = 0;
          // The edit direction is chosen from the column header text. A header that contains "kg"
          // is treated as a weight edit, so renaming a header changes the conversion.
          if (nomeColonna.toLowerCase().contains("kg")){
          qtaKg = (double)  t.getNewValue();
          
          if (um.toLowerCase().equals("kg") && massa >0) {
                          // A density below 99 is used as a mass factor. For example, 100 kg at
                          // 1.25 gives 100 / 1.25 = 80.000 L, rounded to 3 decimals. A value of 99
                          // or more, or a non-kg unit, means kg and litres are taken as equal.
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
          
          // The reverse conversion: 80 L at 1.25 gives 100.000 kg.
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
          
          
          
          // The stock check applies only when adding, only under tank management, only to tanks
          // that are not grouped, and only for units kg with a known density or l.
          if (!flag_modifica)
          { //controlla solo in aggiunta  
                    if (GESTIONE_VASCHE) { //da gestione vasche
                        if (!flg_gruppoVaso) { 
                            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) { //se in KG verifica KG
                                // The check always compares litres with the stock, even when the
                                // edited column is in kg. So 100 kg at 1.25 passes against a stock
                                // of 80.
                                if (qtaL <=giacenza ) { //se ok nelle quantità mettere i valori

                                    // This method always writes the typed value into qtaKg,
                                    // whichever column was edited.
                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                                  } else { //fuori quantità
                                    error = "La Qta inserita non può essere superiore alla Giacenza.";
                                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                    // On rejection nothing is written to the row. The toast is the
                                    // only feedback.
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
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                      }                    
                  
          } else //flag modifica metterlo a prescindere
          {
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            
          }
          
          // After the typed value is stored, the other unit is filled from the conversion. When
          // the header contains "kg", only litres are overwritten.
          if (nomeColonna.toLowerCase().contains("kg")){
          d.setColumn_qtaL(qtaL);            
          }
          else {
              
           // Rounding up applies only to kilograms derived from litres, never to a value typed in
           // kg.
           if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
          d.setColumn_qtaKg(qtaKg);            
          }
          
           }
  
 /**
  * Same conversion and stock check as scaricoControlloKg, but the typed value is written into qtaL
  * instead of qtaKg.
  */
 public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
         //recupera sian che è necessario per il controllo kg/l

          ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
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
          
          // For example, 50 kg at a density of 1.0 gives 50.000 L. At a density of 99 or more, kg
          // and litres are copied as equal.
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
          
          
          
          if (!flag_modifica)
          { //controlla solo in aggiunta  
                    if (GESTIONE_VASCHE) { //da gestione vasche
                        if (!flg_gruppoVaso) { 
                            // Products whose unit is kg but whose density is unknown are not
                            // checked, and neither are products with any unit other than kg or l.
                            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) { //se in KG verifica KG
                                // Litres are compared with the stock, whichever unit was typed.
                                if (qtaL <=giacenza ) { //se ok nelle quantità mettere i valori

                                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                                  } else { //fuori quantità
                                    error = "La Qta inserita non può essere superiore alla Giacenza.";
                                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                    // Returning here leaves both quantities on the row unchanged.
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
          
          // A kg-headed column sets only the derived litres. Any other header sets the derived kg,
          // rounded up first when KG_ROUNDUP is true.
          if (nomeColonna.toLowerCase().contains("kg")){
          d.setColumn_qtaL(qtaL);            
          }
          else {
              
           if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
          d.setColumn_qtaKg(qtaKg);            
          }
          
           }
                
  
}
