/*
 * Drives a JavaFX tab that records an operation with code "AA": a quantity of one product
 * (prodotto1) is taken out of the vessels listed in table_1, and a quantity of a second product
 * (prodotto2) is put into the vessels listed in table_2. Vessel rows are added through modal
 * search windows, and four edit handlers check each quantity and convert it between liters and
 * kilograms. Saved operations are listed in table_operazioni; modifica loads one back into the
 * form and elimina removes one. A save runs btnSalvaMovimento, then lancio, which runs salva in
 * the background; salva validates, creates the external documents (docsMX) and then calls
 * insert_update, which sends every database write as one batch. Background steps report only
 * through the shared wd.labelWord, where text containing "#ERR" means failure, while flag_modifica
 * and idRowSelected mark whether the form holds a loaded operation.
 */
package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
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
import javafx.beans.value.ChangeListener;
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

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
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

public class TabAARDController implements Initializable{
    
    /**
     * Vessels the first product is taken out of. table_1 is bound to this list, salva sums its
     * qtaL and qtaKg into the scarico totals, and insert_update writes one negative vessel
     * movement per row. btnAggiungi1 refuses a second row with the same vessel code.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList(); 
    /**
     * Vessels the second product is put into, bound to table_2. salva sums them into the carico
     * totals and insert_update writes them as positive vessel movements. btnAggiungi2 derives some
     * rows from lista_1, so vessels being emptied on the scarico side can be offered for
     * refilling.
     */
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList(); 
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList(); 
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList(); 
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList(); 
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    /**
     * Choices for the carico method combo, filled by riempiMetodoPraticheEno after a leading null
     * entry so the combo offers an empty choice. salva reads the selected item's code and leaves
     * the method empty when the null entry is chosen.
     */
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Choices for the exemption combo, built the same way by riempiEsoneroDeroga. modifica selects
     * the first (null) entry when the stored operation has no exemption code.
     */
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Stays null until salva assigns a new list, so insert_update, which reads its size, must only
     * run after salva. Each entry is a pipe-separated string that insert_update reads back as
     * sigla, series, number, date, movement type, causale and warehouse, in positions 0 to 6.
     * salva either appends the documents it creates or fills the list through getDocumentiFromID
     * when existing documents are kept.
     */
    List<String>docsMX=null;
    /**
     * Id of the c_operazioni row loaded for editing, and 0 for a new operation. modifica sets it
     * and resetta zeroes it. It feeds the date check in btnSalvaMovimento, the document numbering
     * in salva, and the DELETE that insert_update issues before inserting an edited operation
     * again.
     */
    int idRowSelected = 0;
    /**
     * Set only in btnSalvaMovimento and read only in insert_update. When an edited operation has
     * its send box unchecked and the user confirms the prompt, this becomes true and insert_update
     * stores send id 0; otherwise the existing id is kept.
     */
    boolean controlIfChangeDate=false;
    /**
     * Vessel-management switch, read from the parameters in initialize. While it is false, the
     * stock and residual columns are hidden and the edit handlers skip their quantity limits.
     * btnAggiungi1, salva and modifica read the parameter again into locals of the same name
     * instead of using this field.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, kilogram values derived from liters pass through RoundUpCeiling before they are
     * stored. This applies both in the edit handlers and when modifica rebuilds vessel rows.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Rows of table_operazioni. refreshLista replaces this reference with a new list each time, so
     * code still holding an older list sees it emptied rather than updated.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    @FXML private Label label_Sian;
    /**
     * The checkbox also stores data. Its text holds the numeric send id, which insert_update
     * parses with Integer.parseInt, and its selected state tells whether the operation counts as
     * sent. clearCampi puts back the text "0", so the parse never fails on a new operation.
     */
    @FXML private CheckBox check_idSian;
    /**
     * Its value becomes the operation date through LocalDate.toString, giving yyyy-mm-dd text. An
     * empty picker gives an empty date string in salva and in btnSalvaMovimento.
     */
    @FXML private DatePicker dtp_dataoper;
    @FXML private DatePicker dtp_datadocgiust;
    @FXML private TextField editText_numdocgiust;
    @FXML private TextArea note;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TextField editText_prodottodescr2;
    @FXML
    private TextField editText_igp2;
    @FXML
    private TextField editText_titoloalcoltot2;
    @FXML
    private TextField editText_titoloalcolpot2;
    @FXML
    private TextField editText_titoloalcoleff2;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_metodope2;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    /**
     * Scarico grid. Its quantity columns use EditingCellDoubleScarico3 cells and commit through
     * scaricoControlloKg and scaricoControlloL.
     */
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
    
    /**
     * Read from the parameters in initialize. refreshLista passes it negated, so a value of 30
     * reaches refreshListaOperazioni as -30. It must be loaded before the first refreshLista call.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    private TextField editText_igp1;
    @FXML
    private TextField editText_titoloalcoltot1;
    @FXML
    private TextField editText_titoloalcolpot1;
    @FXML
    private TextField editText_titoloalcoleff1;
    
    /**
     * Carico grid, bound to lista_2. Its quantity columns use EditingCellDoubleCarico3 cells and
     * commit through caricoControlloKg and caricoControlloL, which limit against the residual
     * rather than the stock.
     */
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
    /**
     * Root pane of this tab. Both product-registry buttons climb two parents from it to reach the
     * enclosing TabPane.
     */
    @FXML
    private AnchorPane anchormaster;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2; 
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2; 
   
    /**
     * List of saved operations. The selected row drives edit, delete and the linked-document
     * check.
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
    TableColumn<ColumnTableOperazioniCantina, String>  column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String>  column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String>  column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double>  column_qta;

    /**
     * True while the form holds an operation loaded by modifica. While it is set, the four edit
     * handlers accept any quantity, insert_update deletes the old c_operazioni row first, and
     * lancio may ask about overwriting documents. resetta and a successful save turn it off.
     */
    public boolean flag_modifica = false;
    
    /**
     * Built once when the controller is created, from the five GLOBAL_ values of
     * FXMLDocumentController, so later changes to those globals are not seen here. It prefixes the
     * keys in Wbs.openTabs, which gives each context its own product-registry tab.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * Current progress dialog. Background work and the end notification share only its labelWord:
     * text containing "#ERR" is shown as an error, and anything else counts as success. Each end
     * notification sets the field back to null, so the next action builds a fresh dialog.
     */
    WorkIndicatorDialog wd = null;
    
    /**
     * Answer to the overwrite question asked in lancio. When RICHIESTA_DOCMEXAL_MODIFICA is on,
     * salva creates new external documents for an edited operation only if this is true.
     */
    boolean flg_richiestamodificamexaldoc = false;
    
    /**
     * Opens the product registry for the scarico product; an empty field does nothing. If
     * Wbs.openTabs already holds a tab under chiave plus the FXML name, its content is replaced by
     * a fresh load and that tab is selected. Otherwise a new tab is added to the enclosing
     * TabPane, registered under that key and unregistered when it closes. In both paths the new
     * controller gets the code through setProdottoModificaOperazione.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException 
    {
        String prodotto = editText_prodotto1.getText();
        if(!prodotto.equals(""))
        {
            Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            if(er!=null)
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource( "/vin/view/AnagProdotti.fxml" ) );
                // A new node is loaded every time, so the registry's earlier controller and any
                // input in it are replaced by one opened on this product.
                er.setContent((Node)loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);    
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            }else
            {    
                FXMLLoader loader = new FXMLLoader(getClass().getResource( "/vin/view/AnagProdotti.fxml" ) );
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);  
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The cast relies on the TabPane being the grandparent of anchormaster. Any other
                // layout throws ClassCastException, which this method does not catch.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                // Removing the key on close stops openTabs from returning a closed tab, so the
                // next click creates a new one instead of reloading a tab that is no longer shown.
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
         * Same flow for the carico product field. Both buttons use one key in Wbs.openTabs, so
         * they share a single registry tab, and a later click replaces what an earlier one opened.
         */
        @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException 
    {
        String prodotto = editText_prodotto2.getText();
        if(!prodotto.equals(""))
        {
            Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            if(er!=null)
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource( "/vin/view/AnagProdotti.fxml" ) );
                er.setContent((Node)loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);    
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            }else
            {    
                FXMLLoader loader = new FXMLLoader(getClass().getResource( "/vin/view/AnagProdotti.fxml" ) );
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);    
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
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
     * Commit handler for table_1's kilogram column. It looks up the row product's unit and volumic
     * mass, converts the new value to the other unit, checks it against the vessel stock and
     * stores both figures. Example, with mass 1.2 and a header containing "kg": typing 60 gives
     * qtaL = round(60 / 1.2, 3) = 50.0, which is then compared with the stock. A JSONException
     * from the lookups leaves the row untouched and reaches the column handler, which only logs
     * it.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException 
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        
        int id_vaso = d.getColumn_id();
        // Group vessels are exempt from the stock limit below. The flag is fetched on every edit,
        // by vessel id.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // A row without a product keeps an empty unit and mass 0, so the conversion falls back to
        // 1:1 and the stock check is skipped.
        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            // A lookup answer containing "#ERR" leaves the mass at 0. Otherwise the mass of the
            // last JSON record wins, and a record without sian_massa_volumica throws before
            // anything is stored.
            if(!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // The conversion direction comes from the column header text, not from which handler runs.
        // A header containing "kg" in any letter case means the typed value is kilograms, so
        // renaming the header in the FXML changes the conversion.
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                // A mass of 99 or more is not used as a factor and gives a 1:1 copy, as does any
                // unit other than kg or a mass of 0.
                if(massa<99.0)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg/massa),3);
                }
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }   
        else
        {
            // Example for a liters entry: mass 0.99 and 100 L give qtaKg = round(100 × 0.99, 3) =
            // 99.0.
            qtaL = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }
        // Limits apply only to a new operation. While an operation loaded by modifica is being
        // edited, every value is accepted as typed.
        if(!flag_modifica)
        {
            if(GESTIONE_VASCHE)
            {
                if(!flg_gruppoVaso)
                {
                    // The stock check needs a unit whose liters are known: liters directly, or
                    // kilograms with a positive mass. Any other unit is stored without a check.
                    if((um.toLowerCase().equals("kg") && massa>0.0 ) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        // The comparison is always in liters, whichever column was edited. With
                        // stock 500 and mass 1.2, typing 600 kg gives qtaL 500.0, which passes;
                        // 601 kg gives 500.833, which is refused.
                        if(qtaL<=fr)
                        {
                            // In this handler the typed value goes to qtaKg in every accepted
                            // branch. The block at the end then fills in the converted companion
                            // value.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
                        }
                        else
                        {
                            // Returning here skips both the setter and the companion update, so
                            // the row model keeps its previous quantities and only a toast reports
                            // the refusal.
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    }
                    else
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
                    }
                }
                else
                {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
                }
            }
            else
            {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
            }
        }
        else
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
        }
        // Once the raw value is stored, the other unit gets the converted figure. A kilogram
        // header updates qtaL; any other header overwrites qtaKg with the converted value, rounded
        // up when KG_ROUNDUP is set.
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    /**
     * Commit handler for table_1's liter column. It matches scaricoControlloKg except that
     * accepted values are written to qtaL; the header text still decides the conversion direction.
     * Example, with a header without "kg", mass 0.99 and stock 80: typing 100 gives qtaL 100,
     * which exceeds 80, so a toast appears and the row keeps its old figures.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException 
    {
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
        double massa = 0.0;
        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if(!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg/massa),3);
                }
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }   
        else
        {
            qtaL = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }
        if(!flag_modifica)
        {
            if(GESTIONE_VASCHE)
            {
                if(!flg_gruppoVaso)
                {
                    if((um.toLowerCase().equals("kg") && massa>0.0 ) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        if(qtaL<=fr)
                        {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
                        }
                        else
                        {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    }
                    else
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
                    }
                }
                else
                {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
                }
            }
            else
            {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
            }
        }
        else
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            // With KG_ROUNDUP set, the derived kilograms pass through RoundUpCeiling before they
            // are stored; the liters keep the typed value.
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for table_2's liter column. Lookup and conversion match the scarico handlers,
     * but the limit is the vessel's residual and group vessels get no exemption. The limit is
     * residuo × 100, rounded to three decimals: a residual of 3.5 allows up to 350 L, so typing
     * 400 L, or its kilogram equivalent, is refused with a toast and the row is left unchanged.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException 
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if(!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg/massa),3);
                }
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }   
        else
        {
            qtaL = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }
        if(!flag_modifica)
        {
            if(GESTIONE_VASCHE)
            {
                if((um.toLowerCase().equals("kg") && massa>0.0 ) || um.toLowerCase().equals("l"))
                {
                    // The residual is scaled by 100 before the comparison. For example, residuo
                    // 12.345 gives a limit of 1234.5 liters.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo*100.0,3);
                    if(qtaL<=fr)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
                    }
                    else
                    {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                }
                else
                {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
                }
            }
            else
            {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
            }
        }
        else
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    
    /**
     * Carico kilogram handler: the same checks as caricoControlloL, with the accepted value stored
     * in qtaKg. Example, with mass 1.25 and residuo 2.0: the limit is 200 L, so 250 kg gives 200.0
     * L and is accepted, while 251 kg gives 200.8 L and is refused.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException 
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if(!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg/massa),3);
                }
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }   
        else
        {
            qtaL = ((double)t.getNewValue());
            if(um.toLowerCase().equals("kg") && massa>0.0)
            {
                if(massa<99.0)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }
        if(!flag_modifica)
        {
            if(GESTIONE_VASCHE)
            {
                if((um.toLowerCase().equals("kg") && massa>0.0 ) || um.toLowerCase().equals("l"))
                {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo*100.0,3);
                    if(qtaL<=fr)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
                    }
                    else
                    {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                }
                else
                {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
                }
            }
            else
            {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
            }
        }
        else
        {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            if(KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }
    
    

    /**
     * Asks for the confirmation word shown in the prompt. Only that exact text, after trimming,
     * starts the delete; cancel or any other text does nothing, and without a selected row no
     * dialog appears.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) 
    {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()){
                if(resultim.get().trim().trim().equals("PROCEDI"))
                {
                    lancioElimina(oper);
                }
            }
        }
    }
    
    /**
     * Runs elimina in the background behind a progress dialog. The end notification judges the
     * outcome from wd.labelWord alone: "#ERR" text becomes an error alert, and anything else
     * resets the send-id controls, clears the form and reloads the list. The boolean that elimina
     * returns is not used.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper)
    {
        wd = new WorkIndicatorDialog<Integer>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // The message is copied before wd is set to null, so the alert can still show it.
            if(wd.labelWord.contains("#ERR"))
            {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",h);
            }else
            {
                try {   
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // create a task, execute & show wait view:
        wd.exec("123", inputParam -> {
            // Any exception from elimina becomes an "#ERR:" text, so the end notification reports
            // it.
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            }catch(Exception e){wd.labelWord = "#ERR:" + e.toString();}
            return 1;
        });
    }
    
    /**
     * Opens the PDF manual doc/manuale_cert.pdf under the working directory in the desktop's
     * default viewer, joining the path with the separator returned by getPathSO. Without Desktop
     * support nothing happens; a missing file or a viewer error is shown in an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) 
    {
        try {
            if (Desktop.isDesktopSupported()) 
            {
                    String br = FXMLDocumentController.util.getPathSO();
                    String workingDir = System.getProperty("user.dir");
                    String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        }
    }

    /**
     * Returns the form to a new operation: product fields unlocked, send-id controls hidden,
     * fields and vessel lists cleared, and the list reloaded. Any exception is ignored without a
     * message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) 
    {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {}
    }
    
    /**
     * Opens the modal operation search, preset to "AA", and waits for it to close. An empty result
     * restores the default list, an "#ERR:" result is shown without its prefix, and any other
     * result is parsed as a JSON array that replaces the rows of table_operazioni. The form is
     * cleared afterwards so no loaded operation stays in edit mode. The exception is a record that
     * fails to parse: an alert appears and the method returns with the list emptied and partly
     * rebuilt.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event)
    {
        try {
            FXMLLoader loader = new FXMLLoader(getClass()
                    .getResource("/vin/view/RicercaStampaOperazione.fxml"));
            
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            
            Scene scene = new Scene(loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass()
                    .getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("AA");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) 
            {
                editText_prodotto1.setEditable(true);
                refreshLista();
            } else 
            {
                String r = "";
                if (!resultJSON.contains("#ERR:")) 
                {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) 
                    {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Each stored data_oper goes through AnnoMeseGiornoTOGiornoMeseAnno
                            // before display. A ParseException aborts the whole rebuild.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")).toString();
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException |ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
                            return;
                        }
                    }
                    // Rebinding is needed because refreshLista may have swapped lista_operazioni
                    // for a new list object since the table was last bound.
                    table_operazioni.setItems(lista_operazioni);    
                } else 
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Saves the form. A new operation goes straight to lancio, and so does an edited one whose
     * send box is checked or whose date is unchanged. When an edited, unchecked operation has a
     * changed date, the user is asked to confirm losing its progressive. Typing the word shown in
     * the prompt sets controlIfChangeDate, so insert_update clears the send id; cancel or other
     * text saves with the flag off, and no answer stops the save.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) 
    {
        try {
            // Reset first, so a confirmation given during an earlier save cannot carry over into
            // this one.
            controlIfChangeDate = false;
            if(flag_modifica)
            {
                String data_oper="";
                LocalDate enddtp = dtp_dataoper.getValue();
                if (enddtp != null)
                    data_oper = enddtp.toString();
                boolean trap = check_idSian.isSelected();
                // checkIFSameDate compares the stored date of idRowSelected with the chosen date,
                // which is passed as yyyy-mm-dd text, or empty when the picker has no value.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
                if(!trap && !dater)
                {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent())
                    {
                        if(resultim.get().trim().trim().equals("PROCEDI"))
                        {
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
                }else
                {
                    controlIfChangeDate = false;
                    lancio();
                }
            }else
            {
                controlIfChangeDate = false;
                lancio();
            }
        } catch ( ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        }
    }

    /**
     * Loads the selected operation into the form for editing. The progress task posts the work to
     * the JavaFX thread as a FutureTask and blocks on get, so modifica, which sets controls, runs
     * on the UI thread while the dialog is shown. The product fields are locked so the loaded
     * products cannot be swapped. Errors that modifica writes to wd.labelWord, or that get
     * rethrows, are shown when the task ends; there is no success message.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) 
    {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            wd = new WorkIndicatorDialog<Integer>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if(wd.labelWord.contains("#ERR"))
                {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",h);
                }
                wd = null;
            });
            // create a task, execute & show wait view:
            wd.exec("123", inputParam -> {
                // The FutureTask gives the background thread a handle to wait on, and it carries
                // back any exception from the UI-thread work.
                FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto1.setEditable(false);
                    editText_prodotto2.setEditable(false);
                    clearCampi();
                    resetta();
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    ui.get();
                }catch(Exception e){wd.labelWord = "#ERR:" + e.toString();}
                return 1;
            });
        }
    }
    
    /**
     * Clears the current list, swaps in the list returned for code "AA" with the negated
     * WBS_SHOW_LISTE_OPERAZIONI, and binds it to the table. The clear comes before the query, so
     * if the query throws, the table is left empty.
     */
    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AA", (WBS_SHOW_LISTE_OPERAZIONI*-1));
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the external documents linked to the selected operation, read from c_movimenti_mx, one
     * line per row: sigla, series/number and converted date. Nothing happens without a selection;
     * server errors and parse failures open an error alert.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event)
    {
        try {

            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if(oper!=null)
            {
                // strSQL, tipoSQL and lastID are parallel lists: index i of each describes the
                // same statement, so every statement adds exactly one entry to each.
                List<String>strSQL=new ArrayList<>();
                List<String>tipoSQL=new ArrayList<>();
                List<Boolean>lastID=new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT "
                        + "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data "
                        + "FROM c_movimenti_mx "
                        + "WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
                // Requests go to the server at GLOBAL_IP and GLOBAL_PORT as the text
                // "dbInteraction#@" followed by the JSON from makeStringJsonDB. A reply containing
                // "#ERR:" is an error message, not data.
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String>stringa = new ArrayList<>();
                    for(int i=0;i<arrayJson.length();i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla")+" "+ rec.getInt("mx_doc_ser")+"/"+ rec.getInt("mx_doc_num")+" "+ FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                    }
                    // The lines are joined through List.toString, then stripped of brackets and
                    // commas, which also strips any comma inside a value. Example: two rows give
                    // "[A 1/2 x\n, B 1/3 y\n]", which after trimming shows "A 1/2 x" and " B 1/3
                    // y" on two lines.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE" ,"Documenti collegati su Mexal",stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                }else
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",e.toString());
        }
    }
    
    /**
     * Adds carico vessels for the second product through the modal vessel search; a blank second
     * product does nothing. With vessel management, the search offers vessels of that product with
     * free residual, group vessels with free residual, empty vessels, and any vessel that table_1
     * is emptying completely. Each chosen vessel is added once. A vessel that is also in table_1
     * has its stock and residual adjusted for the quantity being taken out of it.
     */
    @FXML
    void btnAggiungi2(ActionEvent event)
    {
        try {
            
            List<Integer> id_vasca = new ArrayList<>();
            for(int i=0;i<lista_1.size();i++)
            {
                double val = (double)lista_1.get(i).getColumn_giacenza();
                double val2 = (double)lista_1.get(i).getColumn_qtaL();
                // A table_1 row counts as emptied only when its liters equal its stock exactly:
                // stock 500.0 with 500.0 L qualifies, and 499.999 L does not.
                if(val == val2)
                    id_vasca.add(lista_1.get(i).getColumn_id());
            }
            String prodotto = editText_prodotto2.getText().trim();
            if(!prodotto.equals(""))
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene(loader.load()));
                SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                if(GESTIONE_VASCHE)
                {
                    // The first filter lists empty vessels plus the emptied ones. With ids 4 and 9
                    // it reads WHERE giacenza=0 OR id=4 OR id=9.
                    String src = " WHERE giacenza=0 ";
                    for(int i=0;i<id_vasca.size();i++)
                    {
                        src = src + " OR id="+id_vasca.get(i)+" ";
                    }   
                    // The product code is escaped with escapeSqlString before it is concatenated,
                    // so a code containing a quote still forms a valid literal.
                    controller2.setSearch(src," WHERE ((residuo>0 AND a.cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                }
                else
                {
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // A null result means the search window was closed without a choice.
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
                            // Counting rows that already have this code keeps duplicates out even
                            // within one multiple selection, because lista_2 grows inside this
                            // loop.
                            int s = 0;
                            for(int i=0;i<lista_2.size();i++)
                            {
                                if(lista_2.get(i).getColumn_codiceVasca().equals(codiceV))
                                {
                                    s++;
                                }
                            }
                            if(s==0)
                            {
                                boolean rer = false;
                                for(int i=0;i<lista_1.size();i++)
                                {
                                    if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV))
                                    {
                                        rer = true;
                                    }
                                }
                                if(rer)
                                {
                                    for(int i=0;i<lista_1.size();i++)
                                    {
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV))
                                        {
                                            giacenzaV = giacenzaV-lista_1.get(i).getColumn_qtaL();
                                            // The vessel's stock drops by the liters being taken
                                            // out, and the residual is rebuilt from the capacity.
                                            // Capacity 10.0 with 200 L taken gives ((10 × 100) +
                                            // 200) / 100 = 12.0, and a stock of 500 becomes 300.
                                            // The residual returned by the search is not used in
                                            // this branch.
                                            double residuo = FXMLDocumentController.util.MyMathRound((((capacitaV*100.0)+lista_1.get(i).getColumn_qtaL())/100.0),3);
                                            lista_2.add(
                                                    new ColumnTablePoolCompleta(idV,prodotto,prodotto,codiceV,descrV,
                                                    giacenzaV,residuo,codiceV,codiceV,
                                                    codiceV,codiceV,null,0.0,0.0,true,codiceV,codiceV,
                                                    null,null,prodotto,descrV,prodotto,0.0,codiceV,
                                                    codiceV,codiceV,codiceV,
                                                    codiceV,codiceV,"","","",capacitaV));
                                        }
                                    }
                                }else
                                {
                                    // Vessels not in table_1 keep the stock and residual from the
                                    // search; their quantities start at 0.
                                    lista_2.add(
                                    new ColumnTablePoolCompleta(idV,prodotto,prodotto,codiceV,descrV,
                                    giacenzaV,residuoV,codiceV,codiceV,
                                    codiceV,codiceV,null,0.0,0.0,true,codiceV,codiceV,
                                    null,null,prodotto,descrV,prodotto,0.0,codiceV,
                                    codiceV,codiceV,codiceV,
                                    codiceV,codiceV,"","","",capacitaV));
                                }
                                table_2.setItems(lista_2);   
                            }else
                            {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        } 
    }

    /**
     * Adds scarico vessels for the first product through the modal vessel search. With vessel
     * management, read fresh from the parameters, only vessels holding stock of that product are
     * offered; otherwise all vessels are offered, grouped by code. Chosen vessels whose code is
     * not yet in table_1 are appended with zero quantities and the send flag on; a duplicate gives
     * a toast. An empty product is not refused and simply filters on an empty code.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) 
    {
        try {
            String prodotto = editText_prodotto1.getText().trim();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene(loader.load()));
            SearchVasca_2 controller = (SearchVasca_2) loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            if(GESTIONE_VASCHE)
            {
                controller.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"' ");
            }
            else
            {
                controller.setSearch(" GROUP BY codice_vaso ","");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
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
                        int s = 0;
                        for(int i=0;i<lista_1.size();i++)
                        {
                            if((lista_1.get(i).getColumn_codiceVasca()).equals(codiceV))
                            {
                                s++;
                            }
                        } 
                        if(s==0)
                        {
                            // New rows start at 0 L and 0 kg, so quantities must be entered
                            // through the edit handlers before saving.
                            lista_1.add(
                            new ColumnTablePoolCompleta(idV,prodotto,"",codiceV,descrV,
                            giacenzaV,residuoV,"","",
                            "","",null,
                                FXMLDocumentController.util.MyMathRound(0.0,3),
                                FXMLDocumentController.util.MyMathRound(0.0,3),true
                                ,"","",
                            null,null,"","","",0.0,"",
                            "","","",
                            "","","","",
                            "",capacitaV));
                            table_1.setItems(lista_1);   
                        }
                        else
                        {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                        }
                    }
                }
            }
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        } 
    }
    
    /**
     * Opens the product registry as a maximized modal window, seeded from the first product
     * through setTipoVinoCrea, and waits for it to close. A code returned by the registry becomes
     * the second product and locks that field; an empty code clears and unlocks it. Nothing
     * happens while the first product is empty. Setting the field fires its text listener, which
     * opens the product search only when the new text is one character long.
     */
    @FXML
    void btnCrea(ActionEvent event)
    {
        try {
            String prodotto1 = editText_prodotto1.getText().trim();
            if(!prodotto1.equals(""))
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();
                stage.close();
                String codice = controller.getCodiceTipoVino();
                String attocert= controller.getAttocert();
                if(!codice.equals(""))
                {
                    editText_prodotto2.setText(codice);  
                    editText_prodottodescr2.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto2.setEditable(false);
                }
                else
                {
                    editText_prodotto2.setText("");
                    editText_prodottodescr2.setText("");
                    editText_prodotto2.setEditable(true);
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        }
    }

    /**
     * Removes the selected scarico vessel. With no selection the index is -1 and nothing changes;
     * the rebind and refresh make the grid redraw at once.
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
     * Same for a carico vessel. Carico rows are independent copies, so removing a scarico row
     * later does not undo the stock and residual adjustments already made to carico rows derived
     * from it.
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
    * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI from the parameters. These
    * casts unbox, so a missing key throws NullPointerException, which the catches here do not
    * cover. It then binds every column to its property, resets the form, loads the list, installs
    * editable cells with their commit handlers, adds the product-field listeners and fills the two
    * combos last. A JSONException partway through shows an alert and skips every later step.
    */
   @Override 
    public void initialize(URL url, ResourceBundle rb) {
        
        try {
            
            HashMap lis = FXMLDocumentController.util.getParameters();
            
            GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
            
            // Must be read before refreshLista runs below, since refreshLista negates this value.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data")); 
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione")); 
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));  
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));
            
            // The checked column uses the CheckBoxTableCell from vin.Class.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });
            
            column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_codice1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca")); 
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca")); 
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio")); 
           
            column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_id2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_codice2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca")); 
            column_descrizione2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca")); 
            column_giacenza2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            
            // clearCampi, resetta and refreshLista run before the editable cells and text
            // listeners are installed, so clearing the product fields here opens no product
            // search. The combos are filled only at the end, after resetta has already tried to
            // select the first method entry.
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
            // EditingCellBoolean cells serve the send columns of both vessel grids.
            Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>> invioflag =new Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>>(){
            public TableCell call(TableColumn p) {
               return new EditingCellBoolean();
               }
            };
            // Scarico cells for table_1's two quantity columns; each column gets its own commit
            // handler below.
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> scarico =new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>(){
            public TableCell call(TableColumn p) {
               return new EditingCellDoubleScarico3("");
               }
            };
            // Carico cells for table_2's two quantity columns.
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> carico =new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>(){
            public TableCell call(TableColumn p) {
               return new EditingCellDoubleCarico3("");
               }
            };
            Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>> text =new Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>>(){
            public TableCell call(TableColumn p) {
               return new EditingCellDoubleString();
               }
            };
            // Hiding stock and residual matches the edit handlers, which also skip their limits
            // when vessel management is off.
            if(!GESTIONE_VASCHE)
            {
                column_giacenza1.setVisible(false);
                column_giacenza2.setVisible(false);
                column_residuo1.setVisible(false);
                column_residuo2.setVisible(false);
            }
            column_invio1.setCellFactory(invioflag);
            // The send flag is written straight to the row. insert_update turns it into flg_invio
            // 1 or 0 for each vessel movement.
            column_invio1.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t) {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio((boolean)t.getNewValue());
              }
            });
            column_qtaKg1.setCellFactory(scarico);
            // Conversion and limits live in scaricoControlloKg. A JSONException is only logged,
            // and the row keeps its old values.
            column_qtaKg1.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) {
                   try {
                       scaricoControlloKg(t);
                   } catch (JSONException ex) {
                       Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
                   }
              }
            });
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) {
                   try {
                       scaricoControlloL(t);
                   } catch (JSONException ex) {
                       Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
                   }
              }
            });
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t) {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio((boolean)t.getNewValue());
              }
            });
            column_qtaKg2.setCellFactory(carico);
            column_qtaKg2.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) {
                   try {
                       caricoControlloKg(t);
                   } catch (JSONException ex) {
                       Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
                   }
              }
            });
            column_qtaL2.setCellFactory(carico);
            column_qtaL2.setOnEditCommit(
            new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
              @Override
               public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) {
                   try {
                       caricoControlloL(t);
                   } catch (JSONException ex) {
                       Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
                   }
              }
            });
            // resetta sets the same default, so every cleared form starts on today's date.
            dtp_dataoper.setValue(LocalDate.now());
            Utility util = FXMLDocumentController.util;
            util.addTextLimiter(note,250);
            
            // Opens the product search when the field goes from empty to one character, seeding
            // the search with that character. A chosen code and its description replace the text
            // and lock the field; a cancelled search clears the field and leaves it editable.
            // Because the listener reacts only to one-character text, writing a longer code back
            // does not reopen the search, though a chosen code of exactly one character would.
            // Clearing the field fires the listener again with empty text, which is ignored.
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                try 
                {
                    if(!newValue.equals(""))
                    {
                        if((newValue.length()==1))
                        {
                            String CODICE_VINO = editText_prodotto1.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));
                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            // Both branches pass the same conditions on stato fisico and category,
                            // in a different order, plus the third argument ">0".
                            if(GESTIONE_VASCHE)
                            {
                                controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) )",">0");
                            }
                            else
                            {
                                controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )",">0");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();                            
                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            String attoCert = controller.getAttoCert();
                            String anno = controller.getAnno();
                            double capacitaV = controller.getCapacita();
                            String idv = controller.getID(); // was int: getID returns the id as text
                            if(!codice.equals(""))
                            {
                                editText_prodottodescr1.setText(descr);
                                editText_prodotto1.setText(codice);
                                editText_prodotto1.setEditable(false);
                            }
                            else
                            {
                                editText_prodottodescr1.setText("");
                                editText_prodotto1.setText("");
                                editText_prodotto1.setEditable(true);
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex){ FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());}
            });
            // Same pattern for the second product. Its search always gets an empty third argument,
            // where the first product's search gets ">0".
            editText_prodotto2.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                try 
                {
                    if(!newValue.equals(""))
                    {
                        if((newValue.length()==1))
                        {
                            String CODICE_VINO = editText_prodotto2.getText().trim();
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene(loader.load()));
                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )","");
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();                            
                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            String attoCert = controller.getAttoCert();
                            String statoFisico = controller.getStatoFisico();
                            String anno = controller.getAnno();
                            double capacitaV = controller.getCapacita();
                            String idv = controller.getID(); // was int: getID returns the id as text
                            if(!codice.equals(""))
                            {
                                editText_prodotto2.setText(codice);  
                                editText_prodotto2.setEditable(false);
                                editText_prodottodescr2.setText(descr);
                            }
                            else
                            {
                                editText_prodotto2.setText("");
                                editText_prodotto2.setEditable(true);
                                editText_prodottodescr2.setText("");
                            }
                            stage.close();
                        }
                    }
                }
                catch (Exception ex){ FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());}
            });

            // Binding here makes table edits and the add buttons work on the same list objects
            // that salva and insert_update read.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
            riempiMetodoPraticheEno();
            riempiEsoneroDeroga();
            cmbx_esoneroderoga.setItems(lista_esoneroderoga);
            cmbx_metodope2.setItems(lista_metodope);
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
        } catch (IOException ex) {
            Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Loads every row of sian_t_causale_obbligo_deroga into lista_esoneroderoga after a leading
     * null entry. A bad record shows an alert and stops, keeping the entries read so far; a server
     * error shows an alert and leaves only the null entry.
     */
    private void riempiEsoneroDeroga() throws JSONException
    {
        lista_esoneroderoga.clear();
        lista_esoneroderoga.add(null);
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT "
                + "CODICE,DESCRIZIONE "
                + "FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++)
            {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
                    return;
                }
            }
        }else
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
        }
    }
    
    /**
     * Like riempiEsoneroDeroga, for sian_t_metodo_pratiche_enologiche, except that a bad record is
     * not caught here. The JSONException propagates to initialize, which then skips filling the
     * exemption combo and binding both combos.
     */
    private void riempiMetodoPraticheEno() throws JSONException
    {
        lista_metodope.clear();
        lista_metodope.add(null);
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT "
                + "CODICE,DESCRIZIONE "
                + "FROM sian_t_metodo_pratiche_enologiche ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_metodope.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
            }
        }else
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
        }
    }
    
    /**
     * Hides the send-id controls and restores their neutral state. The text "0" matters because
     * insert_update parses it as an integer and treats only values above 0 as an existing send id.
     */
    public void clearCampi()
    {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }
    
    /**
     * Doubles every backslash and every single quote, so the value can sit inside a single-quoted
     * SQL literal: a'b\c becomes a''b\\c. A null input comes back as null.
     */
    private static String escapeSqlString(String value)
    {
        if(value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Runs inside lancio's background task. It reads the form, totals both vessel lists, and
     * collects blocking messages for each product: missing product, alcohol total empty or 0,
     * stato fisico other than "1", or empty enological practice. Any message ends the save with an
     * "#ERR:" text that lists them. Otherwise it creates or reuses the external documents, scarico
     * first and carico second, deleting created ones if a later step fails, then passes everything
     * to insert_update. Exceptions, such as a non-numeric alcohol field, surface through lancio's
     * catch.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
        
        String prodotto1 = "";
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String prodotto5 = "";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcoltot4="";
        String titoloalcoltot5="";
        String titoloalcolpot2="";
        String titoloalcolpot3="";
        String titoloalcolpot4="";
        String titoloalcolpot5="";
        String titoloalcoleff3="";
        String titoloalcoleff1="";
        String titoloalcoleff2="";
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
        double qtaL1=0.0;
        double qtaKg1=0.0;
        double qtaL2=0.0;
        double qtaKg2=0.0;
        double qtaL3=0.0;
        double qtaKg3=0.0;
        double qtaL4=0.0;
        double qtaKg4=0.0;
        double qtaL5=0.0;
        double qtaKg5=0.0;
        String tenore_zucchero1="";
        String tenore_zucchero3="";
        String altre_varieta1="";
        String altre_varieta3="";
        String esonero_deroga = "";
        String metodope2 = "";
        String num_doc_giust = "";
        String data_doc_giust = "";
        prodotto2 =editText_prodotto2.getText().trim();
        prodotto1 = editText_prodotto1.getText().trim();
        note_ = note.getText().trim();
        LocalDate fty = dtp_dataoper.getValue();
        if(fty!=null)
            data_operazione = fty.toString();
        fty = dtp_datadocgiust.getValue();
        if(fty!=null)
            data_doc_giust = fty.toString();
        num_doc_giust = editText_numdocgiust.getText().trim();
        perc_igp1 = editText_igp1.getText().trim();
        perc_igp2 = editText_igp2.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoltot2 = editText_titoloalcoltot2.getText().trim();
        titoloalcolpot2 = editText_titoloalcolpot2.getText().trim();
        titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();
        CodiceDescrizione des = cmbx_metodope2.getSelectionModel().getSelectedItem();
        if(des!=null)
            metodope2 = des.getCodice();
        des = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
        if(des!=null)
            esonero_deroga = des.getCodice();
        // Totals over the vessel rows: two scarico rows of 100 L and 250 L give qtaL1 = 350.
        for(int i = 0;i<lista_1.size();i++)
        {
            qtaKg1 = qtaKg1+lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1+lista_1.get(i).getColumn_qtaL();
        }
        for(int i = 0;i<lista_2.size();i++)
        {
            qtaKg2 = qtaKg2+lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2+lista_2.get(i).getColumn_qtaL();
        }

        // Thirty slots easily hold the at most eight messages the two product checks can add;
        // messages fill from index 0.
        String[] campi_vuoti = new String[30];
        int count = 0;
        if(prodotto1.equals(""))
        {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        }else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            // The last record of the lookup wins, and a record missing one of these keys throws
            // JSONException.
            for(int j=0;j<arr.length();j++)
            {
                JSONObject obj = arr.getJSONObject(j);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }
            // An empty total is treated as 0 and reported. Text that is not a number makes
            // BigDecimal throw NumberFormatException.
            if(titoloalcoltot1.equals(""))
                titoloalcoltot1 = "0";
            BigDecimal tot1 = new BigDecimal(titoloalcoltot1);
            if(tot1.doubleValue()==0.0)
            {
                campi_vuoti[count] = "(Prodotto scarico) Titolo AlcolTot Campo bloccante";
                count++;
            }
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }
        if(prodotto2.equals(""))
        {
            campi_vuoti[count] = "(Prodotto Scarico2) Campo bloccante";
            count++;
        }else
        {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";
            double massa_vol = 0.0;
            for(int j=0;j<arr.length();j++)
            {
                JSONObject obj = arr.getJSONObject(j);
                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa_vol = obj.getDouble("sian_massa_volumica");
            }
            if(titoloalcoltot2.equals(""))
                titoloalcoltot2 = "0";
            BigDecimal tot2 = new BigDecimal(titoloalcoltot2);
            if(tot2.doubleValue()==0.0)
            {
                campi_vuoti[count] = "(Prodotto carico) Titolo AlcolTot Campo bloccante";
                count++;
            }
            if(!stato_fisico.equals("1"))
            {
                campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if(pratica_enologica.equals(""))
            {
                campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }
        HashMap lis = FXMLDocumentController.util.getParameters();
        String COLLEGAMENTO_MEXAL = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_SCHEMA = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_SCHEMA_PROD = lis.get("MEXAL_PRODUZIONE").toString();
        // Parameters are read through toString, so a missing key throws NullPointerException,
        // which lancio's catch turns into an "#ERR:" text.
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
        String resulT = "";
        // Checking slot 0 is enough, because messages are stored from index 0 upward.
        if(campi_vuoti[0]!=null)
        {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti){if (s != null){builder.append(s + "\r\n");}}
            // Each message ends with CRLF after the "#ERR:" prefix, so the alert lists one problem
            // per line.
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }
        String ret = "";
        resulT="";
        docsMX = new ArrayList<>();
        List<String> prodotto=new ArrayList<>();
        List<Double> qta=new ArrayList<>();
        List<String> lotto=new ArrayList<>();
        List<Double> lotto_qta=new ArrayList<>();
        List<String> iva_prodotto=new ArrayList<>();
        boolean scriviMexal=false;
        // Decides whether to create new external documents. With RICHIESTA_DOCMEXAL_MODIFICA off,
        // it always does. With it on, it does when the user agreed to overwrite in lancio or when
        // the operation is new. For an edited operation without that consent, getDocumentiFromID
        // reads the existing documents into docsMX, so insert_update links them to the re-inserted
        // operation.
        if(RICHIESTA_DOCMEXAL_MODIFICA)
        {
            if(flg_richiestamodificamexaldoc)
                scriviMexal=true;
            else
            {
                if(flag_modifica)
                {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                }
                else
                    scriviMexal=true;
            }
        }
        else
            scriviMexal=true;
        if(scriviMexal)
        {
            String stato_fisico = "";
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // checkArtMexal answers either an "#ERR:" text, which ends the save, or an integer.
            // Only a value above 0 adds a document line for this product, so 0 means no scarico
            // document at all; a non-numeric answer throws NumberFormatException.
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord =resulT.trim();
                return;
            }
            else
            {
                int collegato = Integer.parseInt(resulT);
                if(collegato>0)
                {
                    double massa = 0.0;
                    double volume_nominale = 0.0;
                    for(int j=0;j<ar.length();j++)
                    {
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                        volume_nominale = obj.getDouble("sian_volume_nominale");
                    }
                    
                    // The document quantity follows the category's unit: liters use qtaL1,
                    // kilograms use qtaKg1, and any other unit adds no line.
                    if(um.toLowerCase().equals("l"))
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaL1);
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }else if(um.toLowerCase().equals("kg"))
                    {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaKg1);
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            if(prodotto.size()>0)
            {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                // The document number is requested for this sigla and type using idRowSelected,
                // which is 0 for a new operation. On success the reply of createDocMX is added to
                // docsMX and labelWord is cleared, so the check below sees no error.
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AARD",lotto,iva_prodotto,lotto_qta, idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A non-empty labelWord here means a document could not be created. The documents
            // created so far are deleted, and if that deletion fails its message replaces the
            // original one. When no document was needed, this check reads labelWord as it stood
            // before, so it relies on labelWord being empty at that point.
            if(!wd.labelWord.equals(""))
            {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR"))
                    wd.labelWord = trw;
                return;
            }
            
            // The line lists are emptied so they can carry the carico document.
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if(resulT.contains("#ERR:"))
            {
                wd.labelWord =resulT.trim();
                return;
            }
            else
            {
                int collegato = Integer.parseInt(resulT);
                if(collegato>0)
                {
                    double massa = 0.0;
                    double volume_nominale = 0.0;
                    for(int j=0;j<ar.length();j++)
                    {
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                        volume_nominale = obj.getDouble("sian_volume_nominale");
                    }
                    
                    if(um.toLowerCase().equals("l"))
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        qta.add(qtaL2);
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }else if(um.toLowerCase().equals("kg"))
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        qta.add(qtaKg2);
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            if(prodotto.size()>0)
            {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla,tipo_mov,idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"AARD",lotto,iva_prodotto,lotto_qta, idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR"))
                {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // A failed carico document also deletes the scarico document already in docsMX, so the
            // operation is never saved with only one of the pair.
            if(!wd.labelWord.equals(""))
            {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR"))
                    wd.labelWord = trw;
                return;
            }
            
        }
        // Reached only when validation passed and the document step succeeded or was skipped.
        // docsMX then holds the documents to link, possibly none.
        insert_update(data_operazione,prodotto1,prodotto2,qtaKg1,
            qtaL1,qtaKg2,qtaL2,perc_igp1,titoloalcoltot1,
            titoloalcolpot1,titoloalcoleff1,perc_igp2,titoloalcoltot2,
            titoloalcolpot2,titoloalcoleff2,note_,metodope2,num_doc_giust,data_doc_giust,esonero_deroga);
    }
    
    
    
    /**
     * Clears the text fields, dates, vessel lists and edit state, so the form describes a new
     * operation dated today, and selects the first method entry. It leaves the send-id controls,
     * the exemption combo and the editable state of the product fields alone; callers pair it with
     * clearCampi and setEditable where those matter.
     */
    public void resetta()
    {
        note.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        dtp_datadocgiust.setValue(null);
        editText_igp1.setText("");
        editText_igp2.setText("");
        editText_numdocgiust.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcolpot1.setText("");
        editText_titoloalcoleff1.setText("");
        editText_titoloalcoltot2.setText("");
        editText_titoloalcolpot2.setText("");
        editText_titoloalcoleff2.setText("");
        
        flag_modifica=false;
        dtp_dataoper.setValue(LocalDate.now());
        idRowSelected = 0;
        lista_1.clear();
        lista_2.clear();
        cmbx_metodope2.getSelectionModel().selectFirst();
    }
    
    /**
     * Shows the send id stored for the operation and whether it counts as sent. With an id above
     * 0, the checkbox shows the id and is checked only when a real send date is stored. Otherwise
     * the checkbox goes back to text "0", unchecked and hidden. Errors go to wd.labelWord for the
     * caller's progress dialog.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException 
    {
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio="";
        String ente_cert="";
        lastID.add(false);
        String data_ido_vecchio="";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The IF maps the stored zero date to SQL null, which reaches this code as the text "null"
        // and therefore leaves the box unchecked.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data "
                + "FROM c_operazioni WHERE id="+idRowSelected+"");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if(id_sian>0)
            {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+"");
                if(!data_sian.equals(""))
                {
                    if(!data_sian.equals("0000-00-00"))
                    {
                        if(data_sian.equals("null"))
                            check_idSian.setSelected(false);
                        else
                            check_idSian.setSelected(true);
                    }else
                        check_idSian.setSelected(false);
                }else
                {
                    check_idSian.setSelected(false);
                }
            }else
            {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        }else
        {
            wd.labelWord=("#ERR:"+data_select);
        }
    }
    
    /**
     * Loads operation rowID for editing: it resets the form, remembers the id, queues the send-id
     * refresh, and reads the operation with its movements and lookup descriptions. A scarico
     * movement (type "S", state "B") fills the first product side and table_1; a carico movement
     * (type "C", state "F") fills the second side and table_2. flag_modifica is set only after
     * every row is read, so an error, written to wd.labelWord, leaves a possibly half-filled form
     * in new-operation mode.
     */
    public void modifica(int rowID) throws JSONException
    {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            String COLLEGAMENTO_MEXAL = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_SCHEMA = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_SCHEMA_PROD = lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            resetta();
            idRowSelected = rowID;
            int id_mov=0;
            List<String>tipoSQL=new ArrayList<>();
            List<String>strSQL=new ArrayList<>();
            List<Integer>lenghtBidimensionalArray=new ArrayList<>();
            List<Boolean>lastID=new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String ente_cert_vecchio="";
            String ente_cert="";
            
            // Queued with Platform.runLater. When called from modificaMovimentazione, this method
            // already runs on the JavaFX thread, so setIdSIAN executes only after modifica
            // returns.
            Platform.runLater(new Runnable() {
                @Override public void run() {
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            
            tipoSQL=new ArrayList<>();
            strSQL=new ArrayList<>();
            lenghtBidimensionalArray=new ArrayList<>();
            lastID=new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            // The conditions on the z. columns limit rows to the current GLOBAL_ values; one row
            // comes back per movement of the operation.
            strSQL.add("SELECT "
                    + "b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,"
                    + "b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope "
                    + "FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id " +
                    "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf " +
                    "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE " +
                    "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice " +
                    "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE " +
                    "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE " +
                    "WHERE a.id="+idRowSelected+
                    " AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            if(!data_select.contains("#ERR:") )
            {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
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
                String prodottoMexal = "";
                double qta_mov = 0.0;
                double litri = 0.0;
                String prodottoS = "";
                String trattamenti = "";
                String esonero_deroga = "";
                String tenore_zucchero ="";
                String descr_tenore_zucchero ="";
                String prodottodescr = "";
                String data_documento_giust ="";
                String num_doc_giust = "";
                String cod_prod_mx = "";
                String atto_cert = "";
                String data_oper = "";
                String altre_varieta = "";
                String descr_esonero = "";
                String descr_trattamenti = "";
                String descr_metodope = "";
                String metodope = "";
                double massa = 0.0;
                int ls = 0;
                for(int i=0;i<arrayJson.length();i++)
                {
                    try 
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        tipo_mov = rec.getString("tipo_mov");
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp");
                        qta_mov = rec.getDouble("qta");
                        litri = rec.getDouble("litri");
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id");
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // JSON nulls arrive as the text "null" and are blanked here and in several
                        // reads below, so the form shows empty fields instead.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper");
                        percigp = rec.getString("perc_igp");
                        prodotto = rec.getString(("cod_tipo_vino"));
                        prodottodescr = rec.getString(("descrizione"));
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        descr_esonero = rec.getString("descr_cod_esonero_deroga");
                        trattamenti = rec.getString("trattamenti").replace("null", "");
                        descr_trattamenti = rec.getString("descr_trattamenti").replace("null", "");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");
                        altre_varieta = rec.getString("altre_varieta").replace("null", "");
                        descr_metodope = rec.getString("descr_metodope").replace("null", "");
                        metodope = rec.getString("metodope").replace("null", "");
                        // this.note is needed because the local String note hides the field.
                        this.note.setText(note);
                        if(!data_oper.equals(""))
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        if(!data_documento_giust.equals(""))
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
                        editText_numdocgiust.setText(num_doc_giust);

                        // With no stored code, the first (null) entry is selected, which salva
                        // turns back into an empty code.
                        if(esonero_deroga.equals(""))
                            cmbx_esoneroderoga.getSelectionModel().selectFirst();
                        else
                        {
                            CodiceDescrizione cod = new CodiceDescrizione(esonero_deroga, descr_esonero);
                            cmbx_esoneroderoga.getSelectionModel().select(cod);
                        }
                            if(tipo_mov.equals("S") && prod_stato.equals("B"))
                            {
                                editText_igp1.setText(percigp);
                                editText_titoloalcoltot1.setText(titolo_alcol_tot);
                                editText_titoloalcolpot1.setText(titolo_alcol_pot);
                                editText_titoloalcoleff1.setText(titolo_alcol_eff);
                                editText_prodotto1.setText(prodotto);
                                editText_prodottodescr1.setText(descrizione);
                                tipoSQL=new ArrayList<>();
                                strSQL=new ArrayList<>();
                                lastID=new ArrayList<>();
                                lastID.add(false);
                                // Reads the vessel movements that belong to movement id_mov, with
                                // each vessel's details, one row per vessel code.
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                        + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                        + "FROM gen_vasi_vinari_ana AS a "
                                        + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                        + "WHERE b.id_mov="+id_mov+" "
                                        + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                                if(!data_select.contains("#ERR:"))
                                {
                                    double qta = 0.0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    if(arrayo.length()>0)
                                    {
                                        for(int k = 0;k<arrayo.length();k++)
                                        {
                                            try 
                                            {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Scarico quantities are stored negative and flipped
                                                // positive for the grid: a stored -150 shows as 150.
                                                qta = recr.getDouble("qta_mov")*-1;
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                if(GESTIONE_VASCHE)
                                                {
                                                    // With vessel management, a group vessel matches
                                                    // only if it holds this product with the same
                                                    // num_prot_ido, ente_cert and data_ido, while a
                                                    // single vessel matches by id alone. Without vessel
                                                    // management the match is by id only.
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND num_prot_ido='"+escapeSqlString(num_prot)+"' AND ente_cert='"+escapeSqlString(ente_cert)+"' AND data_ido='"+escapeSqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ", false);
                                                }   
                                                else
                                                {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0.0;
                                                double residuo = 0.0;
                                                // The last matching record sets stock and residual;
                                                // with none, both stay 0.
                                                for(int j=0;j<array.length();j++)
                                                {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                                }
                                                boolean relbool = false;
                                                if(recr.getInt("flg_invio_sian")==1){
                                                    relbool = true;
                                                }
                                                double kg = 0.0;
                                                // Kilograms are derived from liters when the mass is
                                                // above 0 and below 99: 150 L at mass 0.99 gives
                                                // 148.5 kg. Otherwise the liters are copied.
                                                if(massa>0.0 && massa<99.0)
                                                        kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                                else
                                                    kg = qta;
                                                double L = qta;
                                                // KG_ROUNDUP is read from the parameters again for
                                                // each vessel row, not taken from the field.
                                                boolean KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
                                                if(KG_ROUNDUP)
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                lista_1.add(
                                                new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),
                                                        giacenza,residuo,percigp,titolo_alcol_tot,
                                                        titolo_alcol_pot,titolo_alcol_eff,null,
                                                        FXMLDocumentController.util.MyMathRound(L,3),
                                                        FXMLDocumentController.util.MyMathRound(kg,3),relbool,
                                                        "","",
                                                        null,null,cod_prod_mx,"","",
                                                        0.0,"","",
                                                        "","",
                                                        "","","","","",
                                                        capacita)); // one "" too many dropped (9 text columns after column_nconfez)
                                            } catch (JSONException ex) {
                                                wd.labelWord=("#ERR:"+ex);
                                                return;
                                            }
                                        }
                                    }else
                                    {
                                        // A movement without vessel rows becomes one line with no
                                        // vessel code. It shows the product's total stock from
                                        // giacenzaVino and the movement's own figures, liters from
                                        // litri and kilograms from qta, with the sign flipped on
                                        // the scarico side.
                                        JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino( prodotto,"","",false);
                                        double giacenza_back = 0.0;
                                        for(int j=0;j<ar.length();j++)
                                        {
                                            JSONObject obj = ar.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                        }    

                                        lista_1.add(
                                                new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                                        giacenza_back,0.0,percigp,titolo_alcol_tot,
                                                        titolo_alcol_pot,titolo_alcol_eff,null,
                                                        FXMLDocumentController.util.MyMathRound(-litri,3),
                                                        FXMLDocumentController.util.MyMathRound(-qta_mov,3),false,
                                                        "","",
                                                        null,null,cod_prod_mx,"","",
                                                        0.0,"","",
                                                        "","",
                                                        "","","","","",
                                                        0.0)); // one "" too many dropped (9 text columns after column_nconfez)
                                    }
                                }
                            }
                            else if(tipo_mov.equals("C") && prod_stato.equals("F"))
                            {
                                editText_prodotto2.setText(prodotto);
                                editText_prodottodescr2.setText(descrizione);
                                editText_igp2.setText(percigp);
                                editText_titoloalcoltot2.setText(titolo_alcol_tot);
                                editText_titoloalcolpot2.setText(titolo_alcol_pot);
                                editText_titoloalcoleff2.setText(titolo_alcol_eff);
                                
                                // With no stored method, the first (null) entry is selected.
                                // Otherwise a CodiceDescrizione rebuilt from the stored code and
                                // description is selected.
                                if(!metodope.equals(""))
                                {
                                    CodiceDescrizione cod = new CodiceDescrizione(metodope, descr_metodope.replace("null", ""));
                                    if(cod!=null)
                                    {
                                        cmbx_metodope2.getSelectionModel().select(cod);
                                    }
                                }else
                                    cmbx_metodope2.getSelectionModel().selectFirst();
                                
                                tipoSQL=new ArrayList<>();
                                strSQL=new ArrayList<>();
                                lastID=new ArrayList<>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                        + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                        + "FROM gen_vasi_vinari_ana AS a "
                                        + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                        + "WHERE b.id_mov="+id_mov+" "
                                        + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                                if(!data_select.contains("#ERR:"))
                                {
                                    double qta = 0.0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    if(arrayo.length()>0)
                                    {
                                        for(int k = 0;k<arrayo.length();k++)
                                        {
                                            try 
                                            {
                                                JSONObject recr = arrayo.getJSONObject(k);
                                                // Carico quantities are stored positive and shown
                                                // unchanged.
                                                qta = recr.getDouble("qta_mov");
                                                int id = recr.getInt("id");
                                                JSONArray array = null;
                                                if(GESTIONE_VASCHE)
                                                {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND num_prot_ido='"+escapeSqlString(num_prot)+"' AND ente_cert='"+escapeSqlString(ente_cert)+"' AND data_ido='"+escapeSqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ", false);
                                                }   
                                                else
                                                {
                                                    array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ", false);
                                                }
                                                double capacita = recr.getDouble("capacita");
                                                double giacenza = 0.0;
                                                double residuo = 0.0;
                                                for(int j=0;j<array.length();j++)
                                                {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                    residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                                }
                                                boolean relbool = false;
                                                if(recr.getInt("flg_invio_sian")==1){
                                                    relbool = true;
                                                }
                                                double kg = 0.0;
                                                if(massa>0.0 && massa<99.0)
                                                        kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                                else
                                                    kg = qta;
                                                double L = qta;
                                                boolean KG_ROUNDUP = (boolean)lis.get("KG_ROUNDUP");
                                                if(KG_ROUNDUP)
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                lista_2.add(
                                                new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),
                                                        giacenza,residuo,percigp,titolo_alcol_tot,
                                                        titolo_alcol_pot,titolo_alcol_eff,null,
                                                        FXMLDocumentController.util.MyMathRound(L,3),
                                                        FXMLDocumentController.util.MyMathRound(kg,3),relbool,
                                                        "","",
                                                        null,null,cod_prod_mx,"","",
                                                        0.0,"","",
                                                        "","",
                                                        "","","","","",
                                                        capacita)); // one "" too many dropped (9 text columns after column_nconfez)
                                            } catch (JSONException ex) {
                                                wd.labelWord=("#ERR:"+ex);
                                                return;
                                            }
                                        }
                                    }else
                                    {
                                        JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino( prodotto,"","",false);
                                        double giacenza_back = 0.0;
                                        for(int j=0;j<ar.length();j++)
                                        {
                                            JSONObject obj = ar.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                        }    

                                        lista_2.add(
                                                new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                                        giacenza_back,0.0,percigp,titolo_alcol_tot,
                                                        titolo_alcol_pot,titolo_alcol_eff,null,
                                                        FXMLDocumentController.util.MyMathRound(litri,3),
                                                        FXMLDocumentController.util.MyMathRound(qta_mov,3),false,
                                                        "","",
                                                        null,null,cod_prod_mx,"","",
                                                        0.0,"","",
                                                        "","",
                                                        "","","","","",
                                                        0.0)); // one "" too many dropped (9 text columns after column_nconfez)
                                    }
                                }
                            } 
                    } catch (JSONException ex) {
                        wd.labelWord=("#ERR:"+ex);
                        return;
                    }
                }
                // Set only after the loop completes, so a failure above leaves the form in
                // new-operation mode.
                flag_modifica=true;
            }else
            {
                wd.labelWord=("#ERR:"+data_select);
                return;
            }
        } catch (IOException |URISyntaxException| JSONException ex) {
            wd.labelWord=("#ERR:"+ex);
            return;
        }
    }

    public void insert_update(String data_operazione, String prodotto1, String prodotto2, 
            double qtaKg1, double qtaL1, double qtaKg2, double qtaL2,
            String percigp1, String titoloalcoltot1, String titoloalcolpot1, String titoloalcoleff1, String percigp2, String titoloalcoltot2,
            String titoloalcolpot2, String titoloalcoleff2, String note, String metodope2,String num_doc_giust, String data_doc_giust
            ,String esoneroderoga) 
    {
        try {
            int iterator = 0;
            
            HashMap map = FXMLDocumentController.util.getParameters();
            Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0.0;
            String num_protC = "";
            String data_idoC = "";
            String  ente_certC ="";
            String cod_prod_mx = "";
            String res = "";
            List<String>tipoSQL=new ArrayList<>();
            List<String>strSQL=new ArrayList<>();
            List<Integer>lenghtBidimensionalArray=new ArrayList<>();
            List<Boolean>lastID=new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
        
            // table_1 and table_2 are bound to lista_1 and lista_2, so these sizes are the vessel
            // row counts.
            int size1 = table_1.getItems().size();
            int size2 = table_2.getItems().size();

            // Row count for the two arrays, which must equal the number of statements added below.
            // mo counts the operation insert and its SET, plus the DELETE when editing. mas1 and
            // mas2 count each movement insert and its SET, plus one row per vessel when vessel
            // rows will be written, and idsi counts the send-id update. Example: an edited
            // operation with send id 5, two liter vessels on scarico, one vessel for a kilogram
            // carico product with mass 0, and two documents gives 3 + 2 + 1 + 4 + 2 = 12 rows.
            int mo = 2;
            if(flag_modifica)
                mo++;
            int idsi = 0;
            // The checkbox text is "0" after clearCampi, so only an operation loaded with a send
            // id reserves the update row.
            if(Integer.parseInt(check_idSian.getText())>0)
                idsi = 1;
            
            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian="";
            JSONArray ar=null;
            double massa = 0.0;
            double volume_nominale = 0.0;
            String prodotto = prodotto1;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;
                volume_nominale = 0.0;
                for(int j=0;j<ar.length();j++)
                {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                // This test must match the one guarding the scarico vessel loop below; otherwise
                // the arrays are sized for a different number of rows than get filled.
                if((massa>0.0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                    mas1 = mas1+(2+size1);
                else
                    mas1 += 2;
            
                prodotto = prodotto2;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;
                volume_nominale = 0.0;

                for(int j=0;j<ar.length();j++)
                {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                
                if((massa>0.0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                    mas2 = mas2+(2+size2);
                else
                    mas2 += 2;
              
                int num_righe = mo+docsMX.size()+idsi+mas1+mas2+mas3;
                // Each row reserves 40 columns for the parameter types and values of one
                // statement.
                tipo_ins=new String[num_righe][40];
                valore=new String[num_righe][40];
                //DELETE
                if(flag_modifica)
                {
                    // An edited operation is replaced: its row is deleted here and inserted again
                    // below.
                    strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
                    tipoSQL.add("delete");
                    lastID.add(false);
                    tipo_ins[iterator][0]="";
                    valore[iterator][0] = "";
                    lenghtBidimensionalArray.add(0);
                    iterator++;
                }
                //INSERT C_OPERAZIONI
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"AA",
                        data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,
                        esoneroderoga,note,"1","",data_doc_giust,num_doc_giust, "0","","","","");
                // The insert helpers leave their statement in sqlUtil's public lists. These are
                // copied right after each call, before the next helper call.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // LAST_INSERT_ID gives the id of the row just inserted, so this SET must directly
                // follow the c_operazioni insert. Later statements refer to the new operation as
                // @id_oper.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                //INSERT C_MOVIMENTI SCARICO
                cod_prod_mx="";
                // If the product code for the external system cannot be found, the save ends
                // before anything is sent.
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                if(res.contains("#ERR"))
                {
                    wd.labelWord = "#ERR:Codice prodotto Mexal non recuperato: "+prodotto1;
                    return;
                }
                else
                    cod_prod_mx = res.replace("null", "");
                stato_fisico ="";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;
                for(int j=0;j<ar.length();j++)
                {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                // Scarico movement of the first product: type "S", state "B", and both quantities
                // negated as text, so 350.0 kg becomes "-350.0" and 0.0 becomes "-0.0".
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",
                            "S",prodotto1,"","",
                            "","0",-1*qtaKg1+"",-1*qtaL1+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B",
                            "0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",
                            percigp1,titoloalcoltot1,titoloalcolpot1,titoloalcoleff1,"","",
                            "","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // @id_mov is reassigned after each movement insert, so each vessel loop refers to
                // the movement just inserted.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0))
                {
                    //INSERT GEN_VASI_VINARI_MOV SCARICO
                    for(int i = 0;i < size1;i++)
                    {
                        int flg_invio = 0; 
                        if(lista_1.get(i).getColumn_invio())
                            flg_invio = 1;
                        // One vessel movement per scarico row, with the vessel id, the liters
                        // negated, and flg_invio 1 when the row's send flag is on. The kilogram
                        // column is not stored per vessel.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                            table_1.getItems().get(i).getColumn_id()+"","0","AA",prodotto1,
                                table_1.getItems().get(i).getColumn_qtaL()*-1+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++; 
                    }
                }
            //INSERT C_MOVIMENTI CARICO
                cod_prod_mx="";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if(res.contains("#ERR"))
                {
                    wd.labelWord = "#ERR:Codice prodotto Mexal non recuperato: "+prodotto2;
                    return;
                }
                else
                    cod_prod_mx = res.replace("null", "");
                stato_fisico ="";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;
                for(int j=0;j<ar.length();j++)
                {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                
                // Carico movement of the second product: type "C", state "F", positive quantities
                // and the selected method code.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",
                            "C",prodotto2,"","",
                            "","0",qtaKg2+"",qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F",
                            "0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",
                            percigp2,titoloalcoltot2,titoloalcolpot2,titoloalcoleff2,"","",
                            "",metodope2,"","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                //recupero ultimo id
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0))
                {
                    for(int i = 0;i < size2;i++)
                    {
                        //INSERT GEN_VASI_VINARI_MOV CARICO
                        int flg_invio = 0; 
                        if(lista_2.get(i).getColumn_invio())
                            flg_invio = 1;
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                table_2.getItems().get(i).getColumn_id()+"","0","AA",
                                prodotto2,table_2.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++; 
                    }
                }
            
            // Writes the send id back onto the new operation row. A checked box keeps the id with
            // today's date, and so does an unchecked one unless controlIfChangeDate is set; in
            // that case the id becomes 0 and the date the zero placeholder. Example: id 5,
            // unchecked, without confirmation, gives invio_sian_id=5 with today's date.
            if(Integer.parseInt(check_idSian.getText().trim())>0)
            {
                //UPDATE INVIO SIAN
                lastID.add(false);
                tipoSQL.add("update");
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if(check_idSian.isSelected())
                {
                    // The date comes from LocalDate.now on this machine, not from the operation
                    // date.
                    hj = hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else
                {
                    if(!check_idSian.isSelected() && !controlIfChangeDate)
                        hj = hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                    else if(!check_idSian.isSelected() && controlIfChangeDate)
                        hj = hj + "0,invio_sian_data='0000-00-00' ";
                }
                hj = hj+"WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            }
            
            for(int i=0;i<docsMX.size();i++)
            {
                // Document strings are split on "|". Positions 1, 2, 5 and 6 are parsed as doubles
                // and floored, so "12.0" gives 12, and position 3 is cut at fixed offsets as
                // yyyy-mm-dd. A string with fewer than seven parts throws
                // ArrayIndexOutOfBoundsException, which the catch here does not cover.
                String a[] = docsMX.get(i).trim().split("\\|");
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
                        sigla,serie+"",numero+"",data,causale+"",magazzino+"","",""
                        ,"","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM); // one "" too many dropped (13 blank columns)
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]= FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;   
            }

            // All statements go in a single request. The server's reply is left in wd.labelWord
            // for the end notification, which treats any "#ERR" text as failure.
            str = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            wd.labelWord = data_select;
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.getMessage();
        } 
    }

    /**
     * Prepares and starts a save. When editing with RICHIESTA_DOCMEXAL_MODIFICA on, it first asks
     * whether the external documents should be overwritten and stores the answer in
     * flg_richiestamodificamexaldoc. It then runs salva behind a progress dialog. On success the
     * form is reset, the product fields are unlocked and the list is reloaded; "#ERR" text in
     * wd.labelWord is shown as an alert and the form is kept for correction.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if(flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA )
            {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK counts as consent; closing the dialog counts as no.
                if (result.isPresent() && result.get() == ButtonType.OK){
                    flg_richiestamodificamexaldoc = true;
                }
                else
                    flg_richiestamodificamexaldoc = false;
            }
            else
            {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog<Integer>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                if(wd.labelWord.contains("#ERR"))
                {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",h);
                }else
                {
                    try {   
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        clearCampi();
                        resetta();
                        refreshLista();
                        flag_modifica=false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // create a task, execute & show wait view:
            wd.exec("123", inputParam -> {
                // Exceptions from salva are logged and turned into an "#ERR:" text, so the end
                // notification shows them.
                try {
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:"+ex;
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).
                    log(Level.SEVERE, null, ex);}
                return 1;
            });
        }catch(Exception ex){Logger.getLogger(TabAARDController.class.getName()).log(Level.SEVERE, null, ex);}
    }

    /**
     * Deletes operation id_delete: first every linked external document, then its c_operazioni
     * row. Linked documents are read from c_movimenti_mx and deleted one by one. When the
     * operation carried a send id, a minimal row with the same cod_oper and date, tipo_oper "C"
     * and that send id is inserted after the delete, so the send id stays recorded. A failure
     * stops the sequence at that step, and earlier steps stay done.
     */
    public boolean elimina(int id_delete)
    {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        try 
        {
            List<Integer>id_vasi_vinari = new ArrayList<>();
            List<Integer>id_vasci_vinari_UPDATE = new ArrayList<>();
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            /*DELETE MOVIMENTI MEXAL*/
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            // Each linked row supplies the sigla, series, number, warehouse, date and clifor that
            // the delete call needs.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor "
                    + "FROM c_movimenti_mx " 
                    + " WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:"))
            {
                // "[]" means no linked documents, so the delete loop is skipped.
                if(!data_select.equals("[]"))
                {   
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++)
                    {
                        try {
                            String[] mx_sigla;
                            String[] mx_cod_cli;
                            String[] mx_data;
                            int[] mx_mag = new int[1];
                            int[] mx_num = new int[1];
                            int[] mx_ser = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla = new String[1];mx_sigla[0]=("");
                            mx_data =new String[1]; mx_data[0]=("");
                            mx_cod_cli =new String[1]; mx_cod_cli[0]=("");
                            mx_sigla[0]=(rec.getString("mx_doc_sigla"));
                            // Hyphens are removed for the document call, so yyyy-mm-dd becomes
                            // yyyymmdd.
                            mx_data[0]=rec.getString("mx_doc_data").replace("-","");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0]= rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A reply containing "#OK:", or "DOCUMENTO NON TROVATO" in any letter
                            // case, counts as deleted, so a document already removed does not
                            // block the operation's deletion. Any other reply aborts, and
                            // documents deleted earlier in the loop stay deleted.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                            {
                                wd.labelWord = "#ERR:"+err;
                                return false;
                            }
                        } catch (JSONException ex) {wd.labelWord="#ERR:"+ex.toString();return false;}
                    }
                }
                
                String data_oper = "";
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper "
                        + "FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:"))
                {    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++)
                    {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
                            return false;
                        }
                    }
                    
                    int id_mov_ = 0;
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                    if(!data_select.contains("#ERR:"))
                    {    
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for(int i=0;i<arrayJson1.length();i++)
                        {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                                
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",ex.toString());
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList<>();
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();
                        int iterator = 0;
                        //INSERT/DELETE/UPDATE 
                        int num_righe = 1;
                        // The arrays hold one row per statement: the DELETE, plus the replacement
                        // insert when a send id exists. Their 14 columns match the insert's 14
                        // placeholders.
                        if(id_sian_deri>0)
                            num_righe = 2;
                        tipo_ins=new String[num_righe][14];
                        valore=new String[num_righe][14];
                        //DELETE C_OPERAZIONE
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;
                        //INSERT IDENTIFICAZIONE
                        
                        lastID.add(false);
                        // The replacement row carries the GLOBAL_ values, the old code and date,
                        // empty or zero document fields and the send id.
                        if(id_sian_deri>0)
                        {
                            //INSERT C_OPERAZIONE
                            strSQL.add("INSERT INTO c_operazioni "
                            + "(azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,"
                            + "mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,"
                            + "cod_committente,tipo_oper,"
                            + "invio_sian_id) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);
                            // Type i describes placeholder i of the insert, and valore holds the
                            // matching value for each one, all as text.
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
                            valore[iterator][11] =FXMLDocumentController.GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = ""+id_sian_deri;
                            iterator++;
                        }

                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                        // Only a reply containing "#ERR:" counts as failure; any other reply lets
                        // the method run to its end.
                        if(data_select.contains("#ERR:"))
                        {    
                            wd.labelWord = "#ERR:"+data_select;
                            return false;
                        }
                    }else
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
                        return false;
                    }
                }else
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
                    return false;
                }
            }else
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE" ,"",data_select);
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord="#ERR:"+ex.getMessage();
            return false;
        } 
        return false;
    }
}
