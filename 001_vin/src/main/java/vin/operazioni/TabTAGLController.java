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
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SingleSelectionModel;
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
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

public class TabTAGLController implements Initializable{
    
    
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
        
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;

    @FXML
    private AnchorPane anchormaster;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprotido1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public TextField editText_percigp2;
    @FXML
    public TextField editText_titolo_alcol_tot2;
    @FXML
    public TextField editText_titolo_alcol_eff2;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    @FXML
    public TextField editText_nprotidoneita2;
    @FXML
    public DatePicker dtp_dataidoneita2;
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;

    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg2;
    
    
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    @FXML
    TableColumn<ColumnTableOperazioniCantina,Boolean> checked;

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
     * When set, the quantity cells accept any value without the stock or residual checks.
     */
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP = false;
    

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
    /**
     * The open-tab key prefix is built from the global selections at the time this controller is
     * created and does not change afterwards.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ
            +FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM
            +FXMLDocumentController.GLOBAL_MAGAZZINO;
    WorkIndicatorDialog wd=null;
    boolean flg_richiestamodificamexaldoc=false;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    
    ObservableList<CertificazioneComboBox> items =FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_entecertificatore2 = FXCollections.observableArrayList();
    
    
    List<String> docsMX=null;
    
    
    int idRowSelected=0;
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    
    boolean controlIfChangeDate = false;

    
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto=editText_prodotto2.getText();
        // Nothing happens when the product field is empty, so no product sheet is opened without a
        // code.
        if(!prodotto.equals("")){
          // The key is the company/site prefix plus the view file, so each key has only one
          // product sheet tab open at a time.
          Tab  er=Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
          // When the tab is already open its content is replaced by a freshly loaded view and the
          // tab is brought to front, so the view always shows the current product.
          if(er!=null){
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
           er.setContent( (Node) loader.load());
           AnagProdottiController controller = (AnagProdottiController)loader.getController();
           controller.setProdottoModificaOperazione(prodotto);
           TabPane node =  er.getTabPane();
           SingleSelectionModel<Tab> selectionModel = node.getSelectionModel();
           selectionModel.select(er);
            
        }
        else{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
        Parent pa= (Parent) loader.load();
        AnagProdottiController controller = (AnagProdottiController)loader.getController();
        controller.setProdottoModificaOperazione(prodotto);
        Tab tabe=new Tab("ANAGRAFICA PRODOTTI");
        tabe.setContent(pa);
        // Takes the TabPane two levels above this controller's root and adds the new tab there, so
        // this view must sit in a tab's content inside that structure.
        TabPane pane = (TabPane)anchormaster.getParent().getParent();
        pane.getTabs().add(tabe);
        SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
        selectionModel.select(tabe);
        Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
        // The tab is removed from the open-tab map when it closes, so the next request creates a
        // new tab instead of reusing the closed one.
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
     * Handles an edit of an outgoing quantity cell. Works out the matching quantity in the other
     * unit from the product's density, checks it against the tank's stock where required, then
     * stores both quantities on the row.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException{
               
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto(); 
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa = 0;
                
        // An empty product code skips every lookup, leaving the unit empty; the stock check below
        // then never applies, since it needs unit "kg" or "l".
        if(!prodotto.equals("")){
          sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
          um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          massa=0;
          // A lookup result containing "#ERR" is not parsed, so the density stays 0 and the
          // quantities are treated as equal.
          if (!sian.contains("#ERR")) {          
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                  for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    // With several array entries only the last density read is kept; an empty
                    // array leaves the density at 0, which skips conversion below.
                    massa=obj.getDouble("sian_massa_volumica");
                  }
            }
        }
        
        double qtaKg=0;
        double qtaL=0;

        // Column choice rests only on the header text: any header containing "kg" (any case) is
        // read as the kilogram column, so renaming a header changes which quantity the edited
        // value is taken as.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            // Conversion happens only when the product's unit is kg and a density above zero was
            // found; for any other unit, or when the lookup failed, litres and kilograms are set
            // equal.
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                // Densities of 99 or more are not divided by and the quantity is copied unchanged.
                // Example: 150 kg at density 0.98 gives 153.061 L, rounded to 3 decimals.
                if(massa<99){                    
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }
                else{
                     qtaL=qtaKg;
                }
            }          
            else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                if(massa<99){
                  qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                }
                else{
                  qtaKg=qtaL;
                }
            }
            else{
                qtaKg=qtaL;
            }
        }
        
        // The stock limit applies only when not editing an existing operation and when tank
        // management is on; an edit always accepts the new value.
        if(!flag_modifica){// controllo di superare la giacenza
        
            if(GESTIONE_VASCHE){
                // Tanks that belong to a group skip the stock limit and the value is always
                // accepted.
                if(!flg_gruppoVaso){
                    if((um.toLowerCase().equals("kg")&&massa>0)||um.toLowerCase().equals("l")){
                        double fr = giacenza;
                        // The comparison is always in litres, even when the kg column was edited,
                        // so stock is taken to be in litres. Example: stock 100, 95 kg at density
                        // 0.9 gives 105.556 L and is rejected.
                        boolean check = qtaL <=fr;
                        if(check==true){
                            // The raw value entered is written to the kg field of the row at the
                            // edited position; it is not converted.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            // On rejection the method returns before the paired quantity is
                            // recomputed, so neither field of the row is changed by this edit.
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
        
        
        }else{ // se sono in modifica
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
       
      // After the check, only the quantity of the other unit is written back: editing kg sets
      // litres, editing litres sets kg.
      if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
            // Rounding up applies only to kilograms derived from an edited litre value; kilograms
            // typed by hand are kept as entered.
            if(KG_ROUNDUP){
              qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            } 
            d.setColumn_qtaKg(qtaKg);
      }
    }
    
     /**
      * Same steps as scaricoControlloKg, except that the raw value entered is stored in the litres
      * field of the row rather than the kg field.
      */
     public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException{
               
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
                        
        String prodotto=d.getColumn_prodotto(); 
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa = 0;
                
        if(!prodotto.equals("")){
          sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
          um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          massa=0;
          if (!sian.contains("#ERR")) {          
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                  for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                  }
            }
        }
        
        double qtaKg=0;
        double qtaL=0;

        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                if(massa<99){                    
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }
                else{
                     qtaL=qtaKg;
                }
            }          
            else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                if(massa<99){
                  qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                }
                else{
                  qtaKg=qtaL;
                }
            }
            else{
                qtaKg=qtaL;
            }
        }
        
        if(!flag_modifica){// controllo di superare la giacenza
        
            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    if((um.toLowerCase().equals("kg")&&massa>0)||um.toLowerCase().equals("l")){
                        double fr = giacenza;
                        boolean check = qtaL <=fr;
                        if(check==true){
                            // The raw value entered is written to the litres field of the row at
                            // the edited position.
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
        
        
        }else{ // se sono in modifica
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
       
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
            if(KG_ROUNDUP){
              qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            } 
            d.setColumn_qtaKg(qtaKg);
      }
    }
     
    
    
    /**
     * Handles an edit of an incoming quantity cell. The limit here is the tank's residual rather
     * than its stock, and group tanks are not exempt.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException{
               
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
                
        double residuo =d.getColumn_residuo();
        String prodotto=d.getColumn_prodotto(); 
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa = 0;
                
        if(!prodotto.equals("")){
          sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
          um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          massa=0;
          if (!sian.contains("#ERR")) {          
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                  for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                  }
            }
        }
        
        double qtaKg=0;
        double qtaL=0;
    
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                if(massa<99){                    
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }
                else{
                     qtaL=qtaKg;
                }
            }          
            else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg")&&massa>0){// SE NELLA ANAGRAFICA è KG MA NE HAMPIO CONVERTITO UN VALORI LITRI CONVERTO LA QTA'
                if(massa<99){
                  qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                }
                else{
                  qtaKg=qtaL;
                }
            }
            else{
                qtaKg=qtaL;
            }
        }
        
        if(!flag_modifica){// controllo di superare il residuo
        
            if(GESTIONE_VASCHE){                    
                // The residual limit applies only to products whose unit is "l", or "kg" with a
                // known density; every other unit is accepted without a check.
                if((um.toLowerCase().equals("kg")&&massa>0)||um.toLowerCase().equals("l")){
                    // The residual is multiplied by 100 before the comparison with litres and
                    // rounded to 3 decimals. Example: residual 12.5 allows up to 1250 L.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100), 3);
                    // As in the outgoing check, the limit is compared against litres even when the
                    // kg column was the one edited.
                    boolean check = qtaL <=fr;
                    if(check==true){
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                    else{
                        error="La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        return;
                    }
                }
                else{
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());                    
                }
            }
            else{
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        }
        else{ // se sono in modifica
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
            if(KG_ROUNDUP){
              qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            } 
            d.setColumn_qtaKg(qtaKg);
      }
    }
    
    
    
}
