package vin.operazioni;

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

public class TabACIDController implements Initializable{
    public CheckBox chk_creadocmexal;
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea txtArea_note;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_metodope3;


    @FXML
    private VBox v_boxvasca1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;


    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    public TextField editText_percigp3;
    @FXML
    public TextField editText_titoloalcoltot3;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    private VBox v_boxvasca;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;



    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn <ColumnTableOperazioniCantina, Double> column_qta;


    public boolean  flag_modifica=false;
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP=false;


    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    private ObservableList<ColumnTableAcidProd2> lista_2 = FXCollections.observableArrayList();
    /**
     * The key is built once, when the controller is created, from the current global company,
     * sub-company, ICQRF, commission and warehouse values. Changes made later to those globals are
     * not reflected in this key.
     */
    String chiave =FXMLDocumentController.GLOBAL_AZIENDA+
            FXMLDocumentController.GLOBAL_SOTTOAZZ+
            FXMLDocumentController.GLOBAL_ICQRF+
            FXMLDocumentController.GLOBAL_CODCOMM+
            FXMLDocumentController.GLOBAL_MAGAZZINO;

    @FXML
    private AnchorPane anchormaster;

    @FXML
    private StackPane stackmaster;

    @FXML
    private JFXButton btn_nuovoMovimento;

    @FXML
    private JFXButton btn_cancella_movimento;

    @FXML
    private JFXButton btn_modifica_movimento;

    @FXML
    private VBox v_boxvasca11;



    @FXML
    private TableView<ColumnTableAcidProd2> table_prod2;

    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_id11;
    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_codiceprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, String> column_descrprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, Double> column_qtalprod2;
    @FXML
    private TableColumn<ColumnTableAcidProd2, Double> column_qtakgprod2;


    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items =FXCollections.observableArrayList();;
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_metodope = FXCollections.observableArrayList();

    List<String> docsMX=null;
    int idRowSelected = 0;

    Integer WBS_SHOW_LISTE_OPERAZIONI=0;

    boolean controlIfChangeDate = false;
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;





    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto=editText_prodotto1.getText();
        // An empty product code does nothing. A null field text would throw.
        if(!prodotto.equals("")) {
            // Wbs.openTabs allows one product-registry tab per key. When that tab already exists,
            // its content is reloaded from FXML, which discards whatever state the previous
            // content held.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                TabPane node=er.getTabPane();
                node.getSelectionModel().select(er);

            } else {
                /*****open Tab *******/
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller =loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // Assumes anchormaster's grandparent is the TabPane that holds this screen. A
                // different layout nesting gives a ClassCastException.
                TabPane pane=(TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                // Registered so the next click reuses this tab instead of opening a second one.
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<javafx.event.Event>() {
                    @Override
                    public void handle(javafx.event.Event t) {
                        // Removing the entry on close lets the next click open a fresh tab instead
                        // of reusing a closed one.
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
            /*****end open*****/

        }

    }
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto=editText_prodotto3.getText();
        if(!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                TabPane node=er.getTabPane();
                node.getSelectionModel().select(er);

            } else {
                /*****open Tab *******/
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller =loader.getController();
                controller.setProdottoModificaOperazione(prodotto);

                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane=(TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<javafx.event.Event>() {
                    @Override
                    public void handle(javafx.event.Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
            /*****end open*****/

        }

    }

    /* Kg edit on a vessel row: converts to litres with the product's density and checks the stock */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        // Group vessels skip the stock check entirely.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto=d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0.0;
        // An empty product code leaves the unit and density empty, so the stock check is skipped
        // and kg equals litres. A null code would throw here.
        if(!prodotto.equals("")) {
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0.0;
            // A "#ERR" marker from the lookup leaves massa at 0.0, which falls through to the
            // one-to-one copy below rather than stopping the edit.
            if(!sian.contains("#ERR")) {
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++) {
                    JSONObject obj=ar.getJSONObject(i);
                    // If the JSON array holds several records, the last one's density wins. If it
                    // is empty, massa stays 0.0 and kg and litres are copied one to one.
                    massa=obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0.0;
        double qtaL=0.0;
        // The conversion direction is chosen from the column header text, ignored case. Renaming a
        // header so it loses or gains "kg" reverses which value is treated as input.
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg=t.getNewValue();
            // a density of 99 or more means kg and litres are taken as equal
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    // Example: 100 kg with density 0.92 gives 100 / 0.92 = 108.695..., which is
                    // passed with 3 as the rounding places, so about 108.696 L.
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                } else {
                    qtaL=qtaKg;
                }
            } else {
                qtaL=qtaKg;
            }
        } else {
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    // Example: 100 L with density 0.92 gives 92.0 kg.
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                } else {
                    qtaKg=qtaL;
                }
            } else {
                qtaKg=qtaL;
            }
        }
        // The stock check runs only when all of these hold: this is a new movement (not
        // flag_modifica), GESTIONE_VASCHE is on, the vessel is not a group vessel, and the unit
        // can be converted (kg with a positive density, or litres). In every other branch the
        // value is stored without any limit.
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    // && binds tighter than ||, so this reads as (kg and density > 0) or unit is
                    // litres.
                    if(um.toLowerCase().equals("kg") && massa>0.0 || um.toLowerCase().equals("l")) {
                        double fr=giacenza;
                        // The check compares litres against the vessel stock, so giacenza is read
                        // as litres here. A quantity equal to the stock passes. On failure the
                        // method returns before anything is stored, so neither the edited cell nor
                        // its counterpart column changes.
                        if(!(qtaL<=fr)) {
                            error="La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                        // Stores the value as typed. The converted litres are written afterwards,
                        // further down.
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
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        // Only the counterpart column is recomputed. KG_ROUNDUP applies only when kg is derived
        // from litres, never to a kg value typed in by the user.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP) {
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /* Quantity edit on a second-product row: converts between kg and litres with the product's density */
    public void scaricoControlloKgAcid(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) throws JSONException {
        ColumnTableAcidProd2 d=t.getRowValue();
        String nomeColonna=t.getTableColumn().getText();
        String prodotto=d.getColumn_codice();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0.0;
        if(!prodotto.equals("")) {
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0.0;
            if(!sian.contains("#ERR")) {
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++) {
                    JSONObject obj=ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0.0;
        double qtaL=0.0;
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                } else {
                    qtaL=qtaKg;
                }
            } else {
                qtaL=qtaKg;
            }
        } else {
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                } else {
                    qtaKg=qtaL;
                }
            } else {
                qtaKg=qtaL;
            }
        }
        // This table has no stock check. The typed value is first written to the kg field. For a
        // litre column, that kg field is then overwritten by the converted value below, so the
        // order of these two writes matters.
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP) {
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            // Overwrites the raw value written above with the kg converted from litres, rounded up
            // when KG_ROUNDUP is set.
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /* Litre edit on a vessel row: converts to kg with the product's density and checks the stock */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto=d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0.0;
        if(!prodotto.equals("")) {
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0.0;
            if(!sian.contains("#ERR")) {
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for(int i=0;i<ar.length();i++) {
                    JSONObject obj=ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg=0.0;
        double qtaL=0.0;
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                } else {
                    qtaL=qtaKg;
                }
            } else {
                qtaL=qtaKg;
            }
        } else {
            qtaL=t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa>0.0) {
                if(massa<99.0) {
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                } else {
                    qtaKg=qtaL;
                }
            } else {
                qtaKg=qtaL;
            }
        }
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    if(um.toLowerCase().equals("kg") && massa>0.0 || um.toLowerCase().equals("l")) {
                        double fr=giacenza;
                        if(!(qtaL<=fr)) {
                            error="La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                        // Stores the typed litres. The matching kg is derived after this block.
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
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            // Rounding up is applied after the stock check, so it can push kg above the
            // litre-based figure that was checked.
            if(KG_ROUNDUP) {
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

}
