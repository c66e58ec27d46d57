/*
 * Records an "LI" cellar operation in a JavaFX form: products drawn from tanks in two discharge
 * tables (lista_1 saved with prod_stato "B", lista_2 with "I1") and one final product loaded into
 * tanks in a third (lista_3, saved as "C"/"F"). A save runs btnSalvaMovimento, then lancio, then
 * salva as a WorkIndicatorDialog task; salva validates, may create MX discharge and load
 * documents, and calls insert_update to send one batch of statements. Editing fills the form
 * through modificaMovimentazione and modifica, which set flag_modifica and idRowSelected so the
 * next save replaces that record, and elimina deletes one. Task results and errors pass through
 * wd.labelWord to the dialog's end notification.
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
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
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
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

/**
 * Each instance owns the three working lists behind the tank tables and the flags that switch
 * between inserting a new operation and replacing a stored one. Control changes made at load time
 * run on the FX thread. The bodies passed to wd.exec run as the dialog's task and report back only
 * through wd.labelWord.
 */
public class TabLIELController implements Initializable {

    @FXML
    private AnchorPane anchormaster;
    /**
     * Operation date: salva sends it as ISO text, resetta puts today back, and when editing
     * btnSalvaMovimento compares it with the stored date of idRowSelected.
     */
    @FXML
    public DatePicker dtp_data;
    /**
     * Free notes, capped at 250 characters by the limiter set in initialize and trimmed on save.
     */
    @FXML
    public TextArea note;

    /**
     * First discharge table; after initialize its items are lista_1, and its rows are saved as
     * discharge movements with prod_stato "B".
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    /**
     * Key prefix built from the global company, sub-company, ICQRF, client and warehouse codes
     * when the controller is created. With an FXML name appended it identifies this context's open
     * tab in Wbs.openTabs, so a later change to those globals does not change this value.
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
    
    //INSERIMENTO
    @FXML
    public Label label_Sian;

    /**
     * Besides showing the SIAN send flag, its text holds the stored invio_sian_id as a number, "0"
     * when none. insert_update parses that text with Integer.parseInt, so every path that clears
     * the form must leave a parseable integer here, as clearCampi and lancioElimina do.
     */
    @FXML
    public CheckBox check_idSian;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    /**
     * Second discharge table over lista_2; its rows are saved with prod_stato "I1" and feed the
     * same MX discharge document as the first table.
     */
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

    /**
     * Description shown next to the final product, filled by the product search or by modifica;
     * salva does not read it.
     */
    @FXML
    public TextField editText_prodottodescrizione3;
    
    @FXML
    public TextField editText_titolo_alcol_tot3;

    @FXML
    public TextField editText_titolo_alcol_eff3;

    @FXML
    public TextField editText_altrevarieta3;
    
    /**
     * Date of the justifying document; salva sends it as ISO text, or an empty string when no date
     * is picked.
     */
    @FXML
    private DatePicker dtp_datadocgiust;
    
    /**
     * Number of the justifying document, trimmed on save and cleared by resetta.
     */
    @FXML
    private TextField editText_numdocgiust;
    
    /**
     * Exemption choice; the selected item's code goes into the operation row, and the leading null
     * entry stands for no choice.
     */
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    
    /**
     * Destination tanks of the final product over lista_3; the quantities here are summed into the
     * single load movement.
     */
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
    
    //////////////////////////////////////////////

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    
    /**
     * Checkbox column of the operations list, drawn by CheckBoxTableCell from the row's checked
     * property.
     */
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
     * True only after modifica has loaded a stored operation. It disables the quantity limit
     * checks in the edit handlers, makes insert_update put a DELETE of idRowSelected first, and
     * lets salva reuse the linked MX documents. resetta and the success handlers set it back to
     * false.
     */
    public boolean flag_modifica=false; //false = inserimento
    
    /**
     * Read from the parameters in initialize; when false the stock and residue columns are hidden
     * and the edit handlers enforce no quantity limits.
     */
    boolean GESTIONE_VASCHE = false;
    
    /**
     * When set, a kg value derived from litres is passed through RoundUpCeiling before it is
     * stored in the row; a kg value typed by the user is never rounded.
     */
    boolean KG_ROUNDUP=false;
   
    /**
     * Rows of the operations table. refreshLista replaces this reference with a fresh list each
     * time, so code must read the field rather than keep an older reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni= FXCollections.observableArrayList();  

    /**
     * Progress dialog of the running action. Its labelWord is the result channel: worker code
     * writes "#ERR:..." or a server reply there and the end notification reads it. A new dialog is
     * created per action and the field goes back to null when the action ends.
     */
    WorkIndicatorDialog wd=null;
    
    /**
     * Answer to the overwrite question lancio asks when editing with RICHIESTA_DOCMEXAL_MODIFICA
     * on; in that case salva creates new MX documents only when it is true.
     */
    boolean flg_richiestamodificamexaldoc=false;

    /**
     * Working rows of the first discharge table. Each holds tank id, product, stock, residue, the
     * two quantities and the send flag that insert_update writes out.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2= FXCollections.observableArrayList();
    /**
     * Rows of the load table; each one's qtaL becomes a tank movement, while their summed kg and
     * litres form the single load movement of the product in editText_prodotto3.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3= FXCollections.observableArrayList();
    /**
     * Choices of the exemption combo; riempiEsoneroDeroga puts a null first, so selectFirst means
     * no choice and salva then sends an empty code.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga= FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero= FXCollections.observableArrayList();
    
    /**
     * Descriptors of the MX documents tied to the current save, one pipe-separated string each.
     * salva fills it with documents it creates or, when editing without overwrite, with the
     * existing ones, and insert_update links each to the operation.
     */
    List<String> docsMX=null;

    /**
     * Id of the operation being edited, 0 for a new one. It goes to the MX number lookup and to
     * checkIFSameDate, and is the row deleted before the re-insert.
     */
    int idRowSelected=0;
    
    /**
     * Parameter read in initialize and passed negated to refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;
    
    /////////////////////////////////////////
    boolean controlIfChangeDate = false;
    
    /**
     * Opens the product registry on the code in editText_prodotto3. An already open registry tab,
     * found in Wbs.openTabs under chiave, is reused; otherwise a new tab is created and
     * registered. Nothing happens when the field is empty.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        //apre l'anagrafica prodotti sul prodotto indicato
        String prodotto=editText_prodotto3.getText();
        if(!prodotto.equals("")){
                // An existing tab gets a freshly loaded view, so setProdottoModificaOperazione
                // always acts on a new controller rather than on the one already shown.
                Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
                if(er!=null){
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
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
                    // The TabPane is taken as the grandparent of anchormaster, so this view must
                    // stay nested two levels inside the tab pane for the cast to hold.
                    TabPane pane = (TabPane) anchormaster.getParent().getParent();
                    pane.getTabs().add(tabe);
                    pane.getSelectionModel().select(tabe);
                    // The tab is registered under the same key checked above and removed on close,
                    // so the next click builds a new tab instead of reusing a closed one.
                    Wbs.openTabs.put(chiave+"AnagProdotti.fxml",tabe);
                    tabe.setOnClosed(new EventHandler<Event>(){            
                        @Override
                        public void handle(Event t) {
                            Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                        }
                    });
                }
        }
    }
    
    //method che fa i controlli su scarico in KG
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Commit handler for the kg columns of both discharge tables. It looks up the row
        // product's unit and density, converts the typed value to the other unit, checks litres
        // against the tank stock when inserting with tank management, then stores both values.
        // Example: unit kg, density 1.02, typed 510 kg gives 500.0 L; with a stock of 400 L the
        // edit is refused with a toast and neither quantity in the row changes.
        ColumnTablePoolCompleta d=t.getRowValue();

        double giacenza=d.getColumn_giacenza();
        
        // The conversion branch below is chosen by whether the column header text contains "kg" in
        // any letter case, so the header wording decides which unit counts as typed.
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Rows whose tank is flagged as a group skip the stock check further down.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto = d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        // Without a product the unit stays empty and the density 0, so both quantities end up
        // equal to the typed value and no limit applies.
        if(!prodotto.equals("")){
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            // If several registry records come back the last density wins; an "#ERR" reply leaves
            // the density at 0.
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
        // Density is used only for kg-unit products with a value above 0 and below 99; otherwise
        // kg and litres are the same number. Example: 510 kg at density 1.02 gives 500.0 L, while
        // at density 120 it stays 510.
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
            // Example for the reverse direction: 100 L at density 1.02 gives 102.0 kg, rounded to
            // three decimals.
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
                        // The limit compares litres, so a kg entry is converted first, and a value
                        // equal to the stock is allowed. Example: stock 500, typed 510 kg at
                        // density 1.02 gives 500.0 L, accepted.
                        if(qtaL<=fr){
                            //si scrive in kg
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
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
            // For a litre entry the derived kg is what gets stored, after RoundUpCeiling when
            // KG_ROUNDUP is set.
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    //method che fa i controlli su scarico in L
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        
        // Litre counterpart of scaricoControlloKg, wired to the litre columns of both discharge
        // tables; lookup, conversion and limits are the same, but on success the typed value is
        // written to qtaL. Example: density 1.02, stock 250 L, typed 300 L is refused with a
        // toast; with a stock of 300 L it is accepted and kg becomes 306.0.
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
                    // Example: 250 L at density 0.99 gives 247.5 kg before any rounding up.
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
                        // Stock equal to the litres passes; above it the toast is shown and
                        // neither quantity in the row changes.
                        if(qtaL<=fr){
                            //si scrive in l
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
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
            // Derived kg is stored last; with KG_ROUNDUP it has already gone through
            // RoundUpCeiling.
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    //method che fa i controlli su carico in L 
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Commit handler for the litre column of the load table. Conversion matches the discharge
        // handlers, but the limit is the tank residue times 100 and group tanks get no exemption.
        // Example: residue 12.5 gives a limit of 1250.0 L, so typing 1300 L is refused with a
        // toast.
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        
        String nomeColonna=t.getTableColumn().getText();
        // Residue is read from the row as the tank search returned it; the limit below multiplies
        // it by 100 and rounds to three decimals.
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
            // Checks apply only to new operations with tank management and a litre or
            // kg-with-density unit; any other unit is written as typed.
            if(GESTIONE_VASCHE){
                  //controllo qta caricata per vasi in litri o kg con massa volumica
                  if((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l")){
                        //si confronta in l
                        double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                        if(qtaL<=fr){
                            //si scrive in l
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        }else{
                            //qta eccedente generare errore e non far scrivere nulla sulle tabelle
                            error="La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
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

    /**
     * Kg column of the load table: same flow as caricoControlloL, but on success the typed value
     * goes to qtaKg and litres are derived. Example: density 1.02, typed 1326 kg gives 1300.0 L,
     * which is then compared with residue times 100.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.00;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa = 0.00;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }

        }
        double qtaKg = 0.00;
        double qtaL = 0.00;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.00) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.00) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {

                if ((um.toLowerCase().equals("kg") && massa > 0.00) ||
                        (um.toLowerCase().equals("l"))) {

                    // Example: residue 8 gives a limit of 800.0 L; a kg entry is compared after
                    // its conversion to litres.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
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
            // KG_ROUNDUP rounds only kg derived from litres, never a kg value the user typed.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }




    }

    /**
     * Deletes the selected operation after the user types PROCEDI; surrounding spaces are ignored
     * but letter case must match. Any other text, a cancelled dialog or no selection does nothing.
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
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens manuale_cert.pdf from the doc folder under the working directory with the desktop's
     * default viewer, building the path with the separator from getPathSO. If the desktop is
     * unsupported nothing happens; any failure is shown in an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }
    }

    /**
     * Returns the form to insert mode: product field editable, SIAN controls hidden, fields and
     * tables cleared and the list reloaded. Any exception is dropped without a message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a modal search for "LI" operations and shows its result in the operations table in
     * place of the default list. An empty result reloads the default list, and the form is cleared
     * afterwards in both cases.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));// RicercaStampaOperazione
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("LI");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            // An empty string from the dialog means no filtered result, so the normal list comes
            // back.
            if (resultJSON.equals("")) {
                refreshLista();

            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            // Stored dates arrive as year-month-day and are turned to
                            // day-month-year for display. A malformed record shows an alert and
                            // returns, leaving lista_operazioni with the rows added so far and
                            // skipping the reset below.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"),
                                    rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Entry point of a save. It first decides whether existing MX documents may be overwritten,
     * then runs salva as the task of a new progress dialog. On completion an error text in
     * labelWord is alerted; otherwise the form returns to insert mode, the list reloads and a
     * success toast appears.
     */
    private void lancio() { // IMPLEMENTATA PROGRESS

        try {

            ////////////////////////////////////////////////////////
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Parsing from text accepts the parameter whether it is stored as a Boolean or as a
            // string.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            // The question is asked only when editing; a new operation leaves the flag false, and
            // salva then creates documents anyway when the parameter is on.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {

                // custom Alert Dialog
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK counts; closing the dialog is treated as a refusal.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // The notification reads the final labelWord: salva leaves either an "#ERR" text or,
            // through insert_update, the raw server reply there.
            wd.addTaskEndNotification((Object result1) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        flag_modifica = false;
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // salva() runs inside the worker. Its exceptions are logged and reported through
            // labelWord, so the end notification shows them as an error.
            wd.exec("123", (inputParam) -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });


        } catch (IOException ex) {
            Logger.getLogger(TabLIELController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabLIELController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabLIELController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs elimina for the given operation on a new progress dialog. On success the form goes back
     * to insert mode, the SIAN controls are hidden with their id text back to "0" and the list
     * reloads. elimina's boolean result is ignored; only labelWord decides the outcome.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    flag_modifica = false;
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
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
        wd.exec("123", (inputParam) -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }

    /**
     * Starts a save and decides controlIfChangeDate, which insert_update uses to clear the SIAN
     * id. Inserts save at once. When editing, a ticked SIAN checkbox or an unchanged date for
     * idRowSelected saves at once; otherwise the user is asked, and only the word PROCEDI sets the
     * flag. Any other answer, or cancelling, still saves, with the flag false.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {

        try {
            // Reset first so a value from an earlier save never carries into this one.
            controlIfChangeDate = false;
            if (flag_modifica) { //modifica
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                // A cleared date picker passes an empty date string to the comparison.
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (trap || dater) {

                    controlIfChangeDate = false;
                    lancio(); //SALVA DIRETTO

                } else {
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


                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }

        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Loads the selected operation into the form for editing; nothing happens without a selection.
     * The task hands the loading to the FX thread and blocks on it. Only failures are reported; a
     * successful load shows no message.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            // The form is cleared and reloaded before modifica() fills it. idRowSelected is stored
            // here because the later save compares dates against it. The control changes are
            // handed to the FX thread, and the task waits for them before it ends.
            wd.exec("123", (inputParam) -> {
                try {
                    FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto3.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                    });
                    Platform.runLater(ui);
                    // get() blocks until the FX-thread work ends; an exception thrown there is
                    // logged and the task still returns normally, while errors modifica records go
                    // through labelWord.
                    ui.get();

                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Clears the current list, then replaces the field with the list returned for "LI" and gives
     * it to the table. The clear acts on the old list, so anything still holding that list sees it
     * empty.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("LI",
                -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation, one per line as sigla,
     * series/number and day-month-year date. Lines are joined through List.toString with brackets
     * and commas stripped, so a comma inside a value disappears too. Example: two documents give
     * "[A 1/5 d1\n, B 2/6 d2\n]", shown as two lines.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // The operation id comes from the table row as a number and is concatenated
                // straight into the query.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                // makeStringJsonDB packs the statement, type and lastID lists into request text;
                // the "dbInteraction#@" prefix routes it on the server, and any reply containing
                // "#ERR:" is an error.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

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
     * Adds discharge rows to the first table. The user picks a product; for products measured in
     * litres, or in kg with a positive density, one or more tanks are then picked. Other products
     * get a single row with no tank and the product's stock in litres. Each tank code may appear
     * once, and repeats are skipped with a toast.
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

            final HashMap lis = FXMLDocumentController.util.getParameters();
            // This local shadows the GESTIONE_VASCHE field and is read fresh from the parameters
            // on every click.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            String rt = "";
            if (GESTIONE_VASCHE) {
                // With tank management on, ">0" is passed as the search's third argument; without
                // it the argument is empty.
                rt = ">0";
            }

            // The filter limits the search to stato fisico 1 and a fixed set of category codes;
            // btnAggiungi2 uses a different set.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=22) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21)) ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            // An empty code from the search adds nothing.
            final String prodotto = controller.getCodice();
            final String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            //vasche
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                JSONArray ar;
                JSONObject obj;

                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }

                    // True unless the unit is litres or kg with a positive density, since only
                    // those units are tracked per tank. Example: unit kg with density 0 takes this
                    // branch, unit L does not.
                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                final JSONObject rec = arrayJson.getJSONObject(i);
                                // With several stock records the litres of the last one are kept.
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        // The tankless row has id 0, empty tank code and description, the send
                        // flag off and zero quantities until edited.
                        lista_1.add(
                                new ColumnTablePoolCompleta(
                                        0, prodotto, "", "", "",
                                        giacenza, 0.0, "", "", "",
                                        "", null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",
                                        "",
                                        "", "", "0.0", "0.0", "", "", "", 0.0)
                        );
                    } else {

                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE) {
                            // The product code is escaped by doubling backslashes and single
                            // quotes before going into the filter; with tank management only tanks
                            // holding stock of this product are offered.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            // Without tank management every tank is offered, grouped by code.
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        // A null list means the tank dialog returned no selection.
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                final String codice = listas.get(o).getColumn_codice_vaso();
                                final String descr = listas.get(o).getColumn_descr_vaso();
                                final Double capacitav = listas.get(o).getColumn_capacita();
                                final Double residuo = listas.get(o).getColumn_residuo();
                                final Double giacenza = listas.get(o).getColumn_esi();
                                final int idd = listas.get(o).getColumn_id();

                                if (!codice.equals("")) {
                                    int s = 0;
                                    // Duplicates are matched by tank code, not by id, against rows
                                    // already in the first table.
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Tank rows carry the tank id, stock and residue as the
                                        // search returned them, the send flag on and zero
                                        // quantities, with the tank capacity as the last argument.
                                        lista_1.add(new ColumnTablePoolCompleta(
                                                idd,
                                                prodotto,
                                                descrd,
                                                codice,
                                                descr,
                                                giacenza,
                                                residuo,
                                                "",
                                                "",
                                                "",
                                                "",
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                true,
                                                "",
                                                "",
                                                null,
                                                null,
                                                "",
                                                "",
                                                "",
                                                0.0,
                                                "",
                                                "",
                                                "", "", "0.0", "0.0", "", "", "", capacitav));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Same flow as btnAggiungi1, but fills lista_2 and offers a different set of product category
     * codes.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();

            final HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }

            // The category list differs from the first table's; both require stato fisico 1.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=113)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=115)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=124)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=125)) ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            final String prodotto = controller.getCodice();
            final String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            //vasche
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                JSONArray ar;
                JSONObject obj;

                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }

                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                final JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        lista_2.add(
                                new ColumnTablePoolCompleta(
                                        0, prodotto, "", "", "",
                                        giacenza, 0.0, "", "", "",
                                        "", null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",
                                        "",
                                        "", "", "0.0", "0.0", "", "", "", 0.0)
                        );
                    } else {

                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                final String codice = listas.get(o).getColumn_codice_vaso();
                                final String descr = listas.get(o).getColumn_descr_vaso();
                                final Double capacitav = listas.get(o).getColumn_capacita();
                                final Double residuo = listas.get(o).getColumn_residuo();
                                final Double giacenza = listas.get(o).getColumn_esi();
                                final int idd = listas.get(o).getColumn_id();

                                if (!codice.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        lista_2.add(new ColumnTablePoolCompleta(
                                                idd,
                                                prodotto,
                                                descrd,
                                                codice,
                                                descr,
                                                giacenza,
                                                residuo,
                                                "",
                                                "",
                                                "",
                                                "",
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                true,
                                                "",
                                                "",
                                                null,
                                                null,
                                                "",
                                                "",
                                                "",
                                                0.0,
                                                "",
                                                "",
                                                "", "", "0.0", "0.0", "", "", "", capacitav));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Removes the selected row of the first table; with no selection the index is -1 and nothing
     * changes.
     */
    @FXML
    void btnElimina1(ActionEvent event) {

        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }

    }

    /**
     * Adds destination tanks for the final product in editText_prodotto3. With tank management the
     * dialog's first filter offers empty tanks plus any tank the first table empties completely,
     * and its second filter offers tanks with residue holding this product or grouped tanks with
     * residue. Non-tank units add one row with id 0 and the send flag on.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            List<Integer> id_vasca = new ArrayList();
            // A tank counts as fully emptied when its stock equals the litres being taken.
            // Example: stock 500 and qtaL 500 adds the id; qtaL 499.9 does not.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            final HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");

            String prodotto = editText_prodotto3.getText().trim();

            //cerco il prodotto
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            JSONArray ar;
            JSONObject obj;

            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            final JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    lista_3.add(new ColumnTablePoolCompleta(
                            0,
                            prodotto,
                            "",
                            "",
                            "",
                            giacenza,
                            0.0,
                            "",
                            "",
                            "",
                            "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                            true,
                            "",
                            "",
                            null,
                            null,
                            "",
                            "",
                            "",
                            0.0,
                            "",
                            "",
                            "", "", "", "", "", "", "", 0.0));
                } else {

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();

                    if (GESTIONE_VASCHE) {
                        // Example: emptied tanks 7 and 9 give " WHERE giacenza=0  OR id=7  OR id=9
                        // GROUP BY codice_vaso".
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";

                        // Group tanks (flg_gruppo '1') qualify on residue alone; other tanks only
                        // when they already hold this product.
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            final String codice = listas.get(o).getColumn_codice_vaso();
                            final String descr = listas.get(o).getColumn_descr_vaso();
                            final Double capacita = listas.get(o).getColumn_capacita();
                            final Double residuo = listas.get(o).getColumn_residuo();
                            final Double giacenza = listas.get(o).getColumn_esi();
                            final int id = listas.get(o).getColumn_id();

                            if (!codice.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }

                                if (s == 0) {
                                    // Tank rows of the load table leave the product description
                                    // empty and take the tank capacity as the last argument.
                                    lista_3.add(new ColumnTablePoolCompleta(
                                            id,
                                            prodotto,
                                            "",
                                            codice,
                                            descr,
                                            giacenza,
                                            residuo,
                                            "",
                                            "",
                                            "",
                                            "",
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            true,
                                            "",
                                            "",
                                            null,
                                            null,
                                            "",
                                            "",
                                            "",
                                            0.0,
                                            "",
                                            "",
                                            "", "", "", "", "", "", "", capacita));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }

                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Removes the selected row of the second table; index -1 means no selection and nothing
     * changes.
     */
    @FXML
    void btnElimina2(ActionEvent event) {

        try {
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());

        }

    }

    /**
     * Removes the selected destination tank; index -1 means no selection and nothing changes.
     */
    @FXML
    void btnElimina3(ActionEvent event) {

        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());

        }

    }

    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, binds every column to its
     * row property, installs the editing cells and commit handlers, resets the form, then loads
     * the list and the exemption choices. Any exception, including a missing parameter that fails
     * the cast or unboxing, is shown in one alert and skips the rest of the setup.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // PropertyValueFactory looks properties up by these names on the row classes, so a
            // renamed property gives empty cells rather than a compile error.
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });


            column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            // The capacitavasca columns display the row's residuo property, not its capacity.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            // Capacity has its own column in each of the three tables.
            column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory("column_capacita"));

            column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_capacitavasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta2.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));

            column_invio3.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory("column_qtaL"));


            // Each callback call makes a new cell, so one callback can serve several columns.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellDoubleQuantita = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePoolCompleta();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> comboBoxTenoreZucchero = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new ComboBoxCell(lista_cmbx_tenorezucchero);
                }
            };
            // Without tank management the stock and residue columns of all three tables are
            // hidden, matching the absent limit checks.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_capacitavasca1.setVisible(false);
                column_capacitavasca2.setVisible(false);
                column_residuovasca3.setVisible(false);
            }

            // The form reset runs before the product listener is attached below, so clearing
            // editText_prodotto3 here cannot open the search dialog.
            editText_prodotto3.setEditable(true);
            clearCampi();
            refreshLista();
            flag_modifica = false;
            resetta();

            /* initial table column 1*/
            column_invio1.setCellFactory(invioflag);
            // Send-flag edits go straight into the row; the three impostaInvio methods are
            // identical, one per table.
            column_invio1.setOnEditCommit(t -> impostaInvioC(t));
            column_qtaKg1.setCellFactory(scarico);
            // Quantity edits of the first table go through the discharge checks; the Bis wrappers
            // drop any exception.
            column_qtaKg1.setOnEditCommit(t -> scaricoControlloKgEditBis(t));

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(t -> scaricoControlloLEditBis(t));

            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            // String columns commit the new text to the row without validation.
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    }
            );

            column_altrevarieta1.setCellFactory(cellDoubleString);
            column_altrevarieta1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_altrevarieta(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoltot1.setCellFactory(cellDoubleString);
            column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    }
            );

            column_percigp1.setCellFactory(cellDoubleString);
            column_percigp1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_percigp(t.getNewValue());
                        }
                    }
            );

            /* initial table column 2*/
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(t -> impostaInvioB(t));
            column_qtaKg2.setCellFactory(scarico);
            // The second table uses the same discharge checks as the first, through its own
            // wrapper methods.
            column_qtaKg2.setOnEditCommit(t -> scaricoControlloKgEdit(t));

            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(t -> scaricoControlloLEdit(t));

            column_titoloalcolpot2.setCellFactory(cellDoubleString);
            column_titoloalcolpot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoleff2.setCellFactory(cellDoubleString);
            column_titoloalcoleff2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    }
            );

            column_altrevarieta2.setCellFactory(cellDoubleString);
            column_altrevarieta2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_altrevarieta(t.getNewValue());
                        }
                    }
            );

            column_titoloalcoltot2.setCellFactory(cellDoubleString);
            column_titoloalcoltot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().getRow()).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    }
            );
            /* initial table column 3*/
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(t -> impostaInvioA(t));

            column_qtavascaKg3.setCellFactory(carico);
            // An exception from the kg load check is dropped here without a message.
            column_qtavascaKg3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (t -> {
                try {
                    caricoControlloKg(t);
                } catch (Exception ex) {
                }
            }));

            column_qtavascaL3.setCellFactory(carico);
            column_qtavascaL3.setOnEditCommit(t -> caricoControlloLEdit(t));
            /** default impostazioni **/
            dtp_data.setValue(LocalDate.now());

            /**
             * limite caratteri
             */
            Utility.addTextLimiter(note, 250);
            // Every text change calls apriRicercaProdotto, which opens the search only when the
            // field holds exactly one character.
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
                apriRicercaProdotto(observable, oldValue, newValue);
            });
            // The tables get the working lists only now; from here resetta's clears of the table
            // items and of the lists act on the same objects.
            table_vasca1.setItems(lista_1);
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);
            // Exemption choices are loaded from the server once, at start-up.
            riempiEsoneroDeroga();
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Hides the SIAN label and checkbox and puts "0" back in the checkbox text, which
     * insert_update parses as the SIAN id; field values and tables are left to resetta.
     */
    public void clearCampi() { 
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Fills the exemption combo from sian_t_causale_obbligo_deroga through a server select. A
     * server error shows an alert; a bad record shows one too and stops, keeping the choices added
     * so far.
     */
    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        // The leading null is the no-choice entry that resetta selects.
        lista_esoneroderoga.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> column = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();        
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec;
                try {
                    rec = arrayJson.getJSONObject(i);
                    lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }                
    }

    /* valida i dati inseriti, crea i documenti Mexal di scarico e carico e salva l'operazione */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException  {
        // Runs inside the save task. It reads the form, totals kg and litres of each table,
        // collects blocking errors, then, when allowed, creates one discharge MX document for the
        // first two tables and one load document for the final product, removing those created if
        // a later step fails, and finally calls insert_update. Every failure is reported by
        // setting wd.labelWord and returning.
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";

        String data_operazione = "";

        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot1 = "";
        String ente_cert1 = "";
        String data_ido1 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        
        String titoloalcoltot3 = "";
        String titoloalcoleff3 = "";
        String titoloalcolpot3 = "";
        String titoloalcolpot4 = "";
        String titoloalcoleff2 = "";
        String tenore_zucchero2 = "";
        String montegradi="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp3="";

        String note="";

        String data_doc_giust="";
        String num_doc_giust="";
        String esonero_deroga="";

        double qtaKg1 = 0.0;
        double qtaL1 = 0.0;
        
        double qtaKg2 = 0.0;
        double qtaL2 = 0.0;
        
        double qtaKg3 = 0.0;
        double qtaL3 = 0.0;

        String altre_varieta3="";  

        // Only the final product comes from a text field; the discharge products are read per row
        // below.
        prodotto3=editText_prodotto3.getText().trim();          
        note = this.note.getText().trim();

        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }
        
        dat = dtp_datadocgiust.getValue();
        if (dat != null) {
            data_doc_giust = dat.toString();
        }
        
        // No selection, or the leading null entry, gives an empty exemption code.
        CodiceDescrizione des=cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (des!=null)
            esonero_deroga=des.getCodice();        
        
        num_doc_giust = editText_numdocgiust.getText().trim();  
        
        titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();
        titoloalcoleff3 = editText_titolo_alcol_eff3.getText().trim();
        altre_varieta3 = editText_altrevarieta3.getText().trim();         

        // Totals are plain sums of the rows' stored values; an empty table totals 0.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }

        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2 + lista_2.get(i).getColumn_qtaL();
        }

        // Example: two destination tanks with 120.5 and 79.5 L give qtaL3 = 200.0, the quantity of
        // the single load movement.
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        } 
                
        /* verifico i campi vuoti */
        String[] campi_vuoti = new String[20];
        // Messages are appended at count in order; only the first slot is tested later to decide
        // whether any check failed.
        int count = 0;
        
        /* controlli sulla tabella della prima operazione */
        for (int i = 0; i < lista_1.size(); i++) {
            // Each discharge row needs a product whose registry data has stato fisico "1" and a
            // non-empty classification; when several registry records come back the last one is
            // checked.
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                String stato_fisico = "";
                String atto_certificato= "";
                String classificazione = "";
                String pratica_enologica = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                } 
                titoloalcolpot1 = lista_1.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_1.get(i).getColumn_titoloalcoleff();
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                    count++;
                }                
            }
        }
        
        // Second-table rows are checked for product and stato fisico only, not for classification.
        for (int i = 0; i < lista_2.size(); i++) {
            prodotto1 = lista_2.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                String stato_fisico = "";
                String atto_certificato= "";
                String classificazione = "";
                String pratica_enologica = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                } 
                titoloalcolpot1 = lista_2.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_2.get(i).getColumn_titoloalcoleff();
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                    count++;
                }                
            }
        }

        // The final product must have stato fisico "1", a pratica enologica and a classification.
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                }
                /* controllo stato fisico */
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Pratica Enologica Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                    count++;
                }

        }
        /* controlli */
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            
        // A table counts as empty only when both its kg and litre totals are exactly 0, so all
        // three tables need some quantity, the second included. Example: totals 300 L, 0 and 500 L
        // block the save with the "Scarico2" message.
        if (qtaKg1 == 0.0 && qtaL1 == 0.0) {
            campi_vuoti[count] = "Prodotto Scarico Qta bloccante";
            count++;
        }

        if (qtaKg2 == 0.0 && qtaL2 == 0.0) {
            campi_vuoti[count] = "Prodotto Scarico2 Qta bloccante";
            count++;
        }

        if (qtaKg3 == 0.0 && qtaL3 == 0.0) {
            campi_vuoti[count] = "Prodotto Carico Qta bloccante";
            count++;
        }
    
        // All messages are joined with CRLF after "#ERR:" so the end notification shows the whole
        // list at once; nothing has been written yet at this point.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }
        /* fine controlli */

        /* operazione mexal */
        String ret = "";
        String resulT = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        
        boolean scriviMexal = false;
        // Decides whether to create MX documents: always when RICHIESTA_DOCMEXAL_MODIFICA is off;
        // when it is on, for new operations and for edits the user agreed to overwrite. An edit
        // without consent keeps the existing links by loading them into docsMX for insert_update.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }

        if (scriviMexal) {
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            for (ColumnTablePoolCompleta liss : lista_1) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                // checkArtMexal returns an error text or a number. An error aborts before any
                // document exists; a number of 0 or less leaves the row out of the document.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                // A reply that is neither an error nor a number throws here, and the task records
                // it in labelWord.
                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                // Evaluates as (density > 0 and unit kg) or unit l; such rows send their litres,
                // the others their kg. Example: unit l with density 0 still sends litres.
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add(0.0);

                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    
                    lotto.add("");
                    lotto_qta.add(0.0);                
                }          
            }
            
            for (ColumnTablePoolCompleta liss : lista_2) {
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato = Integer.parseInt(resulT);
                if (collegato <= 0) {
                    continue;
                }
                String h = "";
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add(0.0);

                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    
                    lotto.add("");
                    lotto_qta.add(0.0);                
                }          
            }
             
               
            // One discharge document covers the linked rows of both discharge tables, with type
            // "SCA", the configured SC sigla and a number looked up for sigla, type and
            // idRowSelected.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord =  FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "LIEL", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,  "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                
                // On success the text returned by createDocMX is kept in docsMX as the document
                // descriptor, and labelWord is cleared so the check below sees no error.
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);                    
                    wd.labelWord = "";
                }
            }

            /* in caso di errore cancella i documenti già creati */
            if (!wd.labelWord.equals("")) {
                // Any text left in labelWord counts as failure: the documents collected in docsMX
                // are passed to deleteDocMX, and an error from that replaces the original message.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            // The lists are reused for the load document, so they are emptied first, VAT list
            // included.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);        
            if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
            int collegato = Integer.parseInt(resulT);
            // The load document has a single line for the final product with the table-three
            // total; an unlinked product means no load document and no error.
            if (collegato > 0) {
                String h = "";
                if (massa > 0.0 && um.toLowerCase().equals("kg")||um.toLowerCase().equals("l")) {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add(0.0);                          
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);                 
                }          
            }        
            
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";                
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                // Same numbering and descriptor handling as the discharge document, with the CR
                // sigla and type "CAR".
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta,  prodotto, sigla, tipo_mov, "LIEL", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,  "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            /* in caso di errore cancella i documenti già creati */
            if (!wd.labelWord.equals("")) {
                // A failed load document also removes the discharge document made just before,
                // since docsMX holds both.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }
        }        
            
        /* fine operazione mexal */
        insert_update(data_operazione, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, titoloalcoltot3, titoloalcoleff3, altre_varieta3, note, data_doc_giust, num_doc_giust, esonero_deroga);
        
    } /* fine salva */

    /**
     * Clears every form field and the three tables, returns to insert mode with today's date,
     * selects the leading empty exemption entry and sets idRowSelected to 0. SIAN controls are
     * left to clearCampi.
     */
    public void resetta() {
    	note.setText("");
    	editText_prodotto3.setText("");
    	editText_prodottodescrizione3.setText("");
    	editText_titolo_alcol_tot3.setText("");
    	editText_titolo_alcol_eff3.setText("");
    	editText_altrevarieta3.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        lista_1.clear();
		lista_2.clear();
		lista_3.clear();
		// Lists and table items are the same objects after initialize; both are cleared so the
		// reset also works when initialize calls it before setItems.
		table_vasca1.getItems().clear();
		table_vasca2.getItems().clear();
		table_vasca3.getItems().clear();
		table_vasca1.refresh();
		table_vasca2.refresh();
		table_vasca3.refresh();
        editText_numdocgiust.setText("");
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        idRowSelected = 0;
        note.setText("");
    }

    /**
     * Reads the operation's SIAN submission id and date and shows them in the checkbox: visible
     * with the id as text when the id is positive, ticked only when a real date is stored. The
     * text "null", an empty string and the zero date all count as not sent. A server error is
     * written to labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
		List<String> tipoSQL  = new ArrayList<>();
		List<String> strSQL  = new ArrayList<>();
		List<String> campi = new ArrayList<>();
		List<Boolean> lastID = new ArrayList<>();
		String str = "", data_select = "";
		String tipo_ins[][] = null, valore[][] = null;
		String ente_cert_vecchio="";
		String ente_cert = "";

		lastID.add(false);
		String data_ido_vecchio ="";

    	int id_sian = 0;
    	String data_sian = "";


		lastID.add(false);
		tipoSQL.add("select");
		// The query turns the zero date into null so both cases are handled alike below.
		strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");

		str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
		data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
    	if (!data_select.contains("#ERR:")) {
    		JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
    		for (int i = 0; i < arrayJson.length(); i++) {
    			JSONObject rec = arrayJson.getJSONObject(i);
    			id_sian = rec.getInt("invio_sian_id");
    			data_sian = rec.getString("invio_sian_data");
			}
    		// With no positive id the controls are hidden and the text goes back to "0", as in
    		// clearCampi.
    		if (id_sian > 0){
    			label_Sian.setVisible(true);
    			check_idSian.setVisible(true);
    			check_idSian.setText(id_sian+"");
    			if(!data_sian.equals("")){
    				if(!data_sian.equals("0000-00-00")){
    					if(data_sian.equals("null")){
    						check_idSian.setSelected(false);
    					} else{
    						check_idSian.setSelected(true);
    					}
    				}else{
    					check_idSian.setSelected(false);
    				}
    			} else{
    				check_idSian.setSelected(false);
    			}
    		} else{
    			check_idSian.setSelected(false);
    			check_idSian.setText("0");
    			label_Sian.setVisible(false);
    			check_idSian.setVisible(false);
    		}

		} else {
			wd.labelWord = "#ERR:" + data_select;
		}
    }

    /**
     * Loads operation rowID into the form: resets it, queues setIdSIAN, reads every movement of
     * the operation with its product data and puts each into the table matching tipo_mov and
     * prod_stato (S/B first table, S/I1 second, C/F third plus the final-product fields). Tank
     * rows come from each movement's tank movements; a movement without them becomes one tankless
     * row. flag_modifica is set only at the end, so a failure leaves the form in insert mode.
     */
    public void modifica(final int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = FXMLDocumentController.util.getParameters();
        String ven=lis.get("MEXAL_COLLEGAMENTO").toString();
        String ven1=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String ven2=lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
        resetta();
        idRowSelected=rowID;
        int id_mov=0;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL  = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str="";
        String data_select="";
        String [][] tipo_ins=null;
        String [][] valore=null;
        String ente_cert_vecchio="";
        String ente_cert="";
        // runLater queues setIdSIAN behind the current FX work, so when modifica runs on the FX
        // thread the SIAN controls are set after the form is filled.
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
        //inizializzo
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lenghtBidimensionalArray = new ArrayList<Integer>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         tipoSQL.add("select");
         
         // Left joins add the product registry, sugar and exemption descriptions; the conditions
         // on z limit the rows to the current company keys.
         strSQL.add("SELECT b.altre_varieta,IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice "
              + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
         str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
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
                double qta_mov=0;
                double litri=0;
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
                double massa=0;
                 int ls=0;
                double grado_acidita=0;
                double montegradi=0;
              
        
        for (int i = 0; i < arrayJson.length(); i++) {
         try {
         JSONObject rec = arrayJson.getJSONObject(i);
         
         tipo_mov=rec.getString("tipo_mov");
         prod_stato=rec.getString("prod_stato");
         descrizione=rec.getString("descrizione");
         cod_prod_mx=rec.getString("cod_prod_mx");
         // The text "null" is stripped from optional fields so empty values show as blank.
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
         descr_esonero_deroga=rec.getString("descr_cod_esonero_deroga");
         data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
         num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
         note=rec.getString("note").replace("null","");
         
         // Discharges are stored negative, so the quantity is flipped back. Example: a stored -250
         // becomes 250.
         if(tipo_mov.equals("S") && prod_stato.equals("B")){
         qta_mov=qta_mov * -1;
         //cerco la vasca.
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         // Tank movements of this movement id, one per tank code, with the send flag defaulting to
         // 0.
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             // Per-tank discharge quantities are also stored negative and are flipped here.
             qta=recr.getDouble("qta_mov") * -1;
             int id=recr.getInt("id");
             
             JSONArray array=null;
             // With tank management a group tank matches only stock of the same product and
             // certification data; other tanks match by id alone.
             if(GESTIONE_VASCHE){
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double giacenza_back=0;
             double residuo_back=0;
                 // una riga per ogni giacenza trovata della vasca
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 int idd = recd.getInt("id");
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 relbool=false;
                 if(recr.getInt("flg_invio_sian")==1)
                  relbool=true;
                 
                 double kg=0;
                 // Kg is rebuilt from litres with the product density under the same rule as the
                 // edit handlers: only densities above 0 and below 99 convert. Example: 250 L at
                 // 1.02 gives 255.0 kg.
                 if(massa>0 && massa < 99){
                 kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
                 }else{
                 kg=qta;
                 }
                 double L=qta;
                 // KG_ROUNDUP is read again from the parameters here rather than from the field.
                 boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                 if(KG_ROUNDUP)
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",grado_acidita+"",montegradi+"","","",altre_varieta,recd.getDouble("capacita")));
                 }
             } catch (JSONException ex) {
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             // In this branch both the weight and the litres columns come from the movement, and
             // the stored negative litres are flipped.
             lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0.00));     
            }
            }
         
         }else if(tipo_mov.equals("S") && prod_stato.equals("I1")){
         qta_mov=qta_mov * -1;
         //cerco la vasca.
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             qta=recr.getDouble("qta_mov") * -1;
             int id=recr.getInt("id");
             
           
             JSONArray array=null;
             if(GESTIONE_VASCHE){
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double capacita=recr.getDouble("capacita");
             double giacenza_back=0;
             double residuo_back=0;
                 // Unlike the first table, only the last stock record is kept and a single row is
                 // added per tank.
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 }
             relbool=false;
             if(recr.getInt("flg_invio_sian")==1)
              relbool=true;
             
             double kg=0;
             if(massa>0 && massa < 99){
             kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
             }else{
             kg=qta;
             }
             double L=qta;
             boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
             if(KG_ROUNDUP)
             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
             
             lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",grado_acidita+"",montegradi+"","","",altre_varieta,capacita));
             
             } catch (JSONException ex) {
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0));     
            }
            }
         
         }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
         // The load movement fills the final-product fields; setting the product text fires the
         // listener, which opens the search only for a one-character code.
         editText_prodotto3.setText(prodotto);     
         editText_prodottodescrizione3.setText(descrizione);     
         editText_titolo_alcol_tot3.setText(titolo_alcol_tot); 
         editText_titolo_alcol_eff3.setText(titolo_alcol_eff); 
         editText_altrevarieta3.setText(altre_varieta);
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             // Load quantities are stored positive and are used as they are.
             qta=recr.getDouble("qta_mov");
             int id=recr.getInt("id");
             
             JSONArray array=null;
             if(GESTIONE_VASCHE){
             // For group tanks only the product code is matched here, unlike the discharge cases.
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1' ) OR (id="+id+" AND flg_gruppo='0' )   GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double capacita=recr.getDouble("capacita");
             double giacenza_back=0;
             double residuo_back=0;
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 int idd = recd.getInt("id");
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 }
             relbool=false;
             if(recr.getInt("flg_invio_sian")==1)
              relbool=true;
             
             double kg=0;
             if(massa>0 && massa < 99){
             kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
             }else{
             kg=qta;
             }
             double L=qta;
             boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
             if(KG_ROUNDUP)
             kg=FXMLDocumentController.util.RoundUpCeiling(kg);    
             lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",capacita));
             } catch (JSONException ex) {
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             // Tankless load rows take litres and quantity from the movement without any sign
             // change.
             lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0));     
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
        table_vasca3.refresh();
        
        // Header values come from the last record read; the date of the justifying document is set
        // only when one is stored.
        if(!data_documento_giust.equals(""))
        dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
        
        editText_numdocgiust.setText(num_doc_giust);
        
        if(esonero_deroga.equals("")){
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        }else{
        CodiceDescrizione cod=new CodiceDescrizione(esonero_deroga,descr_esonero_deroga);
        cmbx_esoneroderoga.getSelectionModel().select(cod);
        }
        
        
        this.note.setText(note);
        // data_oper is parsed as an ISO date, so another format throws at this point.
        dtp_data.setValue(LocalDate.parse(data_oper));
        
        // Edit mode is switched on only after all data is in place.
        flag_modifica=true;
                
                
            }else{
            wd.labelWord = "#ERR:"+data_select;
            }
        
    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and single quotes.
     * Example: l'uva becomes l''uva and a\b becomes a\\b; null becomes the text "null".
     */
    private static String sqlLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public boolean insert_update(String data_operazione, String prodotto3,
                                 double qtaKg1, double qtaL1, double qtaKg2, double qtaL2,
                                 double qtaKg3, double qtaL3, String titoloalcoltot3, String titoloalcoleff3,
                                 String altre_varieta3,
                                 String note, String data_doc_giust,
                                 String num_doc_giust,String esonero_deroga
    ) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

      int iterator =0;
        boolean rt = false;
        FXMLDocumentController.util.getParameters();

        List<String> tipoSQL = new ArrayList<>(); // insert_c_operazioni insert_movimenti insert_movimenti_vasi
        List<String> strSQL = new ArrayList<>();  //strSQL_insert_c_operazioni strSQL_insert_movimenti strSQL_insert_movimenti_vasi
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //per accodare le stringhe dinamiche;
        List<Boolean> lastID = new ArrayList<>();
        String sqlText = "", data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        // Sizes come from the tables' item lists, which after initialize are the working lists.
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();
        //logica
        // 1)insert in c_operazioni
        // 2)insert in movimenti per ogni articolo
        // 3)insert_movimenti_vasi su modulo gen_vasi_vinari_mov da fare con id di c_operazioni e id di c_movimenti
        int mo = 2;
        // mo counts the c_operazioni insert and its @id_oper SET, plus the DELETE when editing.
        if (flag_modifica) mo = 3; // in modifica si aggiunge la DELETE
//calcoliamo quanti insert sql faremo per dimesioni array stringhe sql----#########
        int idsi = 0;
        // One more row when an SIAN id is present, for the closing UPDATE.
        if (Integer.parseInt(check_idSian.getText())>0){
            idsi =1;
        }
        //aggiugniamo 2 in quanto 1=insert e 2=select con @# @#
        int mas3=0;
        String  stato_fisico = "" ,categoria="",um="";
        String sian= "";

        categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa=0.0,volume_nominale=0.0;
        for(int j=0;j<ar.length();j++){
           JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa =  obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble ("sian_volume_nominale");
        }
        // Same unit test as elsewhere, (density > 0 and kg) or litres; such a final product needs
        // one row per destination tank on top of its movement and SET.
        if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
        {
            mas3=mas3+2+size3;
        }
        else
        {
            mas3=mas3+2;
        }




       int mas=0;
        for (int i=0;i<size1;i++)
        {
            stato_fisico= "";
            categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto() );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
             ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            // Each discharge row takes a movement and a SET, plus a tank movement for
            // litre-tracked units.
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                mas=mas+3;
            }
            else
            {
                mas=mas+2;
            }

        }
        //c_mov di scarico


       int mas2=0;
        for (int i=0;i<size2;i++)
        {
            stato_fisico= "";
            categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto() );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                mas2=mas2+3;
            }
            else
            {
                mas2=mas2+2;
            }

        }
        // Total rows of the value matrices, one per statement. Example: editing, two litre rows in
        // table one, one in table two, one destination tank, two MX documents and an SIAN id give
        // 3+2+1+6+3+3 = 18.
        int num_righe = (mas2 + mo+docsMX.size()+idsi+mas+mas3);
        // Each row has room for 35 values, which bounds what one helper call may supply.
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];
        if (flag_modifica ){
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            // Statements without parameters get a placeholder row with length 0, so every
            // statement keeps its matching row at iterator.
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            lenghtBidimensionalArray.add(0);
            iterator++;

        }
//  1) c_operazioni
        FXMLDocumentController.sqlUtil.insert_c_operazioni( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "LI",
                data_operazione ,
                "0" ,  "" ,   "0" ,
                "0",   "0" ,     "0" ,   "" ,"" ,"","","","","","","",
                "","","","","","","0", FXMLDocumentController.GLOBAL_CODCOMM,
                esonero_deroga,note ,
                "1" ,"", data_doc_giust ,
                num_doc_giust ,"0","","","","");
            // sqlUtil leaves the statement it built in its public lists; they are copied before
            // the next helper call, and its value list becomes the matrix row at iterator.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        // @id_oper keeps the new operation id for every later movement and link, so this SET must
        // come straight after the operation insert.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = ""; //inizializzazione
        valore[iterator][0] = ""; //inizializzazione
        iterator++;
        //c_movimenti
        String cod_prod_mx = "";  String res ="";
        //articoli entrati su tab1
        for (int k=0;k<size1;k++) {
            //per ogni riga della tabella
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            // Registry data is read again per row so the tank-movement test below uses this row's
            // unit and density.
            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            //scarico da recipiente


            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","",
                    "",
                    "0",
                    -1 * (table_vasca1.getItems().get(k).getColumn_qtaKg()) + "",
                    -1 * (table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "", table_vasca1.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca1.getItems().get(k).getColumn_montegradi(),
                    "","", table_vasca1.getItems().get(k).getColumn_altrevarieta());

            // The discharge movement just built stores kg and litres negated with prod_stato "B";
            // its statement now joins the batch.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // This SET captures the discharge movement id for the tank movement that follows.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
            //scarico vaso vinario da contenitore 1

            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                //scarico dal recipiente, quindi quantita' negativa

                int flg_invio = 0;
                // The tank movement carries the row's tank id, negative litres and the send flag
                // from the row; it is added only for litre-tracked units, matching the count
                // above.
                if (table_vasca1.getItems().get(k).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (table_vasca1.getItems().get(k).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto1, -1 * table_vasca1.getItems().get(k).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        // articoli entrati da tab2
        for (int k=0;k<size2;k++) {
            //per ogni riga della tabella
            String prodotto1 = table_vasca2.getItems().get(k).getColumn_prodotto();
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            //scarico da recipiente
             stato_fisico="";
             sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

             ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            FXMLDocumentController.sqlUtil.insert_c_movimenti( FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","",  "" ,
                    "0",
                    -1 * (table_vasca2.getItems().get(k).getColumn_qtaKg()) + "",
                    -1 * (table_vasca2.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "",
                    table_vasca2.getItems().get(k).getColumn_percigp(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcoleff(),
                    "",
                    table_vasca2.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca2.getItems().get(k).getColumn_montegradi(),
                    "","", table_vasca2.getItems().get(k).getColumn_altrevarieta());
            // Second-table movements are built the same way except for prod_stato "I1".
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
            //rimuoviamo dal recipiente l'articolo
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                int flg_invio = 0;
                if (table_vasca2.getItems().get(k).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (table_vasca2.getItems().get(k).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto1,
                        -1 * table_vasca2.getItems().get(k).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

        }
//entrata nel recipiente vasca 3

        //articolo entrato in recipiente 3 (finale)
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
        stato_fisico="";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
         ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa=0.0;volume_nominale=0.0;
        for(int j=0;j<ar.length();j++){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa =  obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble ("sian_volume_nominale");
        }
    //carico sul recipiente finale
    FXMLDocumentController.sqlUtil.insert_c_movimenti( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper", "C" ,prodotto3, "","",  "" ,"0",
                (qtaKg3) + "", (qtaL3) + "", stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx, "", "", titoloalcoltot3, "",
                titoloalcoleff3, "", "", "", "", "",
                altre_varieta3);
        // The load movement carries the table-three totals as positive values with prod_stato "F"
        // and the form's alcohol and variety fields.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = ""; //inizializzazione
        valore[iterator][0] = ""; //inizializzazione
        iterator++;

        //riempimento recipiente tab3
        if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
        {
            // Each destination tank gets a positive tank movement with its own litres, all tied to
            // the load movement's @id_mov.
            for(int i=0;i<size3;i++)
            {
                int flg_invio = 0;
                if (lista_3.get(i).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (lista_3.get(i).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto3,
                        lista_3.get(i).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
// c_movimenti documenti mx
//salviamo i documenti selezionati per relazionarli con l'azione fatta

        for (int i = 0; i < docsMX.size(); i++) {
            // Descriptor fields are split on "|": sigla, series, number, a date starting with
            // year-month-day, type, causal code and warehouse; numeric parts may carry decimals
            // and are floored. Example: with the date part left aside, "X|1|25.0|…|C|10|2" gives
            // series 1, number 25, causal 10 and warehouse 2.
            String[] parts = docsMX.get(i).trim().split("\\|");
            String sigla = parts[0]; // sigla codice doc
            int serie = (int) Math.floor(Double.parseDouble(parts[1])); //serie
            int numero = (int) Math.floor(Double.parseDouble(parts[2])); //numero doc
            int causale = (int) Math.floor(Double.parseDouble(parts[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
            //parts[3] inizia con la data aaaa-mm-gg
            String anno = parts[3].substring(0, 4);
            String mese = parts[3].substring(5, 7);
            String gg = parts[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = parts[4]; //C carico e S scarico
            //insert in c_movimenti_mx (da id_oper)
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx( FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "",
                    data, causale + "",
                    magazzino + "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        //aggiornamento dei dati di invio SIAN sull'operazione
        if (Integer.parseInt(check_idSian.getText().trim())>0){
            lastID.add(false);
            tipoSQL.add("update");
            boolean er = check_idSian.isSelected();
            String hj ="UPDATE c_operazioni SET invio_sian_id=";
            if (er){
                hj+= Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+ LocalDate.now().toString() +"' ";
            }
            else if (!er   &&    !controlIfChangeDate){
            hj+= Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+ LocalDate.now().toString() +"' ";
            }
            else if (!er && controlIfChangeDate)
                {
                hj+= "0,invio_sian_data='0000-00-00' ";
            }
            // @id_oper points at the row just inserted, so the update reaches the new record even
            // when editing.
            hj+=  "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
        }

     // All statements travel together in one request; labelWord gets the raw reply, which lancio's
     // notification checks for "#ERR".
     String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;

        return rt;

    }

    /**
     * Deletes operation id_delete: first every linked MX document, then the operation row,
     * re-inserting an empty operation when an SIAN id existed. Any failure sets labelWord and
     * stops, and an MX failure stops before anything local is deleted. Every path returns false,
     * so callers read labelWord for the outcome.
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String[][] tipo_ins = null;
        String[][] valore = null;

        String data_oper = "";
        String strJson = "";
        List<String> list = new ArrayList<>();
        List<String> tipo = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();

        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // An empty JSON array means no linked documents, and the code goes straight to the local
        // delete.
        if (data_select.contains("#ERR:") == false) {
            if (!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                JSONObject rec;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // deleteDocMexal takes arrays, so each document is sent alone in
                        // one-element arrays, with its date stripped of dashes.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        rec = arrayJson.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A "document not found" reply, in any letter case, counts as success
                        // because the document is already gone. Any other reply without "#OK:"
                        // records the error and stops the deletion before any local row is deleted.
                        if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                            wd.labelWord = "#ERR:" + err;
                            return false;
                        }

                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }
            }
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();

            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                JSONObject rec;
                for (int i = 0; i < arrayJson.length(); i++) {
                    rec = arrayJson.getJSONObject(i);
                    // With one matching row these hold its values; the operation code and date are
                    // needed for the re-inserted row.
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
                }

                int id_mov_ = 0;
               
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec1 = arrayJson1.getJSONObject(i);
                        id_mov_ = rec1.getInt("id");
                    }
                } else {
                    // A failed movement read stops before the delete is sent.
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                int iterator = 0;

                // Matrix rows match the statements: one for the DELETE and one more for the
                // re-insert.
                if (id_sian_deri > 0) {
                    tipo_ins = new String[2][14];
                    valore = new String[2][14];
                } else {
                    tipo_ins = new String[1][14];
                    valore = new String[1][14];
                }
              
                lastID.add(false);
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                // re-inserts an empty operation that keeps the SIAN submission id
                if (id_sian_deri > 0) {
                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    tipoSQL.add("insert");
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
                    tipo_ins[iterator][0] = "string";
                    tipo_ins[iterator][1] = "string";
                    tipo_ins[iterator][2] = "string";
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
                    valore[iterator][12] = "C";
                    valore[iterator][13] = "" + id_sian_deri;
                    iterator++;
                }

                // Delete and re-insert go in one request; only an "#ERR:" reply is recorded.
                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }

                return false;
            } else {
                wd.labelWord = "#ERR:" + data_select;

                return false;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
    }

    /**
     * Listener on the final-product field: when the text becomes a single character, it opens a
     * product search limited to category 22 and writes back code and description, locking the
     * field; an empty result clears and unlocks it. Longer texts, including codes set by program
     * code, never open the dialog.
     */
    private void apriRicercaProdotto(ObservableValue observable, String oldValue, String newValue) {
        try {
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    String rt = "";
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=22)) ", rt);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCapacita();
                    controller.getID();

                    if (!codice.equals("")) {
                        // This setText fires the listener again, but a multi-character code passes
                        // without reopening the search, and so does the empty text below.
                        editText_prodotto3.setText(codice);
                        editText_prodotto3.setEditable(false);
                        editText_prodottodescrizione3.setText(descr);
                    } else {
                        editText_prodotto3.setText("");
                        editText_prodotto3.setEditable(true);
                        editText_prodottodescrizione3.setText("");
                    }
                    stage.close();
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Wrapper for the litre column of the load table; any exception from the check is dropped
     * without a message.
     */
    private void caricoControlloLEdit(TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the edited send flag into the row of the load table; impostaInvioB and impostaInvioC
     * do the same for the other two tables.
     */
    private static void impostaInvioA(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Wrapper for the litre column of the second table; exceptions from the discharge check are
     * dropped.
     */
    private void scaricoControlloLEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Wrapper for the kg column of the second table; exceptions from the discharge check are
     * dropped.
     */
    private void scaricoControlloKgEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the edited send flag into the row of the second table.
     */
    private static void impostaInvioB(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Wrapper for the litre column of the first table; exceptions from the discharge check are
     * dropped.
     */
    private void scaricoControlloLEditBis(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Wrapper for the kg column of the first table; exceptions from the discharge check are
     * dropped.
     */
    private void scaricoControlloKgEditBis(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the edited send flag into the row of the first table.
     */
    private static void impostaInvioC(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
}
