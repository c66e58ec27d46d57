/*
 * Drives a JavaFX tab that records an "EV" cellar operation. Two products are unloaded from the
 * vessels listed in table_1 and table_2, and one product is loaded into the vessels listed in
 * table_3. Products are picked in a search dialog that opens when a product field gets its first
 * character, and vessels in a vessel-search dialog. Quantities typed in litre or kg cells are
 * converted with the product density and checked against stock by the commit handlers. Saving runs
 * salva in a background WorkIndicatorDialog task: it validates, creates unload and load documents
 * through createDocMX when needed, then insert_update sends one SQL batch. modifica and elimina
 * load and delete stored operations, and all background methods report through "#ERR" text in
 * wd.labelWord.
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
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SingleSelectionModel;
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
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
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
import vin.controller.SearchProdottoController_2;

public class TabEVALController implements  Initializable{
	
    /**
     * Built once, when the controller is created, from five FXMLDocumentController globals. It is
     * the prefix of the Wbs.openTabs key, so each such context keeps its own product-registry tab.
     * Later changes to those globals are not picked up by this instance.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML private AnchorPane anchormaster;

    /**
     * Rows of the first unload table (table_1). salva sums their qtaL and qtaKg, and insert_update
     * writes one negative vessel movement per row. btnAddCarico3 also reads this list to find the
     * vessels that this operation empties.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Rows of the second unload table (table_2). They are handled like lista_1 but saved with
     * product state "I1".
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Rows of the load table (table_3). Their quantities are written as positive values.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_trattamenti = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Document references created or kept by salva, one pipe-separated string per document.
     * insert_update adds one array row and one link row per entry. salva deletes them through
     * deleteDocMX when a later step fails. A new list is assigned at each save.
     */
    List<String> docsMX = null;
    /**
     * Id of the operation being edited, 0 for a new one. insert_update deletes this id before
     * reinserting, and salva uses it to number documents and tag them. resetta zeroes it and
     * modifica sets it.
     */
    int idRowSelected = 0;
    //INFORMAZIONI GENERALI
    @FXML public Label label_Sian;
    /**
     * Its text holds the operation's send id as a number, "0" when there is none, and
     * insert_update parses it. Ticked means a send date is recorded. setIdSIAN fills it when an
     * operation is loaded.
     */
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note_aprt;

    // tabella sorgente 1
    @FXML public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField  editText_igp1;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_altrevarieta1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

    // tabella sorgente 2
    @FXML public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    private TextField editText_titoloalcoleff2;
    @FXML
    private TextField editText_titoloalcoltot2;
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    // tabella destinazione
    @FXML public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    private TextField  editText_igp3;
    @FXML
    private TextField  editText_titoloalcoleff3;
    @FXML
    private TextField  editText_titoloalcoltot3;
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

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
     * True while a loaded operation is being edited. It turns off the stock and residuo checks in
     * the cell handlers, makes insert_update delete the old row first, and lets lancio ask about
     * overwriting documents. modifica sets it; resetta and a successful save clear it.
     */
    public boolean flag_modifica = false;
    /**
     * Vessel-management switch, read in initialize. It enables the cell checks, the ">0" search
     * argument and the stock columns. Some handlers read the parameter again instead of using this
     * field.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, kg values derived from litres are rounded up with RoundUpCeiling.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Shown in table_operazioni. refreshLista replaces the instance, so other code must read this
     * field rather than keep its own reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Dialog of the running background task. Its labelWord carries the result between threads:
     * salva, insert_update, modifica, setIdSIAN and elimina write "#ERR:" text or the server reply
     * there. The end handlers read it before setting wd to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * The user's answer in lancio about overwriting existing documents. When it is true, salva
     * creates new documents.
     */
    boolean flg_richiestamodificamexaldoc=false;
    /**
     * Read from the parameters in initialize and passed negated to refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento when the user confirms with PROCEDI. insert_update then writes the
     * send id as 0 with the zero date instead of keeping it.
     */
    boolean controlIfChangeDate = false;
    
     /**
      * Opens the product-registry form for the code in the first unload field; an empty field does
      * nothing. If Wbs.openTabs already holds a tab under chiave + "AnagProdotti.fxml", a freshly
      * loaded form replaces that tab's content and the tab is selected. Otherwise a new tab is
      * created, added to the TabPane and registered under that key. Both paths hand the code to
      * setProdottoModificaOperazione.
      */
     @FXML
     void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
         String prodotto = editText_prodotto1.getText();
         if (! prodotto.equals("")) {
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
             if (er != null) {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 er.setContent((Node) loader.load());
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 TabPane node = er.getTabPane();
                 SingleSelectionModel<Tab> selectionModel = node.getSelectionModel();
                 selectionModel.select(er);
             } else {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 Parent pa = loader.load();
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                 tabe.setContent(pa);
                 // Assumes anchormaster sits two levels below the TabPane that hosts this tab. If
                 // the layout nesting changes, the cast throws ClassCastException.
                 TabPane pane = (TabPane)anchormaster.getParent().getParent();
                 pane.getTabs().add(tabe);
                 SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
                 selectionModel.select(tabe);
                 // Registering the tab makes later clicks, from this handler or its two siblings,
                 // reuse it instead of opening a second registry tab for the same context.
                 Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                 // Removing the key on close stops the map from returning a tab that is no longer
                 // in any TabPane, so the next click builds a new one.
                 tabe.setOnClosed(new EventHandler<Event>() {
                     public void handle(Event t) {
                         Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                     }
                 });
             } //else
         } //if
     }

     /**
      * Same flow as btnActionModificaProdotto, for the second unload product field. The three
      * handlers share one map key, so there is a single registry tab per context whichever field
      * opened it.
      */
     @FXML
     void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
         String prodotto = editText_prodotto2.getText();
         if (! prodotto.equals("")) {
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
             if (er != null) {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 er.setContent((Node) loader.load());
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 TabPane node = er.getTabPane();
                 SingleSelectionModel<Tab> selectionModel = node.getSelectionModel();
                 selectionModel.select(er);
             } else {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 Parent pa = loader.load();
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                 tabe.setContent(pa);
                 TabPane pane = (TabPane)anchormaster.getParent().getParent();
                 pane.getTabs().add(tabe);
                 SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
                 selectionModel.select(tabe);
                 Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                 tabe.setOnClosed(new EventHandler<Event>() {
                     public void handle(Event t) {
                         Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                     }
                 });
             } //else
         } //if
     } //2

     /**
      * Same flow, for the load product field. Any change to the tab logic must be repeated in all
      * three copies.
      */
     @FXML
     void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
         String prodotto = editText_prodotto3.getText();
         if (! prodotto.equals("")) {
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
             if (er != null) {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 er.setContent((Node) loader.load());
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 TabPane node = er.getTabPane();
                 SingleSelectionModel<Tab> selectionModel = node.getSelectionModel();
                 selectionModel.select(er);
             } else {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 Parent pa = loader.load();
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                 tabe.setContent(pa);
                 TabPane pane = (TabPane)anchormaster.getParent().getParent();
                 pane.getTabs().add(tabe);
                 SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
                 selectionModel.select(tabe);
                 Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                 tabe.setOnClosed(new EventHandler<Event>() {
                     public void handle(Event t) {
                         Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                     }
                 });
             } //else
         } //if
     } //3

    		
    /** LOGICA PER IMPLEMENTARE PRODOTTI KG / GESTIONE MASSA VOLUMICA
      * 1)controllo se la categoria prodotto è Kg
      * 2)se si, controllo la massa volumica > 0
      * 3)applico sull'edit text scarico Kg ,la conversione a Litri se la massa volumica > 0|
      * 4)se la massa valumica == 0 gestisco il prodotto come Litri. */
    
    //EVENT SUL CAMPO Kg
    public void scaricoControlloKg(CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{ 
        // Commit handler for the kg cells of both unload tables. It looks up the row product's
        // unit and its density (sian_massa_volumica) and derives the companion quantity. In insert
        // mode with vessel management on, it refuses litres above the vessel's stock unless the
        // vessel is a group vessel. On acceptance the typed value is stored as qtaKg and the
        // converted value goes into the other field. The direction is chosen by whether the column
        // header text contains "kg", not by which handler was wired.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza(); 
        String nomeColonna = t.getTableColumn().getText();  
        int id_vaso = d.getColumn_id();
        // Group vessels skip the stock check below, so any quantity is accepted for them.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // With no product code, um stays empty and massa stays 0. The quantity is then copied
        // unchanged to the other unit, and the stock check is skipped because um is neither "kg"
        // nor "l".
        if (! prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
            massa = 0;

            // A lookup reply containing "#ERR" leaves massa at 0, which turns off the conversion.
            // If the array holds several records, the density of the last one is used.
            if (! sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i = 0; i<ar.length();i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            } //controllo stampa in sian
        } //if !prodotto.equals("")

        double qtaKg = 0;
        double qtaL = 0; //CONTROLLA QTA IMMESSA > GIACENZA !
        
        // Kg to litres: only products whose unit is kg and whose density is above 0 are converted,
        // by dividing by the density and rounding to 3 decimals. A density of 99 or more leaves
        // the value as it is. Example: 100 kg at density 1.25 gives 80.0 L; at density 0, or with
        // unit "l", it gives 100.0 L.
        if (nomeColonna.toLowerCase().contains("kg")) {
            //SCIVO VALORE KG E CONVERTO IN L
            qtaKg = (double) t.getNewValue();
            if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);  
                else
                    qtaL = qtaKg;
            } else {
                qtaL = qtaKg;
            }
        } else { //ELSE SCRIVI L E CONVERTO KG  
            // Litres to kg follows the same rules the other way: 80 L at density 1.25 gives 100.0
            // kg.
            qtaL = (double) t.getNewValue();
            if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);   
                else
                    qtaKg = qtaL;
            } else {
                 qtaKg = qtaL;
            }
        } //ELSE SCRIVI L E CONVERTO KG
        
        if (!flag_modifica) { //SOLO IN INSERT CONTROLLO SE MAGGIORE DELLA GIACENZA
         if (GESTIONE_VASCHE == true) { //CON LA GESTIONE VASCHE CONTROLLO CHE LA QTA NON SUPERI LA GIACENZA
                 if (! flg_gruppoVaso)  { //SOLO PER I VASI NON DI GRUPPO CONTROLLO                
                     // The comparison is always made in litres, whichever column was edited.
                     // Example: with stock 500, typing 450 kg at density 0.8 gives 562.5 L, which
                     // is rejected with a toast. The return comes before any setter, so the row
                     // keeps its earlier qtaKg and qtaL.
                     if ( um.toLowerCase().equals("kg")  &&  massa > 0  ||  um.toLowerCase().equals("l") ) {
                         double fr = giacenza;
                         if (!(qtaL <= fr)) {
                             error = "La Qta inserita non può essere superiore alla Giacenza.";
                             FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                             return;
                         } else { //OK GIACENZA
                             // t.getRowValue() and getItems().get(row) are the same row object d,
                             // so this write and the d.setColumn_* calls below update one item.
                             t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                         }
                     } else { //SE CATEGORIA PRODOTTO DIVERSO DA KG E LITRI IMPOSTO IL VALORE
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                     }
                 } else {
                         t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                 }
             }  else {
                 t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());            
             } 
        } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());          
        }   
        //IMPOSTAZIONE DEI VALORI CONVERTITI
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg); 
            }
            d.setColumn_qtaKg(qtaKg); 
        }
    } //scarico pool

   //EVENT SUL CAMPO L
   public void scaricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{      
       // Commit handler for the litre cells of both unload tables. It repeats scaricoControlloKg
       // step for step, with the same lookup, conversion and litre-based stock check, but stores
       // the accepted value as qtaL. Example: 200 L typed at density 1.02 under a litre header
       // stores qtaL 200.0 and qtaKg 204.0, or the RoundUpCeiling of 204.0 with KG_ROUNDUP on. A
       // change to either handler must be mirrored in the other.
       ColumnTablePoolCompleta d = t.getRowValue();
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
       if (! prodotto.equals("")) {
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
           massa = 0;

           if (! sian.contains("#ERR")) {
               JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               for(int i = 0; i<ar.length();i++) {
                   JSONObject obj = ar.getJSONObject(i);
                   massa = obj.getDouble("sian_massa_volumica");
               }
           } //controllo stampa in sian
       } //if !prodotto.equals("")

       double qtaKg = 0;
       double qtaL = 0;
       //CONTROLLA QTA IMMESSA > GIACENZA !
       if (nomeColonna.toLowerCase().contains("kg")) {
           //SCIVO VALORE KG E CONVERTO IN L
           qtaKg = (double) t.getNewValue();
           if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
               if(massa < 99)
                   qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);  
               else
                   qtaL = qtaKg;
           } else {
               qtaL = qtaKg;
           }
       } else { //ELSE SCRIVI L E CONVERTO KG  
           qtaL = (double) t.getNewValue();
           if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
               if(massa < 99)
                   qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);   
               else
                   qtaKg = qtaL;
           } else {
                qtaKg = qtaL;
           }
       } //ELSE SCRIVI L E CONVERTO KG
        
    // Same litre comparison against stock as in the kg handler. A rejected value leaves qtaL and
    // qtaKg unchanged, because the method returns before any setter.
    if (!flag_modifica) { //SOLO IN INSERT CONTROLLO SE MAGGIORE DELLA GIACENZA
        if (GESTIONE_VASCHE == true) { //CON LA GESTIONE VASCHE CONTROLLO CHE LA QTA NON SUPERI LA GIACENZA
            if (! flg_gruppoVaso)  { //SOLO PER I VASI NON DI GRUPPO CONTROLLO                
                if ( um.toLowerCase().equals("kg")  &&  massa > 0  ||  um.toLowerCase().equals("l") ) {
                    double fr = giacenza;
                    if (!(qtaL <= fr)) {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        return;
                    } else { //OK GIACENZA
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    }
                } else { //SE CATEGORIA PRODOTTO DIVERSO DA KG E LITRI IMPOSTO IL VALORE
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        }  else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());              
        } 
    } else {
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
    }
      
    if (nomeColonna.toLowerCase().contains("kg")) {
        d.setColumn_qtaL(qtaL);
    } else {
        if (KG_ROUNDUP == true) {
            qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg); 
        }
        d.setColumn_qtaKg(qtaKg);  
    }
    }

    /**
     * Commit handler for the litre cells of the load table (table_3). Conversion works as in the
     * unload handlers, but the limit is the vessel's residuo instead of its stock, and group
     * vessels get no exception. On acceptance the typed value becomes qtaL and the derived value
     * becomes qtaKg, rounded up when KG_ROUNDUP is set.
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // conversione kg <-> litri tramite la massa volumica del prodotto
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99.0) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99.0) {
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
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l")) {
                    // residuo is kept in these rows divided by 100: btnAddCarico3 builds it as
                    // (residuoV*100 + litres)/100, and multiplying by 100 here brings it back to
                    // litres. Example: residuo 5.0 allows up to 500.0 L. Typing 520 L shows the
                    // toast and leaves the row unchanged.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    if (!(qtaL <= fr)) {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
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
     * Commit handler for the kg cells of the load table. It mirrors caricoControlloL, including
     * the litre comparison against residuo*100, and stores the accepted value as qtaKg; under a kg
     * header the converted litres go into qtaL. Example: 150 kg at density 1.5 gives 100.0 L, and
     * that value is checked against the residuo limit.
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
        double massa = 0.0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // conversione kg <-> litri tramite la massa volumica del prodotto
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99.0) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99.0) {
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
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l")) {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    if (!(qtaL <= fr)) {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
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
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the operation selected in table_operazioni after the user types PROCEDI into the
     * confirmation dialog; surrounding spaces are ignored. No selection, Cancel or any other text
     * does nothing. The deletion itself runs in the background through lancioElimina.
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
     * Opens manuale_cert.pdf from the doc folder under the working directory in the desktop's
     * default viewer. The path is built with the separator returned by getPathSO. Where the
     * Desktop API is unsupported, nothing happens; a missing file or a viewer error is shown in an
     * error alert.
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
     * Starts a new operation. It unlocks the three product fields, clears the send-id check box,
     * and blanks the form through resetta, which also clears flag_modifica and idRowSelected. It
     * then reloads the operation list. Any exception is silently dropped.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();

        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal operation search preset to "EV" and, once it closes, shows its result in
     * table_operazioni. An empty result just reloads the default list. When the result is handled
     * without a parse error, the edit form is cleared afterwards, so any loaded operation is
     * dropped from the form.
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
            stage.getIcons().add(
                    new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("EV");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // A result containing "#ERR:" is treated as an error. Any other text is parsed
                // as a JSON array of operations that replaces the table content.
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Each record's data_oper is converted with
                            // AnnoMeseGiornoTOGiornoMeseAnno before display. A record that fails
                            // to parse shows an alert and returns at once. The rows read so far
                            // stay in lista_operazioni and the form reset below is skipped.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }

                    }
                    // The list was cleared and refilled in place, and the table is bound to it
                    // again.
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
     * Starts a save. In edit mode with the RICHIESTA_DOCMEXAL_MODIFICA parameter true, it first
     * asks whether existing documents should be overwritten and stores the answer for salva;
     * otherwise that flag is false. It then runs salva in a WorkIndicatorDialog task, and the end
     * notification reads wd.labelWord to report an error or reset the form. It must be called on
     * the JavaFX thread, since it shows a dialog and reads the table's window.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only OK counts as consent. Closing the dialog or pressing Cancel leaves the flag
                // false.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // A new wd is created for each run. salva and insert_update write their outcome into
            // this instance's labelWord, so they only work inside such a task.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
            // Any "#ERR" in labelWord takes this branch and leaves the form as it was, so the user
            // can correct it and retry. The text may come from salva's validation, a document
            // step, an exception, or the server reply stored by insert_update.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                // Success path: the form is blanked and unlocked, the list reloaded and edit mode
                // left, so the next save is an insert again.
                try {
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Both branches end with wd set to null. The next lancio, lancioElimina or
            // modificaMovimentazione creates a new dialog.
            wd = null;
        });

            // The task always returns 1. An exception from salva is turned into an error label, so
            // the outcome depends on the label text alone.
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
            Logger.getLogger(TabEVALController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabEVALController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabEVALController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the given operation in a WorkIndicatorDialog task, following the same
     * pattern as lancio. elimina's boolean result is ignored: only "#ERR" text in wd.labelWord
     * counts as failure. On success the form is reset, edit mode left and the list reloaded, and
     * the send-id box is hidden and reset to "0".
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
                    editText_prodotto1.setEditable(true);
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
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });

        wd.exec("123", inputParam -> {
            try {
                // The id is read from the row captured when the button was clicked, so a list
                // reload in the meantime does not change which operation is deleted.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);

            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Sets controlIfChangeDate and then always calls lancio. The user is asked to confirm only
     * when editing an operation whose send-id box is unticked and checkIFSameDate returns false
     * for the picked date. Typing PROCEDI sets the flag to true; any other answer, or Cancel,
     * still saves with the flag false. insert_update reads the flag to clear the stored send id
     * and date.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // Reset first, so an answer given for an earlier save does not carry over.
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_dataoper.getValue();
                // With no date picked, data_oper stays empty and is passed as such to
                // checkIFSameDate.
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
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
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the operation selected in table_operazioni into the form for editing. The work starts
     * from a WorkIndicatorDialog task, but every control change and the load itself run on the
     * JavaFX thread. The end handler only reports an "#ERR" label, such as one set by modifica.
     * The product fields are locked so the loaded products cannot be replaced by typing.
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

            // The loading changes controls, so the task hands it to the JavaFX thread and waits.
            wd.exec("123", inputParam -> {
                try {
                    FutureTask<Void> caricamento = new FutureTask<>(() -> {
                    editText_prodotto1.setEditable(false);
                    editText_prodotto2.setEditable(false);
                    editText_prodotto3.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                    });
                    Platform.runLater(caricamento);
                    // get() blocks the background thread until the JavaFX thread finishes, so the
                    // task and the busy indicator end only after loading. An exception inside the
                    // load arrives here wrapped in an ExecutionException and is only logged, never
                    // shown.
                    caricamento.get();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        }

    }

    /**
     * Reloads the "EV" operations. The old list is cleared before the field is replaced by the
     * list that refreshListaOperazioni returns, and the table is bound to the new one; code
     * holding the old instance sees it empty. WBS_SHOW_LISTE_OPERAZIONI is passed negated, so 30
     * becomes -30.
     */
    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();
        lista_operazioni=FXMLDocumentController.ricerca.refreshListaOperazioni("EV", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the documents linked to the selected operation in c_movimenti_mx. Each row is
     * formatted as sigla, series/number and the converted date, ending with a newline. The list's
     * brackets and commas are then stripped, so the alert shows one document per line. A reply
     * containing "#ERR:" is shown as an error; with no selection nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) 
    {
        try
        {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if(oper!=null)
            {
                List <String> strSQL=new ArrayList<String>();
                List <String> tipoSQL=new ArrayList<String>();    
                List <Boolean> lastID=new ArrayList<Boolean>();

                strSQL=new ArrayList<String>();
                tipoSQL=new ArrayList<String>();
                lastID=new ArrayList<Boolean>();             
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");                   

                String strJson="";
                strJson = vin.controller.FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID, null);
                String data_select = vin.controller.FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:"))
                {   
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List <String> stringa = new ArrayList<String>();
                    for (int i = 0; i < arrayJson.length(); i++) 
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                    }
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal",stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                }
                else
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                }
            }
        }
        catch(JSONException | ParseException e)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }
    }    

    /**
     * Adds destination vessels for the load product through the vessel-search dialog; nothing
     * happens while the load product field is empty. With vessel management on, the dialog also
     * offers vessels this operation empties: each lista_1 row whose typed litres equal its stock.
     * Each picked vessel is added once to lista_3. A vessel that is also a source gets its stock
     * and residuo adjusted for the litres leaving it.
     */
    @FXML
    void btnAddCarico3(ActionEvent event) 
    {
        try
        {
            List <Integer> id_vasca = new ArrayList<Integer>();

            // Exact double equality: a vessel counts as emptied only when qtaL matches giacenza
            // exactly, so 300.0 against 300.0 qualifies but 299.999 against 300.0 does not.
            for(int i=0;i<lista_1.size();i++)
            {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if(val==val2)
                {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            String prodotto = editText_prodotto3.getText().trim();
            if(!prodotto.equals(""))
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                HashMap map = FXMLDocumentController.util.getParameters();
                // Read again from the parameters at each click. This local value, not the field
                // set in initialize, chooses the search filters below.
                boolean GESTIONE_VASCHE = (boolean)map.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE)
                {
                    // First filter fragment: empty vessels plus the emptied source vessels.
                    // Example: if vessels 7 and 12 are emptied, src becomes " WHERE giacenza=0  OR
                    // id=7  OR id=12 ". The second fragment keeps vessels with residuo left that
                    // either hold the same wine and are not group vessels, or are group vessels.
                    // Quotes in the product code are doubled.
                    String src=" WHERE giacenza=0 ";
                    for(int i=0;i<id_vasca.size();i++)
                    {
                        src=src+" OR id="+id_vasca.get(i)+" ";
                    }
                    controller2.setSearch(src," WHERE ((residuo>0 AND a.cod_tipo_vino='"+prodotto.replace("'", "''")+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                }
                else
                {
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                }
                stage.initModality(Modality.APPLICATION_MODAL);stage.setResizable(false);stage.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if(listas!=null)
                {
                    for(int o=0;o<listas.size();o++)
                    {
                        String codiceV = listas.get(o).getColumn_codice_vaso();
                        String descrV = listas.get(o).getColumn_descr_vaso();
                        Double capacitaV = listas.get(o).getColumn_capacita();
                        Double residuoV = listas.get(o).getColumn_residuo();
                        Double giacenzaV = listas.get(o).getColumn_esi();
                        int idV = listas.get(o).getColumn_id();
                        if(!codiceV.equals(""))
                        {
                            int s=0;
                            // Duplicate check by vessel code: a code already in lista_3 produces
                            // the toast instead of a second row.
                            for(int i=0;i<lista_3.size();i++)
                            {
                                if(lista_3.get(i).getColumn_codiceVasca().equals(codiceV)){s++;}
                            }
                            if(s==0)
                            {
                                boolean rer = false;
                                for(int i=0;i<lista_1.size();i++)
                                {
                                    if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){rer=true;}
                                }
                                // For a vessel also in lista_1, the litres drawn from it are
                                // subtracted from its stock and added back to residuo in its
                                // scaled form. Example: stock 300, residuoV 2.0 and 300 L drawn
                                // give stock 0.0 and residuo (200+300)/100 = 5.0. One destination
                                // row is added for each matching lista_1 row.
                                if(rer)
                                {
                                    for(int i=0;i<lista_1.size();i++)
                                    {
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV))
                                        {
                                            giacenzaV =giacenzaV - lista_1.get(i).getColumn_qtaL();
                                            double residuo = FXMLDocumentController.util.MyMathRound(((residuoV*100.0)+lista_1.get(i).getColumn_qtaL())/100.0,3);
                                            lista_3.add(new ColumnTablePoolCompleta(idV,prodotto,prodotto,codiceV,descrV,giacenzaV,residuo,codiceV,codiceV,codiceV,codiceV,null, 0.00f,0.00f,true,codiceV,codiceV,null,null,prodotto,descrV,prodotto,0f,codiceV,codiceV,codiceV,codiceV,codiceV,codiceV,"","","",capacitaV));
                                        }
                                    }
                                }
                                else
                                {
                                    // A vessel not used as a source keeps the stock and residuo
                                    // returned by the search.
                                    lista_3.add(new ColumnTablePoolCompleta(idV,prodotto,prodotto,codiceV,descrV,giacenzaV,residuoV,codiceV,codiceV,codiceV,codiceV,null, 0.00f,0.00f,true,codiceV,codiceV,null,null,prodotto,descrV,prodotto,0f,codiceV,codiceV,codiceV,codiceV,codiceV,codiceV,"","","",capacitaV));
                                }
                                table_3.setItems(lista_3);
                            }
                            else
                            {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } 
        catch (IOException | URISyntaxException | JSONException ex) 
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());   
        }
    }

    /**
     * Adds source vessels for the first unload product. With vessel management on, read again from
     * the parameters, the dialog lists only vessels with stock above zero holding that product
     * code; otherwise all vessels grouped by code. The dialog opens even when the product field is
     * empty. A vessel code already in lista_1 is reported and skipped.
     */
    @FXML
    void btnAddScarico1(ActionEvent event) 
    {
        try 
        {                
            String prodotto = editText_prodotto1.getText().trim();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");        
            if(GESTIONE_VASCHE){controller.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"' ");}else{controller.setSearch(" GROUP BY codice_vaso ","");}
            stage.initModality(Modality.APPLICATION_MODAL);stage.setResizable(false);stage.showAndWait();
            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if(listas!=null)
            {
                for(int o=0;o<listas.size();o++)
                {
                    String codiceV = listas.get(o).getColumn_codice_vaso();
                    String descrV = listas.get(o).getColumn_descr_vaso();
                    Double capacitaV = listas.get(o).getColumn_capacita();
                    Double residuoV = listas.get(o).getColumn_residuo();
                    Double giacenzaV = listas.get(o).getColumn_esi();
                    int idV = listas.get(o).getColumn_id();
                    if(!codiceV.equals(""))
                    {
                        int s=0;
                        for(int i=0;i<lista_1.size();i++)
                        {
                            if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){s++;}
                        }
                        if(s==0)
                        {
                            // New source rows start with 0 litres and 0 kg and the send flag
                            // ticked, so every vessel is marked for sending until the user unticks
                            // it.
                            lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV,residuoV,"","","","",null,FXMLDocumentController.util.MyMathRound(0,3),FXMLDocumentController.util.MyMathRound(0,3),true,"","",null,null,"","","",0.0f,"","","","","","","","","",capacitaV));
                            table_1.setItems(lista_1);
                        }
                        else
                        {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                        }
                    }
                }
            }
        } 
        catch (IOException | JSONException | URISyntaxException ex) 
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());   
        }
    }

    /**
     * Same as btnAddScarico1 for the second unload product, filling lista_2 and table_2.
     */
    @FXML
    void btnAddScarico2(ActionEvent event) 
    {
        try 
        {
            String prodotto = editText_prodotto2.getText().trim();            
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");        
            if(GESTIONE_VASCHE){controller.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"' ");}else{controller.setSearch(" GROUP BY codice_vaso ","");}
            stage.initModality(Modality.APPLICATION_MODAL);stage.setResizable(false);stage.showAndWait();
            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if(listas!=null)
            {
                for(int o=0;o<listas.size();o++)
                {
                    String codiceV = listas.get(o).getColumn_codice_vaso();
                    String descrV = listas.get(o).getColumn_descr_vaso();
                    Double capacitaV = listas.get(o).getColumn_capacita();
                    Double residuoV = listas.get(o).getColumn_residuo();
                    Double giacenzaV = listas.get(o).getColumn_esi();
                    int idV = listas.get(o).getColumn_id();
                    if(!codiceV.equals(""))
                    {
                        int s=0;
                        for(int i=0;i<lista_2.size();i++)
                        {
                            if(lista_2.get(i).getColumn_codiceVasca().equals(codiceV)){s++;}
                        }
                        if(s==0)
                        {
                            lista_2.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV,residuoV,"","","","",null,FXMLDocumentController.util.MyMathRound(0,3),FXMLDocumentController.util.MyMathRound(0,3),true,"","",null,null,"","","",0.0f,"","","","","","","","","",capacitaV));
                            table_2.setItems(lista_2);
                        }
                        else
                        {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                        }
                    }
                }
            }
        } 
        catch (IOException | JSONException | URISyntaxException ex) 
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());   
        }
    }

    /**
     * Opens the product registry in a modal, maximized window to create a load product based on
     * the first unload product; nothing happens while that field is empty. A returned code fills
     * and locks the load product field and sets its description. An empty code clears and unlocks
     * it. Any exception is shown in an alert.
     */
    @FXML
    void btnCrea(ActionEvent event) 
    {
        try
        {
            String prodotto1 = editText_prodotto1.getText().trim();
            if(!prodotto1.equals(""))
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout);        
                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);                    
                AnagProdottiController controller = loader.getController();
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);stage.setMaximized(true);stage.setResizable(true);stage.showAndWait();stage.close();
                String codice=controller.getCodiceTipoVino();
                controller.getAttocert();
                if(!codice.equals("") )
                {
                    // setText fires onProdotto3Changed, which opens its search only for text of
                    // exactly one character, so a longer code is written without a second dialog.
                    editText_prodotto3.setText(codice);
                    editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());                                
                    editText_prodotto3.setEditable(false);
                }
                else
                {
                    editText_prodotto3.setText("");
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setEditable(true);
                }
            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    /**
     * Removes the selected row from lista_2; index -1 means nothing is selected and is ignored. A
     * removed vessel is no longer written on the next save, because insert_update iterates the
     * table's current items.
     */
    @FXML
    void btnDelete2(ActionEvent event) 
    {
        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if(idriga!=-1)
        {
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
        }
    }

    /**
     * Same removal for lista_1.
     */
    @FXML
    void btnDelete1(ActionEvent event) 
    {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if(idriga!=-1)
        {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }

    /**
     * Same removal for lista_3.
     */
    @FXML
    void btnDelete3(ActionEvent event) 
    {
        int idriga = table_3.getSelectionModel().getSelectedIndex();
        if(idriga!=-1)
        {
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }

    /**
     * Called by FXMLLoader after injection. It reads three parameters, binds every column to its
     * row property, installs the editing cells and commit handlers, blanks the form and loads the
     * operation list. Everything sits in one try block: a missing parameter, unboxed from null, or
     * any other failure shows one alert and skips every later step, leaving later columns without
     * handlers.
     */
    @Override
    public void initialize(URL arg0, ResourceBundle arg1) {
        try {
            
        HashMap param = FXMLDocumentController.util.getParameters();
        GESTIONE_VASCHE = (Boolean) param.get("GESTIONE_VASCHE");
        KG_ROUNDUP = (Boolean) param.get("KG_ROUNDUP");
        WBS_SHOW_LISTE_OPERAZIONI = (Integer) param.get("WBS_SHOW_LISTE_OPERAZIONI");

        // PropertyValueFactory finds values by name, so each string must match a property or
        // getter of the row class. A mismatch leaves the column empty without throwing.
        checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
        column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
        column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
        column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
        // The checked column of the operation list uses the project's CheckBoxTableCell.
        Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>
				checkSelected = new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
			@Override
			public TableCell<ColumnTableOperazioniCantina, Boolean> call(
					TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
				return new CheckBoxTableCell<>();
			}
		};
        checked.setCellFactory(checkSelected);
//COLUMN

        column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

        column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_codice2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_giacenza2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));

        column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
        column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
        column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
        column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
        column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
        column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
        column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
        column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
        
        /*Call back delle celle*/
        final Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>
            invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        // The send-flag columns use EditingCellBoolean through invioflag above. scarico serves the
        // unload quantity columns and carico the load ones. Each call returns a new cell, so one
        // factory can serve several columns.
        final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>
            scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleScarico3("");
            }
        };
        final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>
            carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleCarico3("");
            }
        };
        final Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>
            text = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleString();
            }
        };

            // Without vessel management, the stock and residuo columns of all three tables are
            // hidden, and the commit handlers also skip their checks.
            if (!GESTIONE_VASCHE) {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_giacenza3.setVisible(false);
                column_residuo2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo3.setVisible(false);
            }

            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);

            // The form is reset and the list loaded before the commit handlers and text listeners
            // below are installed. The product-field listeners do not exist yet, so resetta's
            // setText calls cannot open a search dialog here.
            clearCampi();
            resetta();
            refreshLista();
        
        column_invio1.setCellFactory(invioflag);
        // The send flag is written straight into the row. insert_update turns it into flg_invio 1
        // or 0 on each vessel movement.
        column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        column_qtaKg1.setCellFactory(scarico);
        // An exception from the lookups at the start of the handler is dropped without a message;
        // since it comes before any setter, the row keeps its previous quantities.
        column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        // Litre cells of table 1 go through scaricoControlloL, and errors are dropped the same
        // way.
        column_qtaL1.setCellFactory(scarico);
        column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });

        column_invio2.setCellFactory(invioflag);
        column_invio2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        // Table 2 uses the same unload handlers as table 1, so both share the stock check.
        column_qtaKg2.setCellFactory(scarico);
        column_qtaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        column_qtaL2.setCellFactory(scarico);
        column_qtaL2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        scaricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });
        
        column_invio3.setCellFactory(invioflag);
        column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                
                
            };

        });
        
        // The load table uses the carico handlers, which check against residuo instead of stock.
        column_qtaKg3.setCellFactory(carico);
        column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        caricoControlloKg(t);
                    } catch (Exception ex) {
                        
                    }
                
                
            }

        });
        column_qtaL3.setCellFactory(carico);
        column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                
                    try {
                        caricoControlloL(t);
                    } catch (Exception ex) {
                        
                    }
                
            }

        });
        
        // The default operation date is today; resetta sets it again on every reset.
        dtp_dataoper.setValue(LocalDate.now());
        // Notes are capped at 250 characters by Utility.addTextLimiter.
        Utility.addTextLimiter(note_aprt, 250);

        // Each product field opens its search dialog from its own listener, which reacts only when
        // the text becomes exactly one character.
        editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> onProdotto1Changed(observable, oldValue, newValue));
        editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> onProdotto2Changed(observable, oldValue, newValue));
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> onProdotto3Changed(observable, oldValue, newValue));
        
          // The tables are bound to these list instances once, so later adds, removes and clears
          // on lista_1..3 appear without rebinding.
          table_1.setItems(lista_1);
          table_3.setItems(lista_3);
          table_2.setItems(lista_2);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Hides the send-id check box and its label and resets the box to text "0", unticked. The text
     * must stay a number because insert_update parses it with Integer.parseInt; "0" means no send
     * id and no update row.
     */
    public void clearCampi() {
    check_idSian.setVisible(false);
    label_Sian.setVisible(false);
    check_idSian.setText("0");
    check_idSian.setSelected(false);
    }

    /**
     * Validates the input fields, creates the Mexal unload/load documents when
     * required and then saves the operation via insert_update.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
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
        String temp_double="";
        String titoloalcoltot2="";
        String titoloalcoleff2="";
        String titoloalcoltot3="";
        double qtaL1=0;
        double qtaKg1=0;
        double qtaL2=0;
        double qtaKg2=0;
        double qtaL3=0;
        double qtaKg3=0;
        double qtaL4=0;
        double qtaKg4=0;
        double qtaL5=0;
        double qtaKg5=0;
        String tenore_zucchero1="";
        String tenore_zucchero3="";
        String trattamenti3="";
        String altre_varieta1="";
        String altre_varieta3="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        // Field values are trimmed before validation and saving. The date becomes ISO text
        // (yyyy-MM-dd), or stays empty when no date is picked.
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1=editText_altrevarieta1.getText().trim();
        note_=note_aprt.getText().trim();

        LocalDate fty=dtp_dataoper.getValue();

        if(fty!=null)
        {
            data_operazione=fty.toString();
        }
        perc_igp1=editText_igp1.getText().trim();
        perc_igp3=editText_igp3.getText().trim();
        titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();
        titoloalcoltot2 = editText_titoloalcoltot2.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        
        // Totals per table, summed over all vessel rows: two rows of 100.0 L and 50.5 L give qtaL1
        // = 150.5. These totals go on the movement rows and the documents; insert_update writes
        // the per-vessel values separately.
        for(int i=0;i<lista_1.size();i++)
        {
            qtaKg1+=lista_1.get(i).getColumn_qtaKg();
            qtaL1+=lista_1.get(i).getColumn_qtaL();
        }
        
        for(int i=0;i<lista_2.size();i++)
        {
            qtaKg2+=lista_2.get(i).getColumn_qtaKg();
            qtaL2+=lista_2.get(i).getColumn_qtaL();
        }

        for(int i=0;i<lista_3.size();i++)
        {
            qtaKg3+=lista_3.get(i).getColumn_qtaKg();
            qtaL3+=lista_3.get(i).getColumn_qtaL();
        }

        // Blocking messages are collected in order from index 0. At most eight can be added: three
        // each for products 1 and 3 and two for product 2, well within the 30 slots.
        String campi_vuoti[]=new String[30];
        int count=0;
        if(prodotto1.equals(""))
        {
            campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";count++;
        }
        else
        {
            // Reads the registry record's classification, physical state and oenological practice.
            // With several records the last one wins. With none, all stay empty and each check
            // fails.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }

            if(classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
                count++;
            }
            // The physical state must be exactly "1". Any other code, or a missing record, blocks
            // the save.
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }

        if(prodotto3.equals(""))
        {
            campi_vuoti[count]="(Prodotto Carico) Campo bloccante";count++;
        }
        else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }

            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Pratica Enologica Campo bloccante";
                count++;
            }
            if(classificazione.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
        }

        if(prodotto2.equals(""))
        {
            campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";count++;
        }
        else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico= obj.getString("sian_cod_stato_fisico");
            }
            // Product 2 is checked differently: it needs an effective alcohol value that is
            // neither empty nor "0.0", and a kg total above zero. Example: a single row with qtaKg
            // 0.0 gives qtaKg2 = 0 and blocks the save.
            if(titoloalcoleff2.equals("") || titoloalcoleff2.equals("0.0"))
            {
                campi_vuoti[count]="(Prodotto scarico2) Titolo Alcol Eff Campo bloccante";
                count++;
            }
            if(qtaKg2<=0)
            {
                campi_vuoti[count]="(Prodotto scarico2) Qta Campo bloccante";
                count++;
            }
        }


        // Each parameter is read with toString or a Boolean cast, so a missing key throws
        // NullPointerException. The exception leaves salva, and the task in lancio turns it into
        // an "#ERR:" label.
        HashMap lis=FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String COLLEGAMENTO_MEXALCONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
        boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String resulT="";
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
    
        Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

        // campi_vuoti is filled from index 0, so a non-null first slot means at least one error.
        // All messages are joined with CRLF into wd.labelWord, and the method returns before any
        // document or database write.
        if(campi_vuoti[0]!=null)
        {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if(s!=null)
                {
                    builder.append(s+"\r\n");
                }
            }
            wd.labelWord="#ERR:"+builder.toString();
            return;
        }

        String ret="";
        resulT="";
        
        // docsMX starts empty on each save. It collects the documents created below, or receives
        // the existing ones when they are kept.
        docsMX=new ArrayList<>();
        
        List<String> prodotto=new ArrayList<>();
        List<Double> qta=new ArrayList<>();
        List<String> lotto=new ArrayList<>();
        List<Double> lotto_qta=new ArrayList<>();
        List<String> iva_prodotto=new ArrayList<>();
        
        boolean scriviMexal=false;
        
        
        // Chooses whether to create new documents. With the parameter off, documents are always
        // created. With it on, they are created if the user agreed in lancio or the operation is
        // new. When editing without consent, the existing documents of idRowSelected are loaded
        // into docsMX, so insert_update links them to the reinserted operation.
        if(RICHIESTA_DOCMEXAL_MODIFICA)
        {
            if(flg_richiestamodificamexaldoc==true)
            {
                //doc creati per ricreare il documento
                scriviMexal=true;
            }
            else
            {
                if(flag_modifica==true)
                {
                    docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                }
                else
                {
                    scriviMexal=true;
                }
            }
        }
        else
        {
            //doc nuovi
            scriviMexal=true;
        }

        // Products 1 and 2 become lines of one unload ("SCA") document, and product 3 the line of
        // one load ("CAR") document. A product gets a line only when checkArtMexal returns a
        // number above 0. A reply with "#ERR:" stops the save before any document exists.
        if(scriviMexal==true)
        {
            //se insert o modifica
            //creo movimento
            String stato_fisico="";
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            double massa=0.0;
            double volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord=resulT.trim();
                return;
            }
            // parseInt throws NumberFormatException if the reply is neither a number nor an
            // "#ERR:" text; lancio's task turns that into an error label.
            int collegato=Integer.parseInt(resulT);
            if (collegato > 0) {
                //lo devo scaricare
                String j="";
                // Unit for the document line: litres when the product is measured in litres, or in
                // kg with a known density, and its physical state is "1"; kg in every other case.
                // Example: unit "kg" with density 0 sends qtaKg1.
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaL1);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaKg1);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }

            
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord=resulT.trim();
                return;
            }
            int collegato1=Integer.parseInt(resulT);
            if (collegato1 > 0) {
                //lo devo scaricare
                String j="";
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaL2);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }
            
            
            String sigla;
            String tipo_mov=""; 
            String numero="";
            // The document is created only if at least one product has a line. On success,
            // createDocMX's reply is stored in docsMX and labelWord is cleared to "", which the
            // check below treats as success.
            if(prodotto.size()>0)
            {
                sigla=SIGLA_WBS_MEXAL_SC;
                tipo_mov="SCA";//Carico=CAR, Scarico=SCA
                numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "EVAL", 
                            lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
            
            // Any text still in labelWord is an error from createDocMX. Documents already in
            // docsMX are deleted and the method returns. If that deletion fails, its error
            // replaces the original one.
            if(!wd.labelWord.equals(""))
            {
                //se creati cancella
                //blocca e rimuovi cancella tutti i documenti
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord=trw;
                }
                return;
            }
           
            //RESET
            prodotto.clear();
            // The line lists are cleared so the load document contains only product 3.
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            // As in the two earlier checks, this error goes to wd.labelWord. The SCA document
            // already created in docsMX is deleted on this path.
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord=resulT.trim();
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord=trw;
                }
                return;
            }
            int collegato2=Integer.parseInt(resulT);
            if (collegato2 > 0) {
                String j="";
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    if(stato_fisico.equals("1"))
                    {
                        //liquido
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaL3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                    else
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaKg3);
                        lotto.add("");
                        lotto_qta.add(0d);
                    }
                }
                else
                {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0d);
                }
            }
            // As with the unload document, the load document is created only if product 3 has a
            // line. Its number is fetched for the "CAR" type and idRowSelected.
            if(prodotto.size()>0)
            {
                sigla=SIGLA_WBS_MEXAL_CR;
                tipo_mov="CAR";//Carico=CAR, Scarico=SCA
                numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "EVAL", 
                            lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
    
            // A failure here deletes both documents, since docsMX now holds the unload one as
            // well.
            if(!wd.labelWord.equals(""))
            {
                //se creati cancella
                //blocca e rimuovi cancella tutti i documenti
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord=trw;
                }
                return;
            }
        }

        // Reached with documents created or kept, or with scriviMexal false. insert_update reads
        // docsMX to size its arrays and to write one link row per document.
        insert_update(data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1, titoloalcoltot1, titoloalcoleff1, perc_igp3, titoloalcoltot3, titoloalcoleff3, note_, altre_varieta1, titoloalcoleff2, titoloalcoltot2);
        // If the write fails, the Mexal documents created by this save are deleted.
        if (scriviMexal && !docsMX.isEmpty() && wd.labelWord.contains("#ERR")) {
            FXMLDocumentController.util.deleteDocMX(docsMX);
        }
    }

    /**
     * Puts the tab back to a blank state: every text field emptied, the operation date set to
     * today, the selected row id set to 0, the edit flag cleared and the three lists emptied.
     */
    public void resetta() {
        note_aprt.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        editText_igp1.setText("");
        editText_igp3.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot2.setText("");
        editText_titoloalcoleff3.setText("");
        editText_titoloalcoltot3.setText("");
        editText_titoloalcoleff2.setText("");
        editText_altrevarieta1.setText("");

        flag_modifica = false;
        dtp_dataoper.setValue(LocalDate.now());
        // idRowSelected 0 and flag_modifica false together mean a new operation. modifica restores
        // both after calling this method.
        idRowSelected = 0;
        // Clearing the lists empties all three tables, since they are bound to these instances.
        lista_1.clear();
        lista_2.clear();
        lista_3.clear();
    }

    /**
     * Reads invio_sian_id and invio_sian_data of the operation and shows them in check_idSian. A
     * positive id shows the box and its label, with the id as the box text. An id of 0, or no row
     * at all, hides them and resets the text to "0". A server error goes to wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> param = new ArrayList<>();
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
        // The query turns a zero date into SQL NULL, so only real dates reach the check below.
        // idRowSelected is concatenated as an int, so it needs no quoting.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // With several rows the last one wins.
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                // the check box is ticked only when a valid SIAN send date is present
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        // The literal text "null" is treated like the empty string and the zero
                        // date: the box stays unticked.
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
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Fills the form from stored operation rowID: resets it, sets idRowSelected, schedules
     * setIdSIAN, then reads each movement and rebuilds the matching table. Movement type and state
     * pick the target: "S"/"B" fills product 1 and lista_1, "S"/"I1" product 2 and lista_2,
     * "C"/"F" product 3 and lista_3, the codes insert_update writes. flag_modifica becomes true
     * only after all rows are read; errors go to wd.labelWord and return early. Must run on the
     * JavaFX thread.
     */
    public void modifica(int rowID) throws JSONException {
        try {
            
            HashMap lis=FXMLDocumentController.util.getParameters(); 
            final String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
            final String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            final String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
            // Read once here and used for every vessel filter below.
            final boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            
            
            resetta();
            // resetta zeroed idRowSelected, so it is set again here, before setIdSIAN and the
            // queries read it.
            idRowSelected = rowID; 
            
            
            int id_mov=0;
            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList<>();
            List<Integer> lenghtBidimensionalArray=new ArrayList<>();
            List <Boolean > lastID=new ArrayList<>();
            String str="";
            String data_select="";
            String[][] tipo_ins = null;
            String[][] valore =null;
           
            String ente_cert_vecchio="";
            String ente_cert="";
            
            
            
            // Queued with runLater, so setIdSIAN runs after the current JavaFX work; when called
            // from modificaMovimentazione, that includes the rest of this method. It reads
            // idRowSelected at the moment it runs.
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
            // The WHERE clause filters on the registry's company, sub-company, ICQRF and customer
            // columns. A movement whose wine type has no registry row for the current context is
            // therefore not returned. The values come from the global session fields, and
            // idRowSelected is an int.
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,null,null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);    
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
                String prodottoS="";
                String trattamenti="";
                String esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                
                String data_documento_giust="";
                String num_doc_giust="";
                String cod_prod_mx="";
                String atto_cert="";
                String data_oper="";
                String altre_varieta="";
                
                String descr_esonero="";
                String descr_trattamenti="";
                String descr_metodope="";
                
                JSONArray ar;
                double massa=0.0;
                double giacenza;
                double residuo;        
                double kg=0.0;
                double L=0.0;
                boolean relbool=false;
                double capacita=0;
                
                // One row per movement. Fields common to the operation, such as the notes and the
                // date, are rewritten from each row with the same values.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec=arrayJson.getJSONObject(i);                                                                
                        tipo_mov=rec.getString("tipo_mov");
                        prod_stato=rec.getString("prod_stato");
                        descrizione=rec.getString("descrizione");                        
                        cod_prod_mx=rec.getString("cod_prod_mx");
                        percigp=rec.getString("perc_igp");
                        qta_mov=rec.getDouble("qta");
                        litri=rec.getDouble("litri");   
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
                        massa=rec.getDouble("sian_massa_volumica");                                          
                        tenore_zucchero=rec.getString("tenore_zucchero");
                        descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                        esonero_deroga=rec.getString("cod_esonero_deroga");
                        descr_esonero=rec.getString("descr_cod_esonero_deroga");
                        trattamenti=rec.getString("trattamenti").replace("null","");
                        descr_trattamenti=rec.getString("descr_trattamenti").replace("null","");
                        data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                        num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                        note=rec.getString("note").replace("null","");
                        altre_varieta=rec.getString("altre_varieta").replace("null","");                        
                        descr_metodope=rec.getString("descr_metodope").replace("null",""); 

                        note_aprt.setText(note);
                        if(!data_oper.equals("")) {
                            // data_oper must be an ISO date (yyyy-MM-dd) for LocalDate.parse.
                            dtp_dataoper.setValue(LocalDate.parse(data_oper.toString()));
                        }
                        
                        if(tipo_mov.equals("S") && prod_stato.equals("B")) {          
                            
                            editText_igp1.setText(percigp);
                            editText_titoloalcoltot1.setText(titolo_alcol_tot);
                            editText_titoloalcoleff1.setText(titolo_alcol_eff);
                            editText_altrevarieta1.setText(altre_varieta);
                            editText_prodotto1.setText(prodotto);
                            editText_prodottodescr1.setText(descrizione);
                            
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            // Vessel movements for this movement id, one row per vessel code.
                            // IFNULL turns a missing send flag into 0.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                                                     
                                JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                                double qta=0;
                                 
                                if(arrayo.length()>0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                       try {
                                           JSONObject recr=arrayo.getJSONObject(k);    
                                           // Unload quantities are stored as negative values and
                                           // negated for display: a stored -120.0 shows as 120.0
                                           // L.
                                           qta=recr.getDouble("qta_mov")*-1;
                                           int id=recr.getInt("id");
                                           JSONArray array=null;
                                           // Stock lookup filter: a group vessel must also match
                                           // this movement's wine code, IDO protocol, certifying
                                           // body and IDO date, while a non-group vessel matches
                                           // by id alone. Text values go through sqlText.
                                           if(GESTIONE_VASCHE==true) {                           
                                               array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);                                  
                                           } else {
                                               array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE id="+id+" GROUP BY id " ,false);                                  
                                           } 
                                           capacita=recr.getDouble("capacita");
                                           giacenza=0;
                                           residuo=0;
                                           // With several stock records the last one wins; with
                                           // none, stock and residuo stay 0.
                                           for (int j = 0; j < array.length(); j++) {
                                               JSONObject recd=array.getJSONObject(j);
                                               recd.getInt("id");
                                               giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                
                                               residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3); 
                                           }
                                           relbool=false;                       
                                           if(recr.getInt("flg_invio_sian")==1) {
                                               relbool=true;
                                           } 
                                           // kg is derived from litres as in the cell handlers.
                                           // 120 L at density 1.1 gives 132.0 kg; a density of 0,
                                           // or 99 and above, keeps 120.0. KG_ROUNDUP then applies
                                           // RoundUpCeiling.
                                           kg=0.0;
                                           if(massa>0.0 && massa<99) {
                                               kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                           } else {
                                               kg=qta;
                                           }
                                           L=qta;
                                           boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                           if(KG_ROUNDUP==true) {
                                               kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                           }
                                           lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,
                                                   recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp,
                                                   titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));                                                                                      
                                       } catch (JSONException ex) {
                                           // In this branch a JSON error is shown in an alert and
                                           // the method returns. The other two branches report
                                           // through wd.labelWord instead. Either way
                                           // flag_modifica stays false.
                                           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());                                               
                                           return;
                                       }
                                   }
                               } else {
                                    // no vessel movements: a single row with the wine's total stock
                                    ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);    
                                    double giacenza_back=0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj=ar.getJSONObject(j);
                                        giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    // The fallback row uses the movement id as its row id and
                                    // negates the stored litres and quantity, so -80.0 L shows as
                                    // 80.0. Its send flag is unticked, and residuo and capacity
                                    // are 0.
                                    lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri * -1, 3),FXMLDocumentController.util.MyMathRound(qta_mov * -1, 3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));   
                               }
                                
                            }

                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            editText_titoloalcoltot2.setText(titolo_alcol_tot);
                            editText_titoloalcoleff2.setText(titolo_alcol_eff);
                            editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                                                     
                                JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                                double qta=0;
                                   
                                if(arrayo.length()>0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr=arrayo.getJSONObject(k);    
                                            // Same negation as for product 1.
                                            qta=recr.getDouble("qta_mov")*-1;
                                            int id=recr.getInt("id");
                                            JSONArray array=null;
                                            if(GESTIONE_VASCHE==true) {                           
                                                array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);                                  
                                            } else {
                                                array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE id="+id+" GROUP BY id " ,false);                                  
                                            }  
                                            capacita=recr.getDouble("capacita");
                                            giacenza=0.0;
                                            residuo=0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd=array.getJSONObject(j);
                                                recd.getInt("id");
                                                giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                
                                                residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3); 
                                            }
                                            relbool=false;                       
                                            if(recr.getInt("flg_invio_sian")==1) {
                                                relbool=true;
                                            } 
                                            kg=0.0;
                                            if(massa>0.0 && massa<99) {
                                                kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                            } else {
                                                kg=qta;
                                            }
                                            L=qta;
                                            boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                            if(KG_ROUNDUP==true) {
                                                kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                            }
                                            lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,
                                                    recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp,
                                                    titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));                                                                                     
                                        } catch (JSONException ex) {
                                            wd.labelWord="#ERR:"+ex.toString();
                                            return;
                                        }
                                    }
                                }  else {
                                    ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);    
                                    double giacenza_back=0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj=ar.getJSONObject(j);
                                        giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri * -1, 3),FXMLDocumentController.util.MyMathRound(qta_mov * -1, 3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));   
                                }
                            }

                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            editText_prodotto3.setText(prodotto);
                            editText_prodottodescr3.setText(descrizione);
                            editText_igp3.setText(percigp);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);
                            editText_titoloalcoleff3.setText(titolo_alcol_eff);

                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                                                     
                                JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);  
                                double qta=0;
                                   
                                if(arrayo.length()>0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr=arrayo.getJSONObject(k);    
                                            // Load quantities are stored as positive values and
                                            // shown as they are.
                                            qta=recr.getDouble("qta_mov");
                                            int id=recr.getInt("id");
                                            JSONArray array=null;
                                            if(GESTIONE_VASCHE==true) {                           
                                                array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);                                  
                                            } else {
                                                array=FXMLDocumentController.ricerca.giacenzaVasi("" ," WHERE id="+id+" GROUP BY id " ,false);                                  
                                            }    
                                            capacita=recr.getDouble("capacita");
                                            giacenza=0.0;
                                            residuo=0.0;
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd=array.getJSONObject(j);
                                                giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                
                                                residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3); 
                                            }
                                            relbool=false;                       
                                            if(recr.getInt("flg_invio_sian")==1) {
                                                relbool=true;
                                            } 
                                            kg=0.0;
                                            if(massa>0.0 && massa<99) {
                                                kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                            } else {
                                                kg=qta;
                                            }
                                            L=qta;
                                            boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                            if(KG_ROUNDUP==true) {
                                                kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                            }
                                            lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,
                                                    recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp,
                                                    titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));                                                                                      
                                        } catch (JSONException ex) {
                                            wd.labelWord="#ERR:"+ex.toString();
                                            return;
                                        }
                                    }
                                } else {
                                    ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);    
                                    double giacenza_back=0.0;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj=ar.getJSONObject(j);
                                        giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    // Load fallback row: the stored litres and quantity are used
                                    // without negation.
                                    lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta_mov, 3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));   
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return;
                    }
                }    
                // Reached only if every movement was read without a JSON error. From here on, the
                // next save deletes and reinserts this operation.
                flag_modifica=true;
                
            } else {
                // The operation query failed: the server reply is passed on with an "#ERR:"
                // prefix, and edit mode stays off.
                wd.labelWord="#ERR:"+data_select;
            }
            
            
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.toString();
        }
        return;
    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and then single
     * quotes. Example: l'uva\ becomes l''uva\\. A null value is returned unchanged, so
     * concatenating it yields the text null.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

/*
 * Builds the SQL statements for an EV operation from the three product tables
 * and sends them to the server; the result ends up in wd.labelWord.
 */
public void insert_update(String data_operazione,String prodotto1,String prodotto2,String prodotto3,
         double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,
        String percigp1,String titoloalcoltot1,String titoloalcoleff1,String percigp3,
        String titoloalcoltot3,String titoloalcolef3,String note,
        String altre_varieta1,String titoloalcoleff2,String titoloalcoltot2)
{
    // Builds one batch of statements and sends it in a single request. tipo_ins and valore need
    // one row for each entry added, and num_righe computes that count up front from the same
    // conditions the writes use. Any change to which rows are written must be matched in that
    // count. Order matters: each movement is followed by SET @id_mov and then its vessel rows, all
    // after SET @id_oper.
    try
    {
         int iterator = 0;
         Double qta_pitem = 0.0;
    
         HashMap map = FXMLDocumentController.util.getParameters();
                    
         boolean INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
         
         Double qtaTotMassa=0.0;
     
         int iteratorVasca = 0;
         int iteratorProdotto = 0;
         double qtaKg = 0.0;    
    
         String num_protC = "";
         String data_idoC = "";
         String ente_certC = "";

         List<String> tipoSQL = new ArrayList<>();
         List<String> strSQL = new ArrayList<>();
         List<Integer> lenghtBidimensionalArray = new ArrayList<>();
         List<Boolean> lastID = new ArrayList<>();
        String str = "";
        
        String[][] tipo_ins = null;
        String[][] valore = null;    
        String data_select = "";
    
                int size1 = table_1.getItems().size();
                int size3 = table_3.getItems().size();
                int size2 = table_2.getItems().size();
                // Fixed rows: the operation insert and SET @id_oper, plus the DELETE of the old
                // operation when editing.
                int mo = 2;

                if (flag_modifica)
                     mo = 3;
    
                
                int idsi = 0;
                
                // One extra row for the send-id update when the check box text is a positive id.
                // parseInt needs that text to be numeric, which clearCampi and setIdSIAN keep it.
                if (Integer.parseInt(this.check_idSian.getText())>0)
                    idsi=1;
                
                
                int mas1 = 0;
                int mas2 = 0;
                int mas3 = 0;
    
                String stato_fisico = ""; 
                String categoria = "";
                String um = "";
                String sian = "";
                
                JSONArray ar = null;
                double massa = 0.0;
                double volume_nominale = 0.0;
                
                 String prodotto=prodotto1;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          // Per product: the movement insert and its SET @id_mov, plus one vessel movement per
          // table row when the product is in litres, or in kg with a density above 0. Example:
          // product 1 in litres with 3 vessel rows gives mas1 = 5, while a kg product without
          // density gives 2.
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas1 += 2+size1;
          else
              mas1 += 2;
                
                      
                 prodotto=prodotto3;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas3 += 2+size3;
          else
              mas3 += 2;
                
                 prodotto=prodotto2;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas2 += 2+size2;
          else
              mas2 += 2;
                
                
                
                
                 
                // Total rows. Example: editing (3) with two documents (2), a send id (1), mas1 5,
                // mas2 2 and mas3 4 gives 17. If the count is too low, tipo_ins[iterator] throws
                // ArrayIndexOutOfBoundsException, which this method's catch does not cover, so it
                // reaches the task in lancio.
                int num_righe =  mo + docsMX.size()  + idsi +  + mas1 +  mas2 + mas3;
  
                // 35 columns per row. Rows copied from sqlUtil replace the whole row array, so
                // their length comes from sqlUtil.
                tipo_ins = new String[num_righe][35];
                valore = new String[num_righe][35];
                
                // In edit mode the old operation row is deleted in the same batch and then
                // inserted again like a new one. Placeholder rows keep tipo_ins and valore aligned
                // with strSQL entries that carry no parameters.
                if (flag_modifica) {
                    
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected); tipoSQL.add("delete");
                        lastID.add(false);
                        tipo_ins[iterator][0] = ""; 
                        valore[iterator][0] = ""; 
                        lenghtBidimensionalArray.add(0); iterator++;
                }

                // insert_c_operazioni prepares the statement in sqlUtil's shared fields. They are
                // copied into the local lists right after each insert_* call, before the next call
                // on sqlUtil.
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "EV", data_operazione,
                        "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
  
                iterator++;
                // LAST_INSERT_ID after the operation insert is kept in @id_oper. The movement
                // inserts and the send-id update refer to it by name, so they must come after this
                // row in the batch.
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
   
                String cod_prod_mx = "";
                
                
                //SCARICO DA MAGAZZINO PRODOTTO 1        
                //--------------------------------------  
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                // If the product code lookup fails, the method returns without sending anything
                // and sets an error in wd.labelWord.
                if (res.contains("#ERR")) {
                    wd.labelWord = "#ERR:Codice Mexal non trovato per " + prodotto1;
                    return;
                }
                else
                    cod_prod_mx = res.replace("null", "");
                stato_fisico = ""; 
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 // stato_fisico and massa are read again here, so the vessel check below matches
                 // the size estimate at mas1.
                 massa = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");

           }
                // Unload movement for product 1: type "S", state "B", with the totals negated, so
                // 150.5 L is written as "-150.5". modifica uses this state code to route the
                // movement back to table 1.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,
                        "","","","0", -1.0*qtaKg1+"", -1.0*qtaL1+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp1,titoloalcoltot1,"",titoloalcoleff1,"",  "","","","",altre_varieta1);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                // This stores the id of the product-1 movement for the vessel rows below.
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
                // Vessel rows are written only under the same unit condition used for mas1. Each
                // row carries its vessel id, the litres as a negative value, and flg_invio 1 when
                // the send flag is ticked.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        for (int i = 0; i < size1; i++) {
                            int flg_invio = 0;
                            
                            if (lista_1.get(i).getColumn_invio())
                                flg_invio = 1;
                            
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    table_1.getItems().get(i).getColumn_id() + "", "0","EV",
                                    prodotto1,  (-1.0*table_1.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }       
    
                
                
                //SCARICO DA MAGAZZINO PRODOTTO 2        
                //--------------------------------------  
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if (res.contains("#ERR")) {
                    wd.labelWord = "#ERR:Codice Mexal non trovato per " + prodotto2;
                    return;
                }
                else
                    cod_prod_mx = res.replace("null", "");                
                
                // Product 2 gets its own lookup of stato_fisico, um and massa, the same values its
                // row count (mas2) uses, so a change in either place must keep the two in step.
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;
                for (int j=0;j<ar.length();j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                // Unload movement for product 2: type "S", state "I1", with the totals negated. No
                // IGP or other-varieties values are passed for it.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto2,
                        "","","","0", -1.0*qtaKg2+"", -1.0*qtaL2+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","",titoloalcoltot2,"",titoloalcoleff2,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        for (int i = 0; i < size2; i++) {
                            int flg_invio = 0;
                            
                            if (lista_2.get(i).getColumn_invio())
                                flg_invio = 1;
                        
                            
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    table_2.getItems().get(i).getColumn_id() + "", "0","EV",
                                    prodotto2,  (-1.0*table_2.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }

                
                
                
                cod_prod_mx = "";
                
                //CARICO A MAGAZZINO PRODOTTO 3        
                //--------------------------------------  
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                if (res.contains("#ERR")) {
                    wd.labelWord = "#ERR:Codice Mexal non trovato per " + prodotto3;
                    return;
                }
                else
                    cod_prod_mx = res.replace("null", "");    
                
                stato_fisico = ""; 
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 // Same as for product 1: stato_fisico and massa are read again for the vessel
                 // check.
                 massa = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");

           }
                // Load movement for product 3: type "C", state "F", with positive totals.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,
                        "","","","0", qtaKg3+"", qtaL3+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,"",titoloalcolef3,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        for (int i = 0; i < size3; i++) {
                            int flg_invio = 0;
                            
                            if (lista_3.get(i).getColumn_invio())
                                flg_invio = 1;
                        
                            
                            // Load vessel rows carry positive litres. lista_3 and table_3's items
                            // are the same list here.
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    lista_3.get(i).getColumn_id() + "", "0","EV",
                                    prodotto3,  (table_3.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }
                            
                 //FLAG IDSIAN
                if (Integer.parseInt(this.check_idSian.getText().trim())>0) {
                     lastID.add(false);  tipoSQL.add("update");  String hj ="UPDATE c_operazioni SET invio_sian_id=";
                     
                      //MEMO SE E' CAMBIATO LO STATO DEL CHECK
                    boolean er = this.check_idSian.isSelected();
          
                      if (er)
                          hj += Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() +"' ";
                      else if (!er && !controlIfChangeDate)
                          hj += Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString()+"' ";
                      else if (!er && controlIfChangeDate)
                          hj += "0,invio_sian_data='0000-00-00' ";
                     
                     // Targets the newly inserted operation through @id_oper rather than
                     // idRowSelected, since in edit mode the old row was deleted above.
                     hj+= "WHERE id=@id_oper";
                     strSQL.add(hj); 
                     lenghtBidimensionalArray.add(0); 
                     tipo_ins[iterator][0] = ""; 
                     valore[iterator][0] = ""; 
                     iterator++;
                }              
                
                
                
                
                for (int i=0; i<docsMX.size();i++)
                {
                    // Each docsMX entry is pipe-separated: sigla, series, number, date, movement
                    // type, causale, warehouse. Numbers may carry decimals and are floored, so
                    // "57.0" gives 57. The date must have year, month and day at characters 0-3,
                    // 5-6 and 8-9, and is rebuilt with hyphens.
                    String[] a = docsMX.get(i).trim().split("\\|");
                    String sigla = a[0]; 
                    int serie = (int)Math.floor(Double.parseDouble(a[1]));                          
                    int numero = (int)Math.floor(Double.parseDouble(a[2]));                          
                    int causale = (int)Math.floor(Double.parseDouble(a[5]));                          
                    int magazzino = (int)Math.floor(Double.parseDouble(a[6]));                          
                    String anno = a[3].substring(0,4); 
                    String mese = a[3].substring(5,7);  
                    String gg = a[3].substring(8,10);                          
                    String data = anno+"-"+mese+"-"+gg;                          
                    String tipo_mov = a[4];                      
                                    
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",
                            sigla,serie+"",numero+"", data,causale+"",magazzino+"",
                            "","","","",
                            "","","","","",
                            "","","","",tipo_mov,
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                
               // All collected statements go in one request. The server's reply, error text or
               // not, becomes wd.labelWord, which lancio checks for "#ERR".
               String  strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);

               data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                       FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
         
               wd.labelWord = data_select;
               
    } catch (IOException | URISyntaxException | JSONException ex) {
            // getMessage, unlike the toString used elsewhere, leaves out the exception class name.
            wd.labelWord = "#ERR:" + ex.getMessage();
    } 
        
}

    /**
     * Deletes operation id_delete in steps. First each linked external document is removed through
     * deleteDocMexal, then the operation's send id, code and date are read. A final batch deletes
     * the operation and, when a send id exists, inserts a new type "C" operation row with that id,
     * code and date. Each failure writes "#ERR:" into wd.labelWord and stops; lancioElimina judges
     * the outcome by that label only.
     */
    public boolean elimina(int id_delete)
    {
        int id_sian_deri =0;
        String cod_oper_de= "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String data_oper= "";
                
        String strJson = "";
                
        try                
        {
            
            List<String> listaVuota1 = new  ArrayList<>();
            List<String> listaVuota2 = new ArrayList<>();
            strSQL = new ArrayList<>(); 
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            /* ELIMINA GLI EVENTUALI DOCUMENTI DI MEXAL COLLEGATI AD UNA OPERAZIONE */
            strSQL = new ArrayList<>(); 
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            // The linked documents are read first and removed from the external system before any
            // database row is touched. A reply of "[]" means none are linked.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:")) {
                wd.labelWord ="#ERR:" + data_select;
                return false;
            } else {
                if (!data_select.equals("[]"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                    
                            // deleteDocMexal takes arrays, so each document is passed as
                            // one-element arrays. The date loses its hyphens, so yyyy-MM-dd
                            // becomes yyyyMMdd.
                            int mx_num[] = new int[1];
                            String mx_data[] = new String[1];
                            String mx_cod_cli[] = new String[1];
                            String mx_sigla[] = new String[1];
                            int mx_ser[] = new int[1];    
                            int mx_mag[] =  new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] =  rec.getString("mx_doc_sigla");
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] =rec.getInt("mx_doc_magazzino");
                            mx_num[0]= rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A "DOCUMENTO NON TROVATO" reply, in any case, counts as success, so
                            // a document that was already removed does not block the deletion. Any
                            // other reply without "#OK:" stops the deletion and returns false.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                            {
                                wd.labelWord=  "#ERR:"+err;
                                return false;
                            }
                        } catch (JSONException e) {
                            wd.labelWord=  "#ERR:"+e.toString();
                            return false;
                        }
                    }
                }
                
                strSQL = new ArrayList<>(); 
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // Values needed for the replacement row; with several rows the last one wins.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    wd.labelWord ="#ERR:" + data_select;
                    return false;
                } else {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");

                        } catch (JSONException e) {
                            wd.labelWord=  "#ERR:"+e.toString();
                            return false;
                        }
                    }
                    
                    int id_mov_ = 0;
                    strSQL = new ArrayList<>(); 
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord ="#ERR:" + data_select;
                        return false;
                    } else {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");

                            } catch (JSONException e) {
                                wd.labelWord=  "#ERR:"+e.toString();
                                return false;
                            }
                        }
                        
                    
                        strSQL = new ArrayList<>(); 
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();

                        int iterator = 0; //INITERATOR X ARRAY BIDIMENSIONALE
                        // The arrays hold one row for the DELETE, plus a second only when the
                        // replacement insert is added. Its 14 columns match the 14 placeholders.
                        if (id_sian_deri > 0)
                        {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        }
                        else
                        {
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
                        
                        lastID.add(false);
                        // With a positive send id, a new c_operazioni row with tipo_oper "C" keeps
                        // the same cod_oper, data_oper and invio_sian_id. Its document fields are
                        // empty or zero.
                        if (id_sian_deri > 0) 
                        {
                            /* INSERT DELLE MOVIMENTAZIONI FATTE SU SIAN E QUINDI, NECESSARIE DA CANCELLARE */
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
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                        // A reply without "#ERR:" leaves wd.labelWord untouched, and the task-end
                        // handler reads that as success.
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord ="#ERR:" + data_select;
                            return false;
                        } else {
                            
                            return false;

                        }
                    }
                }
            }
            
        }
        catch(Exception ex)
        {
            wd.labelWord =  "#ERR:" + ex.toString();
            return false;
        }
    }

    /**
     * Listener on the load product field. Clearing the field does nothing. When the text becomes
     * exactly one character, a modal product search opens with that character and a filter on
     * physical state 1 and the category codes written below. A chosen code fills the code and
     * description and locks the field; cancelling clears both and unlocks it.
     */
    private void onProdotto3Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            if (nv.length() == 1) {
                
                String campo = editText_prodotto3.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) )","");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                if (!codice.equals("")) {
                   
                    editText_prodottodescr3.setText(descr);
                    // This setText re-enters the listener. A code longer than one character stops
                    // there without a new dialog, and the empty text set in the else branch
                    // returns at once.
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);
                } else {
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }

    /**
     * Same flow for the second unload product, with its own category filter. With GESTIONE_VASCHE
     * on, the search also gets ">0" as its third argument. Here the code is set before the
     * description.
     */
    private void onProdotto2Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            if (nv.length() == 1) {
                
                String campo = editText_prodotto2.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                if (GESTIONE_VASCHE)
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114) )",">0");
                else
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114) )","");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                if (!codice.equals("")) {
                   
                    editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                    editText_prodottodescr2.setText(descr);
                } else {
                    editText_prodotto2.setText("");
                    editText_prodotto2.setEditable(true);
                    editText_prodottodescr2.setText("");
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }

    /**
     * Same flow for the first unload product, with its own category filter and the same ">0"
     * argument under vessel management.
     */
    private void onProdotto1Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            if (nv.length() == 1) {
                
                String campo = editText_prodotto1.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
               
                if (GESTIONE_VASCHE)
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )",">0");
                else
                    controller.setSearch(nv," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )","");
                    
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                if (!codice.equals("")) {
                   
                    editText_prodottodescr1.setText(descr);
                    editText_prodotto1.setText(codice);
                    editText_prodotto1.setEditable(false);
                } else {
                    editText_prodottodescr1.setText("");
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }
}
