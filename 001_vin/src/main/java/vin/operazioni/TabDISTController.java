/*
 * Drives the entry screen for operations of code DI. table_1 holds the outgoing product rows and
 * their vessels. table_2 holds the product typed in editText_prodotto2 and its vessels, and
 * table_3 the product in editText_prodotto3 and its vessels. Quantity edits go through the scarico
 * and carico check methods, which derive the kg or litre partner value from the product density
 * and can reject amounts over the vessel stock or space. A save runs btnSalvaMovimento, then
 * lancio, then salva: it validates, may create MX documents, and insert_update sends one SQL batch
 * to the server. modifica loads a stored operation back into the form so a save replaces it,
 * elimina removes it, and both share flag_modifica, idRowSelected, docsMX and wd.labelWord.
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
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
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
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn.CellEditEvent;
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

/**
 * State is shared between the button handlers and the background tasks. The pool lists back
 * table_1, table_2 and table_3. lista_1 holds outgoing rows, written as movement S with state B.
 * lista_2 holds rows for the editText_prodotto2 product, written as C with I1. lista_3 holds rows
 * for the editText_prodotto3 product, written as C with F. flag_modifica and idRowSelected tell
 * salva and insert_update whether a stored operation is being replaced. wd carries the result text
 * that the task-end callbacks inspect.
 */
public class TabDISTController implements Initializable
{
    //CREO LE LISTE DELLE 3 TABELLE------------------------
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    //-------------------------------------------
    List<String> docsMX=null;
    /**
     * Id of the c_operazioni row being edited, 0 when none. modifica sets it and resetta puts it
     * back to 0. salva passes it to getNumeroDocumentoMX, createDocMX and getDocumentiFromID, and
     * insert_update uses it in the DELETE that precedes re-insertion. It must therefore stay
     * unchanged between loading an operation and saving it.
     */
    int idRowSelected = 0;

    @FXML
    private javafx.scene.control.Label label_Sian;

    /**
     * Prefix of the keys this controller uses in Wbs.openTabs, built from the five global codes.
     * It is computed once when the controller is created, so later changes to those static fields
     * are not seen by this instance.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    private AnchorPane anchormaster;

    @FXML
    private javafx.scene.control.CheckBox check_idSian;

    @FXML
    private javafx.scene.control.DatePicker dtp_dataoper;

    @FXML
    private TextArea note;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    private TextField editText_prodottodescr2;

    @FXML
    private TextField editText_titoloalcoleff2;

    @FXML
    private TextField editText_altrevarieta2;

    /**
     * Outgoing rows. Its quantity cells use EditingCellDoubleScarico3 and commit through
     * scaricoControlloKg and scaricoControlloL, which compare the litres with each row's giacenza.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;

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
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    private TextField editText_prodottodescr3;

    @FXML
    private TextField editText_titoloalcoleff3;

    /**
     * Rows for the product in editText_prodotto2. Its quantity cells use EditingCellDoubleCarico3
     * and commit through caricoControlloKg and caricoControlloL, which compare with each row's
     * residuo.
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL2;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg2;

    /**
     * Rows for the product in editText_prodotto3, wired like table_2. btnAggiungi3 fills it and
     * can credit back the quantity a vessel gives up in table_1.
     */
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
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

    /**
     * Operations list. Its items are whichever list refreshLista or btnRicercaOperazione set last.
     * The selected row drives editing, deleting and the linked-document lookup.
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
    TableColumn<ColumnTableOperazioniCantina, String> column_data;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;

    /**
     * True while a loaded operation is being edited. It turns off the stock and space checks in
     * the four quantity methods and makes lancio ask about overwriting documents. It also makes
     * insert_update delete the old c_operazioni row first. resetta clears it, and modifica sets it
     * only after every row has loaded.
     */
    public boolean flag_modifica = false;
    /**
     * Read from the GESTIONE_VASCHE parameter in initialize. When false, the quantity checks
     * accept any value and the stock and residuo columns are hidden. Several handlers read the
     * parameter again into a local of the same name instead of using this field.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * Read from the KG_ROUNDUP parameter. When true, a kg value derived from litres goes through
     * RoundUpCeiling before it is stored. A kg value typed by the user is kept as entered.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Public and replaced by refreshLista. Code still holding the old reference sees a list that
     * refreshLista has just cleared.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Set by lancio, lancioElimina and modificaMovimentazione, and put back to null by their end
     * callbacks. salva, insert_update, modifica, setIdSIAN and elimina write wd.labelWord, so
     * calling them while wd is null throws NullPointerException.
     */
    WorkIndicatorDialog wd = null;
    /**
     * The user's answer to lancio's overwrite question for the current save. salva reads it only
     * when RICHIESTA_DOCMEXAL_MODIFICA is on. When true, new documents are written. When false in
     * edit mode, the documents already linked to the operation are reused.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Read from the WBS_SHOW_LISTE_OPERAZIONI parameter. refreshLista passes its negation to
     * refreshListaOperazioni, so a null value throws there on unboxing.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento just before lancio. insert_update reads it only when the SIAN
     * checkbox is unticked. True writes invio_sian_id 0 and the zero date text. False keeps the id
     * and stamps today's date.
     */
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry on the product typed in editText_prodotto2; blank text does
     * nothing. One registry tab per chiave is tracked in Wbs.openTabs. If that tab exists, its
     * content is replaced by a freshly loaded view and the tab is selected. Otherwise a new tab is
     * added to the enclosing TabPane and registered.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException
    {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals(""))
        {
            // The key ties the registry tab to this chiave, so screens with the same global codes
            // share one tab. btnActionModificaProdotto3 and other screens using the same key reuse
            // it.
            Tab er = vin.Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            if(er!=null)
            {
                // Loading a new view replaces whatever the tab showed before, and only then is
                // setProdottoModificaOperazione called on the new controller.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Node load = loader.load();
                er.setContent(load);

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                javafx.scene.control.TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            }else
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // Assumes anchormaster sits two levels below a TabPane. Any other layout makes
                // this cast throw ClassCastException, which propagates out of the handler.
                TabPane pane = (TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);

                // Registering the tab lets the next call reuse it. The close handler below removes
                // the key, so a closed tab is never looked up again.
                vin.Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>()
                {
                    @Override
                    public void handle(Event t)
                    {
                        vin.Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                    }
                });
            }
        }
    }


    /**
     * Same steps as btnActionModificaProdotto2, but for the product in editText_prodotto3. Both
     * use the same openTabs key and so share one registry tab.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException
    {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals(""))
        {
            Tab er = vin.Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            if(er!=null)
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Node load = loader.load();
                er.setContent(load);

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                javafx.scene.control.TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            }else
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);

                vin.Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>()
                {
                    @Override
                    public void handle(Event t)
                    {
                        vin.Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Commit handler for column_qtaKg1 (outgoing rows). It reads the product unit from its
     * category and the density sian_massa_volumica from getSianAnaProdotto, then derives the
     * partner quantity. It may check the litres against the vessel stock, then stores the typed
     * value in qtaKg and the derived one in the other field. Example with unit kg and density 0.8:
     * typing 100 in the kg column gives 100/0.8 = 125 L.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();

        // getFlagGruppoVaso is asked about the row's vessel id. When it answers true, the stock
        // check below is skipped.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";

        double massa=0;
        // A row without a product keeps an empty unit and density 0. Both quantities then end up
        // equal, and the stock check is skipped.
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // The lookup is parsed only when it carries no #ERR marker. With several JSON objects
            // the last density wins. A missing key makes getDouble throw JSONException, which the
            // commit handler drops silently, so the row stays unchanged.
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        // The branch depends on the column header text, compared case-insensitively: any header
        // containing kg counts as the kg column. Renaming a header changes which field is derived
        // and which one is typed.
        if (nomeColonna.toLowerCase().contains("kg"))   // colonna KG
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                // A density of 99 or more is not used for conversion, and the two quantities
                // become equal. Below that, MyMathRound rounds the result to three decimals.
                if (massa<99)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }else qtaL = qtaKg;
            }else qtaL = qtaKg;
        }else           // colonna LITRI
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                if (massa<99)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }else qtaKg = qtaL;
            }else qtaKg = qtaL;
        }

        // The stock check runs only when all of these hold: a new operation, vessel management on,
        // a vessel not in a group, and a product counted in litres or in kg with a known density.
        // Every other case stores the value unchecked.
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (!flg_gruppoVaso)        // se NON sono in un assemblaggio concedo il controllo sulla giacenza, altrimenti no
                {
                    if ((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        // Litres are compared with giacenza. With density 0.8 and giacenza 500,
                        // 400 kg gives 500 L and passes, while 420 kg gives 525 L and is rejected.
                        // A rejected edit returns before any setter runs, so the row keeps its
                        // previous kg and litre values.
                        if (qtaL<=fr)
                        {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        }else
                        {
                            error = "La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                    }else
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());    // NON CONTROLLO LA GIACENZA SE USO I PEZZI
                    }
                }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        // The partner field is set last. Rounding up only affects kg derived from litres; a kg
        // value typed here is stored exactly as entered.
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }


    }

    /**
     * Commit handler for column_qtaL1. It follows the same steps as scaricoControlloKg but stores
     * the typed value in qtaL and derives kg. Example with unit kg and density 0.8: typing 125
     * litres gives 125*0.8 = 100 kg. A product counted in kg without a density, or in any other
     * unit, gets kg equal to litres.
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

        double massa=0;
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))   // colonna KG
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                if (massa<99)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }else qtaL = qtaKg;
            }else qtaL = qtaKg;
        }else           // colonna LITRI
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                if (massa<99)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }else qtaKg = qtaL;
            }else qtaKg = qtaL;
        }

        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (!flg_gruppoVaso)        // se NON sono in un assemblaggio concedo il controllo sulla giacenza, altrimenti no
                {
                    if ((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        if (qtaL<=fr)
                        {
                            // Stored only after the litres pass the stock check. The comparison
                            // uses qtaL, which for this column is the value just typed.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                        }else
                        {
                            error = "La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                    }else
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }
                }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

       if (nomeColonna.toLowerCase().contains("kg"))
       {
            d.setColumn_qtaL(qtaL);
       }else
       {
            // The kg derived from the typed litres is rounded up here when KG_ROUNDUP is on. The
            // litres stay as entered.
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
       }
    }

    /**
     * Commit handler for the litre columns of table_2 and table_3. The conversion matches the
     * scarico methods, but the limit is the vessel's remaining space: residuo times 100, rounded
     * to three decimals. Unlike the outgoing checks, there is no group-vessel exception here.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();
        // residuo comes from the row as it was added. btnAggiungi3 may have raised it by the
        // litres the same vessel gives up in table_1.
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();   // PRODOTTO DA CARICARE - lo uso per prendere la sua categoria di appartenenza e di conseguenza l'unità di misura
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";

        double massa=0;
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))   // colonna KG
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                if (massa<99)
                {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }else qtaL = qtaKg;
            }else qtaL = qtaKg;
        }else           // colonna LITRI
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                if (massa<99)
                {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }else qtaKg = qtaL;
            }else qtaKg = qtaL;
        }

        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if ((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l"))
                {
                    // Example: residuo 12.5 gives a limit of 1250. Then 1250 litres are accepted,
                    // while 1250.5 show the toast and leave the row unchanged.
                    double fr = FXMLDocumentController.util.MyMathRound((residuo*100),3);
                    if (qtaL<=fr)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                    }else
                    {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                        return;
                    }
                }else
                {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
            }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }else
        {
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }


    /**
     * Commit handler for the kg columns of table_2 and table_3. It uses the same conversion and
     * residuo limit as caricoControlloL, but the typed value goes into qtaKg and the derived
     * litres into qtaL. Example with unit kg and density 1.25: 1000 kg typed gives 800 L, which
     * must not exceed residuo*100.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "", categoria = "", um = "", error = "";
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
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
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
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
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
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // The limit is on the same times-100 scale as in caricoControlloL. The derived
                    // litres are compared with it, not the typed kg.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100d, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition()
                                .getRow()).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition()
                            .getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition()
                        .getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition()
                    .getRow()).setColumn_qtaKg((double) t.getNewValue());
        }
        // Only the derived litres are written back for a kg column; the typed kg was already
        // stored above.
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
     * Deletes the selected operation after the user types PROCEDI. Surrounding spaces are ignored
     * and case matters. Cancelling or typing anything else changes nothing, and with no selected
     * row the dialog is not shown.
     */
    @FXML
    void btnEliminaMovimento(javafx.event.ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default
     * application, using getPathSO as the separator. Nothing happens where Desktop is not
     * supported. A missing file or an open error is shown in an alert.
     */
    @FXML
    private void btnInfoAction(javafx.event.ActionEvent event) {
        try {
            if (java.awt.Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                java.awt.Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Starts a blank operation: the product fields become editable, the SIAN controls, form and
     * tables are cleared, and the list is reloaded. resetta also drops flag_modifica, so the next
     * save inserts instead of replacing. Exceptions here, such as a JSONException from
     * refreshLista, are dropped without a message.
     */
    @FXML
    void btnNuovaOperazione(javafx.event.ActionEvent event) {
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
     * Shows the modal search for operations of code DI and, on return, fills the operations list
     * from its JSON result. An empty result reloads the default list. A #ERR: result is shown
     * without that prefix. In every case that returns normally, the form is then reset, ending any
     * edit in progress.
     */
    @FXML
    void btnRicercaOperazione(javafx.event.ActionEvent event
    ) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // DI is the same operation code refreshLista queries and insert_update writes.
            controller.setOperazione("DI");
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
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Dates arrive as year-month-day and are shown as day-month-year. A
                            // bad record or date shows an alert and returns before the list is set
                            // on the table and before the form reset.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));
                        } catch (JSONException | java.text.ParseException ex) {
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
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs salva as a background task through wd and handles the outcome. In edit mode with
     * RICHIESTA_DOCMEXAL_MODIFICA on, the user is first asked whether to overwrite the linked
     * documents; salva reads the answer from flg_richiestamodificamexaldoc. The end callback
     * treats any #ERR in labelWord as failure and shows it. Otherwise it resets the form, leaves
     * edit mode, reloads the list and shows a toast.
     */
    private void lancio() {
        try {
            final HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter must exist. toString on a missing key throws NullPointerException,
            // which none of the catches below handles, so it propagates out of lancio.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Closing the dialog without OK counts as no.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // labelWord holds the last text salva or insert_update left there, normally the
                // server's reply to the batch. Success therefore means that text contains no #ERR.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // Exceptions from salva are logged and put into labelWord, and the task always returns 1.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class
                            .getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord="#ERR:"+ex.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabDISTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabDISTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabDISTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Background counterpart of btnEliminaMovimento. It runs elimina for the chosen operation.
     * When labelWord holds no #ERR, it resets the form, hides and zeroes the SIAN controls, and
     * reloads the list. elimina's boolean result is ignored; only labelWord decides.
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
                    resetta();
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
                    resetta();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class
                            .getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // The id comes from the row captured when the user confirmed, not from whatever is
        // selected when the task runs.
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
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
     * Save entry point. Outside edit mode it calls lancio at once. In edit mode, if the SIAN
     * checkbox is ticked or checkIFSameDate answers true for the edited id and picked date, it
     * saves with controlIfChangeDate false. Otherwise it asks for PROCEDI, and the answer only
     * sets controlIfChangeDate: the save runs in all three outcomes.
     */
    @FXML
    void btnSalvaMovimento(javafx.event.ActionEvent event) {
        try {
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                // A cleared date picker sends an empty string to checkIFSameDate.
                LocalDate enddtp = dtp_dataoper.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if ((trap) || (dater)) {
                    controlIfChangeDate = false;
                    lancio();
                } else {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    // Typing PROCEDI sets controlIfChangeDate. insert_update then resets the SIAN
                    // id and date of the new row when the box is unticked. Any other text, or
                    // cancelling, keeps the id and stamps today's date.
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
        } catch (java.text.ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Loads the selected operation into the form for editing. The work is wrapped in a FutureTask
     * posted with Platform.runLater, so the controls change on the JavaFX application thread.
     * ui.get() makes the exec callback wait until the form is filled before it returns 1.
     */
    @FXML
    void modificaMovimentazione(javafx.event.ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });
                wd.exec("123", inputParam -> {
                    // Product fields are locked before loading. setIdSIAN later fills the SIAN
                    // controls that clearCampi hides here. idRowSelected is set before modifica,
                    // which stores it again after its own resetta.
                    FutureTask<Void> ui = new FutureTask<>(() -> {
                        editText_prodotto2.setEditable(false);
                        editText_prodotto3.setEditable(false);
                        clearCampi();
                        resetta();
                        refreshLista();
                        idRowSelected = oper.getColumn_id();
                        modifica(idRowSelected);
                        return null;
                    });
                    Platform.runLater(ui);
                    try {
                        // Exceptions thrown by the posted work arrive here wrapped in
                        // ExecutionException and are only logged. modifica reports its own
                        // failures through labelWord.
                        ui.get();
                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });
            } catch (Exception ex) {
                Logger.getLogger(TabCERTController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Clearing the old list first empties any view still holding that instance. The field then
     * points to the new list, which becomes the table's items.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The operation code DI and the negated WBS_SHOW_LISTE_OPERAZIONI are passed as they
        // stand; a null parameter throws here on unboxing.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DI", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation, one per line as sigla serie/numero
     * date, with the date shown as day-month-year. The text comes from List.toString with brackets
     * and commas stripped. For example, two entries A 1/5 d and B 2/6 d, each ending in a newline,
     * become the two lines joined by a newline and a space. A comma inside a field is removed too.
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
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // trim removes the final newline left by the last entry.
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
     * Prepares text for a single-quoted SQL literal. Backslashes are doubled first, then each
     * single quote becomes two, so vino d'oro becomes vino d''oro and one backslash becomes two. A
     * null value throws NullPointerException.
     */
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Adds destination vessels to table_3 for the product in editText_prodotto3. Outgoing rows
     * that draw a vessel's whole stock are collected first, so those vessels can be offered even
     * though they still hold stock. Each vessel picked in the modal search becomes a row unless
     * its code is already in lista_3. If the vessel is also in table_1, its stock is lowered and
     * its residuo raised by the litres drawn there.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        
        try {
            
            List<Integer> id_vasca=new ArrayList();
            for(int i=0;i<lista_1.size();i++){
                
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                // Exact double comparison: a vessel qualifies only when the litres typed equal its
                // stock exactly, for example 1000.0 against 1000.0 but not 999.999.
                if(val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            
        String prodotto=editText_prodotto3.getText().trim();
            if(!prodotto.equals("")){
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchVasca_2 controller2 = loader.getController();
                
                    //VERIFICA SE PROCEDURA IN GESTIONE VASCHE O MENO
                    HashMap map=FXMLDocumentController.util.getParameters();
                    // Reads the parameter again into a local that hides the field. The cast
                    // unboxes, so a missing key throws NullPointerException, which propagates
                    // because the catch lists only checked exceptions.
                    boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) map.get("GESTIONE_VASCHE"));

                    if(GESTIONE_VASCHE==true){
                        // First filter under vessel management: empty vessels plus, by id, those
                        // being emptied in table_1. Example: collected ids 7 and 9 give WHERE
                        // giacenza=0 OR id=7 OR id=9.
                        String src=" WHERE giacenza=0 ";
                        for(int i=0;i<id_vasca.size();i++){
                            src=src+" OR id="+id_vasca.get(i)+" ";
                        }
                    // Second filter: ungrouped vessels with space left that hold this same
                    // product, or any grouped vessel with space left. The product code goes
                    // through escapeSqlString before being quoted.
                    controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                    }else{
                        // Without vessel management, only the grouping by vessel code is passed
                        // and no restriction.
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                String codice = "";
                String descr= "";
                Double capacita= 0.0;
                Double residuoV= 0.0;
                Double giacenza = 0.0;
                int id = 0;
                
                // getListas gives the vessels picked in the dialog. A null list adds nothing, and
                // entries with an empty code are skipped.
                List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                if(listas!=null){
                    for(int o=0;o<listas.size();o++){
                        codice = listas.get(o).getColumn_codice_vaso();
                        descr= listas.get(o).getColumn_descr_vaso();
                        capacita= listas.get(o).getColumn_capacita();
                        residuoV= listas.get(o).getColumn_residuo();
                        giacenza = listas.get(o).getColumn_esi();
                        id= listas.get(o).getColumn_id();
                        
                        if(!codice.equals("")){

                            int s=0;
                            // Duplicate check by vessel code against the rows already in lista_3.
                            // A repeat only shows a toast.
                            for(int i=0;i<lista_3.size();i++){
                                if(lista_3.get(i).getColumn_codiceVasca().equals(codice)){
                                    s++;
                                }
                            }

                            if(s==0){

                                boolean rer=false;
                                for(int i=0;i<lista_1.size();i++){
                                    if(lista_1.get(i).getColumn_codiceVasca().equals(codice)){
                                        rer=true;
                                    }
                                }
                                
                                // A vessel that is also a source in table_1 gets one row for each
                                // matching table_1 row, each reflecting the litres drawn in that
                                // row.
                                if(rer==true){
                                    
                                    for(int i=0;i<lista_1.size();i++){
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codice)){
                                            // giacenza is reused across matching rows, so the
                                            // subtraction accumulates. Example: stock 1000 with
                                            // 1000 L drawn gives 0.
                                            giacenza=(giacenza-lista_1.get(i).getColumn_qtaL());
                                            // residuo uses the times-100 scale of the carico
                                            // checks. With residuoV 0 and 1000 L drawn,
                                            // (0*100+1000)/100 = 10, so caricoControlloL later
                                            // accepts up to 1000 L into this vessel.
                                            double residuo_base=(((residuoV*100) + lista_1.get(i).getColumn_qtaL())/100);
                                            
                                            double residuo=FXMLDocumentController.util.MyMathRound(residuo_base, 3);
                                            
                                            lista_3.add(new ColumnTablePoolCompleta(id,
                                            prodotto,
                                            prodotto,
                                            codice,
                                            descr,
                                            giacenza,
                                            residuo,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            null,
                                            0.0,
                                            0.0,
                                            true,
                                            codice,
                                            codice,
                                            null,
                                            null,
                                            prodotto,
                                            descr,
                                            prodotto,
                                            0.0,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            "",
                                            "",
                                            "",
                                            capacita
                                    ));
                                        }
                                    }
                                }
                                else{
                                // Vessels not involved in table_1 keep the stock and residuo the
                                // dialog returned.
                                lista_3.add(new ColumnTablePoolCompleta(id,
                                            prodotto,
                                            prodotto,
                                            codice,
                                            descr,
                                            giacenza,
                                            residuoV,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            null,
                                            0.0,
                                            0.0,
                                            true,
                                            codice,
                                            codice,
                                            null,
                                            null,
                                            prodotto,
                                            descr,
                                            prodotto,
                                            0.0,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            "",
                                            "",
                                            "",
                                            capacita
                                    ));
                                }
                                // table_3 is already bound to lista_3 by initialize; setting the
                                // same list again keeps that binding.
                                table_3.setItems(lista_3);
                            }
                            else{
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
                
                
            }
            
            
            
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }

        /**
         * Adds outgoing rows to table_1. The product comes from a modal product search limited by
         * the sian_cat_prodotto filter; under vessel management >0 is passed as the third
         * argument. Products not counted in litres or in kg with a density become one row without
         * a vessel, with stock from giacenzaVino. Other products open the vessel search and add
         * one row per picked vessel.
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

        //VERIFICA SE PROCEDURA IN GESTIONE VASCHE O MENO
                    HashMap lis=FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) lis.get("GESTIONE_VASCHE"));
                    
                if(GESTIONE_VASCHE==true){
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=15) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=16) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=17) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=19) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=129) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=202))", ">0");
                }
                else{
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=15) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=16) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=17) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=19) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=129) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=202))", "");
                }
                
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        // An empty code means no product was chosen, and the method then ends with nothing added.
        String codice = controller.getCodice();
        String descr = controller.getDesString();
        controller.getAttoCert();
        controller.getAnno();
        controller.getCapacita();
        controller.getID();

        stage.close();

        if (!codice.equals("")) {

            FXMLDocumentController.util.getParameters();
            String prodotto = codice;
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa=0;
                        if (!prodotto.equals("")) {
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for(int i=0;i<ar.length();i++){
                                    JSONObject obj=ar.getJSONObject(i);
                                    massa=obj.getDouble("sian_massa_volumica");
                                }
                            }
                        }
                    
                    // Same as: the unit is neither l, nor kg with a positive density. Example:
                    // unit kg with density 0 takes this vessel-less branch, while unit l takes the
                    // vessel branch.
                    if((!um.toLowerCase().equals("l")) && ((!um.toLowerCase().equals("kg")) || !(massa>0))){
                        
                        // With several JSON records, the last litri value is kept as the row's
                        // stock.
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

                // Vessel-less row with id 0 and an empty vessel code. There is no duplicate check
                // on this branch, so choosing the same product twice adds two rows.
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , 0.0));

                table_1.setItems(lista_1);
                        
                        
                    }
                else{
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        
                        if(GESTIONE_VASCHE==true){
                            // Under vessel management only vessels holding stock of the chosen
                            // product are offered, so the stock check in scaricoControlloKg has a
                            // real giacenza to compare with.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"'  GROUP BY codice_vaso ");
                        }else{
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        
                        String codiceV = "";
                        String descrV= "";
                        Double capacitaV= 0.0;
                        Double residuoV= 0.0;
                        Double giacenzaV = 0.0;
                        int idV = 0;
                        
                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if(listas!=null){
                            for(int o=0;o<listas.size();o++){
                                codiceV = listas.get(o).getColumn_codice_vaso();
                                descrV= listas.get(o).getColumn_descr_vaso();
                                capacitaV= listas.get(o).getColumn_capacita();
                                residuoV= listas.get(o).getColumn_residuo();
                                giacenzaV = listas.get(o).getColumn_esi();
                                idV= listas.get(o).getColumn_id();

                                if(!codiceV.equals("")){

                                    int s=0;
                                    // Duplicate check by vessel code across all of lista_1,
                                    // whatever product those rows carry.
                                    for(int i=0;i<lista_1.size();i++){
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                            s++;
                                        }
                                    }

                                    if(s==0){
                                        // Rows start with zero quantities and are typed in the
                                        // table, where scaricoControlloKg and scaricoControlloL
                                        // check them.
                                        lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , capacitaV));

                                        table_1.setItems(lista_1);
                                    }
                                    else{
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                }
        }

            
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Adds rows to table_2 for the product in editText_prodotto2; blank text adds nothing. As in
     * btnAggiungi1, products not counted in litres or in kg with a density become one row without
     * a vessel, and others go through the vessel search. Rows go into lista_2, which table_2 shows
     * because initialize bound them.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {

        try {

        String prodotto = editText_prodotto2.getText().trim();

            // The parameter and product lookups run before the blank check below, with an empty
            // product code when the field is empty.
            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) lis.get("GESTIONE_VASCHE"));
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa=0;
                        if (!prodotto.equals("")) {
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for(int i=0;i<ar.length();i++){
                                    JSONObject obj=ar.getJSONObject(i);
                                    massa=obj.getDouble("sian_massa_volumica");
                                }
                            }
                    
                    if((!um.toLowerCase().equals("l")) && ((!um.toLowerCase().equals("kg")) || !(massa>0))){
                        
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

                lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , 0.0));
                        
                        
                    }else{

                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        if(GESTIONE_VASCHE==true){
                            // Under vessel management only vessels that already hold stock of this
                            // same product are offered, the filter btnAggiungi1 also uses.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"'  GROUP BY codice_vaso ");
                        }else{
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        String codice = "";
                        String descr= "";
                        Double capacita= 0.0;
                        Double residuo= 0.0;
                        Double giacenza = 0.0;
                        int id = 0;

                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if(listas!=null){
                            for(int o=0;o<listas.size();o++){
                                codice = listas.get(o).getColumn_codice_vaso();
                                descr= listas.get(o).getColumn_descr_vaso();
                                capacita= listas.get(o).getColumn_capacita();
                                residuo= listas.get(o).getColumn_residuo();
                                giacenza = listas.get(o).getColumn_esi();
                                id= listas.get(o).getColumn_id();

                                if(!codice.equals("")){

                                    int s=0;
                                    for(int i=0;i<lista_2.size();i++){
                                        if(lista_2.get(i).getColumn_codiceVasca().equals(codice)){
                                            s++;
                                        }
                                    }

                                    if(s==0){
                                        // A vessel already in lista_2 is skipped with a toast. New
                                        // rows start with zero quantities for the carico checks to
                                        // validate.
                                        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" ,capacita));
                                    }
                                    else{
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                }
                        }
            
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Opens the product registry, modal and maximized, to create a product from the text in
     * editText_prodotto3; blank text does nothing. On return, a non-empty code fills code and
     * description and locks the field. Otherwise both are cleared and the field is unlocked.
     * Setting the code fires searchProdotto3, which opens a search only for a one-character code.
     */
    @FXML
    void btnCrea(ActionEvent event) {
            
            try {
                
                String prodotto1=editText_prodotto3.getText().trim();
                
                if(!prodotto1.equals("")){
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout=loader.load();
                Scene scene=new Scene(rootLayout);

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
                controller.getAttocert();

                if(!codice.equals("")){    
                    editText_prodotto3.setText(codice);
                    editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto3.setEditable(false);
                    
                }
                else{
                    editText_prodotto3.setText("");
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setEditable(true);
                }
                
                }
                
            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        
    }

        //BOTTONE DEL::
    @FXML
    void btnDelete1(ActionEvent event) {
        
        // getSelectedIndex is -1 without a selection. Otherwise the row at that index of lista_1,
        // the list the table shows, is removed and the table redrawn.
        int idriga=table_1.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }

    @FXML
    void btnDelete3(ActionEvent event) {
        
        int idriga=table_3.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }

    @FXML
    void btnDelete2(ActionEvent event) {

        int idriga=table_2.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
        }
    }

    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI first, because refreshLista
     * and the column setup depend on them. It then binds the columns, installs editable cells and
     * commit handlers, clears the form, loads the list, and adds the product text listeners. Any
     * exception skips the rest of the setup and shows an alert.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts unbox into primitive fields, so a missing GESTIONE_VASCHE or KG_ROUNDUP
            // throws here. A missing WBS_SHOW_LISTE_OPERAZIONI leaves the Integer null, and
            // refreshLista's negation throws later.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            // PropertyValueFactory names must match property or getter names on
            // ColumnTableOperazioniCantina. A mismatch leaves the cells empty instead of failing
            // here.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data")); 
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione")); 
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino")); 
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(final TableColumn<ColumnTableOperazioniCantina, Boolean> column)  {
                    return new CheckBoxTableCell<>();
                }
            });
            
            
            // All three pool tables bind to the same ColumnTablePoolCompleta properties. Only
            // table_1 also shows product, description and the analytic text columns.
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca")); 
            column_descrizione1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca")); 
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza")); 
            column_residuo1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory<>("column_altrevarieta"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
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
            
            
            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codice3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca")); 
            column_descrizione3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca")); 
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza")); 
            column_residuo3.setCellValueFactory(new PropertyValueFactory<>("column_residuo")); 
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg")); 
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
           
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            
            
            clearCampi();
            resetta();  
            
            // refreshLista needs WBS_SHOW_LISTE_OPERAZIONI, which was set above.
            refreshLista();
          
            // Each call returns a fresh cell, so one factory object can serve several columns in
            // different tables.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                =
                new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            
            // scarico cells go on table_1's quantities and carico cells on those of table_2 and
            // table_3. The commit handlers below pick the matching check method.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>,
                TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>           cellDouble
                 = new Callback<TableColumn<ColumnTablePoolCompleta, String>, 
                 TableCell<ColumnTablePoolCompleta, String>>() {
                 @Override
                 public TableCell call(TableColumn p) {
                     return new EditingCellDoubleString();
                 }
             };
        // Without vessel management, stock and residuo are hidden in all three tables; the
        // quantity checks then accept any value anyway.
        if (!GESTIONE_VASCHE){
            column_giacenza1.setVisible(false);
            column_giacenza2.setVisible(false);
            column_giacenza3.setVisible(false);
            column_residuo2.setVisible(false);
            column_residuo1.setVisible(false);
            column_residuo3.setVisible(false);
        }
            column_invio1.setCellFactory(invioflag);
            // Checkbox commits write straight to the row. insert_update turns this flag into
            // flg_invio 1 or 0 on the vessel row.
            column_invio1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                .setColumn_invio(t.getNewValue());
                    }
                }
        );
            
            
            column_qtaKg1.setCellFactory(scarico);
            // The check methods can throw JSONException from the product lookup before any setter
            // runs. These handlers drop every exception, so a failed lookup leaves the row
            // unchanged and shows no message.
            column_qtaKg1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            scaricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
             
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            scaricoControlloL(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            // The analytic text columns of table_1 store whatever EditingCellDoubleString commits,
            // with no check here. insert_update writes these values from the first table_1 row
            // only.
            column_altrevarieta1.setCellFactory(cellDouble);
            column_altrevarieta1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                .setColumn_altrevarieta(t.getNewValue());
                    }
                }
        );
            
            column_titoloalcoleff1.setCellFactory(cellDouble);
            column_titoloalcoleff1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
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
            
            column_titoloalcolpot1.setCellFactory(cellDouble);
            column_titoloalcolpot1.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                .setColumn_titoloalcolpot(t.getNewValue());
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
            
            
            
            
            
            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                .setColumn_invio(t.getNewValue());
                    }
                }
        );
            
            
            // table_2 and table_3 share the carico checks, which compare with residuo instead of
            // giacenza.
            column_qtaKg2.setCellFactory(carico);
            column_qtaKg2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            column_qtaL2.setCellFactory(carico);
            column_qtaL2.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloL(t);
                        } catch (Exception e) {
                        }

                    }
                }
        );
            
            
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                                .setColumn_invio(t.getNewValue());
                    }
                }
        );
            
            
            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
                }
        );
            
            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(
                new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                    @Override
                    public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                        try {
                            caricoControlloL(t);
                        } catch (Exception e) {
                        }

                    }
                }
        );
            
            
            
            
            
            // A new operation defaults to today's date; modifica overwrites it with the stored
            // date.
            dtp_dataoper.setValue(LocalDate.now());
            Utility util1 = FXMLDocumentController.util;
            // note is passed to addTextLimiter with a limit of 250.
            Utility.addTextLimiter(note, 250);

                       // The listeners react to every text change, including setText from
                       // modifica, btnCrea and resetta. searchProdotto2 and searchProdotto3 open a
                       // dialog only when the new text is exactly one character.
                       editText_prodotto2.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                           searchProdotto2(observable, oldValue, newValue));
            editText_prodotto3.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
                searchProdotto3(observable, oldValue, newValue));
                       
            // The tables are bound to the lists themselves, so later add, remove and clear calls
            // on the lists show up without another setItems.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
            table_3.setItems(lista_3);
    } catch(
    Exception ex)
    {
        // Any failure above, including a missing parameter, ends the setup at that point and is
        // shown in an alert.
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
    }
}

    /**
     * Hides and zeroes the SIAN controls. The checkbox text must stay numeric because
     * insert_update parses it with Integer.parseInt. The value 0 means no SIAN id, so the SIAN
     * UPDATE is skipped.
     */
    public void clearCampi(){
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    
    }

/**
 * Runs inside the save task. It collects the form and the three tables, totals their quantities,
 * and validates required product data. It then decides whether to create MX documents: an outgoing
 * one for the table_1 product and an incoming one for products 3 and 2. Last it calls
 * insert_update. Failures found along the way set wd.labelWord to text containing #ERR and return.
 * After a failed document creation or database write, the documents in docsMX go to deleteDocMX.
 */
public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
    //VAR
    final String DIST="DIST"; 
    String prodotto1="";    
    String prodotto2="";
    String prodotto3="";   
    String prodotto4="";
    String prodotto5="";
    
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
    String metodope1="";
    String metodope3="";
    String altre_varieta1="";
    String altre_varieta2="";           
    String esonero_deroga="";
    String num_doc_giust="";
    String data_doc_giust=""; 
    
    //////// STEP 1 prendo dati dalla maschera
    prodotto2=editText_prodotto2.getText().trim();        
    // Product codes, alcohol titles, note and date are read here, before the tables, so the
    // validation and document steps below all work from one snapshot of the form.
    prodotto3=editText_prodotto3.getText().trim();      
    altre_varieta2=editText_altrevarieta2.getText().trim();
    note_=note.getText().trim(); 
    LocalDate fty=dtp_dataoper.getValue(); 
    if ( fty != null) {
       data_operazione=fty.toString();
    }  
    titoloalcoleff2=editText_titoloalcoleff2.getText().trim();
    titoloalcoleff3=editText_titoloalcoleff3.getText().trim();  
       
    // Totals sum every row of a table. Example: table_1 rows of 300 L and 200 L give qtaL1 = 500,
    // which becomes the quantity of the single outgoing movement and document.
    for (int i=0;i < lista_1.size();i++) {         
        qtaKg1 +=lista_1.get(i).getColumn_qtaKg();         
        qtaL1 +=lista_1.get(i).getColumn_qtaL();
    }   
    for (int i=0;i < lista_2.size();i++) {               
        qtaKg2 +=lista_2.get(i).getColumn_qtaKg();         
        qtaL2 +=lista_2.get(i).getColumn_qtaL();
    }   
    for (int i=0;i < lista_3.size();i++) {               
        qtaKg3 +=lista_3.get(i).getColumn_qtaKg();         
        qtaL3 +=lista_3.get(i).getColumn_qtaL();
    }        

//////// STEP 2 controlli preliminari 
    String[] campi_vuoti = new String[30];
    // Messages are stored from slot 0 upward; count points to the next free slot of the 30
    // available.
    int count=0;    
    for (int i=0;i < lista_1.size();i++) {         
        // Each table_1 row is validated on its own product, but only the first row's product is
        // used when documents and movements are written.
        prodotto1=lista_1.get(i).getColumn_prodotto();        
        if (prodotto1.equals("")) {
          
            campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";
            count++;  

        } else { //ricavo dati da anagrafica          
            // For each field the last JSON object wins. A source product needs non-empty
            // classificazione, stato fisico and pratica enologica.
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");     
            } 
             //classificazione
            if (classificazione.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
                count++;                
            } 
            //stato fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;                
            } 
            //pratica enologica
            if (pratica_enologica.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;                
            }                      
        } 
    }
    ////////
        
    if (prodotto2.equals("")) {
        // Product 2 also needs a non-empty effective alcohol title from editText_titoloalcoleff2
        // and a stato fisico in its registry data.
        campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";
        count++;        
    } else {    //ricavo dati da anagrafica
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            double massa_vol=0.0;
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");  
                massa_vol=obj.getDouble("sian_massa_volumica");    
            } 
            //Titolo Alc Eff
            if (titoloalcoleff2.equals("")) {                
                campi_vuoti[count]="(Prodotto carico1) TitoloAlcolEff Campo bloccante";
                count++;                
            }              
            //Stato Fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto carico1) StatoFisico Campo bloccante";
                count++;                
            }                   
 
    }
       
    // Product 3 has the same two requirements, using editText_titoloalcoleff3.
    if (prodotto3.equals("")) {
        campi_vuoti[count]="(Prodotto Carico) Campo bloccante";
        count++;                      
    } else {    //ricavo dati da anagrafica
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");     
            } 
            //Titolo Alc Eff
            if (titoloalcoleff3.equals("")) {                
                campi_vuoti[count]="(Prodotto carico2) TitoloAlcolEff Campo bloccante";
                count++;                
            }              
            //Stato Fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto carico2) StatoFisico Campo bloccante";
                count++;                
            }                   
          
    }
 
    //////// STEP 4 integrazione con Mexal
    HashMap lis=FXMLDocumentController.util.getParameters();
    // All of these keys must exist. toString or the Boolean cast on a missing one throws
    // NullPointerException, which lancio's exec callback turns into #ERR text in labelWord.
    String MX  = lis.get("MEXAL_COLLEGAMENTO").toString();
    String PROD_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
    String PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
    Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
    boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
    String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
    boolean gestione_vasche=((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();    
    String resulT="";
    //////// prima controllo campi obbligatori, poi check mexal
    if (campi_vuoti[0]!=null) {
        StringBuilder builder = new StringBuilder();
        for(String s : campi_vuoti) {
            if (s!=null) {
                 builder.append(s+"\r\n");
            }
        }
        // Messages are joined with CR LF so the error alert shows one per line.
        wd.labelWord="#ERR:"+builder.toString();
        return;
    } 
   
    
    //////// STEP 5 scrittura su mexal
        String ret="";
        resulT="";
        // docsMX starts empty on each save. It collects the document strings created here, or the
        // existing ones reused in edit mode, and insert_update writes one c_movimenti_mx row per
        // entry.
        docsMX=new ArrayList<>();       
        List <String> prodotto= new ArrayList <> ();
        List <Double> qta= new ArrayList <> ();
        List <String> lotto= new ArrayList <> ();  
        List <String> iva_prodotto= new ArrayList <> ();  
        List <Double> lotto_qta= new ArrayList <> ();  
        boolean scriviMexal=false;
      
        // With the parameter off, documents are always written. With it on, they are written when
        // the user agreed to overwrite. Otherwise an edited operation reuses the list from
        // getDocumentiFromID, and a new one writes.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
               scriviMexal=true;                                
            } else {
               if (flag_modifica) {//recupero i documenti esistenti senza riscriverli
                    docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               } else {
                    scriviMexal=true;
               }
           }             
        } else {
            scriviMexal=true;
        }
        
        if (scriviMexal) {
        //controllo che ci siano tutti i prodotti in mexal      
            String stato_fisico="";
            String categoria="";
            String um="";
            String sian="";
            double massa=0.0;
            double volume_nominale=0.0;            
            // Math.min limits the outgoing document to the first table_1 row's product, carrying
            // the totals of all rows. An empty table_1 creates no outgoing document.
            for (int i=0;i < Math.min(lista_1.size(),1);i++) { //PRODOTTO1 scarico
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_1.get(i).getColumn_prodotto());
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(lista_1.get(i).getColumn_prodotto());
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0.0;
                volume_nominale=0.0;
                for (int j=0;j < ar.length();j++) {
                    JSONObject obj=ar.getJSONObject(j);   
                    stato_fisico= obj.getString("sian_cod_stato_fisico");            
                    massa=obj.getDouble("sian_massa_volumica"); 
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                } 
                        
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(lista_1.get(i).getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord=resulT.trim(); 
                    return;
                }
                // Without #ERR: the reply must be an integer, or parseInt throws. Only a positive
                // value adds a line for the product.
                int collegato=Integer.parseInt(resulT);                
                if (collegato>0) {
                    String j="";
                    // The litre total is used only for products counted in litres or in kg with a
                    // density, and with stato fisico 1. Every other product uses the kg total.
                    if (((massa>0.0 && um.toLowerCase().equals("kg") ) || um.toLowerCase().equals("l")) && stato_fisico.equals("1")) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto()));//cod prod mxal
                        // One row with the total of lista_1.
                        qta.add(qtaL1);  
                        lotto.add("");
                        lotto_qta.add(0.0);
                    } else {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto()));
                        qta.add(qtaKg1);  
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            // No document is created when no line was added. getNumeroDocumentoMX gets
            // idRowSelected, which is 0 for a new operation.
            if (prodotto.size()>0) {    //scrivo doc  uscita 
                String sigla=SIGLA_WBS_MEXAL_SC;
                String tipo_mov="SCA";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                // A createDocMX reply without #ERR is kept in docsMX and labelWord is emptied. A
                // reply with #ERR stays in labelWord.
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,DIST,lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);   
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
            // A non-empty labelWord here ends the save after deleteDocMX is called for docsMX. Its
            // own error text replaces the message only when that delete fails too.
            if (!wd.labelWord.equals("")) {
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);                 
                if (trw.contains("#ERR")) wd.labelWord=trw;
                return;
            }
            // The lists are reused for the incoming document, so they are emptied first.
            prodotto.clear();
            qta.clear();
            lotto.clear();  
            iva_prodotto.clear();  
            lotto_qta.clear();                  
        
            //ENTRATA DEL PRODOTTO 3 doc tipo carico
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            // Incoming lines: product 3 first, then product 2, each only when checkArtMexal
            // answers a positive number. Unlike the outgoing line, the litre choice here does not
            // look at stato fisico.
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j=0;j < ar.length();j++) {
                JSONObject obj=ar.getJSONObject(j);   
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");    
                volume_nominale=obj.getDouble("sian_volume_nominale");                                  
            } 
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord=resulT.trim(); 
                return;
            }
            int collegato=Integer.parseInt(resulT); 
            if (collegato>0) {
                String j="";
                if ((massa>0.0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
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
            //PRODOTTO 2 come entrata
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j=0;j < ar.length();j++) {
                JSONObject obj=ar.getJSONObject(j);   
                stato_fisico= obj.getString("sian_cod_stato_fisico");            
                massa=obj.getDouble("sian_massa_volumica");    
                volume_nominale=obj.getDouble("sian_volume_nominale");                               
            } 
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if (resulT.contains("#ERR:")) {
                wd.labelWord=resulT.trim(); 
                return;
            }
            int collegato1=Integer.parseInt(resulT);           
            if (collegato1>0) {
                String j="";
                if ((massa>0.0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));                        
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));//cod prod mxal
                        qta.add(qtaL2);                            
                        lotto.add("");
                        lotto_qta.add(0.0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }        
       
            if (prodotto.size()>0) {    //scrivo doc tipo carico
                String sigla=SIGLA_WBS_MEXAL_CR;
                String tipo_mov="CAR";
                // Both incoming lines go into one document under SIGLA_WBS_MEXAL_CR, with the
                // table_3 and table_2 totals.
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,DIST,lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero); 
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                      
            }      
            // Same cleanup as after the outgoing document: deleteDocMX gets docsMX and the
            // database step is not reached.
            if (!wd.labelWord.equals("")) {
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);                 
                if (trw.contains("#ERR")) wd.labelWord=trw;
                return;
            }           
        }
    //////// STEP 6 scrittura database
    insert_update(data_operazione,prodotto2,prodotto3,
            qtaKg1, qtaL1,qtaKg2, qtaL2,
            qtaKg3, qtaL3,titoloalcoleff2, titoloalcoleff3,
            note_,altre_varieta2);
    // A failed database write removes the Mexal documents created above for this save.
    if (scriviMexal && wd.labelWord.contains("#ERR")) {
        String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
        if (trw.contains("#ERR")) wd.labelWord=trw;
    }
    
}

/**
 * Empties the form and the three tables, leaves edit mode with idRowSelected 0, and sets today's
 * date. The SIAN controls are not touched here, so callers pair it with clearCampi. Clearing the
 * product texts fires the listeners with an empty value, which they ignore.
 */
public void resetta() { 
    note.setText("");
    editText_prodotto2.setText("");
    editText_prodotto3.setText("");    
    editText_prodottodescr2.setText("");
    editText_prodottodescr3.setText("");    
    editText_titoloalcoleff2.setText(""); 
    editText_titoloalcoleff3.setText(""); 
    flag_modifica=false;
    dtp_dataoper.setValue(LocalDate.now());
    idRowSelected=0;
    lista_1.clear();
    lista_3.clear();
    lista_2.clear();  
}

    // Shows the SIAN id of the operation and whether it has already been sent
    private void setIdSIAN(int idRowSelected) throws JSONException{
        // Reads invio_sian_id and invio_sian_data for the operation; the SQL turns the zero date
        // into null. With id 0 the controls are hidden and zeroed. With a positive id they show
        // it, and the box is ticked only for a real date.
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        String str = "";
        String data_select = "";
        String tipo_ins[][]=null;
        String valore[][]=null;

         List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        String ente_cert_vecchio= "";
        String ente_cert = "";
        String data_ido_vecchio = "";
          int id_sian = 0;
        String data_sian ="";
        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       if(!data_select.contains("#ERR:")){
           JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                   
         // With several rows, the last one's values are used.
         for(int i = 0; i < arrayJson.length(); i++) {
            JSONObject rec = arrayJson.getJSONObject(i);
            id_sian= rec.getInt("invio_sian_id");
            data_sian = rec.getString("invio_sian_data");
         }  
           if(id_sian>0){
                    label_Sian.setVisible(true);
                    check_idSian.setVisible(true);
                    check_idSian.setText(id_sian+"");
                  // A date text that is empty, the zero date or null leaves the box unticked. Any
                  // other text ticks it.
                  if(!data_sian.equals("")){
                    if(!data_sian.equals("0000-00-00")){
                      if(data_sian.equals("null")){
                          check_idSian.setSelected(false);
                      }else{
                          check_idSian.setSelected(true);
                      }
                    }else{
                           check_idSian.setSelected(false);
                    }
                  }else{
                      check_idSian.setSelected(false);
                  }
         }else{
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
                     
         }
       }else{
           wd.labelWord="#ERR:"+data_select;
       }
    
    }

    /**
     * Same escaping as escapeSqlString, but null is returned as null. String concatenation then
     * puts the text null between the quotes, giving for example ente_cert='null'.
     */
    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads operation rowID into the form. It resets everything, schedules setIdSIAN, then reads
     * the operation, its movements and product data in one joined query. Each movement is routed
     * by tipo_mov and prod_stato: S/B to table_1, C/I1 to product 2 and table_2, C/F to product 3
     * and table_3, the same codes insert_update writes. Vessel rows come from gen_vasi_vinari_mov,
     * and a movement without any becomes one vessel-less row.
     */
    public void modifica(int rowID) throws JSONException {
        try {
             HashMap lis = FXMLDocumentController.util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // resetta sets idRowSelected to 0, so the id is stored again right after it.
            resetta();
            this.idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            String str = "";
            String data_select = "";
            String tipo_ins[][]=null;
            String valore[][]=null;
            List<Boolean> lastID = new ArrayList<Boolean>();
            String ente_cert_vecchio= "";
            String ente_cert = "";
            String data_ido_vecchio = "";
              int id_sian = 0;
            String data_sian = "";
             // Posted with Platform.runLater, so setIdSIAN runs later on the application thread.
             // It reads the field idRowSelected at that moment, not when posted.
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
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lenghtBidimensionalArray = new ArrayList<Integer>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            tipoSQL.add("select");
            // The WHERE on the registry columns drops movements whose product has no matching
            // registry row for the four global codes, even though the join is written as LEFT
            // JOIN.
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID, null);
              data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                   
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    
                String tipo_mov = "";
                String cod_stato_fisico ="";
                String num_prot ="";
                id_mov = 0;
                String prodotto ="";
                String tipovino_car="";
                String prod_stato ="";
                String descrizione ="";
                String percigp="";
                String titolo_alcol_tot ="";
                String titolo_alcol_pot ="";
                String titolo_alcol_eff = "";
                String data_ido ="";
                String note = "";
                String prodottoMexal="";
                double qta_mov = 0;
                double litri= 0;
                String prodottoS = "";
                String trattamenti = "";
                String esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx= "";
                String atto_cert="";
                String data_oper="";
                String altre_varieta = "";
                String descr_esonero = "";
                String descr_trattamenti = "";
                String descr_metodope= "";
                String metodope= "";
                double massa  = 0.0;
                int ls = 0;
             
                 // Every row writes the note and date again. They come from the operation row, so
                 // all movements carry the same values.
                 for(int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");    
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");  
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    percigp= rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    titolo_alcol_pot= rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // The text null is turned into an empty string for the columns that get this
                    // replace.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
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
                    this.note.setText(note);
                   
                    // LocalDate.parse expects ISO year-month-day. Any other format throws
                    // DateTimeParseException, which this method does not catch, so it reaches
                    // modificaMovimentazione's log.
                    if(!data_oper.equals("")){
                        dtp_dataoper.setValue(LocalDate.parse(data_oper));
                    }
                    if(tipo_mov.equals("S")&&(prod_stato.equals("B"))){
                       tipoSQL = new ArrayList<String>();
                       strSQL = new ArrayList<String>();
                       lastID = new ArrayList<Boolean>();
                       lastID.add(false);
                      
                        // Vessel rows of this movement, one per vessel code through the GROUP BY,
                        // with flg_invio_sian defaulting to 0.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                       
                        
                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if(arrayo.length()>0){
                                for(int k = 0; k < arrayo.length(); k++) {
                            try {
                            JSONObject recr = arrayo.getJSONObject(k);
                            // Outgoing quantities are stored negative and flipped here: a stored
                            // -250 shows as 250 L.
                            qta = recr.getDouble("qta_mov")*(-1);
                            int id = recr.getInt("id");
                            JSONArray array = null;
                            // Under vessel management a grouped vessel matches only when product,
                            // num_prot_ido, ente_cert and data_ido match the movement. An
                            // ungrouped vessel matches by id alone.
                            if(GESTIONE_VASCHE){                        
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                            }else{
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                            }
                            double capacita = recr.getDouble("capacita");
                            double giacenza = 0.0;
                            double residuo = 0.0;
                            for(int j = 0; j < array.length(); j++) {                        
                                JSONObject recd = array.getJSONObject(j);
                                recd.getInt("id");
                                // Current stock and residuo of the vessel, rounded to three
                                // decimals. The last record wins, and no record leaves both at 0.
                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                            }
                            boolean relbool=false;
                            if(recr.getInt("flg_invio_sian")==1){
                                relbool=true;
                            }
                            double kg = 0;
                            // Kg is derived only for a density above 0 and below 99; for example
                            // 250 L at 0.8 gives 200 kg. Otherwise kg equals litres, and
                            // KG_ROUNDUP then rounds it up.
                            if(massa>0d && massa<99d){                          
                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                            }else{
                                kg = qta;
                            }
                            double L = qta;
                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                             if(KG_ROUNDUP){
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","",altre_varieta,capacita));
                          } catch (JSONException ex) {
                             wd.labelWord="#ERR:"+ex.toString();
                             return;
                          }
                 }
                            }else{
                            // No vessel rows: one row with id_mov as id, stock from giacenzaVino,
                            // and the movement's own litri and qta negated. Kg is not recomputed
                            // from the density here.
                            JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                            double giacenza_back = 0.0;
                            for(int j = 0; j < ar.length(); j++) {                        
                                JSONObject obj = ar.getJSONObject(j);
                                giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                            }
                            lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(-litri,3),FXMLDocumentController.util.MyMathRound(-qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0)); 
                            }
                        }
                       }else if(tipo_mov.equals("C")&&(prod_stato.equals("I1"))){
                         // These setText calls fire searchProdotto2, which opens its dialog only
                         // for a one-character code.
                         editText_prodotto2.setText(prodotto); 
                         editText_prodottodescr2.setText(descrizione);
                         editText_titoloalcoleff2.setText(titolo_alcol_eff);
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         if(arrayo.length()>0){
                                for(int k = 0; k < arrayo.length(); k++) {
                            try {
                            JSONObject recr = arrayo.getJSONObject(k);
                            // Incoming quantities are stored positive and used as they are.
                            qta = recr.getDouble("qta_mov");
                            int id = recr.getInt("id");
                            JSONArray array = null;
                            if(GESTIONE_VASCHE){                        
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                            }else{
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                            }
                            double capacita = recr.getDouble("capacita");

                            double giacenza = 0.0;
                            double residuo = 0.0;
                            for(int j = 0; j < array.length(); j++) {                        
                                JSONObject recd = array.getJSONObject(j);
                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                            }
                            
                            boolean relbool=false;
                            if(recr.getInt("flg_invio_sian")==1){
                                relbool=true;
                            }
                            double kg = 0;
                            if(massa>0d && massa<99d){                          
                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                            }else{
                                kg = qta;
                            }
                            double L = qta;
                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                             if(KG_ROUNDUP){
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));
                          } catch (JSONException ex) {
                             wd.labelWord="#ERR:"+ex.toString();
                             return;
                          }
                 }
                            }else{
                                 JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                            double giacenza_back = 0.0;
                            for(int j = 0; j < ar.length(); j++) {                        
                                JSONObject obj = ar.getJSONObject(j);
                                giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                            }
                            // Vessel-less fallback for product 2, with litri and qta kept
                            // positive.
                            lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                        } 
                      }  
                    }else if(tipo_mov.equals("C")&&(prod_stato.equals("F"))){
                         // Product 3 fields. searchProdotto3 reacts to this setText only for a
                         // one-character code.
                         editText_prodotto3.setText(prodotto); 
                         editText_prodottodescr3.setText(descrizione);
                         editText_titoloalcoleff3.setText(titolo_alcol_eff);
                               tipoSQL = new ArrayList<String>();
                                strSQL = new ArrayList<String>();
                                lastID = new ArrayList<Boolean>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if(!data_select.contains("#ERR:")){
                                    double qta=0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    if(arrayo.length()>0){
                                       for(int k = 0; k < arrayo.length(); k++) {
                                       try{
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            qta = recr.getDouble("qta_mov");
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if(GESTIONE_VASCHE){                        
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                             
                                            double giacenza = 0.0;
                                            double residuo = 0.0;
                                            for(int j = 0; j < array.length(); j++) {                        
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }
                                            boolean relbool=false;
                                            if(recr.getInt("flg_invio_sian")==1){
                                                relbool=true;
                                            }
                                            double kg = 0;
                                            if(massa>0d && massa<99d){                          
                                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            }else{
                                                kg = qta;
                                            }
                                            double L = qta;
                                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP){
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            }
                                            lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));
                                           } catch (JSONException ex) {
                                                wd.labelWord="#ERR:"+ex.toString();
                                                return;
                                              }
                                         }
                                    }else{
                                             
                                        JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                                        double giacenza_back = 0.0;
                                        for(int j = 0; j < ar.length(); j++) {                        
                                            JSONObject obj = ar.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                        }
                                        // Vessel-less fallback for product 3, built the same way
                                        // as for product 2.
                                        lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false,"","", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "",0.0));
                                               
                                    }                   
                                } 
                    }
                } catch (JSONException ex) {
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
              }
            
               // Reached only when every row parsed. Any earlier return leaves flag_modifica
               // false, as resetta set it, so a later save would insert a new operation instead of
               // replacing this one.
               flag_modifica = true;
            }else{
                 // A query error is passed on as #ERR text, and the form stays reset.
                 wd.labelWord="#ERR:"+data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.toString();
        }
    }

    public void insert_update(String data_operazione,String prodotto2,String prodotto3,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,String titoloalcoleff2,String titoloalcoleff3,String note,String altra_varieta2) {
        
        try{
 
        
            int iterator=0;
            Double vasca_vol_ric=0.0;
             

            //RECUPERO I PARAMETRI--------------------------------------------------
            HashMap map = FXMLDocumentController.util.getParameters();
            // The parameter must exist. toString on a missing key throws NullPointerException,
            // which is not in the catch list and reaches the exec callback in lancio.
            boolean sian_invio_vasi=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());     
            //-------------------------------------------------------------------------------



            Double vasca_qta_pul=0.0;
            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0;
            //INZIALIZZO DATI

            String  num_protC="";
            String data_idoC="";
            String ente_certC="";


            List<String> tipoSQL=new ArrayList();
            List<String> strSQL =new ArrayList();
            List<Integer> lenghtBidimensionalArray=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";
            String[][] tipo_ins=null;
            String[][] valore=null;

            //CONTO I CAMPI DA RISERVARE x SOTTOPRODOTTO
            int size1 = table_1.getItems().size();
            int size2 = table_2.getItems().size();
            int size3 = table_3.getItems().size();
            //--------------------------------------------------------------
            int mo=2;
            // Reserves rows for the operation insert and SET @id_oper, plus one for the DELETE
            // when an edited operation is replaced.
            if(flag_modifica==true){mo++;}
            
            int idsi=0;
            // One more row for the SIAN UPDATE when the checkbox text holds a positive id; the
            // text must parse as an int.
            if(Integer.parseInt(check_idSian.getText())>0){idsi=1;}
            
            int mas1=0;
            int mas2=0;
            int mas3=0;
            
            String stato_fisico="";         
            String categoria="";
            String um="";
            String sian="";
            JSONArray ar=null;
            double massa=0;
            double volume_nominale=0;
            //RISERVO CAMPI PER SIAN------------------------------
            for(int i=0;i<size1;i++)
            {                
                // Per-product reservation: 2 rows for the movement insert and SET @id_mov, plus
                // one per vessel when vessel rows will be written (unit l, or kg with a positive
                // density). Otherwise only 2.
                String pippo=lista_1.get(i).getColumn_prodotto(); 
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);  
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian); 
                massa=0;
                volume_nominale=0;
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa =obj.getDouble("sian_massa_volumica");
                    volume_nominale =obj.getDouble("sian_volume_nominale");           
                }  
                // Must match the condition used when the vessel rows are actually written below;
                // if the two tests disagree, the arrays sized with num_righe are too short or leave
                // unused rows.
                if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
                {
                    mas1=mas1+2+size1;
                }else{
                    mas1=mas1+2;
                }

            }
            //RISERVO CAMPI PER SIAN------------------------------
              String prodotto=prodotto2;
              // Same reservation for product 2 with table_2's size, and below for product 3 with
              // table_3's size.
              categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
              sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
              massa=0;
              volume_nominale=0;
              for(int j=0;j<ar.length();j++)
              {      
                  JSONObject obj=ar.getJSONObject(j);
                  stato_fisico=obj.getString("sian_cod_stato_fisico");
                  massa =obj.getDouble("sian_massa_volumica");
                  volume_nominale =obj.getDouble("sian_volume_nominale");           
              }
              if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
              {
                  mas2=mas2+2+size2;
              }else{
                  mas2=mas2+2;
              }             



              prodotto=prodotto3;
              categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
              um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
              sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
              ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
              massa=0;
              volume_nominale=0;
              for(int j=0;j<ar.length();j++)
              {      
                  JSONObject obj=ar.getJSONObject(j);
                  stato_fisico=obj.getString("sian_cod_stato_fisico");
                  massa =obj.getDouble("sian_massa_volumica");
                  volume_nominale =obj.getDouble("sian_volume_nominale");           
              }
              if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l"))
              {
                  mas3=mas3+2+size3;
              }else{
                  mas3=mas3+2;
              }    


            //RISERVO I CAMPI PER GLI ALTRI PRODOTTI----------------------------------
            int num_righe=mo+docsMX.size()+idsi+mas1+mas2+mas3;
            // Example: a new operation, one table_1 row on one vessel, product 2 on two vessels
            // and product 3 on one, all in litres, two documents and no SIAN id. That gives 2 + 2
            // + 0 + 3 + 4 + 3 = 14 rows, one per statement added below.
            tipo_ins=new String[num_righe][35];
            valore=new String[num_righe][35];



                // Editing replaces the operation: the old c_operazioni row is deleted in the same
                // batch, before the new one is inserted with a new id.
                if(flag_modifica==true)
                {
                    //selezionata riga da modificare
                    
                    strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
                    tipoSQL.add("delete");
                    lastID.add(false); 

                    //NON UTILIZZATO
                    tipo_ins[iterator][0]="";
                    valore[iterator][0]="";
                     //----------
                    lenghtBidimensionalArray.add(0);
                    iterator++;
                }
                
            
            //INSERISCO L'OPERAZIONE---------------------------------------------------------
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "DI", data_operazione,"0","","0","0","0","0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",FXMLDocumentController.GLOBAL_CODCOMM,"",note ,"1","","","","0","","","","");  
                // The values insert_c_operazioni leaves in sqlUtil's public lists are appended to
                // the batch. Its typed values become row iterator of tipo_ins and valore.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;


                 //-----------------------------------------------------------------------------
                lastID.add(false);
                // LAST_INSERT_ID() returns the id generated by the latest insert, so this
                // statement must follow the operation insert directly. Later statements refer to
                // @id_oper.
                tipoSQL.add("insert");
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
            //INSERISCO L'OPERAZIONE---------------------------------------------------------    
                
            //INSERISCO il movimento di magazzino-------------------------------------
                for(int i=0;i<Math.min(size1,1);i++)
                {                
                    // Only the first table_1 row supplies the product of the single outgoing
                    // movement. The totals of all rows and every vessel are attached to it.
                    String pippo=lista_1.get(i).getColumn_prodotto(); 


                    String cod_prod_mx="";
                    // A product without an MX code stops with #ERR text before anything is sent. A
                    // reply of null becomes an empty code.
                    String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo);
                    if(res.contains("#ERR"))
                    {
                        wd.labelWord="#ERR:Codice Mexal non trovato per il prodotto "+pippo;
                        return;
                    }else{
                        cod_prod_mx=res.replace("null","");
                    };

                    //sian
                    stato_fisico="";
                    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                    // massa is reset to 0 here and reread from the JSON, so "kg" products with a
                    // positive density also write vessel rows, like "l" products.
                    massa=0;
                    for(int j=0;j<ar.length();j++)
                    {      
                        JSONObject obj=ar.getJSONObject(j);
                        massa =obj.getDouble("sian_massa_volumica");
                        stato_fisico=obj.getString("sian_cod_stato_fisico");       
                    }  

                    // Source movement ("S"): one for the product with the table_1 totals, stored
                    // negated because product leaves.
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", pippo, "", "", "", "0", -1*qtaKg1+"" , -1*qtaL1+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",lista_1.get(i).getColumn_percigp(),lista_1.get(i).getColumn_titoloalcoltot(),lista_1.get(i).getColumn_titoloalcolpot(),lista_1.get(i).getColumn_titoloalcoleff(),"","","","","",lista_1.get(i).getColumn_altrevarieta());            
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                    iterator++;

                    //-----------------------------------------------------------------------------
                    lastID.add(false);
                    tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    //NON UTILIZZATA
                    tipo_ins[iterator][0]="";
                    valore[iterator][0]="";
                    //----------
                    lenghtBidimensionalArray.add(0);
                    iterator++;
                    
                    
                    if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                    {
                        // Every vessel of table_1 is linked to the one source movement.
                        for(int k=0;k<size1;k++)
                        {
                            int flg_invio=0;
                            if(lista_1.get(k).getColumn_invio()==true){flg_invio=1;}
                            // Outgoing vessel rows store negated litres, so 300 L drawn becomes
                            // -300.0; modifica flips the sign back. flg_invio comes from each
                            // row's checkbox.
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_1.getItems().get(k).getColumn_id()+"","0","DI",pippo,-1*table_1.getItems().get(k).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                            iterator++;                        
                        }
                    }

                }

            // This block always runs. It writes the C/I1 movement for product 2 and the C/F
            // movement for product 3, each followed by SET @id_mov and its vessel rows.
            if(1==1)
            {
                String pippo=prodotto2;

                String cod_prod_mx="";
                String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo);
                if(res.contains("#ERR"))
                {
                    wd.labelWord="#ERR:Codice Mexal non trovato per il prodotto "+pippo;
                    return;
                }else{
                    cod_prod_mx=res.replace("null","");
                };
                //sian
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                massa=0;
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    massa =obj.getDouble("sian_massa_volumica");
                    stato_fisico=obj.getString("sian_cod_stato_fisico");       
                }  
                
                // Incoming movement for product 2, with the table_2 totals stored positive, the
                // effective alcohol title and altre varietà from the form.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", pippo, "", "", "", "0", qtaKg2+"" , qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff2,"","","","","",altra_varieta2);        
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;
                
                //-----------------------------------------------------------------------------
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
                

                // Vessel rows are written only for products counted in litres or in kg with a
                // positive density, the same test as the reservation above.
                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                {
                    for(int i=0;i<size2;i++)
                    {
                        int flg_invio=0;
                        if(lista_2.get(i).getColumn_invio()==true){flg_invio=1;}
                        // Each table_2 vessel stores its litres positive, tied to the @id_mov of
                        // product 2's movement.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",table_2.getItems().get(i).getColumn_id()+"","0","DI",prodotto2,table_2.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                        iterator++;                          
                    }
                }

                String pippo2=prodotto3;
                cod_prod_mx="";
                res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(pippo2);
                if(res.contains("#ERR"))
                {
                    wd.labelWord="#ERR:Codice Mexal non trovato per il prodotto "+pippo2;
                    return;
                }else{
                    cod_prod_mx=res.replace("null","");
                };
                //sian
                stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(pippo2);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(pippo2);
                ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);   
                massa=0;
                for(int j=0;j<ar.length();j++)
                {      
                    JSONObject obj=ar.getJSONObject(j);
                    massa =obj.getDouble("sian_massa_volumica");
                    stato_fisico=obj.getString("sian_cod_stato_fisico");       
                }  
                
                // Incoming movement for product 3, with state F and the table_3 totals.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", pippo2, "", "", "", "0", qtaKg3+"", qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff3,"","","","","","");        
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;  
                
                //-----------------------------------------------------------------------------
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
                

                if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0))
                {
                    for(int i=0;i<size3;i++)
                    {
                        int flg_invio=0;
                        if(lista_3.get(i).getColumn_invio()==true){flg_invio=1;}                    
                        // Vessel rows for table_3 are tied to product 3's @id_mov, which the SET
                        // just above has replaced.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_3.get(i).getColumn_id()+"","0","DI",prodotto3,table_3.getItems().get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                        iterator++;                          
                    }
                }


            }
            
            

            //INSERISCO il movimento di magazzino-------------------------------------  

            //AGGIORNO I DATI DI INVIO SIAN----------------------------------------------       

            if(Integer.parseInt(check_idSian.getText().trim())>0)
            {
                // The UPDATE targets the new row through @id_oper. A ticked box, or an unticked
                // box with controlIfChangeDate false, keeps the SIAN id and writes today's date.
                // An unticked box with controlIfChangeDate true writes id 0 and the zero date
                // text.
                lastID.add(false);
                tipoSQL.add("update");
                boolean er=check_idSian.isSelected();
                String hj="UPDATE c_operazioni SET invio_sian_id=";  
                if(er==true){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if((er==false) && (controlIfChangeDate==false)){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";

                }else if((er==false) && (controlIfChangeDate==true)){
                    hj=hj+"0,invio_sian_data='0000-00-00' ";
                    
                }
                hj=hj+"WHERE id=@id_oper";       



                strSQL.add(hj);

                //NON UTILIZZATO
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                //----------
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //INSERISCO I MOVIMENT MX----------------------------------------------       
            for(int i=0;i<docsMX.size();i++) {

                // Each document string is split on |. The fields are sigla, serie, numero, date,
                // tipo_mov, causale and magazzino. Numbers are parsed as doubles and floored, so
                // 12.0 becomes 12. The date needs at least ten characters, with year, month and
                // day at positions 0-4, 5-7 and 8-10. Fewer than seven fields makes the indexing
                // throw.
                String str_doc=docsMX.get(i).trim();
                String[] a=str_doc.split("\\|");
                //c_movimenti_mx tabella
                String sigla=a[0];
                int serie=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                String anno=a[3].substring(0,4);
                String mese=a[3].substring(5,7);
                String gg=a[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];
                
                // One c_movimenti_mx row per document, linked through @id_oper. btnCheckMexalDoc
                // and elimina read these rows back.
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie+"", numero+"", data, causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);       
                iterator++;   

                //-----------------------------------------------------------------------------
            }

            //INSERISCO I MOVIMENT MX----------------------------------------------         
            //ESEGUO LA PROCEDURA   
            //-----------------------------------------------------------
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
            // The whole batch goes in one request. The reply, or its #ERR text, is left in
            // labelWord for salva and the end callback.
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            
            wd.labelWord=data_select;
            
        }catch(IOException | URISyntaxException | JSONException ex) {
            // Only I/O, URI and JSON errors are reported through the dialog label; other runtime
            // exceptions propagate.
            wd.labelWord="#ERR:"+ex.toString();
        }
        

    }

    /**
     * Deletes operation id_delete: first every linked MX document, then the c_operazioni row in
     * one batch. When the operation had a SIAN id, the same batch inserts a row with the same
     * cod_oper, date and invio_sian_id, zero document fields and tipo_oper C. Errors go to
     * wd.labelWord as #ERR text; lancioElimina reads only that, not the boolean.
     */
    public boolean elimina(int id_delete) {
        int i, id_sian_deri=0;
        String cod_oper_de="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean>lastID = new ArrayList<>();
        String str="";
        String data_select ="";
        String[][]tipo_ins =null;
        String[][]valore =null;
        String strJson = "";
        
        try {
            List<String> recordsDistillazione = new ArrayList<>();
            List<String> recordsTrattamento = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            //RECUPERO I RECORD INTERESSATI
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            //ELIMINO I DOCUMENTI MEXAL COLLEGATI ALL'OPERAZIONE
            lastID.add(false);
            // Mexal documents are removed before the database rows. If a document cannot be
            // deleted, the deletion stops there and no database row is touched.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                // An empty JSON array means no linked documents, and the loop is skipped.
                if (data_select.equals("[]") == false) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // deleteDocMexal takes arrays, so each document is sent alone as
                            // one-element arrays. The date loses its dashes first.
                            String []mx_sigla=new String[1];mx_sigla[0]=rec.getString("mx_doc_sigla");
                            String []mx_data=new String[1];mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            int []mx_mag=new int[1];mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            int []mx_num=new int[1];mx_num[0]=rec.getInt("mx_doc_num");
                            int []mx_ser=new int[1];mx_ser[0]=rec.getInt("mx_doc_ser");
                            String []mx_cod_cli=new String[1];mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A reply saying the document was not found counts as done, like #OK:.
                            // Any other reply stops the deletion, and documents deleted before
                            // this one stay deleted.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord="#ERR:"+err;
                                return false;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                String data_oper="";
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // The SIAN id, code and date are kept so the replacement row below can carry them.
                // The last returned row wins.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:"+ex.toString();
                            return false;
                        }
                    }
                    int id_mov_=0;
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for (i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:"+ex.toString();
                                return false;
                            }
                        }
                            //ELIMINO I DATI TABELLA c_operazioni tramite id
                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lenghtBidimensionalArray = new ArrayList<>();
                            int iterator=0;//contatore per la matrice di stringhe
                            //2 righe ---> una per la DELETE e una per la INSERT se memorizzato l'id_sian
                            if(id_sian_deri>0){tipo_ins =new String[2][14];valore =new String[2][14];}else{tipo_ins =new String[1][14];valore =new String[1][14];}
                            
                            //ELIMINA TABELLA OPERAZIONI PRINCIPALE
                            lastID.add(false);
                            // The delete and the optional insert travel in one batch. The arrays
                            // have one row per statement, two when a SIAN id exists.
                            strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                            tipoSQL.add("delete");
                            lenghtBidimensionalArray.add(0);//AGGIORNO ANCHE ARRAY CILINDRICO      
                            tipo_ins[iterator][0] = "";
                            valore[iterator][0] = "";
                            iterator++;//INCREMENTO   
                            
                            lastID.add(false);
                            if(id_sian_deri>0) {
                                // Fourteen placeholders, matched by the 14 typed values below and
                                // the length entry 14.
                                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                tipoSQL.add("insert");
                                lenghtBidimensionalArray.add(14);//AGGIORNO ANCHE ARRAY CILINDRICO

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

                                iterator++;//INCREMENTO                                
                            }
                            
                             //ESEGUO LA TRANSAZIONE
                             strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                             // A #ERR reply is reported with the prefix added again in front.
                             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                             if (data_select.contains("#ERR:")) {
                                wd.labelWord = "#ERR:"+data_select;
                                return false;
                             }
                        return false;
                    } else {
                        wd.labelWord = "#ERR:"+data_select;
                        return false;
                    }
                } else {
                    wd.labelWord = "#ERR:"+data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:"+data_select;
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }

    //RICERCA PRODOTTO PER editText_prodotto3
    private void searchProdotto3(final ObservableValue<? extends String> observable, String oldValue, final String newValue) {
        // Listener for editText_prodotto3. Only a change to exactly one character opens the
        // product search, prefilled with that character and limited by the sian_cat_prodotto
        // filter. Longer texts, whether pasted or set by code, and empty texts do nothing.
        try {
                if (newValue.equals("") == false) {
                    if (newValue.length() == 1) {
                        editText_prodotto3.getText().trim();

                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        controller.setSearch(newValue," AND ( "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=28) "+" )","");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        String codice = controller.getCodice();
                        String descr = controller.getDesString();
                        controller.getAttoCert();
                        controller.getAnno();
                        controller.getCapacita();
                        controller.getID();

                        // A chosen code fills description and code and locks the field. The nested
                        // change event from this setText is ignored unless the code is one
                        // character long. With no choice, both fields are cleared, the field is
                        // unlocked, and the empty text is ignored too.
                        if (codice.equals("") == false) {
                            editText_prodottodescr3.setText(descr);
                            editText_prodotto3.setText(codice);

                            editText_prodotto3.setEditable(false);
                        } else {
                            editText_prodottodescr3.setText("");
                            editText_prodotto3.setText("");
                            editText_prodotto3.setEditable(true);
                        }
                        stage.close();
                    }
                }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    //RICERCA PRODOTTO PER editText_prodotto2
    private void searchProdotto2(final ObservableValue<? extends String> observable, String oldValue, final String newValue) {
        // Listener for editText_prodotto2, with the same one-character rule as searchProdotto3 but
        // a different category filter.
        try {
                if (newValue.equals("") == false) {
                    if (newValue.length() == 1) {
                        //RICERCA X PRODOTTI
                        editText_prodotto2.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        controller.setSearch(newValue," AND ( "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=114) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=115) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=123) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=124) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=125) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=126) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=129) "+" )","");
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

                        // A choice fills code and description and locks the field. With no choice
                        // the field is cleared and unlocked, and that empty text does not reopen
                        // the search.
                        if (codice.equals("") == false) {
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
                }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
