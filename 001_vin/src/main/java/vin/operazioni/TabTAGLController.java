/*
 * JavaFX controller for the "TA" cellar operation. Quantities are unloaded from at least two
 * source rows (table_vasca1, backed by lista_1) and loaded as one destination product into
 * destination rows (table_vasca2, backed by lista_2). Cell-edit handlers convert between litres
 * and kilograms through the product's sian_massa_volumica and check the result against vessel
 * stock or free space. btnSalvaMovimento leads to lancio, which runs salva inside a
 * WorkIndicatorDialog task; salva may create MX documents and then calls insert_update, which
 * sends one batched write to the server. modifica loads a saved operation and sets flag_modifica,
 * so the next save deletes and rewrites it, while elimina removes it together with its linked MX
 * documents; these worker methods report failures by writing "#ERR" text into the shared
 * wd.labelWord.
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
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.FutureTask;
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
import javafx.scene.control.ChoiceDialog;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;
import javafx.application.Platform;
import java.text.Format;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ButtonBar;

public class TabTAGLController implements Initializable{
    
    
    /**
     * Shown together with check_idSian only when the loaded operation has a SIAN id above zero;
     * clearCampi, setIdSIAN and lancioElimina switch both controls on or off together.
     */
    @FXML
    public Label label_Sian;
    /**
     * The checkbox text holds the loaded operation's invio_sian_id as a decimal string, "0" when
     * there is none, and insert_update reads it back with Integer.parseInt, so the text must stay
     * an integer. Its ticked state decides whether the SIAN send date is stamped again when the
     * operation is saved.
     */
    @FXML
    public CheckBox check_idSian;
    /**
     * Operation date. resetta and initialize set it to today and modifica sets it from data_oper.
     * salva and btnSalvaMovimento read it through LocalDate.toString, so it reaches the server as
     * ISO year-month-day text.
     */
    @FXML
    public DatePicker dtp_data;
    /**
     * Free-text note, limited to 250 characters in initialize. modifica fills it from the stored
     * record and insert_update saves it with the operation row.
     */
    @FXML
    public TextArea note;            //DESCRIZIONE
        
    /***********POOL1  */
    
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;

    /**
     * Editable send flag for each source row. Its commit handler copies the value into
     * column_invio, and insert_update writes it as flg_invio 1 or 0 on that row's vessel movement.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;

    /**
     * Root pane of this screen. btnActionModificaProdotto2 casts its grandparent to the TabPane
     * that holds the screen, so the layout must keep that nesting.
     */
    @FXML
    private AnchorPane anchormaster;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprotido1;

    /**
     * Edited through a ComboBoxCell over lista_entecertificatore2. insert_update stores the chosen
     * entry's description, not its id, as ente_cert on the source movement.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert1;

    /**
     * Shown as day/month/year through FormattedTableCell. insert_update turns the Date back into
     * text with parseDateToStringEngland before saving.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;

    /**
     * Hidden in initialize when GESTIONE_VASCHE is off, together with the residuo column of this
     * table and the stock and residuo columns of the destination table.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;

    /**
     * Bound in initialize to the column_residuo property rather than to a capacity property, so it
     * shows the row's free space.
     */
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

    /**
     * Litres to unload from the source row. Commits go through scaricoEditHandler to
     * scaricoControlloL, which checks the value and also recomputes column_qtaKg.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    /**
     * Kilograms to unload from the source row. Commits go to scaricoControlloKg, which checks the
     * equivalent litres and also recomputes column_qtaL.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    
    //TITOLO PRODOTTO
    @FXML
    public TextField editText_prodotto2;
    //DESCRIZIONE TITOLO PRODOTTO
    @FXML
    public TextField editText_prodottodescrizione2;
    /**
     * The IGP percentage and the two alcohol strengths that follow describe the destination
     * product. salva reads them as trimmed text for the "C" movement, and modifica fills them from
     * the loaded operation.
     */
    @FXML
    public TextField editText_percigp2;
    @FXML
    public TextField editText_titolo_alcol_tot2;
    @FXML
    public TextField editText_titolo_alcol_eff2;
    /**
     * Its items come from riempiTenoreZucchero with a null first entry, so selectFirst clears the
     * choice. salva saves the selected entry's code.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    /**
     * Protocol number of the destination product's idoneity. Together with the date and certifier
     * fields below, btnAggiungi2 uses it to filter the destination vessels it offers.
     */
    @FXML
    public TextField editText_nprotidoneita2;
    @FXML
    public DatePicker dtp_dataidoneita2;
    /**
     * Its items are lista_entecertificatore, whose first element is null. salva saves the selected
     * certifier's description, not its id.
     */
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;

    
    /** POOL2    **/
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;

    /**
     * Send flag for each destination row. It is saved as flg_invio on the row's vessel movement,
     * and modifica restores it from flg_invio_sian.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;

    /**
     * Free space of the destination vessel, on the same scale as capacita. caricoControlloL and
     * caricoControlloKg multiply it by 100 before comparing it with litres.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;

    /**
     * Litres to load into the destination row. Commits go through caricoEditHandler to
     * caricoControlloL.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL2;

    /**
     * Kilograms to load into the destination row. Commits go to caricoControlloKg.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg2;
    
    
    /**
     * History of saved "TA" operations. Its selection drives modificaMovimentazione,
     * btnEliminaMovimento and btnCheckMexalDoc, and its scene window owns every
     * WorkIndicatorDialog this controller opens.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    /*  COLONNE TABELLE STORICO */
    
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
     * True while a saved operation is loaded for editing. It is set at the end of a successful
     * modifica and cleared by resetta and after a completed save or delete. While it is true the
     * cell handlers skip the stock and free-space checks, lancio may ask about rewriting the MX
     * documents, and insert_update deletes the old operation before inserting the new one.
     */
    public boolean flag_modifica = false;
    /**
     * Loaded from the parameters in initialize. When false, the quantity checks accept any value
     * and the vessel stock columns are hidden. Several handlers read the parameter again into a
     * local of the same name.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * Loaded in initialize. When set, a kilogram value derived from litres is passed through
     * RoundUpCeiling before it is stored in the row.
     */
    boolean KG_ROUNDUP = false;
    

    /**
     * refreshLista points this field at a new list returned by the lookup, so code must read the
     * field again instead of keeping an older reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    
    /**
     * Built once, when the controller is created, from the global company fields. It is used as
     * the prefix of keys in Wbs.openTabs, so later changes to those globals do not alter it.
     */
    String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ
            +FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM
            +FXMLDocumentController.GLOBAL_MAGAZZINO;
    /**
     * The WorkIndicatorDialog currently running. salva, insert_update, modifica, setIdSIAN and
     * elimina write their outcome into wd.labelWord, so they must run while this field is set.
     * Each task-end notification sets it back to null.
     */
    WorkIndicatorDialog wd=null;
    /**
     * Set by lancio from the overwrite confirmation and read by salva to decide whether new MX
     * documents are created when an edited operation is saved.
     */
    boolean flg_richiestamodificamexaldoc=false;
    
    /*****************************  LISTE  */
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * lista_1 holds the source rows and lista_2 the destination rows. initialize sets them as the
     * items of table_vasca1 and table_vasca2, and later code uses each list and its table's
     * getItems interchangeably, so they must remain the same objects.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    
    /**
     * Idoneity choices offered by btnAggiungi1. riempiComboBoxCertificazione refills this list
     * with a null first entry.
     */
    ObservableList<CertificazioneComboBox> items =FXCollections.observableArrayList();
    /**
     * Shared by the sugar-content ComboBoxCell and by cmbx_tenorezucchero2. riempiTenoreZucchero
     * refills it in place, so cells created before it was filled still see the entries.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Holds the same certifier rows as the next list but in another wrapper type: this one feeds
     * cmbx_entecertificatore and lista_entecertificatore2 feeds the table cell combo. Both start
     * with a null entry.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_entecertificatore2 = FXCollections.observableArrayList();
    
    
    /**
     * Descriptors of the MX documents linked to the operation being saved. salva fills it with
     * newly created documents or, for an edit without overwrite, with the stored ones.
     * insert_update splits each descriptor on '|' to write the link rows and adds the list size to
     * its batch row count. It is null until salva first runs.
     */
    List<String> docsMX=null;
    
    
    /**
     * Id of the operation loaded by modifica, and 0 after resetta. It selects, deletes and
     * rewrites that operation and is also passed to MX document numbering.
     */
    int idRowSelected=0;
    
    /**
     * Read from the parameters in initialize. refreshLista passes it negated as the second
     * argument of refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    
    /**
     * Set by btnSalvaMovimento only when the user types PROCEDI at the prompt about losing the
     * progressive. insert_update then resets the SIAN id to 0 if the SIAN checkbox is unticked.
     */
    boolean controlIfChangeDate = false;

    
    /**
     * Opens the product registry on the destination product typed in editText_prodotto2. If a
     * registry tab is already open under chiave+"AnagProdotti.fxml" in Wbs.openTabs, its content
     * is reloaded and the tab is selected. Otherwise a new tab is created, registered under that
     * key and removed from the map when it is closed. Empty product text does nothing.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto=editText_prodotto2.getText();
        if(!prodotto.equals("")){
          // Because the key starts with chiave, each company context has its own registry tab.
          Tab  er=Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
          if(er!=null){
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
           // The reused tab receives a freshly loaded registry view, so whatever that tab showed
           // before is replaced.
           er.setContent( (Node) loader.load());
           AnagProdottiController controller = (AnagProdottiController)loader.getController();
           // The product code is handed to the registry controller so that it opens on this
           // product.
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
        // Assumes anchormaster sits two levels below the TabPane; with a different nesting this
        // cast throws ClassCastException.
        TabPane pane = (TabPane)anchormaster.getParent().getParent();
        pane.getTabs().add(tabe);
        SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
        selectionModel.select(tabe);
        Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
        // Removing the key when the tab closes lets the next call build a new tab instead of
        // selecting a closed one.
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
     * Commit handler for the source kilograms column. It reads the product's unit and density,
     * derives the paired litre value, and may check it against the row's stock. The check runs
     * only for a new operation with vessel management on, a vessel that is not a group, and a unit
     * of litres or kilograms with a density. A value over the stock is refused with a toast and
     * the row is left unchanged; otherwise both quantities are stored.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException{
               
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        // The column header text, not the column object, decides which unit the typed value is in,
        // so adding or dropping "kg" in the header changes the conversion direction.
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        // Group vessels, as reported by getFlagGruppoVaso, are exempt from the stock check below.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto(); 
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa = 0;
                
        // With no product code the unit stays empty and massa stays 0, so both quantities take the
        // typed value and no check applies.
        if(!prodotto.equals("")){
          sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
          um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
          massa=0;
          // A registry reply containing "#ERR" leaves massa at 0. If several records come back,
          // the density of the last one is used.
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

        // Kilograms typed. With unit kg and massa 1.2, 120 kg gives round(120/1.2, 3) = 100 L.
        // When massa is 0 or at least 99, or the unit is not kg, litres equal kilograms.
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
            // Litres typed. With unit kg and massa 0.99, 100 L gives 99 kg. The same density
            // limits as in the kilogram branch apply.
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
        
            // The limit is the row's giacenza, in litres. Example: with giacenza 500, typing 540
            // kg at massa 1.2 gives 450 L and is accepted, while 600 L is refused. The comparison
            // always uses litres, whichever column was edited.
            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    // Only units that give a volume are checked: litres, or kilograms with a known
                    // density.
                    if((um.toLowerCase().equals("kg")&&massa>0)||um.toLowerCase().equals("l")){
                        double fr = giacenza;
                        boolean check = qtaL <=fr;
                        if(check==true){
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        }else{
                            error="La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            // Returning here leaves both quantities of the row as they were before
                            // the edit.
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
       
      // Stores the derived partner value: litres after a kilogram edit, or kilograms after a litre
      // edit, rounded through RoundUpCeiling when KG_ROUNDUP is set.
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
      * Same lookup, conversion and stock check as scaricoControlloKg, but an accepted typed value
      * is stored in column_qtaL. It serves the source litres column through scaricoEditHandler.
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

        // The conversion matches scaricoControlloKg; with a header without "kg", the typed value
        // is litres and the kilograms are derived from it.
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
                            // Stores the typed litres; the derived kilograms are written after the
                            // check.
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
     * Commit handler for destination litres. It converts between units like the unload handlers.
     * For a new operation with vessel management on, it limits the litres to the row's free space:
     * residuo is kept in hundreds, so residuo 12.5 allows at most 1250 L. Unlike the unload side,
     * group vessels are not exempt here.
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
        
        // While editing a loaded operation the free-space check is skipped and the typed value is
        // stored as entered.
        if(!flag_modifica){// controllo di superare il residuo
        
            if(GESTIONE_VASCHE){                    
                if((um.toLowerCase().equals("kg")&&massa>0)||um.toLowerCase().equals("l")){
                    // residuo*100 brings the free-space figure to the litre scale, matching the
                    // SQL in modifica, which computes residuo as ((capacita*100) -
                    // totale_giacenza)/100.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100), 3);
                    boolean check = qtaL <=fr;
                    if(check==true){
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                    else{
                        error="La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        // A refused value is not stored, and the toast is the only feedback the
                        // user gets.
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
    
    
    

    /**
     * Kilogram counterpart of caricoControlloL for the destination table. The typed kilograms are
     * converted to litres before being compared with residuo*100, and the row is updated through
     * its row value d rather than through the table items.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta ,Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText( );
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
            
            String sian ="";
            String categoria ="";
            String um ="";
                
                String error = "";
                double massa = 0d;
                if(!prodotto.equals("")){
                    sian= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);  
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 massa=0d;
                if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian); 
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);         
                            massa= obj.getDouble("sian_massa_volumica");
                        }
                    } 
                }
                
                // correggo Kg con Litri
                double qtaKg =0d;
                double qtaL =0d;
                if(nomeColonna.toLowerCase().contains("kg")){
                    // The cast unboxes the Double carried by the event, so a null new value would
                    // throw here; the commit handler in initialize swallows such exceptions.
                    qtaKg = (double) t.getNewValue(); 
                    
                    if(um.toLowerCase().equals("kg") && massa > 0d){
                        if(massa < 99){
                            qtaL =  FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                        }else{
                            qtaL =  qtaKg;
                        }
                    }else{
                            qtaL =  qtaKg;
                    }
                }else{
                    qtaL = (double) t.getNewValue(); 
                    if(um.toLowerCase().equals("kg") && massa > 0d){
                        if(massa < 99){
                            qtaKg =  FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                        }else{
                            qtaKg =  qtaL;
                        }
                    }else{
                            qtaKg =  qtaL;
                    }
                }
                
                if(!flag_modifica){
                    if(GESTIONE_VASCHE){
                        if(um.toLowerCase().equals("kg") && massa > 0d || um.toLowerCase().equals("l")){
                            // Example: residuo 30 gives a 3000 L limit, so 3300 kg at massa 1.1
                            // (3000 L) passes while 3400 kg does not.
                            double a = FXMLDocumentController.util.MyMathRound(residuo*100,3);
                            if(qtaL<=a){
                                d.setColumn_qtaKg((double) t.getNewValue());
                            }else{
                                error="La Qta inserita non può essere superiore al Residuo.";
                                FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                return;
                            }
                        }else{
                            d.setColumn_qtaKg((double) t.getNewValue());
                        }
                    }else{
                            d.setColumn_qtaKg((double) t.getNewValue());
                    }
                }else{
                     d.setColumn_qtaKg((double) t.getNewValue());
                }
                if(nomeColonna.toLowerCase().contains("kg")){
                    d.setColumn_qtaL(qtaL);                    
                }else{
                    if(KG_ROUNDUP){
                        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                    }
                     d.setColumn_qtaKg(qtaKg); 
                }
                
    }

    /**
     * Deletes the selected history operation after the user types PROCEDI into a confirmation
     * dialog; any other answer, cancelling, or having no selection does nothing. The deletion
     * itself runs in lancioElimina.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
         
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            // The dialog starts empty, and only the text entered is compared.
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento."
                    + "\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
           
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()){
                // The comparison is case-sensitive and ignores surrounding spaces, so " PROCEDI "
                // passes and "procedi" does not.
                if(resultim.get().trim().trim().equals("PROCEDI")){
                    // parte in thred
                    lancioElimina(oper);
                }
                                               
            }
               
                  
        }
        
    }  

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the system's default viewer,
     * using getPathSO as the path separator. Any failure, such as a missing file, is shown as an
     * error alert. When the Desktop API is unsupported, nothing happens.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
       
         try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();

                String workingDir = System.getProperty("user.dir");
                // Example on a system whose separator is "/": <working dir>/doc/manuale_cert.pdf.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
             

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }

    /**
     * Prepares the form for a new operation and reloads the history. resetta clears flag_modifica
     * and idRowSelected. Any exception is swallowed, so a failed refresh shows no message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        
        try{
            
             // Unlocks the product code, which modifica and a successful product choice lock.
             editText_prodotto2.setEditable(true);        
            clearCampi();
            
            resetta();
            refreshLista();
        }catch(Exception e){
            
        }
    }

    /**
     * Opens the modal search for "TA" operations and shows its JSON result in the history table.
     * An empty result reloads the default list, and a "#ERR:" result is shown as an error.
     * Otherwise each record becomes a row whose data_oper is reordered from year-month-day to
     * day-month-year. Unless a record fails to parse, the form is reset afterwards.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
       
        try {
            
            // The search window is modal: showAndWait blocks until it closes, and only then is its
            // result read.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            
            
            Stage stage = new Stage();
            
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
          stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            
            RicercaStampaOperazioneController controller
                = (RicercaStampaOperazioneController) loader.getController();
           
            // Restricts the search to the "TA" operation code that this screen writes.
            controller.setOperazione("TA");
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            
         
            String resultJSON = controller.getResult();
            if(resultJSON.equals("")){
                refreshLista();
               
            }else{

                String r ="";
                
                // A result containing "#ERR:" is shown as an error.
                if (!resultJSON.contains("#ERR:")) {

                    // The list is cleared before parsing, so a record that fails to parse leaves
                    // only the rows read before it, and the early return also skips the form reset
                    // below.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                     for(int i=0;i<arrayJson.length();i++){
                        try {

                            JSONObject rec = arrayJson.getJSONObject(i);      
                             // The date is reordered for display; a ParseException on this line
                             // ends the loop with an alert.
                             String currentDate =FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno( rec.getString("data_oper"));
                             lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex) {                                 
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                         return;
                        }  
                      }
                    table_operazioni.setItems(lista_operazioni);
                }else{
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
     * Saves the current form inside a WorkIndicatorDialog task. When editing with
     * RICHIESTA_DOCMEXAL_MODIFICA on, it first asks whether the MX documents should be overwritten
     * and stores the answer for salva. The task runs salva. When it ends, a labelWord containing
     * "#ERR" is shown in an alert; otherwise the form is reset, the product field unlocked,
     * flag_modifica cleared and the history reloaded.
     */
    private void lancio(){
         try {
             HashMap lis = FXMLDocumentController.util.getParameters();
             boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
               Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");           
                    String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait(); 
                // Cancelling sets flg_richiestamodificamexaldoc to false, as does the branch for a
                // new operation.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            }else{
                flg_richiestamodificamexaldoc = false ;
            }
             
            // The dialog is created before exec so that salva and insert_update, which write
            // wd.labelWord, find it set.
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Success is judged by text alone: insert_update leaves the raw server reply in
                // labelWord, and any reply containing "#ERR" counts as a failure.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                       // refreshLista may throw JSONException, which is only logged; in that case
                       // the success toast below is not shown.
                       refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
             
            // Any exception from salva() is logged and reported through labelWord as an error.
            wd.exec("123", inputParam -> {
                 try {
                       
                     salva();

                 } catch (Exception ex) {
                     Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                     wd.labelWord = "#ERR:" + ex.toString();
                 }
                // The task's return value is not inspected; the outcome travels only through
                // labelWord.
                return 1;
            });
            
            
         } catch (IOException | URISyntaxException | JSONException ex) {
             Logger.getLogger(TabTAGLController.class.getName()).log(Level.SEVERE, null, ex);
         }
    }

    /**
     * Runs elimina for the given history row inside a WorkIndicatorDialog task. On success the
     * form is reset, the history reloaded and the SIAN controls hidden and set back to "0"; a
     * "#ERR" labelWord is shown in an alert instead.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper){
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto2.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
                    
                    
                    // The SIAN controls are reset here explicitly as well, in addition to what
                    // clearCampi does.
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
                      
                     // elimina's boolean result is ignored; it reports problems only by writing
                     // labelWord.
                     int id_delete = oper.getColumn_id();
                     elimina(id_delete);
                    
                 } catch (Exception e) {
                     wd.labelWord = "#ERR:" + e.toString();
                 
                 }
                return 1;
            });
    }

    /**
     * Save button. When editing, with the SIAN checkbox unticked and checkIFSameDate returning
     * false, it asks the user to confirm the loss of the operation's progressive by typing
     * PROCEDI. The answer only sets controlIfChangeDate, and lancio is called in every branch. The
     * flag is cleared first so that a value from an earlier save cannot carry over.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
              
              
         try {
             
             controlIfChangeDate=false;
             // New operations skip the prompt and save with controlIfChangeDate false.
             if(this.flag_modifica){
                  String data_oper = "";
                  
                    //DATA
                    LocalDate enddtp = dtp_data.getValue();
                    // An empty date picker gives empty text, which is still passed to
                    // checkIFSameDate.
                    if ( enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    // A ticked SIAN checkbox skips the prompt.
                    boolean trap =check_idSian.isSelected();
                  
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                      if( !trap  && !dater ){
                           TextInputDialog dialogim = new TextInputDialog("");
                           dialogim.setTitle("SICUREZZA");
                           dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                           dialogim.setContentText("Password (PROCEDI):");

                           Optional<String> resultim = dialogim.showAndWait();
                           if (resultim.isPresent()){
                               if(resultim.get().trim().trim().equals("PROCEDI")){    
                                       controlIfChangeDate=true;
                                       // Only the exact PROCEDI answer sets the flag;
                                       // insert_update then clears the SIAN id if the checkbox is
                                       // unticked.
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
           
             
         } catch (ParseException  | JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  ex.toString() );
            }
        
    }

    /**
     * Loads the selected history operation for editing. The product field is locked and the form
     * cleared first. The task stores the id in idRowSelected and runs modifica on the JavaFX
     * application thread through a FutureTask posted with Platform.runLater, waiting on get() so
     * that the task ends only after the form is filled. The end notification refreshes both vessel
     * tables and shows any "#ERR" in an alert.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
         ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
         if (oper != null) {
             // The destination product stays locked for the loaded operation until
             // btnNuovaOperazione or a completed save or delete unlocks it.
             editText_prodotto2.setEditable(false);   
             clearCampi();
            resetta();
            
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

                }
                // Both tables are refreshed even after an error, so any rows modifica added become
                // visible.
                table_vasca1.refresh();
                table_vasca2.refresh();
                wd = null;
            });

            wd.exec("123", inputParam -> {
                try {
                    // idRowSelected is set before loading so that later saves, deletes and the
                    // SIAN lookup target this operation.
                    idRowSelected = oper.getColumn_id();
                    // modifica touches controls, so it runs on the application thread while this
                    // task blocks on get(). An exception thrown by modifica comes out of get()
                    // wrapped and is recorded in labelWord by the catch below.
                    FutureTask<Void> caricamento = new FutureTask<>(() -> {
                    modifica(idRowSelected);
                    return null;
                    });
                    Platform.runLater(caricamento);
                    caricamento.get();

                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }

                return 1;
            });
         }
    }  

     /**
      * Reloads the history of "TA" operations. The current list is cleared first, then the field
      * is pointed at the new list returned by refreshListaOperazioni, called with the negated
      * WBS_SHOW_LISTE_OPERAZIONI, and that list becomes the table's items.
      */
     public void refreshLista() throws JSONException {

            lista_operazioni.clear();
            lista_operazioni= FXMLDocumentController.ricerca.refreshListaOperazioni("TA",-WBS_SHOW_LISTE_OPERAZIONI); 
            table_operazioni.setItems(lista_operazioni);

     }

    /**
     * Shows the MX documents linked to the selected operation, read from c_movimenti_mx. Each
     * document appears on its own line as sigla, series/number and date in day-month-year order. A
     * server "#ERR:" reply is shown as an error, and with no selection nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
         try {
             ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
         
             if (oper != null) {
                 // These lists run in parallel: one statement type, one SQL text and one lastID
                 // flag per statement.
                 List<String> strSQL = new ArrayList<>();
                 List<String> tipoSQL = new ArrayList<>();
                 List<Boolean> lastID = new ArrayList<>();
                 strSQL = new ArrayList<>();
                 tipoSQL = new ArrayList<>();
                 lastID = new ArrayList<>();

                     lastID.add(false);
                     // The operation id is concatenated into the SQL as a number.
                     strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                     tipoSQL.add("select");

                     String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID, null);
                     String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);    
                     if (!data_select.contains("#ERR:")) {                     
                         JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                         List<String> stringa = new ArrayList<>();
                         for (int i = 0; i < arrayJson.length(); i++) {
                             JSONObject rec = arrayJson.getJSONObject(i);
                             
                            // Each line reads "sigla series/number date" followed by a newline.
                            stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+ FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                            
                         }
                         // The text is built from the list's toString with brackets and commas
                         // removed, which also drops any comma inside a document field.
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",","").trim()); 
                         
                     }else{
                         FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR, "ERRORE", "",data_select);
                     }
                 
               
               
           }
         } catch (JSONException  | ParseException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  e.toString());
         }
        
    }

    /**
     * Adds source rows. A product search limited to physical state 1 and a fixed set of
     * sian_cat_prodotto codes comes first. If the product's atto certificazione is "2", the user
     * then picks one of its idoneity records. For a litre unit, or kilograms with a density, a
     * vessel search follows and each chosen vessel not already in lista_1 is added. Otherwise a
     * single row without a vessel carries the product's total litres.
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
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Reads the parameter again into a local that shadows the field; the lambdas below
            // capture this local.
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            
            // With vessel management on, the extra ">0" argument is passed. Both filters list the
            // same category codes, only in a different order.
            if (GESTIONE_VASCHE) {
                controller.setSearch("", " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) ))",">0");
            } else {
                controller.setSearch("", " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) ))","");
            }

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // An empty code from the search adds nothing.
            String prodotto = controller.getCodice();
            String descr = controller.getDesString();
            String atto_cert = controller.getAttoCert();
            String categoria = controller.getCategoriaProd();
            controller.getAnno();
            Double capacita = controller.getCapacita();
            controller.getID();
            stage.close();
            if (!prodotto.equals("")) {
                String atto = "";
                CertificazioneComboBox idox = null;
                // Only products whose atto certificazione is "2" ask for an idoneity; for others
                // the protocol, date and certifier stay empty.
                if (atto_cert.equals("2")) {
                    riempiComboBoxCertificazione(prodotto);
                    // items is refilled just before the dialog opens, so it lists this product's
                    // idoneities.
                    idox = choiceInputDialog("Idoneita", "Scegli l\'idoneità", "Idoneita ", items);
                }
                // effectively final copy, used by the lambdas below
                CertificazioneComboBox ido = idox;
                double perc = 0.0;
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto);
                // Here the density comes from getMassaFromProdottoReturn. A kilogram product
                // without a density is handled without vessels.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage2 = new Stage();
                    stage2.setMaximized(false);
                    stage2.setTitle("Vasca");
                    stage2.setScene(new Scene((Pane) loader2.load()));
                    SearchVasca_2 controller2 = loader2.getController();

                        // The exec body only configures controller2's search. The vessel dialog
                        // itself is shown from the task-end notification, after that configuration
                        // has run.
                        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                        
                        wd.addTaskEndNotification(result -> {
                            if (wd.labelWord.contains("#ERR")) {
                                        String h = wd.labelWord;
                                        wd = null;
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                            } else {
                            try {
                                    wd = null;
                                    // showAndWait blocks inside the notification until the vessel
                                    // dialog closes; getListas then returns the chosen vessels, or
                                    // null.
                                    stage2.showAndWait();
                                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                                    if (listas != null) {
                                        for (int o = 0; o < listas.size(); o++) {
                                            String codice = listas.get(o).getColumn_codice_vaso();
                                            String descr_vaso = listas.get(o).getColumn_descr_vaso();
                                            Double capacita_Vaso = listas.get(o).getColumn_capacita();
                                            Double residuo = listas.get(o).getColumn_residuo();
                                            Double giacenza = listas.get(o).getColumn_esi();
                                            int id_vaso = listas.get(o).getColumn_id();
                                            // Vessels with an empty code are skipped. Duplicates
                                            // are detected by vessel code in lista_1 and reported
                                            // with a toast instead of being added.
                                            if (!codice.equals("")) {
                                                int s = 0;
                                                for (int i = 0; i < lista_1.size(); i++) {
                                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                        s = s + 1;
                                                    }
                                                }
                                                CodiceDescrizione ente_cert = null;
                                                if (s == 0) {
                                                    Date dt = null;
                                                    String data_ido = "";
                                                    String num_prot = "";
                                                    String ente = "";

                                                    // The chosen idoneity supplies the protocol
                                                    // (getCodice), the date (getDescrizione) and the
                                                    // certifier name. The certifier becomes a
                                                    // CodiceDescrizione only when getIdEnteCertificatore
                                                    // finds an id for it.
                                                    if (ido != null) {
                                                        num_prot = ido.getCodice();
                                                        data_ido = ido.getDescrizione();
                                                        ente = ido.getEntecert();
                                                        String resw = FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                                                        if (!resw.equals("")) {
                                                            ente_cert = new CodiceDescrizione(resw, ido.getEntecert());
                                                        }
                                                    }
                                                    if (!data_ido.equals("")) {
                                                        // Dashes are replaced with slashes before
                                                        // parseStringToDate reads the date.
                                                        dt = FXMLDocumentController.util.parseStringToDate(data_ido.replace("-", "/"));
                                                    }
                                                    // A new source row starts with 0 L and 0 kg and its
                                                    // send flag set to true; the quantities are then
                                                    // typed into the table.
                                                    ColumnTablePoolCompleta pool = new ColumnTablePoolCompleta(id_vaso, prodotto, descr, codice, descr_vaso, giacenza, residuo, atto, "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", num_prot, ente_cert, dt, "", "", "", perc, "", "", "", "", "", "", "", "", "", capacita_Vaso);
                                                    lista_1.add(pool);
                                                    table_vasca1.setItems(lista_1);
                                                } else {
                                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Errors while adding vessel rows are only printed to standard
                                    // output.
                                    System.out.println(ex.toString());
                                }
                            }
                        });

                        wd.exec("123", inputParam -> {
                            try {
                                String data_ido = "";
                                String num_prot = "";
                                String ente = "";
                                if (ido != null) {
                                    num_prot = ido.getCodice();
                                    data_ido = ido.getDescrizione();
                                    ente = ido.getEntecert();
                                }
                                if (GESTIONE_VASCHE) {
                                    // Offers only vessels that hold this product with positive
                                    // stock, match the current company keys and carry exactly the
                                    // chosen idoneity (all empty strings when none was chosen),
                                    // grouped by vessel and product.
                                    String str="WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'" + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' " + " AND  num_prot_ido='" + num_prot + "' AND ente_cert='" + ente + "' AND data_ido='" + data_ido + "' " + " GROUP BY a.id,a.cod_tipo_vino ";
                                    controller2.setSearchCaricoScarico(str);
                                } else {
                                    // Without vessel management every vessel is offered, one per
                                    // codice_vaso.
                                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                                }
                                // These calls come before the notification first shows the stage;
                                // JavaFX requires initModality to be called before a stage is
                                // shown.
                                stage2.initModality(Modality.APPLICATION_MODAL);
                                stage2.setResizable(false);
                            } catch (Exception ex) {

                            }
                            return 1;
                        });

                } else {
                    // If giacenzaVino returns several records, the last record's litri is kept.
                    // This row has vessel id 0 and an empty vessel code.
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
                    Date dt = null;
                    String data_ido = "";
                    String num_prot = "";
                    String ente = "";
                    CodiceDescrizione ente_cert = null;
                    if (ido != null) {
                        num_prot = ido.getCodice();
                        data_ido = ido.getDescrizione();
                        ente = ido.getEntecert();
                        String resw = FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                        if (!resw.equals("")) {
                            ente_cert = new CodiceDescrizione(resw, ido.getEntecert());
                        }
                    }
                    if (!data_ido.equals("")) {
                        dt = FXMLDocumentController.util.parseStringToDate(data_ido.replace("-", "/"));
                    }
                    // The capacity on this row comes from the product search, not from a vessel.
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, atto, "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", num_prot, ente_cert, dt, "", "", "", perc, "", "", "", "", "", "", "", "", "", capacita));
                    table_vasca1.setItems(lista_1);
                }

                table_vasca1.refresh();
            }
        } catch (IOException | URISyntaxException | JSONException | ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Shows a choice dialog over the given items with nothing selected at first. The result
     * converter returns the dialog's current selection whatever button closed it. The method
     * returns that selection, or null when the result is empty.
     */
    public CertificazioneComboBox choiceInputDialog(String title, String headerText, String contentText,
            ObservableList<CertificazioneComboBox> choices) {
        // A null default leaves the dialog without an initial selection.
        ChoiceDialog<CertificazioneComboBox> choice = new ChoiceDialog<>(null, choices);
        choice.setResultConverter(buttonType -> certificazioneFromChoice(choice, buttonType));
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<CertificazioneComboBox> result = choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return null;
    }

    /**
     * Adds destination vessels for the product typed in editText_prodotto2. Source rows emptied
     * completely are collected first so their vessels can also be offered as destinations. For a
     * product tracked by volume, a vessel search is configured in the task and shown from the end
     * notification; otherwise a single row without a vessel carries the product's stock.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try{
            List<Integer> id_vasca = new ArrayList();
            for(int i=0;i<lista_1.size();i++){
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                // Exact double equality: a source row counts as emptied only when the litres typed
                // equal its stock exactly, such as 500.0 of 500.0.
                if(val==val2)
                id_vasca.add(lista_1.get(i).getColumn_id());
            }
           // The idoneity fields are read once here and captured by the task and by the
           // notification below.
           String num_prot = editText_nprotidoneita2.getText().trim();
           LocalDate enddtpw =  dtp_dataidoneita2.getValue();
           CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
          
           HashMap map = FXMLDocumentController.util.getParameters();
           boolean GESTIONE_VASCHE = (Boolean)map.get("GESTIONE_VASCHE");
                  
                  
           
           String prodotto = editText_prodotto2.getText().trim();
           // Registry lookups run before the empty-product check, so with an empty product they
           // run with an empty code.
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          
           
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        
             String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       
             
                    double massa=0;  
                    // With an empty product text nothing is added and no message appears.
                    if(!prodotto.equals("")){
                        if(!sian.contains("#ERR")){
                            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                            for(int i=0;i<ar.length();i++){
                                JSONObject obj = ar.getJSONObject(i);
                                // If several records come back, the last one's density is used.
                                massa = obj.getDouble("sian_massa_volumica");

                            }
                        }
                        
                        if(um.toLowerCase().equals("l")||(um.toLowerCase().equals("kg")&&massa>0)){
                            
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        final Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene( (Pane) loader.load() ));
                        SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                        
                        // As in btnAggiungi1, the task configures the search and the end
                        // notification shows the dialog.
                        wd= new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification((result) -> {
                            
                            System.out.println( result );
                            wd=null;
                            
                            // The end notification blocks here until the vessel dialog closes,
                            // then reads the chosen vessels.
                            stage.showAndWait();
                             List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            if(listas!=null)
                            for(int o=0;o<listas.size();o++){
                                
                                String codice = listas.get(o).getColumn_codice_vaso();
                                String descr = listas.get(o).getColumn_descr_vaso();
                                Double capacita = listas.get(o).getColumn_capacita(); 
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int id = listas.get(o).getColumn_id();
                                
                                // With vessel management on, a vessel reporting residuo 0 is given
                                // its capacity as free space.
                                if(GESTIONE_VASCHE&&residuo==0)
                                    residuo=capacita;
                                
                                
                                if(!codice.equals("")){
                                    
                                    
                                       int s=0;
                                       // Duplicates are found by vessel code in lista_2 and
                                       // reported with a toast instead of being added.
                                       for(int i=0;i<lista_2.size();i++){
                                           String codice2 = lista_2.get(i).getColumn_codiceVasca();
                                       if(codice2.equals(codice)){
                                          
                                          s++;
                                       }
                                       }
                                       
                                       if(s==0){
                                            
                                           boolean rer=false;
                                           for(int i=0;i<lista_2.size();i++){
                                           String codice2 = lista_2.get(i).getColumn_codiceVasca();
                                           if(codice2.equals(codice)){
                                                rer=true;
                                           }
                                           
                                       }
                                            
                                            String data_ido="";
                                       if(enddtpw!=null)
                                       data_ido = enddtpw.toString();
                                      
                                          String ente_cert = "";
                                          CodiceDescrizione enter=null;
                                       if(we!=null){
                                           
                                           ente_cert = we.getDescrizione();
                                           enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                                       }
                                           
                                           
                                       // When the destination vessel is also a source row, its
                                       // free space and stock are recomputed as they will be after
                                       // the unload. Example: residuo 10, 500 L unloaded, capacita
                                       // 20 gives residuo (10*100+500)/100 = 15.00 and giacenza
                                       // (20-15)*100 = 500.00.
                                       for(int i=0;i<lista_1.size();i++){
                                           String codice2 = lista_1.get(i).getColumn_codiceVasca();
                                           if(codice2.equals(codice)){
                                               Double litris =lista_1.get(i).getColumn_qtaL();
                                                       
                                               
                                               // new BigDecimal(double) keeps the exact binary
                                               // value; setScale(2, HALF_UP) then rounds the result
                                               // to two decimals.
                                               BigDecimal b = new BigDecimal(residuo);
                                               b=b.multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2,RoundingMode.HALF_UP);
                                               residuo=(b.divide(new BigDecimal(100),2, RoundingMode.HALF_UP).doubleValue());
                                               BigDecimal bn = new BigDecimal(capacita);
                                               bn = bn.subtract(new BigDecimal(residuo));
                                               bn = bn.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                                               giacenza = (bn.doubleValue());
                                               
                                           }
                                           
                                       }
                                            
                         
                                        // Destination rows carry no product description, idoneity
                                        // protocol or date; only the certifier chosen in the form
                                        // goes into the row.
                                        lista_2.add(new ColumnTablePoolCompleta(id,prodotto,"",codice,descr,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"","",enter,null,"","","",0.0,"","","","","","","","","",capacita));
                                        
                                           
                                            table_vasca2.setItems(lista_2);
                                          
                                       }
                                       else
                                           FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");


                                }
                                        
                                
                            }

                        });




                        wd.exec("123", inputParam -> {


                            try {



                                        // The idoneity values are computed again inside the task;
                                        // ente_cert, num_prot and data_ido feed the filter below.
                                        CodiceDescrizione enter=null;  
                                        
                                        
                                       String data_ido="";
                                       if(enddtpw!=null)
                                       data_ido = enddtpw.toString();
                                      
                                          String ente_cert = "";
                                       if(we!=null){
                                           
                                           ente_cert = we.getDescrizione();
                                           enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                                       }

                                        
                                String src="";
                                if(GESTIONE_VASCHE){
                                    
                                   // The WHERE has three alternatives: vessels holding this
                                   // product with stock, free space and the form's idoneity; fully
                                   // empty vessels of the company; and group vessels with stock
                                   // and free space. The '@VASOWBS@' code is excluded, and single
                                   // quotes in user text are doubled.
                                   src= "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+prodotto.replace("'","''")+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                                                + "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "
                                                 + "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "
                                                + " AND  num_prot_ido='"+num_prot.replace("'","''")+"' AND ente_cert='"+ente_cert.replace("'","''")+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@') "+
                                                " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) "+
                                                " OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                                                + "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                                   
                                    // Vessels emptied by the source rows are added by id, so they
                                    // are offered even though they do not meet the conditions
                                    // above.
                                    for(int i=0;i<id_vasca.size();i++){
                                        src+=" OR id="+id_vasca.get(i)+" ";
                                    }
                                    
                                    src+=" GROUP BY codice_vaso";
                                   
                                    
                                   controller2.setSearchCaricoScarico(src);

                                }
                                else
                                    controller2.setSearch(" GROUP BY codice_vaso ","");
                                
                            // Set inside the task, before the notification first shows the stage,
                            // as initModality requires.
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            } catch (Exception failed) {
                            }


                            return new Integer(1);
                        });
            }
            else{
                // no usable volume unit: add the product's stock as a single row without a tank
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                // As in btnAggiungi1, the last record's litri is kept.
                Double giacenza = 0.0;
                for(int i=0;i<arrayJson.length();i++){
                    try{
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    }
                    catch(JSONException ex){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                CodiceDescrizione enter=null;
                String data_ido="";
                if(enddtpw!=null)
                data_ido = enddtpw.toString();
                String ente_cert = "";
                if(we!=null){
                    ente_cert = we.getDescrizione();
                    enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                }
                // The row without a vessel has its send flag set to false and capacity 0.
                lista_2.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",enter,null,"","","",0.0,"","","","","","","","","",0.0));
                table_vasca2.setItems(lista_2);
            }
        }
        
        }
        catch(IOException | URISyntaxException | JSONException ex){
          
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
    }
        
            
    }

    /**
     * Removes the selected destination row; with no selection (index -1) nothing changes.
     */
    @FXML
    void btnElimina2(ActionEvent event) {
        try{
            // Because lista_2 is table_vasca2's item list, removing from it updates the table
            // directly; setItems passes the same list again.
            int idriga =table_vasca2.getSelectionModel().getSelectedIndex();
            if(idriga!=-1){
                
                    
                 lista_2.remove(idriga);
                 table_vasca2.setItems(lista_2);
               
                 
            }
        }
        catch(Exception e) { 
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
    }
          
    }

    /**
     * Removes the selected source row; with no selection (index -1) nothing changes.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
      try {
          
          int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
           if(idriga!=-1){
                        
                          lista_1.remove(idriga);
                       table_vasca1.setItems(lista_1);
                
            }
      }
      catch(Exception e){
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
      }  
    }

    /*****************************************************************************
     * Initializes the controller class.
     *****************************************************************************/
    @Override
    public void initialize(URL url, ResourceBundle rb){
         // GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI are read first because column
         // visibility, the quantity checks and refreshLista below depend on them. The casts expect
         // these parameter values to be Boolean and Integer objects.
         try {
            util.addTextLimiter(note, 250); /**max 250 caratteri**/
             HashMap lis=util.getParameters();
      
            GESTIONE_VASCHE=(Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
                 /** RECORD STORICO ID VASCHE TABELLA PRODUTTORI*********************/
                checked.setCellValueFactory(new PropertyValueFactory("checked"));
                // PropertyValueFactory looks properties up by these names, so each string must
                // match a getter or property of ColumnTableOperazioniCantina. A mismatch leaves
                // the cells empty instead of raising an exception.
                column_id.setCellValueFactory(new PropertyValueFactory("column_id"));  
                column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
                column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
                column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
                column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));  
                column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
              
                
                // The history check column uses the project's CheckBoxTableCell.
                checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                            return new CheckBoxTableCell<>();
                    }
                });
            
            
             // The same naming rule applies to ColumnTablePoolCompleta. Both pool tables use the
             // same property names, so rows for either side are built the same way.
             column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
                        column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id")); 
                        column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));  
                        column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
                        column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza")); 
                        column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
                        column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
                        
                        
                        column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
                        column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
                        column_dataido1.setCellValueFactory(new PropertyValueFactory("column_dataido"));
                        column_entecert1.setCellValueFactory(new PropertyValueFactory("column_entecert"));
                        column_numprotido1.setCellValueFactory(new PropertyValueFactory("column_numprot"));
                        
                        column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));  
                          column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
                        column_percigp1.setCellValueFactory(new PropertyValueFactory("column_percigp"));
                        column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
                        column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));  
                        column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));


                    /*****POOL DI DESTINAZIONE***/
                        
                        column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
                        column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
                        column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id")); 
                        column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));  
                        column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
                        column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza")); 
                        column_residuovasca2.setCellValueFactory(new PropertyValueFactory("column_residuo")); 
                         column_qtavascaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL")); 
                        column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
               
                       
                 // These factories are shared by several columns, and each call creates a new
                 // cell.
                 final Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellBoolean();
                }
                 };
                 
                 
                // Unload and load quantity columns use different cell classes,
                // EditingCellDoubleScarico3 and EditingCellDoubleCarico3.
                final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleScarico3("");
                }
                 };
                               
                final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleCarico3("");
                }
                 };
                 
                
                final Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleString();
                }
                 };
                 
                 
                final Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>(){
                public TableCell call(TableColumn column) {
                     // The cell receives the list object itself, which riempiTenoreZucchero fills
                     // in place later in initialize.
                     return new ComboBoxCell(lista_cmbx_tenorezucchero);
                       }
                 };
             
                 final Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox2 = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>(){
                public TableCell call(TableColumn column) {
                     return new ComboBoxCell(lista_entecertificatore2);
                       }
                 };
             
                
            
             // Without vessel management, the stock and free-space columns of both tables are
             // hidden.
             if (GESTIONE_VASCHE==false){
              column_giacenzavasca1.setVisible(false);
              column_giacenzavasca2.setVisible(false);
              column_residuovasca2.setVisible(false);
              column_capacitavasca1.setVisible(false);
             }
            
            
             editText_prodotto2.setEditable(true);

             
             
                    // These calls run before the tables are given lista_1 and lista_2 at the end
                    // of initialize.
                    clearCampi(); 
                    refreshLista(); 
                    flag_modifica=false;
                    resetta(); 
            
               
                //// 1)   POOL VELOCE (da scaricare)
              
                
                 column_invio1.setCellFactory(invioflag);
                 // The send-flag commit handlers only copy the value; no checks apply.
                 column_invio1.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> setColumnInvioFromScarico(t));
                 
                 
                 column_qtaKg1.setCellFactory(scarico);     
                 // Exceptions thrown by the check are swallowed without any message.
                 column_qtaKg1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                                @Override
                                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                                   
                                    try {
                                        scaricoControlloKg(t);
                                    } catch (Exception e) {      }  
                                }
                });
                
                 column_qtaL1.setCellFactory(scarico);     
                 // The litres column's handler goes through scaricoEditHandler, which swallows
                 // exceptions in the same way.
                 column_qtaL1.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> scaricoEditHandler(t));
                 
                    column_tenorezucchero1.setCellFactory(cellCombobox);     
                 column_tenorezucchero1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                               // Stores the chosen CodiceDescrizione; insert_update saves its
                               // code.
                               t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               .setColumn_tenorezucchero(t.getNewValue());
                           }
                       }
                 );        
                 
                 column_entecert1.setCellFactory(cellCombobox2);     
                 column_entecert1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                               // Stores the chosen certifier; insert_update saves its description.
                               t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               .setColumn_entecert(t.getNewValue());
                           }
                       }
                 );        
                 
                 
                 
                 
                 column_titoloalcoleff1.setCellFactory(cellDouble);     
                 column_titoloalcoleff1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               // The alcohol and IGP columns store the edited text as typed, and
                               // insert_update passes it unchanged to the movement.
                               t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               .setColumn_titoloalcoleff(t.getNewValue());
                           }
                       }
                 );
                 
                 column_titoloalcoltot1.setCellFactory(cellDouble);     
                 column_titoloalcoltot1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               .setColumn_titoloalcoltot(t.getNewValue());
                           }
                       }
                 );
                 
                     column_percigp1.setCellFactory(cellDouble);     
                 column_percigp1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               .setColumn_percigp(t.getNewValue());
                           }
                       }
                 );
                 
                 
                   // Shows the idoneity date as day/month/year; this column has no commit handler.
                   column_dataido1.setCellFactory(new FormattedTableCell<>(new SimpleDateFormat("dd/MM/yyyy")));
                    
                 
                
                
                /// 2)      POOL DESTINAZIONE (da caricare)
               
                 column_invio2.setCellFactory(invioflag);
                 column_invio2.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> setColumnInvioFromCarico(t));
                 
                 column_qtavascaKg2.setCellFactory(carico);
                 column_qtavascaKg2.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                                @Override
                                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                                    try {
                                        caricoControlloKg(t);
                                    } catch (Exception e) {      }                                            
                                }
                });
                  
                  column_qtavascaL2.setCellFactory(carico);
                 column_qtavascaL2.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> caricoEditHandler(t));
                 
               
                 
                util.addTextLimiter(note, 250); /**max 250 caratteri**/
                dtp_data.setValue(LocalDate.now()); /**inizializza la data ***/
                
                
                // Every change of the destination product text goes to searchProdottoOnTextChange,
                // which opens a search only when the text is exactly one character long.
                editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) ->
                            searchProdottoOnTextChange(observable, oldValue, newValue));
                
                    // Fills the sugar-content and certifier lists that the combo boxes and table
                    // cells share.
                    riempiTenoreZucchero();
                     riempiComboBoxEnteCertificatore();
            
                
                table_vasca2.setItems(lista_2);
                table_vasca1.setItems(lista_1);
                // The certifier combo receives its items here, after resetta above has already
                // called selectFirst on it.
                cmbx_entecertificatore.setItems(lista_entecertificatore);
   
         } catch (IOException | URISyntaxException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

 /**
  * Loads id and descrizione of the certifiers for the current azienda and sotto_az into both
  * certifier lists, each after a null first entry so that no certifier is also a valid choice. A
  * malformed record stops the loop with an alert and keeps the entries read before it. A server
  * "#ERR:" reply is shown in an alert and leaves only the null entries.
  */
 private void riempiComboBoxEnteCertificatore() throws JSONException{
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        lista_entecertificatore2.clear();
        lista_entecertificatore2.add(null);
        
        String data_select;
        List<String> TipoSQL = new ArrayList<String>();
        List<String> paramSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<>();lastID.add(false);
        String[][] ArrWhere =null;
        String[][] WhereParam=null;
  
            TipoSQL.add("select");
            // Certifiers are filtered by azienda and sotto_az only.
            paramSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+GLOBAL_AZIENDA+"' AND sotto_az='"+GLOBAL_SOTTOAZZ+"' ");
                              
        String jsonRequest = util.makeStringJsonDB("OFF",      TipoSQL, paramSQL,       ArrWhere,  WhereParam,      lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest( GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+jsonRequest);
        
    if (!data_select.contains("#ERR:")){
            JSONArray arrayJson =  jsonUtil.strJsonToJSONArray(data_select);
              for (int i = 0; i < arrayJson.length(); i++){ 
                  JSONObject rec;
                  try {
                      rec = arrayJson.getJSONObject(i);
                      lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"", rec.getString("descrizione")));
                      lista_entecertificatore2.add(new CodiceDescrizione(rec.getInt("id")+"", rec.getString("descrizione")));
                  } catch (JSONException ex) {
                       util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                       return;                   }
              }              
     }
     else{
         util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
     }
  } 

    private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
        //riempie la lista delle certificazioni del prodotto
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        items.add(null);
        if (!res.contains("#ERR:")) {
            // if result is not []
            if ((res.contains("[|null|]") || (res.contains("[]")))) {
                //do nothing
            } else {
                String row[] = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    String rowinrow[] = row[i].split("\\#@", -1);
                    if (rowinrow.length == 3) {
                         items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim()));
                    }
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",res);
        }
    }

    /**
     * Hides the SIAN label and checkbox and returns the checkbox to text "0" and unticked, the
     * state that insert_update reads as having no SIAN id.
     */
    public void clearCampi() {
        
        check_idSian.setVisible(false); label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Validates the form, creates MX documents when required, then calls insert_update. Failures
     * are not thrown: they are written to wd.labelWord with "#ERR:" and the method returns, and
     * lancio's notification shows them. Exceptions other than the ones caught here reach lancio's
     * task, which records them the same way.
     */
    public void salva() throws ParseException {
        try {

            String prodotto1 = ""; //titolo prodotto vasca scarico selezionata dalla tabella
            String prodotto2 = ""; //titolo prodotto vasca carico selezionata dalla tabella
            String prodotto3 = ""; //titolo prodotto vasca scarico selezionata dalla tabella
            String titoloalcoltot1 = "";    //TITOLO ALCOLOMETRICO VASCA SCARICO
            String titoloalcoleff2 = "";    //TITOLO ALCOLOMETRICO EFFETTIVO
            String titoloalcoltot2 = "";    //TITOLO ALCOLOMETRICO TOTALE (IL POTENZILAE) TITOLO ALCOLOMETRICO VASCA CARICO
            String titoloalcoltot3 = "";    //TITOLO ALCOLOMETRICO VASCA SCARICO

            String titoloalcolpot2 = "";    //TITOLO ALCOLOMETRICO POTENZIALE SCARICO
            String titoloalcolpot3 = "";
            String perc_igp1 = "";          //PERCENTUALE IGP TOTALE
            String perc_igp2 = "";          //PERCENTUALE IGP TOTALE
            String perc_igp3 = "";          //PERCENTUALE IGP TOTALE
            String ente_cert1 = "";         //ENTE CERTIFICATORE 
            String num_prot1 = "";          // # PROTOCOLLO IDONEITA
            String data_ido2 = "";           // DATA IDONEITA
            String ente_cert3 = "";         //ENTE CERTIFICATORE 
            String num_prot3 = "";          // # PROTOCOLLO IDONEITA
            String data_ido3 = "";           // DATA IDONEITA
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero2 = "";
            String note = "";
            String ente_cert2 = "";
            // The certifier is saved by its description, not by its id.
            CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
            if (we != null) {
                ente_cert2 = we.getDescrizione();
            }
            String num_prot2 = editText_nprotidoneita2.getText().trim();
            LocalDate dr = dtp_dataidoneita2.getValue();
            if (dr != null) {
                data_ido2 = dr.toString();
            }
            CodiceDescrizione er = cmbx_tenorezucchero2.getSelectionModel().getSelectedItem();
            if (er != null) {
                tenore_zucchero2 = er.getCodice();
            }
            prodotto2 = editText_prodotto2.getText().trim();
            titoloalcoltot2 = editText_titolo_alcol_tot2.getText().trim();
            titoloalcoleff2 = editText_titolo_alcol_eff2.getText().trim();
            perc_igp2 = editText_percigp2.getText().trim();
            // Both totals are the sums of the rows in each unit; for example, two source rows of
            // 300 L and 200 L give qtaL1 = 500.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            //DATA OPERAZIONE
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }
            note = this.note.getText().trim();
            //CONTROLLO CAMPI
            String campi_vuoti[] = new String[30];
            int count = 0;
            for (int i = 0; i < lista_1.size(); i++) {
                prodotto1 = lista_1.get(i).getColumn_prodotto();
                if (prodotto1.equals("")) {
                    campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                    count++;
                } else {
                    //CONTROLLO LA CLASSIFICAZIONE, LO STATO FISICO DEVE ESSERE 1-LIQUIDO
                    String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    String stato_fisico = "";
                    String pratica_enologica = "";
                    String classificazione = "";
                    for (int j = 0; j < ret.length(); j++) {
                        JSONObject obj = ret.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        pratica_enologica = obj.getString("sian_pratiche_eno");
                        classificazione = obj.getString("sian_classificazione");
                    }
                    if (!stato_fisico.equals("1")) {
                        campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                        count++;
                    }
                    if (classificazione.equals("")) {
                        campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                        count++;
                    }
                }
            }
            if (prodotto2.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;
            } else {
                //LO STATO FISICO DEVE ESSERE 1-LIQUIDO
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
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
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
                    count++;
                }
            }
            //LETTURA PARAMETRI COLLEGAMENTO MEXAL
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These parameters must be present: toString on a missing key throws
            // NullPointerException, which salva does not catch and lancio records as an error.
            String collegamento_wbsmexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String collegamento_prodottoconf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String produzione_mexal = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            //PER IL TAGLIO QTA SCARICO E QTA CARICO OBBLIGATORIE
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL2 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }
            //CONTROLLA ALMENO DUE PRODOTTI NELLO SCARICO
            int size1 = lista_1.size();
            if (size1 <= 1) {
                campi_vuoti[count] = "(Prodotti) inserire almeno due o più prodotti nello scarico ";
                count++;
            }
            // All messages are joined with CRLF into labelWord. At this point nothing has been
            // sent or created.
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
            // docsMX starts empty on each save.
            docsMX = new ArrayList<>();
            // These lists run in parallel, one entry per document line.
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            //CREAZIONE DOCUMENTO MEXAL SCARICO E CARICO
            boolean scriviMexal = false;
            // Decides whether new MX documents are created. With RICHIESTA_DOCMEXAL_MODIFICA on:
            // yes after the user confirmed the overwrite; no for an edit without that
            // confirmation, in which case the stored documents are loaded into docsMX; yes for a
            // new operation. With the parameter off, documents are always created.
            if(RICHIESTA_DOCMEXAL_MODIFICA) {// due parametri uno sulla classe ed uno sul settings
                if(flg_richiestamodificamexaldoc) {
                    scriviMexal=true;
                } else if(flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(this.idRowSelected));
                } else {
                   scriviMexal=true;    //nuova operazione: il documento MEXAL viene creato
                }
            } else {
                scriviMexal=true;   //parametro disattivo: il documento MEXAL viene sempre creato
            }

            if(scriviMexal)
            {
                //SCARICO
                prodotto.clear(); qta.clear(); lotto.clear(); lotto_qta.clear(); iva_prodotto.clear();
                // Only source products for which checkArtMexal reports a positive count go into
                // the unload document, each with the row's kilograms. A "#ERR:" reply stops the
                // save before any document is created.
                for (int ii = 0; ii < table_vasca1.getItems().size(); ii++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_vasca1.getItems().get(ii).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    } else {
                        // A non-numeric reply makes parseInt throw NumberFormatException, which
                        // reaches lancio's task and is recorded as an error.
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca1.getItems().get(ii).getColumn_prodotto()));
                            qta.add(table_vasca1.getItems().get(ii).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0d);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca1.getItems().get(ii).getColumn_prodotto())));
                        }
                    }
                }
                // No unload document is created when no product qualified.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // getNumeroDocumentoMX also receives the current operation id, which is 0 for
                    // a new operation.
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                    // On success createDocMX returns a descriptor, which is kept in docsMX and
                    // later split on '|' by insert_update; labelWord is then cleared.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "TAGL",
                            lotto, iva_prodotto, lotto_qta, this.idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // check result
                if (!wd.labelWord.equals("")) {
                    //CANCELLO I DOCUMENTI CREATI FINO AD ORA
                    String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                //CARICO
                prodotto.clear(); qta.clear(); lotto.clear(); iva_prodotto.clear();  lotto_qta.clear();
                // The load document has a single line: the destination product with the kilogram
                // total qtaKg2.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                        lotto.add("");
                        lotto_qta.add(0d);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "TAGL",
                            lotto, iva_prodotto, lotto_qta, this.idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // check result
                if (!wd.labelWord.equals("")) {                
                    //CANCELLO I DOCUMENTI CREATI FINO AD ORA
                    String trw= FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
            //inserisco o update
            this.insert_update(data_operazione, prodotto2,
                    qtaKg1, qtaL1, qtaKg2, qtaL2,
                    perc_igp2, titoloalcoltot2, titoloalcoleff2,
                    tenore_zucchero2, num_prot2, data_ido2, ente_cert2, note);
        } catch (JSONException | IOException | URISyntaxException ex) {
            
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

    /**
     * Empties every form field, both pool tables and the idoneity choices, and sets the date to
     * today. It also clears flag_modifica and idRowSelected, so afterwards the form is in
     * new-operation state. Combo selections move to their first entry, which is null once the
     * lists are filled.
     */
    public void resetta() {
        note.setText("");        
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        editText_percigp2.setText("");
        cmbx_tenorezucchero2.getSelectionModel().selectFirst();
        editText_titolo_alcol_tot2.setText("");
        editText_titolo_alcol_eff2.setText("");
        cmbx_entecertificatore.getSelectionModel().selectFirst();
        
        editText_nprotidoneita2.setText("");
        dtp_dataidoneita2.setValue(null);        
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        
        idRowSelected=0;
        // Clearing through the tables empties lista_1 and lista_2, since they are the tables' item
        // lists once initialize has finished.
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        items.clear();
        clearCampi();
    }

    /**
     * Reads invio_sian_id and invio_sian_data for the operation. With an id above zero, the SIAN
     * label and checkbox are shown, the checkbox text becomes the id, and the box is ticked only
     * when a real date is present. Otherwise the checkbox is hidden and reset to "0". A server
     * error goes to labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();;
        List<Boolean> lastID = new ArrayList<>();;
        //GESTISCE LA CHECKBOX RELATIVA ALL'ID SIAN
        String str = "";
        String data_select = "";
        String[][] tipo_ins =null;
        String[][] valore =null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        //DATA IDONEITA VINO
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The SQL turns a '0000-00-00' date into null. A date that arrives as "null", as empty
        // text or as '0000-00-00' leaves the box unticked.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,  tipo_ins,valore, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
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
                label_Sian.setVisible(false);  check_idSian.setVisible(false);
            }
        }else {
            // Needs wd to be set, like the other methods that write labelWord.
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Loads the stored operation with the given row id and fills the form
     * fields and the two vessel lists.
     *
     * @param rowID id of the selected operation
     * @throws JSONException If there is error in the JSON.
     */
    public void modifica(int rowID) throws JSONException{
       // Expected to run on the JavaFX application thread, as modificaMovimentazione arranges,
       // because it sets dtp_data and note directly. The destination product's header fields are
       // still posted through Platform.runLater.
       try
       {

           HashMap lis = FXMLDocumentController.util.getParameters();
           String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
           String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
           String MEXAL_PRODUZIONE= lis.get("MEXAL_PRODUZIONE").toString();
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
    
           // resetta clears idRowSelected, so the id is assigned again just after it.
           resetta();
           
           idRowSelected=rowID;
           int id_mov=0;
           
           List<String> tipoSQL = new ArrayList<>();
           List<String> strSQL = new ArrayList<>();
           List<Integer> lenghtBidimensionalArray = new ArrayList<>();
           List<Boolean> lastID = new ArrayList<>();
           String str = "";
           String data_select = "";
           String[][] tipo_ins = null;
           String[][] valore = null;
           String ente_cert_vecchio="";
           
           
           
        // Posted with runLater, setIdSIAN runs only after the current work on the application
        // thread has finished, that is, after this load.
        javafx.application.Platform.runLater(new Runnable() {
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
        
        // "selectRS" sends the whole multi-statement script below in a single request; the rows
        // parsed afterwards are those of its final SELECT.
        tipoSQL.add("selectRS");
        
        
	String strs ="";
        // The script drops and recreates session temporary tables, so every load starts from empty
        // tables. The first part computes per-vessel stock for ordinary vessels (flg_gruppo<>1),
        // grouped by vessel, product and idoneity, and joins it with whole-vessel totals into
        // table_final. There residuo = ((capacita*100) - totale_giacenza)/100; for example,
        // capacita 50 with totale_giacenza 2000 gives residuo 30.
        strs=" DROP TEMPORARY TABLE IF EXISTS table_base;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_asopra;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n"
                        + " \n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intb;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n"
                        + " \n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_final;\n "
                        + "\n"
                        +"CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +"id_ente BIGINT(20)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255),\n" +
"giacenza DECIMAL(18,5)\n"+
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"residuo DECIMAL(18,5),\n" +
"totale_giacenza DECIMAL(18,5),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1; \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n"+
"CREATE INDEX index_name\n" +
"ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_sottomezjoinss (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_asopra (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert,IFNULL(h.id,0) AS id_ente\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"LEFT JOIN ente_certificatore AS h ON c.ente_cert=h.descrizione AND c.azienda=h.azienda\n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino);\n"+
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n"+
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''"+" \n" +

"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'"+" GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
"FROM table_sottomezjoin AS a \n" +
"LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n" +
"INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM table_sopramezzo AS a \n" +
"LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
"INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_asopra AS a \n" +
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n"
                    +"\n"
                    +"\n"
                    +"\n"
                    +"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_intbjoins (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_bsotto (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"+
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM +"' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a );\n" +
" INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''"+"  \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n" +
"INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
" FROM table_intbjoin AS a \n" +
" LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n" +
"INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
" FROM table_intbsopra AS a \n" +
" LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
" INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_bsotto AS a\n" +
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n"
                    +"\n"
                    +"\n"
                   + " \n" 
                        + "  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n"+
"\n"+
"CREATE TEMPORARY TABLE IF NOT EXISTS tb_movvasi(\n" +
"id_mov BIGINT(20),\n" +
"flg_invio_sian INT(1),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"qta_mov DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"INSERT INTO tb_movvasi(SELECT c.id_mov,IFNULL(c.flg_invio_sian,0) AS flg_invio_sian,d.id,d.codice_vaso,d.tipo_vaso,\n" +
"d.descr_vaso,d.capacita,c.qta_mov\n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n" +
"LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov\n" +
"LEFT JOIN gen_vasi_vinari_ana AS d ON c.id_vaso=d.id\n" +
"WHERE a.id="+idRowSelected+" \n" +
"GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n"+
"\n"
                        +"\n"
                        +"\n"
                        + "DROP TEMPORARY TABLE IF EXISTS tb_vs;\n"
                        + "CREATE TEMPORARY TABLE IF NOT EXISTS tb_vs(\n"
                        + "cancellato_reale VARCHAR(255),\n"
                        + "flg_gruppo INT(1),\n"
                        + "residuo DECIMAL(22,4),\n"
                        + "totale_giacenza DECIMAL(22,4),\n"
                        + "cod_committente VARCHAR(10),\n"
                        + "azienda VARCHAR(10),\n"
                        + "sotto_az VARCHAR(15),\n"
                        + "id BIGINT(20),\n"
                        + "codice_vaso VARCHAR(50),\n"
                        + "tipo_vaso VARCHAR(10),\n"
                        + "descr_vaso VARCHAR(220),\n"
                        + "capacita DOUBLE,\n"
                        + "cod_tipo_vino VARCHAR(255),\n"
                        + "giacenza DECIMAL(22,4),\n"
                        + "num_prot_ido VARCHAR(100),\n"
                        + "data_ido VARCHAR(255),\n"
                        + "ente_cert VARCHAR(100)\n"
                        + ");\n"
                        + "INSERT INTO tb_vs(\n"
                        + "SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n"
                        + "a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                        + "FROM table_final AS a \n"
                        + "  GROUP BY id  HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale))\n"
                        + ");\n"
                        
            + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n" +
"a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n" +
"b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n" +
"b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n" +
"bb.descr_vaso,bb.capacita,bb.qta_mov,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso\n" +

"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n" +
"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n" +
"AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n" +
"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n" +
"LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n" +
"LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n" +
"LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n" +
"WHERE a.id="+this.idRowSelected+" AND z.azienda='"
				+ FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF
				+ "' AND z.cod_committente='" +FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        
            
            
        
        // The rest of the script repeats that computation for group vessels (flg_gruppo=1) into
        // table_final. tb_movvasi lists this operation's vessel movements, and tb_vs keeps one row
        // per vessel that is not deleted and not '@VASOWBS@'. The final SELECT joins the
        // operation, its movements, product registry, sugar content, certifier, vessel movements
        // and vessel state, filtered by the company keys on the registry.
        strSQL.add(strs);    
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
	data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // Each returned row is one vessel movement of one product movement. tipo_mov "S" with
            // prod_stato "B" becomes a source row, and "C" with "F" becomes a destination row;
            // other combinations are skipped.
            if (data_select.contains("#ERR:") == false) {
                
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           
                int ls=0;
                for (int i = 0; i < arrayJson.length(); i++) {

                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        final String tipo_mov = rec.getString("tipo_mov");
                        final String prod_stato = rec.getString("prod_stato");
                        final String descrizione=rec.getString("descrizione");
                        final String cod_prod_mx=rec.getString("cod_prod_mx");
                        final String descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                        final String percigp=rec.getString("perc_igp");
                        // Row quantities are taken from qta_mov, the vessel movement quantity;
                        // litri is used only for a movement without a vessel.
                        Double qta = rec.getDouble("qta");
                        Double qta_mov=rec.getDouble("qta_mov");
                        Double litri=rec.getDouble("litri");
                        final Integer invio_sian_operazione = rec.getInt("invio_sian_operazione");
                        final String titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                        final String titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                        final String titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                        id_mov=rec.getInt("id");
                        String atto_certificato = rec.getString("sian_atto_certificato");
                        String data_oper=rec.getString("data_oper");
                        final String prodotto = rec.getString("cod_tipo_vino");
                        final String prodottodescr=rec.getString("descrizione");
                        final Double massa=rec.getDouble("sian_massa_volumica");
                       
                         final String tenore_zucchero=rec.getString("tenore_zucchero");
                           
                       String cod_esonero_deroga = rec.getString("cod_esonero_deroga");
                  // Text fields from the server may contain the word "null", which is removed
                  // before use.
                  String data_doc_giustificativo=rec.getString("data_doc_giustificativo").replace("null","");
                  String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null","");
               final String note = rec.getString("note").replace("null","");
               String specieProdotto=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               String umProdotto=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(specieProdotto);
               // new BigDecimal(double) keeps qta_mov exactly for the sign change below.
               BigDecimal qta_=new BigDecimal(qta_mov);  
                        double capacita=rec.getDouble("capacita");
                        
                        // Row stock and free space are whole-vessel figures (totale_giacenza and
                        // residuo), read through BigDecimal from their text.
                        double giacenza=new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                        double residuo=new BigDecimal(rec.get("residuo").toString()).doubleValue();
                        final String id_vaso=rec.get("id_vaso").toString();
                        final String codice_vaso=rec.get("codice_vaso").toString();
                        final String descr_vaso=rec.get("descr_vaso").toString();
                        final String flg_invio_sian=rec.get("flg_invio_sian").toString();
                        
                        
                       // Set again with the same value for every returned row.
                       this.note.setText(note);
                        
                        if(data_oper.equals("") ==false)
                        {
                            // LocalDate.parse expects ISO year-month-day text.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }
                        //SCARICO VINO FERMO
                        if(tipo_mov.equals("S") && prod_stato.equals("B"))
                        {
                                boolean relbool = true;
                                // outgoing quantities are stored negative
                                qta_=qta_.multiply(new BigDecimal(-1));
                                 double kg=0;
                                 // Kilograms are recomputed from litres with the density: 250 L at
                                 // massa 0.98 gives 245 kg. Without a density between 0 and 99,
                                 // kilograms equal litres.
                                 if(massa > 0 && massa<99)
                                 {
                                    kg=FXMLDocumentController.util.MyMathRound((qta_.doubleValue()*massa),3);
                                 }
                                 else
                                 {
                                     kg=qta_.doubleValue();
                                 }
                                
                                 double L=qta_.doubleValue();
                                 // Reads KG_ROUNDUP from the parameters here rather than from the
                                 // field.
                                 boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");

                                if(KG_ROUNDUP==true){
                                    kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                }
                            
                            
                               
                               
                               CodiceDescrizione tf=null;
                               if(tenore_zucchero.equals("")==false )
                               {
                                    tf=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
 
                               }
                                

                                String num_prots = rec.getString("num_prot_ido");
                                String ente_certs = rec.getString("ente_cert");
                                String data_idos = rec.getString("data_ido").replace("null","");
                               
                                Date dt = null;
                                if(data_idos.equals("")==false)
                                {
                                     dt = FXMLDocumentController.util.parseStringToDate(data_idos.replace("-","/"));
                                }
                              
                                
                                CodiceDescrizione enter = null;
                                
                                
                                if(ente_certs.equals("")==false )
                                {
                                     enter = new CodiceDescrizione(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);
                                }
                                
                                
                                
                                // Source rows get their own idoneity, sugar content and certifier;
                                // the certifier id comes from getIdFromEnteCert.
                                lista_1.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr,codice_vaso,descr_vaso,giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,tf,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", num_prots, enter,dt,cod_prod_mx,"",""
                                ,0,"","","","","","","","","",capacita));

                        }
                        //CARICO VINO FERMO
                        else if(tipo_mov.equals("C") && prod_stato.equals("F"))
                        {
                            String num_prots = rec.getString("num_prot_ido");
                            String ente_certs = rec.getString("ente_cert");
                            String data_idos = rec.getString("data_ido").replace("null","");
                            boolean relbool = false;
                            
                            // A destination row's send flag follows the stored flg_invio_sian,
                            // whereas source rows are restored with the flag set to true.
                            if(Integer.parseInt(flg_invio_sian)==1)
                            {
                                    relbool = true;
                            }
                            
                            
                            double kg=0;
                             if(massa > 0 && massa<99)
                             {
                                kg=FXMLDocumentController.util.MyMathRound((qta_.doubleValue()*massa),3);
                             }
                             else
                             {
                                 kg=qta_.doubleValue();
                             }

                             double L=qta_.doubleValue();
                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");

                            if(KG_ROUNDUP==true){
                                kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            
                            // A movement with a vessel (id_vaso above 0) becomes a vessel row. A
                            // movement without one becomes a single row identified by the movement
                            // id and showing the product's current stock.
                            if(Integer.parseInt(id_vaso)>0 )
                            {
                            
                                
                            lista_2.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr,codice_vaso,descr_vaso,giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "","",null,null,cod_prod_mx,"",""
                            ,0,"","","","","","","","","",capacita));
                         
                            
                           }
                            else
                            {
                                // no vessel: use the product's current stock instead
                                JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                                // Shows the last stock record's litri, rounded to three decimals.
                                double giacenza_back=0;
                                for(int j=0; j<ar.length(); j++){
                                     JSONObject obj=ar.getJSONObject(j);
                                     giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                
                                
                                lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta_.doubleValue(),3), false, "","",null,null,cod_prod_mx,"",""
                            ,0,"","","","","","","","","",0));
                            
                            }
                            
                            
                             // Header fields are updated on the application thread. With several
                             // destination rows each row posts an update, and the last one queued
                             // sets the final values.
                             Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    
                                    editText_prodotto2.setText(prodotto);
                                    editText_prodotto2.setEditable(false);
                                    editText_prodottodescrizione2.setText(descrizione);
                                    editText_percigp2.setText(percigp);
                                    editText_titolo_alcol_tot2.setText(titolo_alcol_tot);
                                    editText_titolo_alcol_eff2.setText(titolo_alcol_eff);
                                    CodiceDescrizione tf=null; 
                                    if(tenore_zucchero.equals("")==false )
                                    {
                                        tf=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
                                        cmbx_tenorezucchero2.getSelectionModel().select(tf);
                                    }
                                    else
                                    {
                                        cmbx_tenorezucchero2.getSelectionModel().selectFirst();
                                    }
                                    if(ente_certs.equals("")==true)
                                    {
                                        cmbx_entecertificatore.getSelectionModel().selectFirst();
                                    }
                                    else
                                    {
                                        try {
                                       
                                            // A new CodiceDescrizioneComboBox is built from the
                                            // stored description; whether the combo shows it as
                                            // one of its items depends on how that class compares
                                            // with the listed entries.
                                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);
                                            if(we!=null){
                                                cmbx_entecertificatore.getSelectionModel().select(we);
                                            }
                                            
                                        } catch (JSONException ex) {
                                            Logger.getLogger(TabTAGLController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                        
                                    }
                                    editText_nprotidoneita2.setText(num_prots);
                                    if(data_idos.equals("")==false)
                                    {
                                        // The idoneity date, in ISO form, goes back into the date
                                        // picker; empty text clears the picker.
                                        dtp_dataidoneita2.setValue(LocalDate.parse(data_idos));
                                    }
                                    else
                                    {
                                        dtp_dataidoneita2.setValue(null);
                                    }
                                    
                                }
                                
                            });
                            
                            
                        }
                        
                      
                    } catch (JSONException | ParseException ex) {
                        // A bad row records its error and the loop moves on to the next row, so
                        // the last error is the one kept.
                        wd.labelWord="#ERR:"+ex.toString();
                    }
                    
                }
                
                // Set only after a successful query, so the next save replaces this operation.
                flag_modifica=true;
            }
            else
            {
                wd.labelWord = "#ERR:" + data_select;
            }
                
               
           
       }
       catch(IOException | URISyntaxException | JSONException ex)
       {
           wd.labelWord="#ERR:"+ex.toString();
       }
    
    }

    /**
     * Builds the complete write of the operation as parallel lists (SQL text, statement type,
     * lastID flag, parameter count) plus two matrices of parameter types and values, one matrix
     * row per statement group, and sends everything in one request. The insert helpers of
     * FXMLDocumentController.sqlUtil leave their statements in public lists that are copied in
     * after each call. The raw server reply is stored in labelWord for lancio to inspect.
     */
    public void insert_update(
            String data_operazione,
            String prodotto2,double qtaKg1,
            double qtaL1,
            double qtaKg2,
            double qtaL2,
            String percigp2,
            String titoloalcoltot2,
            String titoloalcoleff2,
            String tenore_zucchero2,
            String num_prot2,
            String data_ido2,
            String ente_cert2,
            String note
    ){
		try {
			// iterator is the current row of tipo_ins and valore, advanced once per statement
			// group.
			int iterator=0;
			@SuppressWarnings("unused")
			Double qta = 0.0;
			HashMap map = FXMLDocumentController.util.getParameters();
			@SuppressWarnings("unused")
			boolean invio_sian = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
			@SuppressWarnings("unused")
			Double qtatot = 0.0;
			int iteratorVasca = 0;
			int iteratorProdotto=0;
			
			double qtaKg=0.0;
			String num_protC="";
			String data_idoC="";
			String ente_certC="";


			List<String> tipoSQL = new ArrayList<String>();
			List<String> strSQL = new ArrayList<String>();
			List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
			List<Boolean> lastID = new ArrayList<Boolean>();
			
			
			String str = "";
            String data_select = "";
            String tipo_ins[][]=null;
            String valore[][]=null;
            
            // Row counts are read from the tables, which hold lista_1 and lista_2.
            int size2 = table_vasca2.getItems().size();
            int size1 = table_vasca1.getItems().size();
            int mo = 2;
            if(flag_modifica) mo=3;
            int idsi = 0;
            // idsi reserves a row for the SIAN update added at the end when the checkbox text is
            // above 0.
            if(Integer.parseInt(check_idSian.getText())>0) idsi=1;
            int mas2 =0;
			String stato_fisico="";
			String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
			String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
			JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
			double massa=0.0;
			double volume_nominale=0.0;
			for(int j=0; j<ar.length(); j++){
			 JSONObject obj = ar.getJSONObject(j);
			 stato_fisico = obj.getString("sian_cod_stato_fisico");
			 massa = obj.getDouble("sian_massa_volumica");
			 volume_nominale = obj.getDouble("sian_volume_nominale");
			}
			// These loops only count rows. They test each product's unit and density the same way
			// the writing loops below do, so the count matches the writes.
			if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
				mas2 = mas2 + (2 + size2);
			}else {
				mas2= mas2+2;
			}
            int mas=0;
            for(int i=0; i<size1; i++){
            	stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				massa=0.0;
				volume_nominale=0.0;
                for(int j=0; j<ar.length(); j++){
                 JSONObject obj = ar.getJSONObject(j);
                 stato_fisico = obj.getString("sian_cod_stato_fisico");
                 massa = obj.getDouble("sian_massa_volumica");
                 volume_nominale = obj.getDouble("sian_volume_nominale");
                }
				if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
					mas = mas + 3;
				}else {
					mas= mas+2;
				}
            }
            // Row count for the batch arrays: one slot per statement group. The destination
            // product takes 2 slots (operation insert + SET @id_oper), plus one per destination
            // vessel when it is tracked in vessels. Each source row takes 3 (movement, SET
            // @id_mov, vessel movement) or 2. mo is 2, or 3 when a DELETE comes first. Example: 2
            // source rows in litres, 1 destination vessel, new record, 1 MX doc, SIAN id set:
            // mas2=3, mas=6, num_righe=3+2+1+1+6=13. If a loop below appends more rows than this count,
            // the array write goes out of bounds.
            int num_righe = mas2+mo+docsMX.size()+idsi+mas;
            // Rows are allocated with 35 slots, but a helper's result replaces a whole row with
            // arrays of its own length.
            tipo_ins=new String[num_righe][35];
            valore=new String[num_righe][35];
            // When editing, the old operation is deleted first within the same request. A
            // statement without parameters gets a row with a single empty type and value.
            if(flag_modifica){
            	strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
				tipoSQL.add("delete");
				lastID.add(false);
            	tipo_ins[iterator][0]="";
            	valore[iterator][0]="";
            	lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //operazione TA/TAGL
            FXMLDocumentController.sqlUtil.insert_c_operazioni(
            		FXMLDocumentController.GLOBAL_AZIENDA,
            		FXMLDocumentController.GLOBAL_SOTTOAZZ,
            		FXMLDocumentController.GLOBAL_ICQRF,
            		"TA", 
            		data_operazione, 
            		"0","",
            		"0","0","0","0","","","","","","","","","","",
            		"","","","","","0",
            		FXMLDocumentController.GLOBAL_CODCOMM, 
            		"", 
            		note,
            		"1","","","","0","","","","");
			// Each helper call is followed by this copy of its lists; a statement reaches the
			// request only through these lists.
			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // The row is replaced by the helper's own arrays of parameter types and values.
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
			tipoSQL.add("insert");
			// Stores the new operation id in a session variable. Every movement, MX link and the
			// SIAN update refer to @id_oper, so this statement must follow the operation insert
			// directly.
			strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
			lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            String cod_prod_mx="";
			String res ="";
            // One unload movement per source row, written with "S" and "B" (the pair modifica
            // reads back as a source row) and with negated quantities, so 500 L becomes -500.0.
            // Each movement is followed by SET @id_mov and, for a product tracked by volume, a
            // vessel movement with the negated litres and the row's send flag.
            for(int k=0; k<size1; k++){//presa dei vasi vinari che vogliono svuotati
            	//scrivi il nuovo movimento dalle vasi vinari
            	cod_prod_mx="";
                String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
        		res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
        		// A reply equal to "#ERR" leaves the MX product code empty; the word "null" is
        		// stripped from any other reply.
        		if(!res.equals("#ERR"))cod_prod_mx=res.replace("null", "");
				stato_fisico="";
		        sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
		        categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
		        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
		        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				massa=0.0;
				volume_nominale=0.0;
		        for(int j=0; j<ar.length(); j++){
		         JSONObject obj = ar.getJSONObject(j);
		         stato_fisico = obj.getString("sian_cod_stato_fisico");
		         massa = obj.getDouble("sian_massa_volumica");
		         volume_nominale = obj.getDouble("sian_volume_nominale");
		        }
            	String data_ido="";
            	Date dt = lista_1.get(k).getColumn_dataido();
            	// The row's Date is converted to text for storage; with no date the text stays
            	// empty.
            	if(dt!=null) data_ido=FXMLDocumentController.util.parseDateToStringEngland(dt);
            	CodiceDescrizione rt = table_vasca1.getItems().get(k).getColumn_tenorezucchero();
            	String tenore_zucchero="";
            	if(rt!=null) tenore_zucchero=rt.getCodice();
            	CodiceDescrizione rtw = table_vasca1.getItems().get(k).getColumn_entecert();
            	String ente="";
            	if(rtw!=null) ente=rtw.getDescrizione();
            	// Idoneity and sugar content come from the source row, and the alcohol and IGP
            	// fields are passed as typed.
            	FXMLDocumentController.sqlUtil.insert_c_movimenti(
            			FXMLDocumentController.GLOBAL_AZIENDA,
                		FXMLDocumentController.GLOBAL_SOTTOAZZ,
                		"@id_oper", 
                		"S", 
                		prodotto1, 
                		lista_1.get(k).getColumn_numprot(),
                		ente, 
                		data_ido, 
                		"0",
                				(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaKg())+"",
                				(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL())+"",
                				stato_fisico, 
                				FXMLDocumentController.GLOBAL_ICQRF, 
                				"B", 
                				"0", 
                				FXMLDocumentController.GLOBAL_CODCOMM, 
                				cod_prod_mx, 
                				"", 
                				table_vasca1.getItems().get(k).getColumn_percigp(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcoltot(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcolpot(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                				tenore_zucchero,
                				"","","","","");
    			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
    			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
    			tipoSQL.add("insert");
    			// @id_mov is set after each movement insert so that the vessel movement that
    			// follows points at it.
    			strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
    			lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
                // Uses the same unit test as the counting loop, so the rows written match the
                // count.
                if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                    int flg_invio = 0;
                    if (table_vasca1.getItems().get(k).getColumn_invio()){flg_invio=1;}
                	FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                			FXMLDocumentController.GLOBAL_AZIENDA, 
                			FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                			"@id_mov",
                			table_vasca1.getItems().get(k).getColumn_id()+"", 
                			"0", 
                			"TA", 
                			prodotto1, 
                			(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL())+"", 
                			FXMLDocumentController.GLOBAL_ICQRF, 
                			FXMLDocumentController.GLOBAL_CODCOMM,
                			flg_invio+"");
        			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            
            //scrivi il nuovo movimento a Prodotto TAGL
			cod_prod_mx="";
			res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
			if(!res.equals("#ERR"))cod_prod_mx=res.replace("null", "");
			stato_fisico="";
		    sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
		    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
		    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
		    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
			massa=0.0;
			volume_nominale=0.0;
		    for(int j=0; j<ar.length(); j++){
		    	JSONObject obj = ar.getJSONObject(j);
		    	stato_fisico = obj.getString("sian_cod_stato_fisico");
		    	massa = obj.getDouble("sian_massa_volumica");
		    	volume_nominale = obj.getDouble("sian_volume_nominale");
		    }
			
			// One load movement for the destination product, written with "C" and "F" and the
			// positive totals of the destination rows; its titolo_alcol_pot is left empty.
			FXMLDocumentController.sqlUtil. insert_c_movimenti(
					FXMLDocumentController.GLOBAL_AZIENDA,
					FXMLDocumentController.GLOBAL_SOTTOAZZ, 
					"@id_oper", 
					"C", 
					prodotto2, 
					num_prot2,
					ente_cert2, 
					data_ido2, 
					"0",
					(qtaKg2)+"", 
					(qtaL2)+"", 
					stato_fisico, 
					FXMLDocumentController.GLOBAL_ICQRF, 
					"F", 
					"0", 
					FXMLDocumentController.GLOBAL_CODCOMM, 
					cod_prod_mx, 
					"", 
					percigp2, 
					titoloalcoltot2, 
					"", 
					titoloalcoleff2,
					tenore_zucchero2,
					"","","","","");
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
            /***************VASI VINARI*********************/
            if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                for(int i=0; i<size2; i++){
                    int flg_invio = 0;
                    if (table_vasca2.getItems().get(i).getColumn_invio()){flg_invio=1;}
                	//elementi in entrata
                	FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                			FXMLDocumentController.GLOBAL_AZIENDA, 
                			FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                			"@id_mov",
                			table_vasca2.getItems().get(i).getColumn_id()+"", 
                			"0", 
                			"TA", 
                			prodotto2, 
                			table_vasca2.getItems().get(i).getColumn_qtaL()+"", 
                			FXMLDocumentController.GLOBAL_ICQRF, 
                			FXMLDocumentController.GLOBAL_CODCOMM,
                			flg_invio+"");
        			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            /***************MX*********************/
            for(int i=0; i<docsMX.size(); i++){
            	// Each descriptor is split on '|' into sigla, series, number, date, movement type,
            	// causale and magazzino. Numeric fields are parsed as decimals and floored, so
            	// "3.0" becomes 3. A descriptor with fewer than seven fields throws, and lancio
            	// records that as an error.
            	String a[]=docsMX.get(i).trim().split("\\|");
            	String sigla=a[0];
				int serie=(int) Math.floor(Double.parseDouble(a[1]));
				int numero=(int) Math.floor(Double.parseDouble(a[2]));
				int causale=(int) Math.floor(Double.parseDouble(a[5]));
				int magazzino=(int) Math.floor(Double.parseDouble(a[6]));
				// The fixed substring positions expect year-month-day at the start of the date
				// field; anything after the day is dropped.
				String anno=a[3].substring(0,4);
				String mese=a[3].substring(5,7);
				String gg=a[3].substring(8,10);
				String data=anno+"-"+mese+"-"+gg;
				String tipo_mov=a[4];
				FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
						FXMLDocumentController.GLOBAL_AZIENDA,
						FXMLDocumentController.GLOBAL_SOTTOAZZ,
						FXMLDocumentController.GLOBAL_ICQRF,
						"@id_oper",
						sigla,
						serie+"",
						numero+"",
						data,
						causale+"",
						magazzino+"",
						"","","","","","","","","","","","","",
						tipo_mov, 
						FXMLDocumentController.GLOBAL_CODCOMM
						);
				strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
				tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
				lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
				lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            // SIAN update: a ticked box keeps the id and stamps today as the send date. An
            // unticked box does the same unless controlIfChangeDate is set, in which case the id
            // becomes 0 and the date '0000-00-00'.
            if(Integer.parseInt(check_idSian.getText().trim())>0){
        		lastID.add(false);
        		tipoSQL.add("update");
        		boolean er = check_idSian.isSelected();
        		String hj = "UPDATE c_operazioni SET invio_sian_id=";
        		if(er){
        			hj += Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
				}else if(!er && !controlIfChangeDate){
					hj += Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
				}else if(!er && controlIfChangeDate){
					hj += "0,invio_sian_data='0000-00-00' ";
				}
        		// Targets the operation just inserted, through @id_oper.
        		hj += "WHERE id=@id_oper";
				strSQL.add(hj);
			    lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }
			// All statements go in one request. labelWord receives the raw reply, and lancio
			// treats it as a failure when it contains "#ERR".
			String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
			data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        	wd.labelWord=data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
        	wd.labelWord=ex.getMessage();
    	}
    }

    // <editor-fold defaultstate="collapsed" desc="elimina">
    public boolean elimina(int id_delete) {
        // Deletes an operation in stages, each stopping at its first failure with "#ERR:" in
        // labelWord. First the linked MX documents are deleted one by one, then the SIAN id,
        // operation code and date are read, then the movement ids. Finally the operation row is
        // deleted in one request, which also writes a replacement record when a SIAN id exists.
        // Callers judge the outcome by labelWord only.
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String> tipoSQL=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();

        String jsonText="";
        String data_select="";
        String data_oper="";

        String[][] tipo_ins=null;
        String[][] valore=null;

        String strJson="";
        try {
            
            List<Map<String,String>> ser_=new ArrayList();
            List<List<Map<String,String>>> ser=new ArrayList();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            // The MX data read here includes the client/supplier code that deleteDocMexal needs.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx "
                + " WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if (!data_select.contains("#ERR:")) {
                
                // delete the linked Mexal documents first
                if(data_select.equals("[]")==false){
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i = 0; i < arrayJson.length(); i++) {
                        try {
                            int[] mx_num=new int[1];
                            String[] mx_data=new String[1];
                            String[] mx_cod_cli=new String[1];
                            String[] mx_sigla=new String[1];
                            int[] mx_ser=new int[1];
                            int[] mx_mag=new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                            // Each document is deleted with one-element arrays. A reply containing
                            // "#OK:", or "DOCUMENTO NON TROVATO" in any letter case, counts as
                            // done, so a document that is already gone does not block the
                            // deletion.
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                wd.labelWord="#ERR:"+err;
                                // The error stays in wd.labelWord and the local operation is
                                // not deleted.
                                return false;
                            }
                        }
                        catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                // The lists are rebuilt for each request because makeStringJsonDB takes the whole
                // set of lists at once.
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // With several records the last one's values are kept. With none, the SIAN id
                    // stays 0 and no replacement record is written.
                    for(int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");
                        }
                        catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                    
                    int id_mov_=0;
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                    tipoSQL.add("select");
                    strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for(int j = 0; j < arrayJson1.length(); j++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(j);
                                id_mov_=rec.getInt("id");
                            }
                            catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList<String>();
                        tipoSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lenghtBidimensionalArray = new ArrayList<Integer>();
                        int iterator=0;
                        // The matrices get one row for the DELETE, plus a second only when the
                        // replacement insert follows.
                        if(id_sian_deri>0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0]="";
                        valore[iterator][0]="";
                        iterator++;

                        lastID.add(false);
                        // an operation already sent to SIAN is kept as a record of type "C"
                        if(id_sian_deri>0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);

                            lastID.add(false);
                            // The 14 types match the INSERT's placeholders one to one. The values
                            // copy the code and date from the deleted operation, zero the MX
                            // document fields and set tipo_oper to "C".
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
                        strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord="#ERR:"+data_select;
                            return false;
                        }
                        return false;
                    }
                    else {
                        wd.labelWord="#ERR:"+data_select;
                        return false;
                    }
                }
                else {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }
            else {
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
            
        }
        catch (Exception ex) {
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
    }

    //</editor-fold>
      
    private void riempiTenoreZucchero() throws JSONException {
        // Reloads the sugar-content table into lista_cmbx_tenorezucchero after a null first entry
        // and gives the list to cmbx_tenorezucchero2. The list is refilled in place, so
        // ComboBoxCell instances that hold it see the new entries. A malformed record stops with
        // an alert and keeps what was read before it.
        lista_cmbx_tenorezucchero.clear();
        lista_cmbx_tenorezucchero.add(null);
        
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        
        lastID.add(false);
        tipoSQL.add("select");
        // The sugar-content table is read without company filters.
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");

        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                }
                catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            // The items are assigned only after a complete read; on a malformed record the method
            // returns before reaching this line.
            cmbx_tenorezucchero2.setItems(lista_cmbx_tenorezucchero);
        } 
        else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Opens the product registry in create mode, seeded with the source product that has the most
     * litres, and puts the created code into the destination product field. Example: source rows
     * of 300 L of A and 500 L of B seed B. Ties keep the first row, and rows with 0 L are never
     * chosen, so a table with all quantities at zero does nothing.
     */
    @FXML
    private void btnCrea() {
        try {
            double qtab=0;
            String prodottob="";
            for(int i = 0; i < lista_1.size(); i++) {
                if(lista_1.get(i).getColumn_qtaL()>qtab) {
                    qtab=lista_1.get(i).getColumn_qtaL();
                    prodottob=lista_1.get(i).getColumn_prodotto();
                }
            }
            if(!prodottob.equals("")) {
                String prodotto= prodottob;

                if(!prodotto.equals("")) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent rootLayout = loader.load();
                    Scene scene = new Scene(rootLayout);
                    Stage stage = new Stage();
                    stage.setTitle("ANAGRAFICA PRODOTTI");
                    stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                    stage.setScene(scene);

                    AnagProdottiController controller = loader.getController();

                    // The registry controller receives its own stage.
                    controller.setMyPrimaryStage(stage);

                    controller.setTipoVinoCrea(prodotto);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setMaximized(true);
                    stage.setResizable(true);
                    stage.showAndWait();
                    stage.close();
                    // An empty code from the registry clears the destination fields and unlocks
                    // the product field for typing.
                    String codice=controller.getCodiceTipoVino();
                    controller.getAttocert();

                    if(!codice.equals("")){
                        editText_prodotto2.setText(codice);
                        editText_prodottodescrizione2.setText(controller.getDescrizioneTipoVino());
                        editText_prodotto2.setEditable(false);
                    }
                    else{
                        editText_prodotto2.setText("");
                        editText_prodottodescrizione2.setText("");
                        editText_prodotto2.setEditable(true);
                    }
                }
            }
        }
        catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Opens the product search when the destination text changes to exactly one character and at
     * least one source row exists, using that character as the search text. A chosen code replaces
     * the text and locks the field, while cancelling clears it. Both changes call this listener
     * again, but blank text or text longer than one character opens nothing.
     */
    private void searchProdottoOnTextChange(ObservableValue observable, String oldValue, String newValue) {
        try {
            String codice = "";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1) {
                editText_prodotto2.getText().trim();
                if(lista_1.size()>0) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    //return the controller to set all the data needed
                    SearchProdottoController_2 controller = loader.getController();

                    
                    // Same physical-state and category limits as btnAggiungi1, written here as
                    // ranges.
                    String whereExpr=" AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=12 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))";
                    
                    controller.setSearch(newValue,whereExpr,"");

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                
                    codice = controller.getCodice();
                    descr = controller.getDesString();
                    controller.getAttoCert();
                    controller.getAnno();
                    controller.getCapacita();
                    controller.getID();

                    if(!codice.equals("")){
                        editText_prodottodescrizione2.setText(descr);
                        editText_prodotto2.setText(codice);
                        editText_prodotto2.setEditable(false);
                    }
                    else{
                        editText_prodottodescrizione2.setText("");
                        editText_prodotto2.setText("");
                        editText_prodotto2.setEditable(true);
                    }
                    
                    stage.close();
                }
            }
        }        
        catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Untyped bridge from the destination litres column's commit event to caricoControlloL;
     * exceptions are swallowed without a message.
     */
    private void caricoEditHandler (TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        }
        catch(Exception e) {}
    }

    /**
     * Writes the committed boolean into column_invio of the edited destination row.
     */
    private static void setColumnInvioFromCarico (TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }        

    /**
     * Untyped bridge from the source litres column's commit event to scaricoControlloL; exceptions
     * are swallowed without a message.
     */
    private void scaricoEditHandler (TableColumn.CellEditEvent t) {
        
        try {
            scaricoControlloL(t);
        }
        catch(Exception e) {}
    }

    /**
     * Writes the committed boolean into column_invio of the edited source row.
     */
    private static void setColumnInvioFromScarico (TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }        

    /**
     * Result converter for choiceInputDialog. It returns the dialog's selected item cast to
     * CertificazioneComboBox, or null when none is selected; neither the button nor the values
     * extracted below change the result.
     */
    private static CertificazioneComboBox certificazioneFromChoice (ChoiceDialog choice, ButtonType type) {
        ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
        CertificazioneComboBox res = (CertificazioneComboBox) choice.getSelectedItem();

        String num_prot="";
        String data_ido="";
        String ente_cert="";

        if(res!=null) {
            num_prot=res.getCodice();
            ente_cert=res.getEntecert();
            data_ido=res.getDescrizione();
        }
        
        return res;
    }

    /**
     * Cell factory that shows each non-null item through the given java.text.Format and leaves
     * empty or null cells blank. The cells it creates define no editor.
     */
    public class FormattedTableCell<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
        private Format format;
 
        public FormattedTableCell(Format format) {
            this.format = format;
        }
 
        @Override
        public TableCell<S, T> call(TableColumn<S, T> param) {
            return new TableCell<S, T>() {
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    if ((item == null) || empty) {
                        setText(null);
                    } else {
                        setText(format.format(item));
                    }
                }
            };
        }
    }
}
