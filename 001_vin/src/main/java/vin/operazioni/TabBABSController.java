/*
 * Drives a JavaFX tab for cellar operations of type "BA". The user fills two discharge tables,
 * lista_1 (movements with prod_stato "B") and lista_2 ("I1"), picks a target product with its
 * vessels into a load table, lista_3 ("C"/"F"), and types quantities in litres or kilograms; these
 * are converted through the product's sian_massa_volumica and checked against stock or residue.
 * Saving runs btnSalvaMovimento → lancio → salva, which validates, creates or reuses MX documents,
 * then calls insert_update to send one SQL batch. Editing runs modificaMovimentazione → modifica,
 * which reloads a stored operation and sets flag_modifica. Background steps share
 * WorkIndicatorDialog wd, whose labelWord carries "#ERR" messages to the end callbacks.
 */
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
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import javafx.scene.control.Alert.AlertType;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;
import vin.Uility.Utility;
import javafx.scene.control.ButtonType;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

/**
 * FXML Controller class
 */
public class TabBABSController implements Initializable {
    /**
     * Shown together with check_idSian only when the loaded operation has a positive
     * invio_sian_id, as decided in setIdSIAN; clearCampi and lancioElimina hide both again, so
     * outside edit mode the SIAN widgets are never visible.
     */
    @FXML
    public Label label_Sian;
    
    /**
     * Root pane of this tab. btnActionModificaProdotto3 climbs two parents from it and casts the
     * result to TabPane, so the FXML nesting between this pane and the tab pane must keep exactly
     * that depth.
     */
    @FXML private AnchorPane anchormaster;
    /**
     * The box text, not a separate field, stores the SIAN send id of the loaded operation, with
     * "0" meaning none. insert_update parses this text with Integer.parseInt, so it must always
     * hold a whole number. The ticked state decides whether the send date is kept or cleared on
     * save.
     */
    @FXML
    public CheckBox check_idSian;
    /**
     * Key prefix for Wbs.openTabs, built once from the global context values when this controller
     * is created. Later changes to those globals do not change it, so lookups and removals use the
     * context this tab was created in.
     */
    String chiave = GLOBAL_AZIENDA+GLOBAL_SOTTOAZZ+GLOBAL_ICQRF+GLOBAL_CODCOMM+GLOBAL_MAGAZZINO;
    
    
    //<editor-fold desc="VARIABILI GLOBALI">
    @FXML
    public DatePicker dtp_data;
    /**
     * Free-text notes sent to c_operazioni.note. initialize limits them to 250 characters, resetta
     * empties them, and modifica refills them from the stored row with the text "null" removed.
     */
    @FXML
    public TextArea note;
    
    
    //<editor-fold defaultstate="collapsed" desc="@FXML">
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    /**
     * Columns of table_vasca1, the first discharge table. The two quantity columns use the scarico
     * cells and go through scaricoControlloKg/L. The certification columns (numprot, entecert,
     * dataido, tenorezucchero) are editable only in this table, and insert_update writes them with
     * each "B" movement.
     */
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
    /**
     * Bound to the residuo property in initialize, not to capacity; column_capacita1 shows
     * capacity. Hidden when GESTIONE_VASCHE is off.
     */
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
    /**
     * Columns of table_vasca2, the second discharge table. It has no certification columns, and
     * its rows become movements with prod_stato "I1" instead of "B"; otherwise the quantity
     * handling matches table 1.
     */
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
    /**
     * Like its table 1 counterpart, bound to residuo and hidden without vessel management.
     */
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
    /**
     * Load-side header fields. The product code field beside them is filled by the search dialog
     * opened from its text listener. salva copies these descriptive values into the single "C"
     * movement, and modifica refills them from the stored load movement.
     */
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextField editText_titolo_alcol_eff3;
    
    /**
     * Sent as percigp3 on the load movement; resetta empties it together with the other load
     * fields.
     */
    @FXML
    public TextField editText_percigp3;
    
    /**
     * Sent as altre_varieta3 on the load movement and restored by modifica from the stored
     * altre_varieta column.
     */
    @FXML
    public TextField editText_altrevarieta3;
    /**
     * Date of the supporting document. salva sends it in ISO form via LocalDate.toString, or an
     * empty string when no date is picked. modifica sets it only when the stored value is not
     * empty.
     */
    @FXML
    private DatePicker dtp_datadocgiust;
    /**
     * Number of the supporting document, trimmed by salva and restored by modifica with the text
     * "null" removed.
     */
    @FXML
    private TextField editText_numdocgiust;
    
    /**
     * Options come from sian_t_causale_obbligo_deroga and start with a null entry, so selectFirst
     * in resetta means no exemption. salva sends the selected item's code, or an empty string for
     * the null entry.
     */
    @FXML
    private ComboBox<vin.Class.CodiceDescrizione> cmbx_esoneroderoga;
    
    /**
     * Load table backed by lista_3: vessels that receive the target product. Quantities are
     * checked against residue by caricoControlloKg/L, and its giacenza and residuo columns are
     * hidden without vessel management.
     */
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
    /**
     * Columns of the operations list. initialize binds each one by property name to
     * ColumnTableOperazioniCantina, and checked is drawn with vin.Class.CheckBoxTableCell. The
     * selected row drives editing, deletion and the linked-document view.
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
         * True only after modifica has fully loaded a stored operation. While true, the quantity
         * handlers skip the stock and residue limits, lancio may ask about overwriting documents,
         * salva may reuse linked documents, and insert_update first deletes the old c_operazioni
         * row. resetta and every successful save or delete set it back to false.
         */
        public boolean flag_modifica=false;
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ListProgramma">
    boolean GESTIONE_VASCHE = false;
        /**
         * Both flags, this one and GESTIONE_VASCHE just before it, are read from the parameter map
         * in initialize. GESTIONE_VASCHE enables the stock and residue limits and the extra
         * columns. KG_ROUNDUP makes kilograms derived from litres go through util.RoundUpCeiling
         * before being stored.
         */
        boolean KG_ROUNDUP = false;
        /**
         * Rows of table_operazioni. refreshLista replaces this reference with a new list object,
         * so code must read the field again rather than keep an earlier reference, and the table
         * must be re-pointed after each replacement.
         */
        public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
        /**
         * Rows of table_vasca1. salva sums their qtaKg and qtaL into qtaKg1 and qtaL1.
         * btnAggiungi3 scans them to find vessels that this operation empties completely. modifica
         * refills them from "S"/"B" movements.
         */
        ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
        /**
         * Rows of table_vasca2. salva sums them into qtaKg2 and qtaL2, and each becomes an "I1"
         * discharge movement in insert_update.
         */
        ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Also summed into qtaKg3 and qtaL3, the quantities of the single load movement; each row adds
     * one vessel movement for products that convert.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();   // dati vasca3
        /**
         * Combo options with a leading null entry, filled once by riempiEsoneroDeroga during
         * initialize.
         */
        ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
        /**
         * Sugar-content options with a leading null. Every ComboBoxCell produced by cellCombobox
         * receives this same list object.
         */
        ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
        /**
         * Certifying bodies with a leading null, shared by every entecert ComboBoxCell;
         * riempiComboBoxEnteCertificatore clears and refills it in place, so cells see the
         * refreshed list.
         */
        ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
        
     
        
        /**
         * MX document descriptors for the current save, one "|"-separated string per document.
         * salva resets and fills it, insert_update turns each entry into a c_movimenti_mx row, and
         * its size is part of the row count there.
         */
        List<String> docsMX = null;
        
     
        /**
         * Id of the c_operazioni row being edited, 0 for a new entry. modifica, setIdSIAN,
         * getNumeroDocumentoMX, getDocumentiFromID, checkIFSameDate and the DELETE in
         * insert_update all read it.
         */
        int idRowSelected=0;
        /**
         * Read from the parameters in initialize; refreshLista passes its negation to
         * refreshListaOperazioni.
         */
        Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
        
        /**
         * Set by btnSalvaMovimento just before lancio. It is true only after the user confirmed
         * with PROCEDI, and then insert_update clears the SIAN id and date of the saved operation
         * instead of stamping today's date.
         */
        boolean controlIfChangeDate=false;
        /**
         * Progress dialog of the running background step, or null when idle. salva, insert_update,
         * modifica, setIdSIAN and elimina write their outcome into wd.labelWord, so wd must be
         * assigned before they run.
         */
        WorkIndicatorDialog wd = null;
        
        /**
         * Answer to the overwrite prompt in lancio. When document prompting is on, salva creates
         * new documents if this is true, and in edit mode reuses the linked ones if it is false.
         */
        boolean flg_richiestamodificamexaldoc=false;
    
        
/**
 * Opens the product master on the load product. If a tab for chiave+"AnagProdotti.fxml" is
 * registered in Wbs.openTabs, its content is reloaded and selected. Otherwise a new tab is built,
 * added to the enclosing TabPane and registered. An empty product code does nothing.
 */
@FXML
void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")){
            Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            
        
        if (er!=null){
            // Reuse path: the FXML is loaded again, so setProdottoModificaOperazione acts on a
            // fresh controller that replaces the tab's old content.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
           
            er.setContent(loader.load());
            AnagProdottiController controller = loader.getController();
           controller.setProdottoModificaOperazione(prodotto);
            TabPane node = er.getTabPane();
            node.getSelectionModel().select(er);
          
        }else{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
            Parent pa = loader.load();
            AnagProdottiController controller = loader.getController();
            controller.setProdottoModificaOperazione(prodotto);
            Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
            tabe.setContent(pa);
            
            // The grandparent of anchormaster is cast to TabPane; the cast throws
            // ClassCastException if the layout nesting ever changes.
            TabPane pane = (TabPane) anchormaster.getParent().getParent();
            pane.getTabs().add(tabe);
            pane.getSelectionModel().select(tabe);
            
          
            // Registration here and removal in onClosed keep Wbs.openTabs matched to the tabs
            // actually open, so a closed tab is rebuilt next time instead of being reused.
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
     * Commit handler for kilogram columns of the discharge tables. It derives the companion litres
     * from the product's sian_massa_volumica, rejects the edit when the stock limit applies and
     * the litres exceed the row's giacenza, and otherwise stores the typed kilograms and the
     * derived litres in the same row.
     */
    public void scaricoControlloKg(CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        // The header text, not the column object, tells which unit was typed: any header
        // containing "kg", in any letter case, counts as kilograms.
        String nomeColonna = t.getTableColumn().getText();
        
        int id_vaso = d.getColumn_id();
        // Group vessels are exempt from the stock limit further down.
        boolean flg_gruppoVaso = util.getFlagGruppoVaso(id_vaso);
        
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
     
        String error = "";
        
        double massa = 0;
        
        
        
        //QUI CONTROLLI CHE LA MASSA SUL SIAN SIA PIU GRANDE DI ZERO E UGUALE A KG 
        if (!prodotto.equals("")){
        // With an empty product the unit stays empty and massa 0, so no conversion happens and no
        // limit applies, because the unit is neither kg nor l.
        sian = ricerca.getSianAnaProdotto(prodotto);
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
        um = ricerca.getUMfromCategoriaProdotto(categoria);

                //PRENDO MASSA SIAN DA PRODOTTO
                massa = 0;
                // When several SIAN records come back, the loop keeps the last one's
                // sian_massa_volumica. A reply containing "#ERR" leaves massa at 0, which disables
                // conversion.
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
        
        
        // Kilograms typed: litres are derived only for kg products with massa above 0 and below
        // 99; otherwise the number is copied. Example: massa 1.25 and 100 kg give round(100 /
        // 1.25, 3) = 80 L.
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
            // Litres typed: kilograms = round(L × massa, 3) under the same conditions, so 80 L at
            // massa 1.25 give 100 kg.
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
         
        
        // The limit runs only for a new operation with vessel management on, a non-group vessel,
        // and a product in l or in kg with positive massa. Every other combination stores the
        // typed value directly.
        if (!flag_modifica){//QUESTI CONTROLLI NON DEVONO ESSERE FATTI IN MODIFICA
            
            if (GESTIONE_VASCHE ) {

                if (!flg_gruppoVaso){
                    

                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        
                        
                         // Litres are compared with giacenza even when kilograms were typed. With
                         // giacenza 500 and massa 1.3, 650 kg give exactly 500 L and pass, while
                         // 651 kg give 500.769 L and are rejected with a toast, leaving the row's
                         // quantities unchanged.
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                        }
                         // The row reached through the table's item list at the edited index is
                         // the same object as d.
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        
                        
                    }else{
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
            }else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
       
       
        // Only the companion unit comes from the conversion. When litres were typed, kilograms may
        // first be rounded up with RoundUpCeiling if KG_ROUNDUP is set.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
        
 
      
    }
    
    /**
     * Commit handler for litre columns of the discharge tables. It uses the same conversion and
     * the same stock limit as scaricoControlloKg, but stores the accepted value with
     * setColumn_qtaL before writing the companion kilograms.
     */
    public void scaricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
          ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        // The header text again picks the unit, so this handler still branches on "kg" even though
        // only litre columns route here.
        String nomeColonna = t.getTableColumn().getText();
        
        int id_vaso = d.getColumn_id();
        // Group vessels skip the giacenza limit below.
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
                // An "#ERR" reply leaves massa 0, and the typed figure is then copied unchanged
                // into the other unit.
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
            // Example with massa 1.3: 200 L give 260 kg, which is passed through RoundUpCeiling
            // when KG_ROUNDUP is set.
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
                        
                        
                         // With giacenza 500, typing 500 L passes and 500.001 L is rejected. The
                         // early return skips every setter, so the row keeps its previous
                         // quantities.
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                        }
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        
                        
                    }else{
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            }else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
       
       
        // Litre edits take the else branch and set the derived kilograms.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
      
    }
    
    /**
     * Commit handler for the load table's litre column. Unlike the discharge handlers it ignores
     * group vessels and giacenza, and limits litres by the row's residuo multiplied by 100.
     */
    public void caricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
       ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        String nomeColonna = t.getTableColumn().getText();
       
       
        // residuo comes from the vessel search in btnAggiungi3 or from giacenzaVasi in modifica.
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
                // Same SIAN lookup as the discharge handlers; the last record's massa wins.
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
         
        // In edit mode the residue limit is skipped and the value is stored directly.
        if (!flag_modifica){//QUESTI CONTROLLI NON DEVONO ESSERE FATTI IN MODIFICA
            
            if (GESTIONE_VASCHE ) {
                
                if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                    
                        
                        
                        // fr = round(residuo × 100, 3). Residuo 2.5 gives 250, so 250 L pass and
                        // 250.5 L are rejected with a toast.
                        double fr = util.MyMathRound(residuo*100, 3);
                        
                        
                         if (!(qtaL <= fr )) {
                           error = "La Qta inserita non può essere superiore al Residuo.";
                           FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            
                             return;
                        }
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        
                        
                    }else{
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                
            }else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
            
        } else {//SIAMO IN MODIFICA
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
       
       
        // The litres branch sets kilograms, rounded up first when KG_ROUNDUP is set.
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }else{
        
            if (KG_ROUNDUP) qtaKg = util.RoundUpCeiling(qtaKg);//FACCIO ROUND UP
            d.setColumn_qtaKg(qtaKg);
        }       
        
 
    }
    

    /**
     * Kilogram counterpart of caricoControlloL, attached directly in initialize to
     * column_qtavascaKg3. The same residue limit applies to the litres derived from the typed
     * kilograms.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();

        double qta_kg = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;

        // Kilograms typed: 130 kg at massa 1.3 give 100 L, and those 100 L are compared with the
        // residue limit.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                //TOLGO LA GRAVE DI OGGETTI >99 kg
                if (massa < 99) {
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
                if ((um.toLowerCase().equals("kg") && massa > 0
                )
                        || um.toLowerCase().equals("l")) {
                    // Residuo 1.2 gives fr 120, so 156 kg at massa 1.3 (120 L) pass and 157 kg
                    // (120.769 L) are refused with a toast.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                        .setColumn_qtaKg(t.getNewValue());
            }

        } else {

            t.getTableView().getItems().get(t.getTablePosition().getRow())
                    .setColumn_qtaKg(t.getNewValue());
        }
        // The typed kilograms are already stored, so only the derived litres are written here.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected operation once the user types PROCEDI. Surrounding spaces are trimmed
     * but case must match. Any other text, a cancelled dialog or no selection leaves everything
     * untouched.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper
                = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            String password = "";
            if (resultim.isPresent()) {
                password = resultim.get().trim();
                if (password.equals("PROCEDI")) {
                    // The deletion itself runs in lancioElimina behind a progress dialog.
                    lancioElimina(oper);
                }
            }
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the system's default viewer;
     * getPathSO supplies the separator. Without Desktop support nothing happens. A missing file or
     * viewer failure is shown in an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                final String br = FXMLDocumentController.util.getPathSO();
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
     * Starts a fresh entry: the product field becomes editable again, the SIAN widgets are hidden,
     * inputs and tables are emptied, edit mode ends and the operations list is reloaded.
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
     * Opens the modal search for operation "BA". After it closes, the list shows either the
     * standard list (empty result) or only the returned operations. In both cases the form is then
     * cleared, unless a returned record fails to parse.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene(loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("BA");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();

            //SE VIENE TORNATO VUOTO
            if (resultJSON.equals("")) {
                // An empty string means no search was applied, so the standard list is loaded
                // again.
                refreshLista();
            } else { //PRENDO L'ARRAY DI OBJ JSON

                //RESETTO
                String r = "";

                // A reply containing "#ERR:" is shown without the marker, and the current list is
                // not touched.
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Dates arrive as year-month-day and are shown as day-month-year. A
                            // ParseException or a missing key shows an alert and returns at once,
                            // skipping the clearCampi and resetta calls below.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(
                                    new ColumnTableOperazioniCantina(false,
                                            rec.getInt("id"),
                                            currentDate,
                                            rec.getString("cod_oper"),
                                            rec.getDouble("qta"),
                                            rec.getString("cod_tipo_vino"),
                                            rec.getInt("progressivo")
                                    )
                            );
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    // Re-binding is needed because refreshLista may have replaced the list object
                    // the table was showing.
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // Both resets run after loading, so the form never shows an operation that is no
            // longer selected.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point of saving. A new operation goes straight to lancio. In edit mode with the SIAN
     * box unticked and checkIFSameDate returning false, the user is asked for PROCEDI, but the
     * answer only sets controlIfChangeDate; lancio runs on every path.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        //CONTROLLO SE SIAMO IN MODALITA AGGIUNTA O MODIFICA
        try {
            // Reset first so a value left by an earlier save cannot carry into this one.
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    // ISO text of the picked date (yyyy-MM-dd), or empty when none; this is what
                    // checkIFSameDate compares with the stored operation.
                    data_oper = enddtp.toString();
                }

                //CHIEDO LA PASSWORD!
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();

                    String password = "";
                    if (resultim.isPresent()) {
                        password = resultim.get().trim().trim();
                        if (password.equals("PROCEDI")) {
                            // The only path where the later SIAN update clears the id and date
                            // instead of keeping them.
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
            // A ParseException or JSONException from checkIFSameDate or lancio is shown in an
            // alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation for editing behind a progress dialog. The end callback only
     * reports "#ERR" text that modifica or setIdSIAN left in labelWord. Without a selection
     * nothing happens.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper
                = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {
            wd = new WorkIndicatorDialog<>(
                    table_operazioni.getScene().getWindow(),
                    "Caricamento in corso..."
            );

            wd.addTaskEndNotification(result -> {

                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }

                wd = null;

            });

            // Control updates are wrapped in a FutureTask and posted with Platform.runLater.
            // ui.get() then blocks this lambda until the FX application thread has run it, so the
            // task ends only after the form is filled.
            wd.exec("123", inputParam -> {

                FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto3.setEditable(false);
                    clearCampi();
                    // resetta empties the product field and the tables before modifica refills
                    // them.
                    resetta();
                    
                    refreshLista();

                    // Set here, but modifica calls resetta and then reassigns it from its own
                    // argument.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    ui.get();

                } catch (Exception ex) {
                    // Exceptions from modifica reach here wrapped by FutureTask and are logged
                    // only; their messages are not placed in labelWord.
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Clears the old list, then replaces the field with the list returned for operation "BA" and
     * the negated WBS_SHOW_LISTE_OPERAZIONI (30 is passed as -30), and points the table at the new
     * list.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("BA", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation in c_movimenti_mx, one per line as
     * "sigla ser/num date" with the date turned to day-month-year. Without a selection nothing
     * happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {

        try {
            String strJson = "";

            String data_select = "";

            ColumnTableOperazioniCantina oper
                    = table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null) {

                String conditions_prima = "id_oper=" + oper.getColumn_id();

                //PREPARO SQL PER I DOCUMENTI COLLEGATI
                java.util.List<String> strSQL1 = new ArrayList<>();
                java.util.List<String> tipoSQL1 = new ArrayList<>();
                java.util.List<Boolean> lastID1 = new ArrayList<>();
                strSQL1 = new ArrayList<>();
                tipoSQL1 = new ArrayList<>();
                lastID1 = new ArrayList<>();
                lastID1.add(false);
                strSQL1.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE " + conditions_prima);
                tipoSQL1.add("select");
                
                // A single select statement; the reply is the JSON array of rows, or text
                // containing "#ERR:".
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL1, strSQL1, null, null, lastID1, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                //REPERISCO I DATI
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps entries in brackets and separates them with ", ".
                    // Stripping brackets and commas joins the lines with a space, so [A 1/5 d\n, B
                    // 1/6 d\n] becomes "A 1/5 d\n B 1/6 d". Commas inside a sigla are removed as
                    // well.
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
     * Adds rows to the first discharge table. A product is chosen in SearchProdotto_2 with the
     * filter below. Products in litres, or in kg with positive massa, then go through
     * SearchVasca_2 and get one row per chosen vessel. Other products get one row without a vessel
     * that carries the product's total stock.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();

            // GESTIONE_VASCHE is re-read from the parameters into a local that hides the field.
            // With it on, ">0" is passed as the third search argument.
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }

            // The extra condition keeps physical states 0 and 1 and the listed sian_cat_prodotto
            // codes and ranges; the search controller receives it as SQL text.
            controller.setSearch("",
                    " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0)"
                    + " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=14 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=17)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=113 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=115)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=125)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=131)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=134)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=42)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=116)"
                    + ") ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);

            stage.showAndWait();

            String prodotto = controller.getCodice();
            String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            // An empty code means the search was closed without a choice.
            if (!prodotto.equals("")) {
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

                    //PRODOTTO IN LITRI O IN KG CON MASSA VOLUMICA: SCELTA DELLE VASCHE
                    if (um.toLowerCase().equals("l")
                            || (um.toLowerCase().equals("kg") && massa > 0)
                            ) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();

                        // With vessel management only vessels holding stock of this product are
                        // offered; single quotes in the code are doubled so the literal stays
                        // valid. Without it every vessel is listed, grouped by codice_vaso.
                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("",
                                     " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                                    + " GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ",
                                    "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();

                        String codice;
                        String descr;
                        Double capacitaV;
                        Double residuo;
                        Double giacenza;
                        
                        int idd;

                        // A null list adds nothing.
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {

                                codice = listas.get(o).getColumn_codice_vaso();
                                descr = listas.get(o).getColumn_descr_vaso();
                                

                                capacitaV = listas.get(o).getColumn_capacita();
                                residuo = listas.get(o).getColumn_residuo();
                                giacenza = listas.get(o).getColumn_esi();
                                idd = listas.get(o).getColumn_id();

                                // Vessels whose code is already in lista_1 are skipped with a
                                // toast, so each vessel code appears at most once in this table.
                                if (!codice.equals("")) {

                                    int s = 0;
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }

                                    if (s == 0) {

                                        // Each new row starts at 0 L and 0 kg with invio true and
                                        // carries the vessel's id, stock (getColumn_esi), residue
                                        // and capacity. The user then types the quantities, which
                                        // go through the scarico handlers.
                                        lista_1.add(
                                                new ColumnTablePoolCompleta(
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
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                        FXMLDocumentController.util.MyMathRound(0, 3),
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
                                                        "",
                                                        "",
                                                        "0.0",
                                                        "0.0",
                                                        "",
                                                        "",
                                                        "",
                                                        capacitaV
                                                )
                                        );
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        //ALTRIMENTI PRENDO LA GIACENZA DEL PRODOTTO SENZA VASCA
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        // Row without a vessel: id 0, empty vessel code, invio false and capacity
                        // 0. insert_update writes no vessel movement for such a product because it
                        // fails the same unit test.
                        lista_1.add(
                                new ColumnTablePoolCompleta(0,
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
                                        null,
                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                        FXMLDocumentController.util.MyMathRound(0, 3),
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
                                        "",
                                        "",
                                        "0.0",
                                        "0.0",
                                        "",
                                        "",
                                        "",
                                        0.0
                                )
                        );
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="table2">
    @FXML
    void btnAggiungi2(ActionEvent event) {
        // Adds rows to the second discharge table in the same way as btnAggiungi1, with its own
        // category filter. The branches come in the opposite order here: the one without a vessel
        // is tested first.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
            HashMap parameters = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) parameters.get("GESTIONE_VASCHE");
            String filtro = "";
            if (GESTIONE_VASCHE) {
                filtro = ">0";
            }
            // Keeps physical states 0 and 1 and the listed sian_cat_prodotto code and ranges; the
            // filter argument is ">0" only with vessel management.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) " + 
                    "AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=102) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=113 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=117) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=125) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=201 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=209) ) ", filtro);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String prodotto = controller.getCodice();
            String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // This condition is the negation of "unit l, or unit kg with massa > 0".
                    // Products without a usable conversion get one row with their total stock.
                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza=0D;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_2.add(new ColumnTablePoolCompleta(
                                0,
                                prodotto,
                                "",
                                "",
                                "",
                                giacenza,
                                Double.valueOf(0),
                                "",
                                "",
                                "",
                                "",
                                null,
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                false,
                                "", "", null, null, 
                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                "0.0","0.0", "", "", "", Double.valueOf(0)
                        ));
                    } else {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                        if (GESTIONE_VASCHE) {
                            // Same vessel filter as in btnAggiungi1: stock above 0 and the same
                            // product, with quotes doubled.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int j = 0; j < listas.size(); j++) {
                                String codice = listas.get(j).getColumn_codice_vaso();
                                String descr = listas.get(j).getColumn_descr_vaso();
                                Double capacitav = listas.get(j).getColumn_capacita();
                                Double residuo = listas.get(j).getColumn_residuo();
                                Double giacenza = listas.get(j).getColumn_esi();
                                int idVasca = listas.get(j).getColumn_id();
                                if (!codice.equals("")) {
                                    int count = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                            count++;
                                        }
                                    }
                                    // A vessel code already present in lista_2 is refused with a
                                    // toast.
                                    if (count == 0) {
                                        lista_2.add(new ColumnTablePoolCompleta(
                                                    idVasca,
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
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                    FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                    true,
                                                    "", "", null, null, 
                                                    "", "", "", Double.valueOf(0), "", "", "", "", 
                                                    "0.0","0.0", "", "", "", capacitav
                                            ));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected row of the first discharge table; -1 (no selection) does nothing. Rows
     * live only in memory until the next save, so removal needs no database call.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="incroce">
    @FXML
    void btnAggiungi3(ActionEvent event) {
        // Adds destination rows to the load table for the product in editText_prodotto3. Vessels
        // that the first discharge table empties completely are offered as destinations even
        // though their stored stock is not yet zero.
        try {
            //<editor-fold defaultstate="collapsed" desc="btnAggiungi3">
            // vasche completamente svuotate nella tabella 1: restano selezionabili
            List<Integer> id_vasca = new ArrayList<Integer>();
            // A row counts as emptied only when giacenza equals its litres exactly: giacenza 500
            // with qtaL 500 qualifies, while qtaL 499.999 does not.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            // With an empty product code nothing is added.
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        massa=obj.getDouble("sian_massa_volumica");
                    }
                }
                if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0D;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // Row without a vessel for products that do not convert; unlike the discharge
                    // tables, invio starts true here.
                    lista_3.add(new ColumnTablePoolCompleta(
                                0,
                                prodotto,
                                "",
                                "",
                                "",
                                giacenza,
                                Double.valueOf(0),
                                "",
                                "",
                                "",
                                "",
                                null,
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                true,
                                "", "", null, null, 
                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                "", "", "", "", "", Double.valueOf(0)
                        ));
                } else {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                    // First argument: vessels with zero stock plus each emptied vessel by id; ids
                    // 7 and 9 give " WHERE giacenza=0  OR id=7  OR id=9  GROUP BY codice_vaso".
                    // Second argument: vessels with residue that either hold the same product and
                    // are not groups, or are groups.
                    if (GESTIONE_VASCHE == true) {
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int j = 0; j < listas.size(); j++) {
                            String codice = listas.get(j).getColumn_codice_vaso();
                            String descr = listas.get(j).getColumn_descr_vaso();
                            Double capacita = listas.get(j).getColumn_capacita();
                            Double  residuo = listas.get(j).getColumn_residuo();
                            Double giacenza = listas.get(j).getColumn_esi();
                            int id = listas.get(j).getColumn_id();
                            if (!codice.equals("")) {
                                int count = 0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        count++;
                                    }
                                }
                                // A vessel code already in lista_3 is refused with a toast.
                                if (count == 0) {
                                    // Load rows carry no product description and start at 0 L and
                                    // 0 kg, to be filled through the carico handlers.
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
                                                null,
                                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                true,
                                                "", "", null, null, 
                                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                                "", "", "", "", "", capacita
                                        ));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                }
            }
            //</editor-fold>
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected row of the second discharge table; -1 means no selection and does
     * nothing.
     */
    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected row of the load table; -1 means no selection and does nothing.
     */
    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="utilità">
    private ObservableList<CodiceDescrizione> riempiComboBoxEnteCertificatore() throws JSONException {
        //<editor-fold defaultstate="collapsed" desc="riempiComboBoxEnteCertificatore">
        lista_ente.clear();
        // Rebuilds lista_ente from ente_certificatore for the current azienda and sotto_az, in
        // place so the combo cells see the new entries. The leading null gives the cells an empty
        // choice. A server error is alerted and leaves only that null.
        lista_ente.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> arraySet = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore "
                                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String jsonRequest = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + jsonRequest);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The numeric id becomes the code and the description is the shown text.
                    // insert_update saves the description, and modifica looks the id up again from
                    // it.
                    lista_ente.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }
        return lista_ente;
        //</editor-fold>
    }

//</editor-fold>

    //OVERRIDE
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, fills the three lookup
        // lists, binds every column by property name, attaches the editable cells to their commit
        // handlers, resets the form and loads the operations list. The casts expect Boolean and
        // Integer values under those keys.
        try {
            //<editor-fold defaultstate="collapsed" desc="Gestione Vasche">
            HashMap parameters = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (boolean) parameters.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) parameters.get("KG_ROUNDUP");
            //</editor-fold>

            // *************************** INIZIO *****************************************************

            //Primo caricamento dati locali
            riempiComboBoxEnteCertificatore();

            //Filtro Listo BABS
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) parameters.get("WBS_SHOW_LISTE_OPERAZIONI");

            //Riempi Esonero Deroga
            riempiEsoneroDeroga();
            // The combo shares the list object, so the leading null is its first item and
            // selectFirst means no exemption.
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);

            //Riempi Tenore Zucchero
            riempiTenoreZucchero();


            //<editor-fold desc="CARICAMENTO DATI">
            checked.setCellValueFactory(new PropertyValueFactory("checked"));
            // PropertyValueFactory resolves each name as a property or getter on the row class; a
            // name with no match leaves that column's cells empty without an error.
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
            checked.setCellFactory(
                    new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                        public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                            return new vin.Class.CheckBoxTableCell<>();
                        }
                    }
            );
            column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            // The capacitavasca columns show residuo; the column_capacita1/2/3 columns show the
            // vessel capacity.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_dataido1.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_numprot1.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_entecert1.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_capacitavasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr2.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_titoloalcoleff2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_altrevarieta2.setCellValueFactory(new PropertyValueFactory("column_altrevarieta"));
            column_titoloalcoltot2.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_invio3.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory("column_residuo"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory("column_capacita"));
            //</editor-fold>

            //<editor-fold desc="GESTIONE VASCHE">
            if (!GESTIONE_VASCHE) {
                // Without vessel management the stock and residue columns are hidden in all three
                // tables, matching the handlers, which then skip the limits.
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_capacitavasca1.setVisible(false);
                column_capacitavasca2.setVisible(false);
                column_residuovasca3.setVisible(false);
            }
            //</editor-fold>

            //<editor-fold desc="SETTAGGIO PROPRIETA' CAMPI">
            editText_prodotto3.setEditable(true);
            //</editor-fold>

            //<editor-fold desc="SVUOTA CAMPI">
            clearCampi();
            //</editor-fold>

            resetta();

            //AGGIORNA LISTA OPERAZIONI CANTINA
            refreshLista();

            //<editor-fold desc="PROPRIETA' COLONNE">
            /**Callback che sostituisce la cella con un comboBox
             * Popola la comboBox che viene caricata nella cella
             * @list lista degli enti  */
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                    TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellEnti =
                    new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                            TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        // Every ente cell gets its own ComboBoxCell, but all of them share
                        // lista_ente.
                        @Override
                        public TableCell call(TableColumn p) {
                            //POPOLO LA LISTA DEL COMBOBOX ENTE
                            return new ComboBoxCell(lista_ente);
                        }
                    };
            /** Setta le celle come editabili di tipo EditingCell per le stringhe per i documenti */
            Callback<TableColumn<ColumnTablePoolCompleta, String>,
                    TableCell<ColumnTablePoolCompleta, String>> cellString =
                    new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                            TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellStringDocumenti();
                        }
                    };
            /** Setta le celle come editabili di tipo DatePickerCell<> per la data */
            Callback<TableColumn<ColumnTablePoolCompleta, Date>,
                    TableCell<ColumnTablePoolCompleta, Date>> cellDate =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Date>,
                            TableCell<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new DatePickerCell();
                        }
                    };
            /** Setta le celle come editabili di tipo EditingCellBoolean<> per invio */
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                    TableCell<ColumnTablePoolCompleta, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,
                            TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };
            /**Setta le celle come editabili del tipo EditingCellDoubleScarico3 per lo scarico */
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> scarico =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // Discharge quantity cells; the empty string is the only constructor
                            // argument these cells receive.
                            return new EditingCellDoubleScarico3("");
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> carico =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            // Load quantity cells, used only for the two table 3 quantity columns.
                            return new EditingCellDoubleCarico3("");
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, String>,
                    TableCell<ColumnTablePoolCompleta, String>> cellDoubleString =
                    new Callback<TableColumn<ColumnTablePoolCompleta, String>,
                            TableCell<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoubleString();
                        }
                    };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                    TableCell<ColumnTablePoolCompleta, Double>> caricoTitoloAlcolTrasf =
                    new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                            TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellDoublePoolCompleta();
                        }
                    };
            /** Modifica una cella specifica imponendo il comboBox
             * Dai valori di tenore zucchero
             * @list cmbx_tenorezucchero */
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                    TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox =
                    new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>,
                            TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new ComboBoxCell(lista_cmbx_tenorezucchero);
                        }
                    };
            //</editor-fold>

            // *************************** CARICO - TABELLA 1 *****************************************************

            column_numprot1.setCellFactory(cellString);
            // Text and combo columns commit straight into the row with no validation; the values
            // are read again only when saving.
            column_numprot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_numprot((t.getNewValue()));
                        }
                    });
            column_entecert1.setCellFactory(cellEnti);
            column_entecert1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_entecert(t.getNewValue());
                        }
                    });
            column_dataido1.setCellFactory(cellDate);
            column_dataido1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Date> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_dataido(t.getNewValue());
                        }
                    });
            /**Callback del flag di invio della cella */
            column_invio1.setCellFactory(invioflag);
            // The onInvioEdit handlers only copy the Boolean into column_invio, which
            // insert_update turns into flg_invio 1 or 0 on each vessel movement.
            column_invio1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> onInvioEdit3(t));
            /**Callback che scarica la quantità della cella */
            column_qtaKg1.setCellFactory(scarico);
            // Both quantity columns of table 1 use the scarico cell and the scarico handlers, so
            // they share table 2's conversion and limit.
            column_qtaKg1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> onScaricoKgEdit2(t));
            /**Callback che scarica la quantità della cella */
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> onScaricoLEdit2(t));
            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_titoloalcolpot((t.getNewValue()));
                        }
                    });
            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_titoloalcoleff((t.getNewValue()));
                        }
                    });
            column_altrevarieta1.setCellFactory(cellDoubleString);
            column_altrevarieta1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_altrevarieta((t.getNewValue()));
                        }
                    });
            column_titoloalcoltot1.setCellFactory(cellDoubleString);
            column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_titoloalcoltot((t.getNewValue()));
                        }
                    });
            column_tenorezucchero1.setCellFactory(cellCombobox);
            column_tenorezucchero1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_tenorezucchero(t.getNewValue());
                        }
                    });

            // *************************** CARICO - TABELLA 2 *****************************************************

            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> onInvioEdit2(t));
            /**Callback che scarica la quantità della cella */
            column_qtaKg2.setCellFactory(scarico);
            // Table 2 uses the same scarico handlers through its own wrappers.
            column_qtaKg2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> onScaricoKgEdit(t));
            /**Callback che scarica la quantità della cella */
            column_qtaL2.setCellFactory(scarico);
            column_qtaL2.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> onScaricoLEdit(t));
            column_titoloalcoleff2.setCellFactory(cellDoubleString);
            column_titoloalcoleff2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_titoloalcoleff((t.getNewValue()));
                        }
                    });
            column_altrevarieta2.setCellFactory(cellDoubleString);
            column_altrevarieta2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_altrevarieta((t.getNewValue()));
                        }
                    });
            column_titoloalcoltot2.setCellFactory(cellDoubleString);
            column_titoloalcoltot2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                            t.getTableView().getItems()
                                    .get(t.getTablePosition().getRow()).setColumn_titoloalcoltot((t.getNewValue()));
                        }
                    });

            // *************************** CARICO - TABELLA 3 *****************************************************

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> onInvioEdit(t));
            /**Callback che carica la quantità della cella */
            column_qtavascaKg3.setCellFactory(carico);
            // Kilogram edits in the load table call caricoControlloKg from this handler; the litre
            // column goes through onCaricoLEdit.
            column_qtavascaKg3.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {

                            try {
                                caricoControlloKg(t);
                            } catch (Exception e) {

                            }
                        }
                    });
            /**Callback che carica la quantità della cella */
            column_qtavascaL3.setCellFactory(carico);
            column_qtavascaL3.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> onCaricoLEdit(t));

            // *************************** FINE CARICO - TABELLE *****************************************************

            dtp_data.setValue(LocalDate.now());

            Utility util = FXMLDocumentController.util;
            // Limits notes to 250 characters, the amount sent to c_operazioni.note.
            Utility.addTextLimiter(note, 250);

            //inserimento pool3 manuale
            editText_prodotto3.textProperty().addListener(
                    (observable, oldValue, newValue) -> onProdottoCodiceChanged(observable, oldValue, newValue));

            //LISTE
            table_vasca1.setItems(lista_1);
            // Binding happens last, after resetta and refreshLista, so the tables show the same
            // list objects that the add, remove and save code use.
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);

        } catch (IOException | URISyntaxException | JSONException ex) {
            // Any IO, URI or JSON failure during setup is shown in an alert, and the steps after
            // it are skipped.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    //</editor-fold>

    private void riempiEsoneroDeroga() throws JSONException {
        // Rebuilds lista_esoneroderoga from sian_t_causale_obbligo_deroga with a leading null. A
        // record that fails to parse stops the fill after an alert, keeping the entries read so
        // far.
        lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<List<String>> key_value_insert = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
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

    /**
     * Hides the SIAN widgets, sets the box text to "0" and unticks it, so insert_update sees no
     * SIAN id and adds no update statement.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
        
    }

    /**
     * Runs the save behind a progress dialog. In edit mode with RICHIESTA_DOCMEXAL_MODIFICA on, it
     * first asks whether to overwrite the MX documents, and only OK sets
     * flg_richiestamodificamexaldoc. salva then runs in wd.exec, and the end callback either
     * alerts the "#ERR" text or resets the form and reloads the list.
     */
    private void lancio() {

        try {
            HashMap lis= FXMLDocumentController.util.getParameters();
            // The value is read as text and parsed, so anything but "true" in any letter case
            // counts as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Cancelling or closing the dialog resets flg_richiestamodificamexaldoc to false.
                flg_richiestamodificamexaldoc = false;
                if (result.isPresent()) {
                    if (result.get() == ButtonType.OK) {
                        flg_richiestamodificamexaldoc = true;
                    }
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // wd must exist before exec because salva and insert_update write their messages into
            // wd.labelWord.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                // Any labelWord containing "#ERR", validation messages from salva included, is
                // reported, and the form is left as it is so the user can correct it.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        // Success path: fields and tables are reset first, then edit mode ends,
                        // then the list is reloaded.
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
            // Exceptions from salva are put in labelWord and the task still returns 1, so
            // completion is always signalled.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs elimina for the chosen operation behind a progress dialog. On success it resets the
     * form, reloads the list and hides the SIAN widgets; on "#ERR" it only alerts.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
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
                // The id is taken from the row captured when the user confirmed, not from the
                // current selection.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);

            } catch (IOException | URISyntaxException | JSONException ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        }
        );

    }

    /**
     * Collects the form, validates it, creates or reuses MX documents and finally calls
     * insert_update. Every failure writes a message into wd.labelWord and returns, so lancio's end
     * callback reports it and the database batch is never sent.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1 = "";
        String prodotto3 = "";
        String prodotto4 = "";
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
        String montegradi = "";
        String perc_igp1 = "";
        String perc_igp2 = "";
        String perc_igp3 = "";
        String note = "";
        String data_operazione = "";
        String temp_double = "";

        double qtaL1 = 0;
        double qtaKg2 = 0;
        double qtaL2 = 0;
        double qtaKg1 = 0;

        double qtaL3 = 0;
        double qtaKg3 = 0;
        String invio_sian_oper = "";
        String esonero_deroga = "";
        String altre_varieta3 = "";
        String num_doc_giust = "";
        String data_doc_giust = "";
        // The load product code, trimmed; empty blocks the save below.
        prodotto3 = editText_prodotto3.getText().trim();
        note = this.note.getText().trim();

        LocalDate dat;
        dat = dtp_data.getValue();
        if (dat != null) {
            // ISO text of the operation date, or empty when the picker is cleared.
            data_operazione = dat.toString();
        }
        dat = dtp_datadocgiust.getValue();
        if (dat != null) {
            data_doc_giust = dat.toString();
        }
        CodiceDescrizione des = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if (des != null) {
            esonero_deroga = des.getCodice();
        }
        num_doc_giust = editText_numdocgiust.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();

        titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();

        titoloalcoleff3 = editText_titolo_alcol_eff3.getText().trim();

        altre_varieta3 = editText_altrevarieta3.getText().trim();
        // Totals per table: rows of 100 L and 50 L in table 1 give qtaL1 150; kilograms are summed
        // the same way.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2 + lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        }
        // Blocking messages, filled from index 0 upward, with room for 20.
        String[] campi_vuoti = new String[20];
        int count = 0;
        // Each discharge row with an empty product adds one message. For the others the SIAN
        // record is fetched and parsed, so a malformed reply throws JSONException out of salva.
        for (int i = 0; i < lista_1.size(); i++) {
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String atto_certificato = "";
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
            }
        }
        for (int i = 0; i < lista_2.size(); i++) {
            prodotto1 = lista_2.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String atto_certificato = "";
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
            }
        }

        // The load product is required, and its SIAN record must give a non-empty
        // sian_cod_stato_fisico.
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
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
        }
        HashMap lis = FXMLDocumentController.util.getParameters();

        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        // Each side needs a quantity: a side whose litres and kilograms both total 0 blocks the
        // save, whatever its row count.
        if (qtaKg1 == 0 && qtaL1 == 0) {
            campi_vuoti[count] = "Prodotto Scarico Qta bloccante";
            count++;
        }

        if (qtaKg3 == 0 && qtaL3 == 0) {
            campi_vuoti[count] = "Prodotto Carico Qta bloccante";
            count++;
        }

        // Messages fill the array from index 0, so a set slot 0 means at least one exists; all are
        // joined with CRLF after "#ERR:".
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

        String ret = "";
        String resulT = "";
        // docsMX is renewed on every save, so documents from an earlier attempt are never linked
        // again.
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        boolean scriviMexal = false;

        // On an edit, when documents need not be re-requested, the existing Mexal documents are reused
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            // Prompting on and overwrite confirmed creates new documents; not confirmed in edit
            // mode copies the documents already linked to idRowSelected into docsMX; not confirmed
            // on a new entry creates documents. With prompting off documents are always created.
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(idRowSelected + "");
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
            iva_prodotto.clear();
            lotto_qta.clear();
            // Rows of both discharge tables go into one "SCA" document. checkArtMexal must answer
            // with an integer: "#ERR:" aborts, and 0 or less skips the row as not linked.
            for (ColumnTablePoolCompleta liss : lista_1) {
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
                // Quantity unit follows the handlers' rule: litres for l products or kg products
                // with massa > 0, kilograms otherwise. A kg product with massa 0 sends
                // getColumn_qtaKg.
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    // Lot fields stay empty, with lot quantity 0, for every row.
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    lotto.add("");
                    lotto_qta.add((double) 0);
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
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaL());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                    qta.add(liss.getColumn_qtaKg());
                    lotto.add("");
                    lotto_qta.add((double) 0);
                }
            }
            // The document number comes from getNumeroDocumentoMX for sigla, movement type and
            // idRowSelected. On success createDocMX's reply is the descriptor kept in docsMX, and
            // labelWord is cleared for the next test.
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "BABS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A non-empty labelWord here means createDocMX failed. Every document in docsMX is
            // deleted and the save stops; a failed deletion replaces the message.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                    return;
                }
                return;
            }
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();

            // The load side makes one "CAR" document for prodotto3 with the table 3 totals, qtaL3
            // or qtaKg3 by the same unit rule.
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                String h = "";
                if (massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {

                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add((double) 0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add((double) 0);
                }
            }
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "BABS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A failure here also deletes the "SCA" document created earlier, since both are in
            // docsMX.
            if (!wd.labelWord.equals("")) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                    return;
                }
                return;
            }
        }
        // Reached only when no earlier step failed; insert_update puts the server reply into
        // wd.labelWord.
        insert_update(data_operazione, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, titoloalcoltot3, titoloalcoleff3, altre_varieta3, note, data_doc_giust, num_doc_giust, esonero_deroga, perc_igp3);
    }

    /**
     * Rebuilds lista_cmbx_tenorezucchero from sian_t_tenore_zuccheri with a leading null. Parse or
     * server errors show an alert and stop with the entries read so far.
     */
    private void riempiTenoreZucchero() throws JSONException {
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> parametri = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            int i = 0;
            while (i < arrayJson.length()) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
                i++;
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }
    }

    /**
     * Clears the load fields, notes and all three tables, resets the date to today, leaves edit
     * mode and sets idRowSelected to 0. Callers that edit must set idRowSelected after calling
     * this, as modifica does.
     */
    public void resetta() {
        note.setText("");
        // Setting "" fires the product listener, which ignores empty text, so no search dialog
        // opens.
        editText_prodotto3.setText("");
        editText_prodottodescrizione3.setText("");
        editText_titolo_alcol_tot3.setText("");
        editText_titolo_alcol_eff3.setText("");
        editText_altrevarieta3.setText("");
        editText_percigp3.setText("");
        flag_modifica = false;

        dtp_data.setValue(LocalDate.now());
        lista_1.clear();
        lista_2.clear();
        lista_3.clear();
        // After initialize the table items are these same lists, so these clears repeat the ones
        // above; during initialize they empty the tables' own default lists.
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        table_vasca3.getItems().clear();
        table_vasca1.refresh();
        table_vasca2.refresh();
        table_vasca3.refresh();
        idRowSelected = 0;
        // The first entry is the leading null, meaning no exemption.
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        note.setText("");

    }

    /**
     * Escapes text for a single-quoted SQL literal by doubling backslashes and single quotes:
     * d'uva becomes d''uva and a\b becomes a\\b.
     */
    private static String sqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads invio_sian_id and invio_sian_data of the given operation into the SIAN widgets. A
     * positive id shows them with the id as box text, ticked only when the date is neither empty,
     * "0000-00-00" nor "null". Otherwise they are hidden with text "0". A server error goes into
     * wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        String data_select = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> var = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";

        data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";

        lastID.add(false);;

        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
lastID.add(false);;
tipoSQL.add("select");
// The query turns the zero date into NULL; the checks below treat both the zero date and the text
// "null" as not sent.
strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:") ) {
      
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several rows come back, the last one's values are used.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");

            }
            // Only a positive id makes the widgets visible; 0 or less hides them and resets the
            // text.
            if (id_sian > 0) {
                this.label_Sian.setVisible(true);
                this.check_idSian.setVisible(true);

                    this.check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (data_sian.equals("0000-00-00")) {
                        this.check_idSian.setSelected(false);
                    } else {
                        if (data_sian.equals("null")) {
                            this.check_idSian.setSelected(false);
                        } else {
                            this.check_idSian.setSelected(true);
                        }
                    }
                } else {
                    this.check_idSian.setSelected(false);
                }
            } else {
             
                   this.check_idSian.setSelected(false);
            
                    this.check_idSian.setText("0");
                
                this.label_Sian.setVisible(false);
                    this.check_idSian.setVisible(false);

                
            }

        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Loads operation rowID into the form. One query joins the operation with its movements and
     * product data, and each movement is routed by tipo_mov and prod_stato: "S"/"B" to table 1,
     * "S"/"I1" to table 2, "C"/"F" to the load fields and table 3. Each movement yields one row
     * per vessel, or one row without a vessel. flag_modifica is set last.
     */
    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
HashMap lis=FXMLDocumentController.util.getParameters();
             String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
             String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
          boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            
        // resetta clears idRowSelected, so the assignment right after must stay in this order.
        resetta();
idRowSelected=rowID;
        String data_select = "";
        int id_mov=0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";

// setIdSIAN is posted to the FX thread and reads idRowSelected when it runs, after the assignment.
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
    lastID.add(false);
  tipoSQL.add("select");
        // The WHERE conditions on z.* keep only movements whose product exists for the current
        // context; such a movement drops out of the result despite the LEFT JOIN.
        strSQL.add("SELECT b.altre_varieta,IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       if (!data_select.contains("#ERR:")) {
           
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            
               String tipo_mov = "";
            String cod_stato_fisico = "";
            String num_prot = "";
            id_mov=0;
          String prodotto = "";
          String tipovino_car = "";
           String prod_stato = "";
            String descrizione = "";
            String percigp = "";
            String titolo_alcol_tot = "";
            String titolo_alcol_pot = "";
            String titolo_alcol_eff = "";
            String data_ido = "";
             String note = "";
            String prodottoMexal="";
            double qta_mov = 0;
            double litri = 0;
int invio_sian_operazione=0;
String prodottoS = "";
String esonero_deroga="";
String descr_esonero_deroga="";
String tenore_zucchero="";
String descr_tenore_zucchero="";
String prodottodescr="";
String data_documento_giust="";
String num_doc_giust="";
 String altre_varieta="";

String cod_prod_mx="";
 boolean relbool=false;String atto_cert="";
 String data_oper="";
 double massa=0;
 int ls=0;
    double grado_acidita = 0;
    double montegradi = 0;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                        JSONObject rec = arrayJson.getJSONObject(i);
   tipo_mov = rec.getString("tipo_mov");
            prod_stato = rec.getString("prod_stato");
           descrizione = rec.getString("descrizione");
            cod_prod_mx=rec.getString("cod_prod_mx");
            // Text columns that may be empty have the literal "null" stripped, so empty checks
            // below work.
            descr_tenore_zucchero=rec.getString("descr_tenore_zucchero").replace("null","");
            percigp = rec.getString("perc_igp");
            qta_mov = rec.getDouble("qta");
            litri = rec.getDouble("litri");
            invio_sian_operazione=rec.getInt("invio_sian_operazione");
                        montegradi = rec.getDouble("montegradi");
                        grado_acidita = rec.getDouble("grado_acidita");
            titolo_alcol_pot = rec.getString("titolo_alcol_pot");
            titolo_alcol_tot = rec.getString("titolo_alcol_tot");
            titolo_alcol_eff = rec.getString("titolo_alcol_eff");
            id_mov = rec.getInt("id");
            atto_cert=rec.getString("sian_atto_certificato");
          num_prot = rec.getString("num_prot_ido");
            ente_cert = rec.getString("ente_cert");
              data_ido = rec.getString("data_ido").replace("null","");
                data_oper = rec.getString("data_oper");
                percigp = rec.getString("perc_igp");
              prodotto = rec.getString("cod_tipo_vino");
            prodottodescr = rec.getString("descrizione");
               altre_varieta = rec.getString("altre_varieta");
               massa = rec.getDouble("sian_massa_volumica");
              tenore_zucchero = rec.getString("tenore_zucchero").replace("null","");
             esonero_deroga = rec.getString("cod_esonero_deroga");
             descr_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
              data_documento_giust = rec.getString("data_doc_giustificativo").replace("null","");
              num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null","");
                              note = rec.getString("note").replace("null","");
// Pairs the id found for the stored body description with that description; only table 1 rows use
// it.
CodiceDescrizione ente=null;
   if(!ente_cert.equals("")){    
         String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert); 
    if(!id_ente.equals("")){
    ente=new CodiceDescrizione(id_ente,ente_cert); 
    }
    }
       // Discharge quantities are stored negative; vessel quantities are negated back below, so
       // qta_mov -100 shows as 100 L.
       if(tipo_mov.equals("S") && prod_stato.equals("B")){ 
       qta_mov=qta_mov*-1;
tipoSQL= new ArrayList<>();
strSQL= new ArrayList<>();
lastID= new ArrayList<>();
 lastID.add(false);
// Vessel movements of this movement, one row per vessel code; flg_invio_sian falls back to 0 when
// missing.
strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
 tipoSQL.add("select");
 String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
    
    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
     if (!data_select.contains("#ERR:")) {
           double qta=0;
              JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           if(arrayo.length()>0){
                  for (int k = 0; k < arrayo.length(); k++) {
                     try {
               JSONObject recr = arrayo.getJSONObject(k);

             qta=recr.getDouble("qta_mov")*-1;
             int id=recr.getInt("id");
  JSONArray array=null;
 if(GESTIONE_VASCHE){
      // Group vessels (flg_gruppo 1) must also match product, protocol, body and IDO date; plain
      // vessels match by id only. The last record wins, giacenza rounded to 3 decimals, residuo to
      // 2.
      array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ", false);
 }
 else{
                    array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);}
             
             
           double capacita=recr.getDouble("capacita"); 
           double giacenza_back=0;
double residuo_back=0;
               for (int j = 0; j < array.length(); j++) {
                JSONObject recd = array.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3); 
           residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);      
 }
       relbool=false;    
              if(recr.getInt("flg_invio_sian")==1){
 relbool=true;
             }       
                 double kg=0;
      // Kilograms are recomputed from the litres, not read back: 100 L at massa 1.3 give 130 kg;
      // massa 0, or 99 and above, copies the litres.
      if(massa>0 && massa<99){
      kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
      }
      else{
      kg=qta;}
      double L=qta; 
           // KG_ROUNDUP is read from the parameter map again here, not from the field.
           boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");  
            if(KG_ROUNDUP ){   
             kg=FXMLDocumentController.util.RoundUpCeiling(kg); 
            }
            CodiceDescrizione ten=null;
            if(!tenore_zucchero.equals(""))
      ten=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
      
   // data_ido is parsed as yyyy-MM-dd for the date cell; a parse failure lands in the catch below,
   // which alerts and stops the load.
   Date date=null;if(!data_ido.equals("")){ 
    DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
    date = format2.parse(data_ido);
   }
      // Vessel row for table 1, keeping protocol, body, IDO date and sugar content so a later save
      // writes them back.
      lista_1.add(new ColumnTablePoolCompleta(id, prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back ,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,ten, FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"",num_prot,ente ,date,cod_prod_mx,"","",0,"","","","" ,grado_acidita+"",montegradi+"","","", altre_varieta,capacita));
   
            } catch (Exception ex) {
                          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                    return;
                }
            }
                  // vessel rows found: no summary row for this movement
                  continue;
           }
             // Row without a vessel: stock is the product's total "litri", the row id is the
             // movement id and the vessel code is empty.
             JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);  
 double giacenza_back=0;
               for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3); 
           
 }
              lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto,prodottodescr,"","",giacenza_back ,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null ,null,cod_prod_mx,"","",0,"","","","" ,String.valueOf(grado_acidita),String.valueOf(montegradi),"","", "",0));
     }
    }
    else
               if(tipo_mov.equals("S") && prod_stato.equals("I1")){
       // Same steps as the "B" case, without certification data, and JSON errors go into
       // wd.labelWord instead of an alert.
       qta_mov=qta_mov*-1;
tipoSQL= new ArrayList<>();
strSQL= new ArrayList<>();
lastID= new ArrayList<>();;
 lastID.add(false);
strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
 tipoSQL.add("select");
 String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
    
    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
     if (!data_select.contains("#ERR:")) {
           double qta=0;
              JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           if(arrayo.length()>0){
                  for (int k = 0; k < arrayo.length(); k++) {
                     try {
               JSONObject recr = arrayo.getJSONObject(k);

             qta=recr.getDouble("qta_mov")*-1;
             int id=recr.getInt("id");
    JSONArray array=null;
         if(GESTIONE_VASCHE){
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ", false);
         }
         else{
                    array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
        }
             
             
           double capacita=recr.getDouble("capacita"); 
           double giacenza_back=0;
double residuo_back=0;
               for (int j = 0; j < array.length(); j++) {
                JSONObject recd = array.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3); 
           residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);      
 }
       relbool=false;    
              if(recr.getInt("flg_invio_sian")==1){
 relbool=true;
             }       
                 double kg=0;
      if(massa>0 && massa<99){
      kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
      }
      else{
      kg=qta;}
      double L=qta;              
 boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");  
           if(KG_ROUNDUP ){   
             kg=FXMLDocumentController.util.RoundUpCeiling(kg); 
            }
 
  
      // Table 2 rows carry no sugar content, protocol, body or IDO date.
      lista_2.add(new ColumnTablePoolCompleta(id, prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back ,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null, FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null ,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","", altre_varieta,capacita));
   
            } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
                  // vessel rows found: no summary row for this movement
                  continue;
           }
           JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);  
 double giacenza_back=0;
               for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3); 
           
 }
           
              lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto,prodottodescr,"","",giacenza_back ,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","", null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0));
     }
      }else
              if(tipo_mov.equals("C") && prod_stato.equals("F")){
       // Load movement: the header fields come from this row, and its vessel rows go to table 3
       // with positive quantities.
       editText_prodotto3.setText(prodotto);
        editText_prodottodescrizione3.setText(descrizione);
          editText_titolo_alcol_tot3.setText(titolo_alcol_tot);
          editText_titolo_alcol_eff3.setText(titolo_alcol_eff);
          editText_altrevarieta3.setText(altre_varieta);
tipoSQL= new ArrayList<>();
strSQL= new ArrayList<>();
lastID= new ArrayList<>();;
 lastID.add(false);
strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
 tipoSQL.add("select");
 String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
    
    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
     if (!data_select.contains("#ERR:")) {
           double qta=0;
              JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           if(arrayo.length()>0){
                  for (int k = 0; k < arrayo.length(); k++) {
                     try {
               JSONObject recr = arrayo.getJSONObject(k);

             qta=recr.getDouble("qta_mov");
             int id=recr.getInt("id");
JSONArray array=null;
  if(GESTIONE_VASCHE){
 // For the load side a group vessel needs only the same product, not the certification data.
 array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND id="+id+" AND flg_gruppo='1' ) OR (id="+id+" AND flg_gruppo='0' )   GROUP BY id ", false);
  }
 else{
     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
 }
             
           double capacita=recr.getDouble("capacita"); 
           double giacenza_back=0;
double residuo_back=0;
               for (int j = 0; j < array.length(); j++) {
                JSONObject recd = array.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3); 
           residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);      
 }
       relbool=false;    
              if(recr.getInt("flg_invio_sian")==1){
 relbool=true;
             }       
                 double kg=0;
      if(massa>0 && massa<99){
      kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
      }
      else{
      kg=qta;}
      double L=qta;              
 boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");  
           if(KG_ROUNDUP ){  
             kg=FXMLDocumentController.util.RoundUpCeiling(kg); 
            }
 
             lista_3.add(new ColumnTablePoolCompleta(id, prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back ,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null, FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null ,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","", "",capacita));
   
            } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            }
                  // vessel rows found: no summary row for this movement
                  continue;
           }
              JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);  
 double giacenza_back=0;
               for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
           giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3); 
           
 }
            
              lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto,prodottodescr,"","",giacenza_back ,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","", "",0));
     
      } 
       
      }
                }catch(JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
            
            }
   // Refresh so the tables show rows added to their lists during the loop.
   table_vasca1.refresh();
            table_vasca2.refresh();
            table_vasca3.refresh();
    
     // An empty stored date leaves the picker unchanged; otherwise the text must be ISO
     // yyyy-MM-dd.
     if(!data_documento_giust.equals("") ){       
dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));}
    this.editText_numdocgiust.setText(num_doc_giust);
  
     // No stored exemption selects the leading null; otherwise a CodiceDescrizione built from the
     // stored code and description is selected.
     if(esonero_deroga.equals("")){
    this.cmbx_esoneroderoga.getSelectionModel().selectFirst();}
    else{
    CodiceDescrizione cod = new CodiceDescrizione(esonero_deroga,descr_esonero_deroga );
         cmbx_esoneroderoga.getSelectionModel().select(cod);
    }   
     this.note.setText(note); 
         // Expects at least one row: data_oper holds the last row's ISO date.
         this.dtp_data.setValue(LocalDate.parse(data_oper));

  // Edit mode begins only after a complete load; an error returns earlier and leaves it false.
  flag_modifica=true;
        } else {
            // A failed main query only sets labelWord; the end callback in modificaMovimentazione
            // reports it.
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    // raccoglie le istruzioni SQL dell'operazione BA e le invia al server; la risposta va in wd.labelWord
    public boolean insert_update(String data_operazione,String prodotto3,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,String titoloalcoltot3,String titoloalcoleff3,String altre_varieta3,String note,String data_doc_giust,String num_doc_giust,String esonero_deroga,String percigp3) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        
        // Statement text, type, lastID flag and parameter count live in parallel lists, with one
        // tipo_ins/valore row per statement, all sent in one request. Fixed order: optional
        // DELETE, the operation insert and @id_oper, each discharge movement with @id_mov and its
        // vessel movement, the load movement with @id_mov and its vessel movements, document
        // links, then the SIAN update.
        int iterator=0;
        boolean result=false;
        String[][] tipo_ins;
        String valore[][];
        FXMLDocumentController.util.getParameters();
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();

        String text="";
        String data_select="";
        
        tipo_ins=null;
        valore=null;
        String cod_prod_mx="";
        String res="";

        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();
        
        // mo counts the fixed statements: the operation insert and SET @id_oper, plus the DELETE
        // in edit mode.
        int mo=2;
        if(flag_modifica) mo=3;

        int idsi=0;
        // idsi is 1 when the SIAN update statement will be appended at the end.
        if(Integer.parseInt(check_idSian.getText())>0) idsi=1;
        
        int mas3=0;
        String stato_fisico="";
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        JSONObject obj=null;
        double massa=0;
        double volume_nominale=0;
        for(int j=0;j<ar.length();j++){
            obj=ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
        }
        // Load side: its movement and SET (2), plus one vessel movement per table 3 row when the
        // product converts; two litre vessels give 4.
        if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas3=mas3+ 2 +size3;
        else mas3=mas3+2;

        int mas=0;
        for(int i=0; i<size1; i++)
        {
           stato_fisico="";
           categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
           um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
           ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
           massa=0;
           volume_nominale=0;
           for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // Per discharge row: movement and SET (2), plus a vessel movement (3) when the product
            // is in l or in kg with positive massa.
            if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas=mas+ 3;
            else mas=mas+2;
        }

        
        int mas2=0;
        for(int i=0; i<size2; i++)
        {
           stato_fisico="";
           categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
           um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
           ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
           massa=0;
           volume_nominale=0;
           for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            if( (massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) mas2=mas2+ 3;
            else mas2=mas2 +2;
        }        
        
            
        // Worked count: new entry (mo 2), two litre rows in table 1 (mas 6), one in table 2 (mas2
        // 3), one load vessel (mas3 3), two documents, no SIAN id: 2+6+3+3+2+0 = 16, matching the
        // iterator increments below.
        int num_righe= mas2 + mo + docsMX.size() + idsi + mas + mas3;
        
        // Arrays need exactly one row per statement; each row is replaced by sqlUtil's arrays or
        // gets a single empty cell for statements without parameters.
        tipo_ins=new String[num_righe][35];
        valore=new String[num_righe][35];

        if(flag_modifica){
            // Edit mode rewrites the operation: the stored row is deleted and a new one inserted
            // with a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
            tipoSQL.add("delete");
            lastID.add(Boolean.FALSE);
            
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            
            lenghtBidimensionalArray.add(0);
            iterator += 1;
        }

        
        // insert_c_operazioni leaves its statement in sqlUtil's lists, which are copied right
        // after the call, before the next sqlUtil call.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"BA",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,esonero_deroga,note,"1","",data_doc_giust,num_doc_giust,"0","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("insert");
        // Saves the new operation id in a MySQL session variable; it must follow the insert
        // directly, since every later statement refers to @id_oper.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0]="";
        valore[iterator][0]="";
        iterator++;

        
        int flg_invio=0;
        // scarico da vasca 1
        for(int k=0; k<size1; k++)
        {
            String prodotto1=table_vasca1.getItems().get(k).getColumn_prodotto();
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // An "#ERR" reply keeps cod_prod_mx from the previous product; otherwise the text
            // "null" is removed.
            if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
            stato_fisico="";
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            
            String tenore_zucchero="";
            if(table_vasca1.getItems().get(k).getColumn_tenorezucchero()!=null){
                CodiceDescrizione er=table_vasca1.getItems().get(k).getColumn_tenorezucchero();
                tenore_zucchero=er.getCodice();
            }
            
            String data_ido1="";
            Date ddo=table_vasca1.getItems().get(k).getColumn_dataido();
            // IDO date as yyyy-MM-dd, empty when unset.
            if(ddo!=null) data_ido1=new SimpleDateFormat("yyyy-MM-dd").format(ddo);
            
            CodiceDescrizione rtw=table_vasca1.getItems().get(k).getColumn_entecert();
            String ente1="";
            // The body is saved by description, not by id.
            if(rtw!=null) ente1=rtw.getDescrizione();
            String num_prot1=table_vasca1.getItems().get(k).getColumn_numprot();
            // Discharge movement "S"/"B" with negated quantities: 100 L in the table become -100.0
            // here.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,num_prot1,ente1,data_ido1,"0",(-1.0*table_vasca1.getItems().get(k).getColumn_qtaKg())+"", (-1.0*table_vasca1.getItems().get(k).getColumn_qtaL())+"", stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table_vasca1.getItems().get(k).getColumn_percigp(),table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),table_vasca1.getItems().get(k).getColumn_titoloalcolpot(), table_vasca1.getItems().get(k).getColumn_titoloalcoleff(), tenore_zucchero, table_vasca1.getItems().get(k).getColumn_gradoacidita(), table_vasca1.getItems().get(k).getColumn_montegradi(), "","", table_vasca1.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            // @id_mov now points at this movement, so the vessel movement below attaches to it.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            // Vessel movements only for products in l, or in kg with massa > 0, stored with
            // negated litres and the row's invio flag as 1 or 0.
            if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                flg_invio=0;
                if(table_vasca1.getItems().get(k).getColumn_invio()) flg_invio=1; 
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_vasca1.getItems().get(k).getColumn_id()+"","0","BA",prodotto1,(-1.0*table_vasca1.getItems().get(k).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            } 
            
        }

        
        // scarico da vasca 2
        for(int k=0; k<size2; k++)
        {
            String prodotto1=table_vasca2.getItems().get(k).getColumn_prodotto();
            res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
            stato_fisico="";
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0;
            volume_nominale=0;
            for(int j=0;j<ar.length();j++){
                obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // Second table: state "I1", with empty protocol, body, IDO date and sugar content.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,"","","","0",(-1.0*table_vasca2.getItems().get(k).getColumn_qtaKg())+"", (-1.0*table_vasca2.getItems().get(k).getColumn_qtaL())+"", stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",table_vasca2.getItems().get(k).getColumn_percigp(),table_vasca2.getItems().get(k).getColumn_titoloalcoltot(),table_vasca2.getItems().get(k).getColumn_titoloalcolpot(), table_vasca2.getItems().get(k).getColumn_titoloalcoleff(), "", table_vasca2.getItems().get(k).getColumn_gradoacidita(), table_vasca2.getItems().get(k).getColumn_montegradi(), "", "", table_vasca2.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
            lastID.add(Boolean.FALSE);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                flg_invio=0;
                if(table_vasca2.getItems().get(k).getColumn_invio()) flg_invio=1; 
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_vasca2.getItems().get(k).getColumn_id()+"","0","BA",prodotto1,(-1.0*table_vasca2.getItems().get(k).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            
        }


        res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
        // The load product's cod_prod_mx, with the same "#ERR" and "null" handling.
        if(!res.equals("#ERR")) cod_prod_mx=res.replace("null", "");
        stato_fisico="";
        categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa=0;
        volume_nominale=0;
        for(int j=0;j<ar.length();j++){
            obj=ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa=obj.getDouble("sian_massa_volumica");
            volume_nominale=obj.getDouble("sian_volume_nominale");
        }
        // Load movement "C"/"F" carrying the table 3 totals as positive numbers.
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","0",qtaKg3+"", qtaL3+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,"", titoloalcoleff3,"", "","","","",altre_varieta3);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        
        lastID.add(Boolean.FALSE);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0]="";
        valore[iterator][0]="";
        iterator++;

        
        // carico vasca 3 con il prodotto
        if((massa> 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
            for(int i=0; i<size3; i++){
                flg_invio=0;
                if(lista_3.get(i).getColumn_invio()) flg_invio=1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_3.get(i).getColumn_id()+"","0","BA",prodotto3,lista_3.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        
        // collegamento mx prodotto
        for(int i=0;i<docsMX.size();i++){
            // Descriptor fields by position: 0 sigla, 1 series, 2 number, 3 date, 4 movement type,
            // 5 causale, 6 warehouse. Numeric fields may carry decimals and are floored, so "1.0"
            // gives 1.
            String[] parts=docsMX.get(i).trim().split("\\|");
            
            String sigla=parts[0];
            int serie=(int)Math.floor(Double.parseDouble(parts[1]));
            int numero=(int)Math.floor(Double.parseDouble(parts[2]));
            int causale=(int)Math.floor(Double.parseDouble(parts[5]));
            int magazzino=(int)Math.floor(Double.parseDouble(parts[6]));
            // The date is rebuilt from characters 0–3, 5–6 and 8–9 of field 3, which must
            // therefore begin with a yyyy?mm?dd date.
            String anno = parts[3].substring(0, 4);
            String mese = parts[3].substring(5, 7);
            String gg =  parts[3].substring(8, 10);
            String data =anno + "-" + mese + "-" + gg;
            
            String tipo_mov=parts[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",data,""+causale,magazzino+"","","","","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        
        // aggiornamento dei dati di invio SIAN dell'operazione
        if(Integer.parseInt(check_idSian.getText().trim())>0){
            lastID.add(Boolean.FALSE);
            tipoSQL.add("update");
            boolean er=check_idSian.isSelected();
            String hj="UPDATE c_operazioni SET invio_sian_id=";
            if(er)hj=hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            else if(!er && controlIfChangeDate==false)  hj=hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                else if(!er && controlIfChangeDate==true) hj=hj + "0,invio_sian_data='0000-00-00' ";
            hj=hj + "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
        }
        
        
        // The raw reply goes into labelWord, where lancio's callback looks for "#ERR"; result is
        // never assigned and is returned as false.
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);    
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        wd.labelWord=data_select;
        return result;
    }

    /**
     * Deletes every linked MX document remotely, reads the operation's SIAN id, code and date,
     * then sends a batch that deletes the c_operazioni row and, when a SIAN id exists, inserts a
     * row with tipo_oper "C". Outcomes reach lancioElimina through wd.labelWord; every return
     * value is false.
     */
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // <editor-fold defaultstate="collapsed" desc="Variabili..."> 
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String strJson = "";
        List<String> PageTxsql = new ArrayList<String>();
        List<String> PageTStr = new ArrayList<String>();
        // </editor-fold> 

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<Boolean>();
        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  "
                + "WHERE id_oper=" + id_delete);
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // The text "[]" means no linked documents, so the remote step is skipped.
            if (data_select.equals("[]") == false) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // deleteDocMexal takes one-element arrays, so each document is deleted by
                        // its own call.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // Dashes are removed from the document date, turning yyyy-mm-dd into
                        // yyyymmdd.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        // </editor-fold> 

                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A reply counts as success only if it contains "#OK:". Any other reply
                        // except a missing document stops the deletion, and the local delete
                        // below does not run.
                        if (!err.contains("#OK:")) {
                            // a document already missing on Mexal is not an error
                            if (err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {

                            } else {
                                wd.labelWord = "#ERR:" + err;
                                return false;
                            }
                        }

                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }

            }

            String data_oper = "";
            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            // Code, date and SIAN id are read before the row is deleted, so the cancellation row
            // can copy them.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
                    // </editor-fold> 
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
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec = arrayJson1.getJSONObject(i);
                        // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                        id_mov_ = rec.getInt("id");
                        // </editor-fold> 
                    }
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator = 0;
                    // one extra row when the operation was already sent to SIAN
                    if (id_sian_deri > 0) {
                        // Array size matches the statement count: 1 for the DELETE alone, 2 with
                        // the cancellation insert; 14 columns hold the insert's parameters.
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }

                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete + "");
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                    // <editor-fold defaultstate="collapsed" desc="DATI..."> 
                    // an operation already sent to SIAN is replaced by a cancellation record ("C")
                    if (id_sian_deri > 0) {
                        // Cancellation row: same azienda, sotto_az, code and date as the deleted
                        // operation, empty or zero document fields, tipo_oper "C" and the old SIAN
                        // id.
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,"
                                + "mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        // Parameter types by position, matching the 14 placeholders one for one.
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
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    // Only an "#ERR:" reply counts as failure; otherwise labelWord is left
                    // untouched, and lancioElimina takes that as success.
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                    // </editor-fold> 

                    return false;
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }

    }

    // Opens the product search dialog as soon as the first character is typed.
    private void onProdottoCodiceChanged(ObservableValue observable, String oldValue, String newValue) {

        // Only the change from empty to one character opens the search; resetta's empty text and
        // the full code set after a choice do not. A chosen product locks the field, and a
        // cancelled search empties it and makes it editable again.
        Stage stage;

        try {

            if (!newValue.equals("") && newValue.length() == 1) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2 controller
                        = (SearchProdottoController_2) loader.getController();
                // <editor-fold defaultstate="collapsed" desc="SQL..."> 
                String rt = "";
                // Restricts the search to the listed sian_cat_prodotto codes; no physical-state
                // filter is added here.
                controller.setSearch("",
                        " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=115)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=123)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=124)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=125)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=126)) ",
                        rt);

// </editor-fold>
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
                    // This setText re-enters the listener with the full code, which reopens the
                    // dialog only if the code is one character long.
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);
                    editText_prodottodescrizione3.setText(descr);

                } else {
                    // Setting "" re-enters the listener too, which ignores empty text.
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                    editText_prodottodescrizione3.setText("");

                }
                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Passes the raw CellEditEvent of column_qtavascaL3 to caricoControlloL; any exception is
     * caught here, so none reaches the table.
     */
    private void onCaricoLEdit(TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the new Boolean into column_invio for the load table; static because it uses only the
     * event.
     */
    private static void onInvioEdit(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Table 2 litre edits go through scaricoControlloL; exceptions are caught here.
     */
    private void onScaricoLEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Table 2 kilogram edits go through scaricoControlloKg; exceptions are caught here.
     */
    private void onScaricoKgEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the new Boolean into column_invio for table 2.
     */
    private static void onInvioEdit2(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Table 1 litre edits use the same scaricoControlloL as table 2.
     */
    private void onScaricoLEdit2(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Table 1 kilogram edits use the same scaricoControlloKg as table 2.
     */
    private void onScaricoKgEdit2(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloKg(t);
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the new Boolean into column_invio for table 1.
     */
    private static void onInvioEdit3(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
}
