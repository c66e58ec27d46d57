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

public class TabDISTController implements Initializable
{
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_metodope = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;

    @FXML
    private Label label_Sian;

    /**
     * The key is built once, from the global company, sub-company, ICQRF, commission and warehouse
     * values at construction time. Later changes to those globals do not reach this controller.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    private AnchorPane anchormaster;

    @FXML
    private CheckBox check_idSian;

    @FXML
    private DatePicker dtp_dataoper;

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

    public boolean flag_modifica = false;
    /**
     * These flags start off, which disables the stock checks and kg rounding until they are set
     * elsewhere.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    /**
     * Opens the product registry for the code in editText_prodotto2. It does nothing while the
     * field is empty.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException
    {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals(""))
        {
            // Only one registry tab is kept per company key. If one is already open, its content
            // is reloaded with the new product and brought to the front instead of a second tab
            // being added.
            Tab er = vin.Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
            if(er!=null)
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Node load = loader.load();
                er.setContent(load);

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                // The tab's own TabPane is used here, so the tab is reselected wherever it
                // currently lives.
                javafx.scene.control.TabPane node = (javafx.scene.control.TabPane)er.getTabPane();
                node.getSelectionModel().select(er);
            }else
            {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // This assumes the controller's root sits two levels below the TabPane that hosts
                // it; a different layout nesting breaks this cast.
                TabPane pane = (TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);

                // The entry must be registered after the tab is created and removed on close.
                // Otherwise the next call would reuse a closed tab whose TabPane is null.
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
     * Same behaviour as btnActionModificaProdotto2, driven by editText_prodotto3. Both buttons
     * share the same registry tab key.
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

                javafx.scene.control.TabPane node = (javafx.scene.control.TabPane)er.getTabPane();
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
     * Cell-edit handler for unloading (scarico) rows. It converts between kg and litres using the
     * product's massa volumica and, when vessel management is on, rejects quantities above the
     * vessel's giacenza.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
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
        // With an empty product code none of the lookups run, so um stays "" and massa stays 0.
        // The stock check is then skipped and the value is taken as typed.
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // A lookup whose result contains "#ERR" is not parsed, so massa stays 0 and kg and
            // litres are treated as the same quantity.
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the JSON array holds several entries, the massa from the last one wins. If
                // the array is empty, massa stays 0, which disables every kg/L conversion and
                // every kg-based stock check below.
                for (int i=0;i<ar.length();i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0;
        double qtaL = 0;
        // The edited column is recognised only by its header text containing "kg" in any case.
        // Renaming a column header changes which conversion branch runs.
        if (nomeColonna.toLowerCase().contains("kg"))   // colonna KG
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa>0)
            {
                // A massa between 0 and 99 (exclusive) is treated as a kg-per-litre factor and
                // converts the value, rounded to 3 decimals. For example, 100 kg with massa 1.25
                // gives 80.000 L. A massa of 99 or more, or a unit other than kg, leaves the two
                // quantities equal.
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

        // In edit mode (flag_modifica), with GESTIONE_VASCHE off, or for a vessel inside a group,
        // the value is written without any stock check.
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (!flg_gruppoVaso)        // se NON sono in un assemblaggio concedo il controllo sulla giacenza, altrimenti no
                {
                    // The check applies only when the quantity is measurable: a kg product with a
                    // known massa, or a litre product. Any other unit is accepted without checking
                    // against the giacenza.
                    if ((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l"))
                    {
                        double fr = giacenza;
                        // The stock check always compares the litre value against the giacenza,
                        // whichever column was edited. For a kg product with massa 1.25, typing
                        // 100 kg gives qtaL 80, and 80 is what must not exceed the giacenza.
                        if (qtaL<=fr)
                        {
                            // This stores the raw edited value into qtaKg whichever column fired.
                            // The block that follows then overwrites either qtaL or qtaKg with the
                            // converted figure.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                        }else
                        {
                            error = "La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            // Returning here leaves the row's stored quantities as they were
                            // before the edit, and the companion column is not recalculated.
                            return;
                        }
                    }else
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());    // NON CONTROLLO LA GIACENZA SE USO I PEZZI
                    }
                }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }else t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        // Only the column that was not edited is updated from the conversion. KG_ROUNDUP applies
        // only when the kg figure is derived from litres, never to a kg value typed in directly.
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
     * Same rules as scaricoControlloKg, but the accepted raw value is stored as qtaL rather than
     * qtaKg before the companion column is recalculated.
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
            if (KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
       }
    }

    /**
     * Cell-edit handler for loading (carico) rows. The product read from the row decides the unit
     * of measure. The limit is the vessel's residuo, and unlike unloading there is no exemption
     * for vessels in a group.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        // The returned giacenza is not used here; loading is checked against the residuo instead.
        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();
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

        // In edit mode, or with GESTIONE_VASCHE off, the value is accepted without the residuo
        // check.
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if ((um.toLowerCase().equals("kg") && massa>0) || um.toLowerCase().equals("l"))
                {
                    // The bound here is the residuo scaled by 100 and rounded to 3 decimals, so a
                    // residuo of 12.5 accepts a load of up to 1250. The quantity compared is
                    // always the litre value qtaL, even when the edit was made in the KG column.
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

}
