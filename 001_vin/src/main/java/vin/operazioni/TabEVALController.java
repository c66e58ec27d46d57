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

/**
 * Controller for this operation tab. Three product/vessel sections each pair a product field with
 * a table, and the table cell edits keep litres and kilograms in step.
 */
public class TabEVALController implements  Initializable{
	
    /**
     * Built once, when the controller is created, from the global company, sub-company, ICQRF,
     * commission and warehouse codes. Used as a prefix for keys in Wbs.openTabs, so each
     * combination of those codes gets its own product-registry tab. Later changes to the globals
     * do not update it.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML private AnchorPane anchormaster;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_trattamenti = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    //INFORMAZIONI GENERALI
    @FXML public Label label_Sian;
    @FXML public CheckBox check_idSian;//checkbox identifica se Sian 
    @FXML public DatePicker dtp_dataoper;
    @FXML public TextArea note_aprt;

    @FXML public TextField editText_prodotto1;
    @FXML public TextField editText_prodottodescr1;
    @FXML public TextField editText_igp1;
    @FXML public TextField editText_titoloalcoleff1;
	@FXML public TextField editText_titoloalcoltot1;
	@FXML public TextField editText_altrevarieta1;
    @FXML private TableView<ColumnTablePoolCompleta> table_1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice1;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg1;

    @FXML public TextField editText_prodotto2;
    @FXML public TextField editText_prodottodescr2;
    @FXML private TextField editText_titoloalcoleff2;
    @FXML private TextField editText_titoloalcoltot2;
    @FXML private TableView<ColumnTablePoolCompleta> table_2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice2;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL2;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg2;

    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescr3;
    @FXML private TextField editText_igp3;
    @FXML private TextField editText_titoloalcoleff3;
    @FXML private TextField editText_titoloalcoltot3;
    @FXML private TableView<ColumnTablePoolCompleta> table_3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Integer> column_id3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_codice3;
    @FXML private TableColumn <ColumnTablePoolCompleta, String> column_descrizione3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML private TableColumn <ColumnTablePoolCompleta, Double> column_qtaKg3;

        @FXML public TableView<ColumnTableOperazioniCantina> table_operazioni;
        @FXML TableColumn <ColumnTableOperazioniCantina, Boolean> checked;
        @FXML TableColumn <ColumnTableOperazioniCantina, Integer> column_id;
        @FXML TableColumn <ColumnTableOperazioniCantina, Integer> column_progressivo;
        @FXML TableColumn <ColumnTableOperazioniCantina, String> column_data;
        @FXML TableColumn <ColumnTableOperazioniCantina, String> column_operazione;
        @FXML TableColumn <ColumnTableOperazioniCantina, String> column_codicetipovino;
        @FXML TableColumn <ColumnTableOperazioniCantina, Double> column_qta;

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;
    
     /**
      * Opens the product registry for the product in section 1. If the field is empty, nothing
      * happens. Only one registry tab is kept per chiave.
      */
     @FXML
     void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
         String prodotto = editText_prodotto1.getText();
         if (! prodotto.equals("")) {
             // If a tab is already registered, its content is replaced by a freshly loaded view.
             // This means any unsaved state in the old view is dropped before the new product is
             // set.
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
             if (er != null) {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 er.setContent((Node) loader.load());
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 TabPane node = (TabPane) er.getTabPane();
                 SingleSelectionModel<Tab> selectionModel = node.getSelectionModel();
                 selectionModel.select(er);
             } else {
                 FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                 Parent pa = loader.load();
                 AnagProdottiController controller = (AnagProdottiController) loader.getController();
                 controller.setProdottoModificaOperazione(prodotto);
                 Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                 tabe.setContent(pa);
                 // This assumes the anchor's grandparent is the hosting TabPane. If the FXML
                 // nesting changes, the cast fails with ClassCastException.
                 TabPane pane = (TabPane)anchormaster.getParent().getParent();
                 pane.getTabs().add(tabe);
                 SingleSelectionModel<Tab> selectionModel = pane.getSelectionModel();
                 selectionModel.select(tabe);
                 // The key must be registered before the user can close the tab. The close handler
                 // below removes it again, so the next call builds a new tab instead of reusing a
                 // closed one.
                 Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                 tabe.setOnClosed(new EventHandler<Event>() {
                     public void handle(Event t) {
                         Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                     }
                 });
             } //else
         } //if
     }

     /**
      * Same flow as btnActionModificaProdotto, using the section 2 product field.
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
                 TabPane node = (TabPane) er.getTabPane();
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
      * Same flow as btnActionModificaProdotto, using the section 3 product field.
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
                 TabPane node = (TabPane) er.getTabPane();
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
        // Edit handler for a quantity cell. The same handler serves both the Kg and the L column:
        // the column header text decides which is which.
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        double giacenza = d.getColumn_giacenza(); 
        String nomeColonna = t.getTableColumn().getText();  
        int id_vaso = d.getColumn_id();
        // Group vessels skip the stock check further down.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // With an empty product, um stays empty and massa stays 0. The quantity is then copied
        // unchanged between L and Kg, and the stock check is skipped.
        if (! prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
            massa = 0;

            // A lookup result containing "#ERR" leaves massa at 0, so the product is treated as
            // having no density.
            if (! sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the array holds several entries, the last sian_massa_volumica read wins. An
                // empty array leaves massa at 0.
                for(int i = 0; i<ar.length();i++) {
                    JSONObject obj = (JSONObject) ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            } //controllo stampa in sian
        } //if !prodotto.equals("")

        double qtaKg = 0;
        double qtaL = 0; //CONTROLLA QTA IMMESSA > GIACENZA !
        
        // A header containing "kg" in any case marks the edit as kilograms. Any other header is
        // treated as litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            //SCIVO VALORE KG E CONVERTO IN L
            qtaKg = (double) t.getNewValue();
            // Conversion only happens for kg-category products with a positive density. Example:
            // 100 kg at massa 1.25 gives 100 / 1.25 = 80 L, passed to MyMathRound with 3 as the
            // second argument.
            if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
                // A massa of 99 or more is not used as a divisor, and the quantity is copied
                // across unchanged.
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);  
                else
                    qtaL = qtaKg;
            } else {
                qtaL = qtaKg;
            }
        } else { //ELSE SCRIVI L E CONVERTO KG  
            // Example: 100 L at massa 1.25 gives 125 kg before rounding.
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
        
        // The stock check runs only when all of these hold: the tab is in insert mode, vessel
        // management is on, the vessel is not a group vessel, and the unit is kg with a positive
        // density or is l. In every other case the value is accepted.
        if (!flag_modifica) { //SOLO IN INSERT CONTROLLO SE MAGGIORE DELLA GIACENZA
         if (GESTIONE_VASCHE == true) { //CON LA GESTIONE VASCHE CONTROLLO CHE LA QTA NON SUPERI LA GIACENZA
                 if (! flg_gruppoVaso)  { //SOLO PER I VASI NON DI GRUPPO CONTROLLO                
                     if ( um.toLowerCase().equals("kg")  &&  massa > 0  ||  um.toLowerCase().equals("l") ) {
                         double fr = giacenza;
                         // The comparison always uses litres, even for a Kg edit, which is why the
                         // conversion must run first. Returning here leaves the row's model
                         // untouched, so the cell keeps its previous value in the model.
                         if (!(qtaL <= fr)) {
                             error = "La Qta inserita non può essere superiore alla Giacenza.";
                             FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                             return;
                         } else { //OK GIACENZA
                             ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                         }
                     } else { //SE CATEGORIA PRODOTTO DIVERSO DA KG E LITRI IMPOSTO IL VALORE
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                     }
                 } else {
                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                 }
             }  else {
                 ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());            
             } 
        } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());          
        }   
        //IMPOSTAZIONE DEI VALORI CONVERTITI
        if (nomeColonna.toLowerCase().contains("kg")) {
            // For a Kg edit, only the converted litres are written here. Kilograms were already
            // set from the raw input above.
            d.setColumn_qtaL(qtaL);
        } else {
            // For an L edit, this overwrites the raw value just stored in qtaKg with the converted
            // kilograms, rounded up with RoundUpCeiling when KG_ROUNDUP is set.
            if (KG_ROUNDUP == true) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg); 
            }
            d.setColumn_qtaKg(qtaKg); 
        }
    } //scarico pool

   //EVENT SUL CAMPO L
   public void scaricoControlloL(CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{      
       // Same lookup, conversion and stock rule as scaricoControlloKg. The difference is that here
       // the raw new value is stored in qtaL before the converted values are applied.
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
       // With an empty product, um is empty and massa is 0, so the quantities are copied unchanged
       // and the stock check is skipped.
       if (! prodotto.equals("")) {
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
           massa = 0;

           // A "#ERR" result keeps massa at 0.
           if (! sian.contains("#ERR")) {
               JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               // The last entry's density is the one used.
               for(int i = 0; i<ar.length();i++) {
                   JSONObject obj = (JSONObject) ar.getJSONObject(i);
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
           // Example: 50 kg at massa 1.25 gives 40 L. A massa of 99 or more skips the division.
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
           // Example: 40 L at massa 1.25 gives 50 kg.
           if ( um.toLowerCase().equals("kg")  &&  massa > 0) {
               if(massa < 99)
                   qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);   
               else
                   qtaKg = qtaL;
           } else {
                qtaKg = qtaL;
           }
       } //ELSE SCRIVI L E CONVERTO KG
        
    // The check only blocks when the tab is in insert mode, vessel management is on, the vessel is
    // not a group vessel, and the unit is l or kg with a positive density.
    if (!flag_modifica) { //SOLO IN INSERT CONTROLLO SE MAGGIORE DELLA GIACENZA
        if (GESTIONE_VASCHE == true) { //CON LA GESTIONE VASCHE CONTROLLO CHE LA QTA NON SUPERI LA GIACENZA
            if (! flg_gruppoVaso)  { //SOLO PER I VASI NON DI GRUPPO CONTROLLO                
                if ( um.toLowerCase().equals("kg")  &&  massa > 0  ||  um.toLowerCase().equals("l") ) {
                    double fr = giacenza;
                    // The entered or converted litres are compared with giacenza. On failure the
                    // method returns before touching the row.
                    if (!(qtaL <= fr)) {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        return;
                    } else { //OK GIACENZA
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    }
                } else { //SE CATEGORIA PRODOTTO DIVERSO DA KG E LITRI IMPOSTO IL VALORE
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        }  else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());              
        } 
    } else {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
    }
      
    // For a Kg edit, this replaces the raw value stored in qtaL above with the converted litres.
    if (nomeColonna.toLowerCase().contains("kg")) {
        d.setColumn_qtaL(qtaL);
    } else {
        // Rounding up applies only to kilograms derived from a litre edit.
        if (KG_ROUNDUP == true) {
            qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg); 
        }
        d.setColumn_qtaKg(qtaKg);  
    }
    }
}
