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
import javafx.scene.Node;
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

public class TabLIELController implements Initializable {

    @FXML
    private AnchorPane anchormaster;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    /**
     * This key joins the company, sub-company, ICQRF, commission and warehouse globals as they are
     * when the controller is created. Later changes to those globals do not update it, so tab keys
     * stay bound to that context.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ
            +FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM
            +FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    
    @FXML
    public Label label_Sian;

    @FXML
    public CheckBox check_idSian;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    //tab 3
    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextField editText_prodottodescrizione3;
    
    @FXML
    public TextField editText_titolo_alcol_tot3;

    @FXML
    public TextField editText_titolo_alcol_eff3;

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
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_residuovasca3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;
    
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
    
    /**
     * When true, the quantity handlers write edits without any giacenza or residuo check.
     */
    public boolean flag_modifica=false; //false = inserimento
    
    /**
     * When false, all three quantity handlers skip their limit checks.
     */
    boolean GESTIONE_VASCHE=false;
    
    /**
     * When true, kg values derived from litres are rounded up with RoundUpCeiling before being
     * stored.
     */
    boolean KG_ROUNDUP=false;
   
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni= FXCollections.observableArrayList();  

    WorkIndicatorDialog wd=null;
    
    boolean flg_richiestamodificamexaldoc=false;

    ObservableList<ColumnTablePoolCompleta> lista_1= FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2= FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3= FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga= FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero= FXCollections.observableArrayList();
    
    List<String> docsMX=null;

    int idRowSelected=0;
    
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    
    boolean controlIfChangeDate=false;
    
    /**
     * This opens the product registry on the code in editText_prodotto3. An existing registry tab,
     * found under chiave plus the FXML name, is reloaded and selected instead of creating a second
     * one.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        //apre l'anagrafica prodotti sul prodotto indicato
        String prodotto=editText_prodotto3.getText();
        // An empty product field does nothing: no tab is opened or reloaded.
        if(!prodotto.equals("")){
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    // Reloading the FXML replaces the tab's whole content and controller, so any
                    // unsaved state in the open registry tab is discarded.
                    er.setContent((Node) loader.load());
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    TabPane node = er.getTabPane();
                    node.getSelectionModel().select(er);
                }else{
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent pa = (Parent) loader.load();
                    AnagProdottiController controller = (AnagProdottiController) loader.getController();
                    controller.setProdottoModificaOperazione(prodotto);
                    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                    tabe.setContent(pa);
                    // The TabPane is reached by climbing two parents from anchormaster. This
                    // depends on this view being nested exactly two levels below the pane.
                    TabPane pane = (TabPane) anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    // The tab is registered under the same key used for the lookup above, so a
                    // later call reuses it rather than adding a duplicate.
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml",tabe);
                    tabe.setOnClosed(new EventHandler<Event>(){            
                        @Override
                        public void handle(Event t) {
                            // Removing the key when the tab closes keeps openTabs from pointing at
                            // a closed tab. The next call then builds a fresh one.
                            Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                        }
                    });
                }
        }
    }
    
    //method che fa i controlli su scarico in KG
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // This is the cell-edit handler for the unload quantity. It derives the other unit from
        // the product's massa and, for new operations, keeps the litre figure within the row's
        // giacenza. It reads three lookups per edit, so every keystroke commit queries product
        // data.
        ColumnTablePoolCompleta d=t.getRowValue();

        double giacenza=d.getColumn_giacenza();
        
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto = d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        // An empty product code skips the lookups, so um stays "" and massa stays 0. The quantity
        // is then copied one-to-one, and the giacenza check is skipped because um is neither "kg"
        // nor "l".
        if(!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            // A lookup result containing "#ERR" is not parsed and leaves massa at 0. If the JSON
            // array holds several rows, the last row's sian_massa_volumica wins. An empty array
            // also leaves massa at 0.
            if(!sian.contains("#ERR")){
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0;
        double qtaL=0;
        // The edited column is recognised only by its header text containing "kg", in any case.
        // Renaming a column header in the FXML changes which branch runs and which field is
        // treated as derived.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            // Conversion happens only when the product category's unit is "kg" and a positive
            // massa was read. For example, 120 kg with massa 1.2 gives 100.000 L. In every other
            // case litres and kilograms are taken as equal.
            if(um.toLowerCase().equals("kg") && massa>0){
                //con massa volumica da 99 in su non si converte
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL=qtaKg;
                }
            }else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);;
                }else{
                    qtaKg=qtaL;
                }
            }else{
                qtaKg=qtaL;
            }
        }
        //check su modifica operazione o inserimento nuova operazione
        if(!flag_modifica){
            if(GESTIONE_VASCHE){
                //controllo se gruppo di vasi
                if(!flg_gruppoVaso){
                    //controllo qta scaricata per vasi in litri o kg con massa volumica
                    if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                        //si confronta in l
                        double fr=giacenza;
                        // The check allows equality, so unloading exactly the whole giacenza is
                        // accepted.
                        if(qtaL<=fr){
                            //si scrive in kg
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // On rejection the method returns before either quantity field is set.
                            // The row keeps its previous values, and only the toast reports the
                            // error.
                            return;
                        }
                    }else{
                        //nessun controllo, si scrive kg
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
                }else{
                    //se gruppo di vasi non do importanza a nessun controllo
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            }else{
                //nessuna gestione vasi controllo nullo e faccio scrivere
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        }else{
            //modifica operazione, si scrive senza controlli
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }
        //controllo quale colonna e quindi qta è stata inserita dall'utente per poter impostare l'altro campo con equivalente
        if(nomeColonna.toLowerCase().contains("kg")){
            //setta anche l
            d.setColumn_qtaL(qtaL);
        }else{
            //setta anche kg
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    //method che fa i controlli su scarico in L
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto = d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            if(!sian.contains("#ERR")){
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0;
        double qtaL=0;
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0){
                //con massa volumica da 99 in su non si converte
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL=qtaKg;
                }
            }else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);;
                }else{
                    qtaKg=qtaL;
                }
            }else{
                qtaKg=qtaL;
            }
        }
        //check su modifica operazione o inserimento nuova operazione
        if(!flag_modifica){
            if(GESTIONE_VASCHE){
                //controllo se gruppo di vasi
                if(!flg_gruppoVaso){
                    //controllo qta scaricata per vasi in litri o kg con massa volumica
                    if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                        //si confronta in l
                        double fr=giacenza;
                        // This is the same inclusive limit as in the kg handler. Equality with the
                        // giacenza is accepted.
                        if(qtaL<=fr){
                            //si scrive in l
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves both quantity fields on the row unchanged.
                            return;
                        }
                    }else{
                        //nessun controllo, si scrive l
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    }
                }else{
                    //se gruppo di vasi non do importanza a nessun controllo
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            }else{
                //nessuna gestione vasi controllo nullo e faccio scrivere
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        }else{
            //modifica operazione, si scrive senza controlli
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        //controllo quale colonna e quindi qta è stata inserita dall'utente per poter impostare l'altro campo con equivalente
        if(nomeColonna.toLowerCase().contains("kg")){
            //setta anche l
            d.setColumn_qtaL(qtaL);
        }else{
            //setta anche kg
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    //method che fa i controlli su carico in L 
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        
        String nomeColonna=t.getTableColumn().getText();
        double residuo=d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            if(!sian.contains("#ERR")){
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0;
        double qtaL=0;
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0){
                //con massa volumica da 99 in su non si converte
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa, 3);
                }else{
                    qtaL=qtaKg;
                }
            }else{
                qtaL=qtaKg;
            }
        }else{
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);;
                }else{
                    qtaKg=qtaL;
                }
            }else{
                qtaKg=qtaL;
            }
        }
        //check su modifica operazione o inserimento nuova operazione
        if(!flag_modifica){
            if(GESTIONE_VASCHE){
                  //controllo qta caricata per vasi in litri o kg con massa volumica
                  if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                        //si confronta in l
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                        // The comparison always uses the litre value. When the user typed into the
                        // kg column, qtaL here is the converted figure, so the same weight can
                        // pass or fail depending on massa.
                        if(qtaL<=fr){
                            //si scrive in l
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        }else{
                            //qta eccedente generare errore e non far scrivere nulla sulle tabelle
                            error="La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves both quantity fields unchanged, so nothing is
                            // written to the tables.
                            return;
                        }
                  }else{
                      //nessun controllo, si scrive l
                      (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                  }
            }else{
                //nessuna gestione vasi controllo nullo e faccio scrivere
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        }else{
            //modifica operazione, si scrive senza controlli
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        //controllo quale colonna e quindi qta è stata inserita dall'utente per poter impostare l'altro campo con equivalente
        if(nomeColonna.toLowerCase().contains("kg")){
            //setta anche l
            d.setColumn_qtaL(qtaL);
        }else{
            //setta anche kg
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
}
