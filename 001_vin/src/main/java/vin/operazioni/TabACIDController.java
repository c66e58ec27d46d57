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
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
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
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.util.HashMap;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import java.math.BigDecimal;
import java.util.Date;
import javafx.application.Platform;
import static vin.controller.FXMLDocumentController.*;
import javafx.beans.value.ObservableValue;
import vin.controller.SearchProdottoController_2;

public class TabACIDController implements Initializable{
    public CheckBox chk_creadocmexal;
    /**
     * label_Sian and check_idSian are shown only when an edited operation has a SIAN id above zero
     * (setIdSIAN). The checkbox text holds that id, or "0" after clearCampi, and insert_update
     * parses it with Integer.parseInt, so it must stay numeric; the ticked state decides whether
     * the id is kept on save.
     */
    @FXML
    public Label label_Sian;
    // member list
    @FXML
    public CheckBox check_idSian;
    /**
     * Operation date. initialize and resetta set it to today and modifica replaces it with the
     * saved data_oper; salva sends LocalDate.toString text, or an empty string when no date is
     * picked.
     */
    @FXML
    public DatePicker dtp_data;
    /**
     * Free-text note, trimmed in salva and stored on the operation row; modifica refills it from
     * the saved note.
     */
    @FXML
    public TextArea txtArea_note;

    /**
     * Code of the unloaded product. Typing a first character opens the product search
     * (handleProdotto1Change); the field is locked after a pick and while an operation is being
     * edited.
     */
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    /**
     * Sent trimmed as text on the unloading movement; no format check is done here, nor on the
     * alcohol field below.
     */
    @FXML
    public TextField editText_percigp1;
    @FXML
    public TextField editText_titoloalcoltot1;
    /**
     * Shares lista_cmbx_tenorezucchero with cmbx_tenorezucchero3. The first item is null, and
     * selecting it makes salva send an empty code.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    /**
     * Only the loading side carries a method code; its list also starts with a null entry meaning
     * no value.
     */
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_metodope3;


    @FXML
    private VBox v_boxvasca1;
    /**
     * Vessels being unloaded, shown from lista_1; insert_update writes one vessel movement per row
     * with its litres negated.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta,Integer> column_id1;
    /**
     * Editable boolean cell (EditingCellBoolean); handleScaricoInvio stores the new value, which
     * insert_update saves as flg_invio 1 or 0.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    /**
     * Hidden together with both residuo columns and the other stock column when GESTIONE_VASCHE is
     * off.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    /**
     * Litre edits go through handleScaricoEdit to scaricoControlloL, which also fills the kg
     * column.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;
    /**
     * Kg edits go to scaricoControlloKg, which also fills the litre column.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;


    /**
     * Code of the loaded product; a first typed character opens the product search through
     * handleProdotto3Change.
     */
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
    /**
     * Vessels being loaded, shown from lista_3; their litres are written as positive vessel
     * movements.
     */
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
    /**
     * Litre edits go through handleCaricoEdit to caricoControlloL, which checks free room instead
     * of stock.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL3;
    /**
     * Kg edits go to caricoControlloKg; its room check still compares the converted litres.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg3;



    /**
     * Saved "AD" operations. refreshLista replaces its items, and the selected row drives editing,
     * deletion and the MX document check.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    /**
     * Drawn by CheckBoxTableCell through the factory set in initialize.
     */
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


    /**
     * True only after modifica has loaded an existing operation. While true, insert_update deletes
     * the old row before inserting the new one, and the cell-edit handlers skip their stock and
     * room limits; resetta and a successful save or delete set it back to false.
     */
    public boolean  flag_modifica=false;
    /**
     * Loaded in initialize. When true, vessel searches filter by stock or room and the cell
     * handlers enforce limits; btnAggiungi1, btnAggiungi3, btnAggiungiProd2 and modifica read a
     * fresh local copy from the parameters instead of this field.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * When true, each kg value derived from litres goes through RoundUpCeiling before it is
     * stored.
     */
    boolean KG_ROUNDUP=false;


    /**
     * refreshLista replaces this reference with the list returned by the server, so code must read
     * the field again instead of keeping an old reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Extra products used in the operation (table_prod2); insert_update writes each one as its own
     * unloading movement with prod_stato I1 and no vessel movement.
     */
    private ObservableList<ColumnTableAcidProd2> lista_2 = FXCollections.observableArrayList();
    /**
     * Built once, when the controller is created, from the GLOBAL_* values current at that moment;
     * it prefixes the Wbs.openTabs key, so tab keys differ when those values differ.
     */
    String chiave =FXMLDocumentController.GLOBAL_AZIENDA+
            FXMLDocumentController.GLOBAL_SOTTOAZZ+
            FXMLDocumentController.GLOBAL_ICQRF+
            FXMLDocumentController.GLOBAL_CODCOMM+
            FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * Its parent's parent is cast to TabPane when a new registry tab is opened, so this view must
     * sit exactly two levels below a TabPane.
     */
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


    /**
     * Unloading vessel rows, bound to table_vasca1 in initialize and refilled by btnAggiungi1 and
     * modifica.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Loading vessel rows, bound to table_vasca3 and refilled by btnAggiungi3 and modifica.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items =FXCollections.observableArrayList();;
    /**
     * One list shared by both tenore zucchero combos; riempiComboBoxTenoreZucchero fills it with a
     * leading null followed by the server records.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_metodope = FXCollections.observableArrayList();

    /**
     * MX document references for the current save. salva fills it with new documents or reads back
     * those of the edited row, and insert_update links each entry to the new operation by
     * splitting it on '|', so each entry needs at least seven fields.
     */
    List<String> docsMX=null;
    /**
     * id of the operation being edited, 0 while creating. It names the row to delete in
     * insert_update, the row checked in btnSalvaMovimento and the row passed to MX numbering.
     */
    int idRowSelected = 0;

    /**
     * Passed negated to refreshListaOperazioni each time the list is reloaded.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;

    /**
     * Set by btnSalvaMovimento; true only after PROCEDI was typed for an edited, unticked
     * operation whose date check failed, which makes insert_update set the SIAN id to 0.
     */
    boolean controlIfChangeDate = false;
    /**
     * Progress dialog of the running task. Worker code writes "#ERR..." into wd.labelWord on
     * failure, and each end notification reads that text and then sets wd to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by lancio from the overwrite question and read by salva to decide whether MX documents
     * are recreated.
     */
    boolean flg_richiestamodificamexaldoc = false;





    /**
     * Opens the product registry for the code in editText_prodotto1. If a tab is registered under
     * chiave + "AnagProdotti.fxml", its content is reloaded and selected; otherwise a new tab is
     * created, registered, and unregistered when closed. An empty code does nothing.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto=editText_prodotto1.getText();
        if(!prodotto.equals("")) {
            // Reloading the FXML gives the existing tab a new controller, which is the only way
            // the new code reaches it.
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
                // Depends on the view layout: the TabPane is two parents above anchormaster.
                TabPane pane=(TabPane)anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key on close makes the next call build a new tab instead of reusing
                // one that is no longer shown.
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
    /**
     * Same flow as btnActionModificaProdotto for editText_prodotto3; both use one tab key, so
     * opening from either side replaces whatever the registry tab showed.
     */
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
        // Row being edited; its giacenza is the stock used as the upper limit below.
        ColumnTablePoolCompleta d=t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        // Group vessels, as flagged by getFlagGruppoVaso for this id, are exempt from the stock
        // limit.
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto=d.getColumn_prodotto();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0.0;
        // With an empty product code, um stays "" and massa 0, so kg and litres are taken as equal
        // and no limit applies.
        if(!prodotto.equals("")) {
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0.0;
            // massa comes from the last record of the SIAN product reply; a reply containing
            // "#ERR" leaves it 0, which again makes both units equal.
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
        // The edited side is chosen by the column header: any header containing "kg" in any case
        // counts as kg. Example: um "kg", massa 0.8, 100 kg typed gives qtaL = 100 / 0.8 = 125
        // through MyMathRound(...,3).
        if(nomeColonna.toLowerCase().contains("kg")) {
            qtaKg=t.getNewValue();
            // a density of 99 or more means kg and litres are taken as equal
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
            // Litre side. Example: um "kg", massa 1.1, 200 L typed gives qtaKg = 220; with um "l"
            // kg would simply equal 200.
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
        // The limit applies only when creating (flag_modifica false), with GESTIONE_VASCHE on, on
        // a non-group vessel, and when the unit is litres or kg with a known massa; in every other
        // case the typed value is stored unchecked.
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    if(um.toLowerCase().equals("kg") && massa>0.0 || um.toLowerCase().equals("l")) {
                        double fr=giacenza;
                        // The test is in litres even for a kg edit. Example: stock 100, 90 kg at
                        // massa 0.8 gives 112.5 L, so a toast appears and the method returns,
                        // leaving the row as it was.
                        if(!(qtaL<=fr)) {
                            error="La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                        // The typed number is stored as kg, since this handler is wired to the kg
                        // column; the litres are derived after the branch.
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
        // Derives the other unit: a kg header sets litres from the conversion above; any other
        // header sets kg, first rounded up by RoundUpCeiling when KG_ROUNDUP is on.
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
        // Same conversion as the vessel handlers but for table_prod2 rows: there is no stock or
        // room check, so every typed value is accepted.
        ColumnTableAcidProd2 d=t.getRowValue();
        String nomeColonna=t.getTableColumn().getText();
        String prodotto=d.getColumn_codice();
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0.0;
        // The product comes from column_codice of the row; an empty code leaves massa 0 and both
        // units equal.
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
        // Example: um "kg", massa 0.9, 45 kg typed gives qtaL = 45 / 0.9 = 50.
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
        // The typed value is stored as kg first; the litre column is then derived from it.
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP) {
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /* Litre edit on a vessel row: converts to kg with the product's density and checks the stock */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Litre counterpart of scaricoControlloKg for table_vasca1 rows: the product lookup,
        // conversion and stock check are the same, but the typed value is stored as litres.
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
        // Empty product code: no lookup, massa 0, so the kg value will equal the litres.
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
        // Kg branch; reached only if this handler is attached to a column whose header contains
        // "kg".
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
        // Same conditions for the stock limit as in scaricoControlloKg; editing, GESTIONE_VASCHE
        // off or a group vessel store the value unchecked.
        if(!flag_modifica) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    if(um.toLowerCase().equals("kg") && massa>0.0 || um.toLowerCase().equals("l")) {
                        double fr=giacenza;
                        // Example: stock 300, 320 L typed is rejected with a toast; exactly 300 L
                        // is accepted because the test is qtaL <= giacenza.
                        if(!(qtaL<=fr)) {
                            error="La Qta inserita non pu\u00f2 essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
                            return;
                        }
                        // Each accepted path stores the typed number as litres; the kg column is
                        // filled after the branch.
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
        // A litre edit ends up setting kg. Example: um "kg", massa 1.02, 100 L gives kg 102, or
        // its RoundUpCeiling value when KG_ROUNDUP is on.
        if(nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if(KG_ROUNDUP) {
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }


    /**
     * Litre edit on a table_prod2 row: the same density conversion as scaricoControlloKgAcid with
     * no limit check; the typed value is stored as litres and kg is derived, rounded up when
     * KG_ROUNDUP is on.
     */
    public void scaricoControlloLAcid(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTableAcidProd2 d = t.getRowValue();

        String nomeColonna = t.getTableColumn().getText();
        String prodotto = d.getColumn_codice();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        // The density is looked up only when the row has a product code; without one both units
        // stay equal.
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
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

        // Either branch sets both qtaKg and qtaL, so the code after it can pick whichever one the
        // header did not cover.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();

            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

        // Only the unit opposite to the edited one is overwritten, so the typed value stays as
        // entered.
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
     * Litre edit on a loading (table_vasca3) row: converts with the product density and, when
     * creating with GESTIONE_VASCHE on, rejects quantities above the vessel's free room instead of
     * its stock.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTablePoolCompleta d = t.getRowValue();
        // The stock getter result is not kept; only residuo limits loading.
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE == true) {

                // The room limit applies only to litre products or kg products with a known massa;
                // other units store the value unchecked.
                if ((um.toLowerCase().equals("kg") && massa > 0)
                        || (um.toLowerCase().equals("l"))) {
                    // la qta non può superare il residuo della vasca
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                    // fr is residuo * 100 through MyMathRound. For rows loaded by modifica,
                    // residuo is ((capacita*100)-totale_giacenza)/100, so fr equals capacita*100
                    // minus the stock. Example: capacita 50, stock 3000 gives residuo 20 and fr
                    // 2000, so 2100 L is rejected.
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }

        // Fills the unit that was not edited; a litre edit sets kg, rounded up when KG_ROUNDUP is
        // on.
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
     * Kg edit on a loading row, with the same checks as caricoControlloL. The room test still
     * compares litres: um "kg", massa 0.8, 1700 kg gives 2125 L, rejected when fr is 2000.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // Editing an existing operation skips the room limit, since its vessel movements are still
        // counted in residuo until the save replaces them.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE == true) {

                if ((um.toLowerCase().equals("kg") && massa > 0)
                        || (um.toLowerCase().equals("l"))) {
                    // la qta non può superare il residuo della vasca
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }

        // A kg edit fills the litre column from the conversion; the kg value stays as typed.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Needs a selected operation; with no selection the button does nothing.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            
            // Deletion runs only when the trimmed dialog text is exactly PROCEDI; cancel or any
            // other text keeps the operation.
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() == true) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }

        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default
     * application, joining path parts with util.getPathSO; any failure, such as a missing file, is
     * shown as an error alert.
     */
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

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        // Unlocks both product fields, then empties the form and reloads the list; any exception
        // is ignored without a message.
        try {
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {

        }
    }

    /**
     * Opens a modal search limited to "AD" operations and waits for it to close. An empty result
     * reloads the default list. A result containing "#ERR:" shows an alert. Anything else is
     * parsed as the records to show.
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
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("AD");
            stage.initModality(Modality.APPLICATION_MODAL);

            stage.setResizable(false);

            // showAndWait blocks until the modal search closes, so getResult is read only after
            // the user has finished.
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                
                refreshLista();
                
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {

                    // The shown list is emptied before parsing; a record that fails to parse shows
                    // an alert and stops the loop, keeping the rows added so far.
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            // data_oper arrives as year-month-day and is turned into
                            // day-month-year for the table.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,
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
            // The form is reset after every search, so any half-filled operation is discarded.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        
        try {
            // Reset on every save so an earlier PROCEDI answer is not reused.
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                // dater comes from util.checkIFSameDate for row idRowSelected and the date now
                // picked.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // The prompt appears only when editing, the SIAN box is unticked and dater is
                // false. Typing PROCEDI sets controlIfChangeDate, making insert_update reset the
                // SIAN id and date; every other answer still saves, keeping the id.
                if (trap == false && dater == false) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");

                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent() == true) {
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

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                // Locks both product codes while the loaded operation is edited, then clears form
                // and list before modifica refills them; resetta sets idRowSelected to 0, which is
                // why the id is read only after it.
                editText_prodotto3.setEditable(false);
                editText_prodotto1.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();
                idRowSelected = oper.getColumn_id();
                // modifica runs as a wd task. When it ends, an "#ERR" label is shown as an alert,
                // and both vessel tables are refreshed in either case.
                wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    table_vasca1.refresh();
                    table_vasca3.refresh();
                    wd = null;
                });

                // The worker always returns 1; modifica reports errors only through wd.labelWord,
                // and the catch here only logs.
                wd.exec("123", inputParam -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex) {
                        java.util.logging.Logger.getLogger(ConfStampaPrevisioniController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });

            } catch (JSONException ex) {
                Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    public void refreshLista() throws JSONException {

        // Clearing first also empties the table bound to the old list; the reference is then
        // replaced with the server's "AD" operations and the table rebound to it.
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AD", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
      
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            //verifico se c'è il riferimento al documento collegato su mexal
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                // The id is an int from the selected row, concatenated into the query text.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction" + "#@" + strJson);
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // Each linked document becomes one line "sigla serie/numero date", with
                        // the date in day-month-year order; the list brackets and commas are
                        // removed before display.
                        stringa.add(rec.getString("mx_doc_sigla") + " "
                                + rec.getInt("mx_doc_ser") + "/"
                                + rec.getInt("mx_doc_num") + " "
                                + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))
                                + "\n");

                    }

                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(",", "").trim());

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }
        } catch (JSONException | java.text.ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            // GESTIONE_VASCHE is read from fresh parameters here, shadowing the field; a missing
            // key makes the unboxing throw outside the caught types.
            HashMap<String, Object> map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto1.getText().trim();



            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            // Nothing opens while the unloading product code is empty.
            if(!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                // Both setSearch arguments are SQL fragments. With GESTIONE_VASCHE the second one
                // limits the choice to rows with giacenza>0 for this product code; otherwise only
                // a grouping clause is passed, as the first argument.
                if (GESTIONE_VASCHE) {
                    // quotes in the product code are doubled so they stay inside the SQL literal
                    controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'  GROUP BY codice_vaso ");
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // getListas may return null when nothing was chosen; each chosen vessel is added
                // unless lista_1 already holds one with the same code.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codice_final = listas.get(o).getColumn_codice_vaso();
                        final String descr=listas.get(o).getColumn_descr_vaso();
                        final Double capacita=listas.get(o).getColumn_capacita();
                        final Double residuo=listas.get(o).getColumn_residuo();
                        final Double giacenza=listas.get(o).getColumn_esi();
                        final int id=listas.get(o).getColumn_id();

                        // Duplicates are detected by vessel code. Example: picking the same vessel
                        // in two searches adds it once and shows a toast the second time.
                        if (!codice_final.equals("")) {
                            int s = 0;
                            for (int i = 0; i < lista_1.size(); i++) {
                                if (lista_1.get(i).getColumn_codiceVasca().equals(codice_final)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                // New rows start with zero kg and litres and invio true; the stock
                                // is the search row's column_esi and the capacity its
                                // column_capacita.
                                lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice_final, descr,
                                        giacenza, residuo,"","","","",null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "",capacita));

                                table_vasca1.setItems(lista_1);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        }catch (IOException | URISyntaxException | JSONException e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            // Collects lista_1 vessels whose whole stock is being unloaded (qtaL exactly equal to
            // giacenza), so they can be offered as loading targets although their stock is not
            // zero yet. Example: stock 500 with 500 L typed is included; 499.9 L is not.
            List<Integer> id_vasca=new ArrayList<>();
            for (int i=0;i<lista_1.size();i++){
                final double val=lista_1.get(i).getColumn_giacenza();
                final double val2=lista_1.get(i).getColumn_qtaL();
                if(val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap<String, Object> map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto3.getText().trim();



            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            if(!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                if (GESTIONE_VASCHE) {
                    // empty vessels plus the vessels of table 1 that are being emptied completely
                    String src=" WHERE giacenza=0 ";
                    // Each such id is OR-ed onto the first clause: with ids 12 and 40 it becomes "
                    // WHERE giacenza=0  OR id=12  OR id=40 ".
                    for (int i=0;i<id_vasca.size();i++){
                        src=src+" OR id="+id_vasca.get(i)+" ";
                    }

                    // quotes in the product code are doubled so they stay inside the SQL literal
                    controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' GROUP BY codice_vaso ");
                } else {
                    // Without vessel management only a grouping clause is passed, so any vessel
                    // can be chosen for loading.
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codice_final = listas.get(o).getColumn_codice_vaso();
                        final String descr=listas.get(o).getColumn_descr_vaso();
                        final Double capacita=listas.get(o).getColumn_capacita();
                        final Double residuo=listas.get(o).getColumn_residuo();
                        final Double giacenza=listas.get(o).getColumn_esi();
                        final int id=listas.get(o).getColumn_id();

                        if (!codice_final.equals("")) {
                            int s = 0;
                            // Same duplicate test as btnAggiungi1, against lista_3 by vessel code.
                            for (int i = 0; i < lista_3.size(); i++) {
                                if (lista_3.get(i).getColumn_codiceVasca().equals(codice_final)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                // New loading rows also start at zero quantities with invio true;
                                // quantities are then typed into the kg or litre cells.
                                lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice_final, descr,
                                        giacenza, residuo,"","","","",null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "",capacita));

                                table_vasca3.setItems(lista_3);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        }catch (IOException | URISyntaxException | JSONException e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnElimina3(ActionEvent event) {
        // Removes the selected loading vessel; with no selection the index is -1 and nothing
        // changes.
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            if (idriga!=-1) {
                lista_3.remove(idriga);
                table_vasca3.setItems(lista_3);
            }
        }catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        // Removes the selected unloading vessel; an error while removing is shown as an alert.
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga!=-1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        }catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            // Binding the tables to the field lists first lets later clear and add calls show
            // without rebinding.
            table_vasca3.setItems(lista_3);
            table_vasca1.setItems(lista_1);

            // The parameter map must hold GESTIONE_VASCHE, KG_ROUNDUP and
            // WBS_SHOW_LISTE_OPERAZIONI; a missing one makes the unboxing throw, which the catch
            // below turns into an alert and the rest of the setup is skipped.
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            // PropertyValueFactory looks up properties or getters by these names on the row
            // classes, so renaming a row field leaves the matching column empty.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell();
                }
            });

            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuovasca1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_qtavascaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtavascaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            column_id11.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codiceprod2.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrprod2.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_qtakgprod2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtalprod2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            table_prod2.setItems(lista_2);

            column_invio3.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id3.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca3.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));

            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            clearCampi();

            resetta();

            refreshLista();

            // One EditingCellBoolean factory serves both invio columns.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellBoolean();
                        }
                    };

            // scaricos and scarico both build EditingCellDoubleScarico3 cells, for table_prod2 and
            // table_vasca1; carico builds EditingCellDoubleCarico3 cells for table_vasca3.
            Callback<TableColumn<ColumnTableAcidProd2, Double>, TableCell<ColumnTableAcidProd2, Double>> scaricos
                    = new Callback<TableColumn<ColumnTableAcidProd2, Double>, TableCell<ColumnTableAcidProd2, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleScarico3("");
                        }
                    };

            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public TableCell call(TableColumn column) {
                            return new EditingCellDoubleCarico3("");
                        }
                    };

            // Without vessel management the stock and residuo columns are hidden; the edit
            // handlers also skip their limits in that case.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_residuovasca3.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_residuovasca1.setVisible(false);
            }

            column_invio1.setCellFactory(invioflag);
            // setOnEditCommit replaces the column's default commit handler, so every handler wired
            // here stores the value on the row itself; a handler that returns early, as when a
            // limit is exceeded, leaves the old value.
            column_invio1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                handleScaricoInvio(event);
            });

            column_qtalprod2.setCellFactory(scaricos);
            column_qtakgprod2.setCellFactory(scaricos);

            column_qtalprod2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableAcidProd2, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) {
                    // Exceptions from the conversion handlers are ignored, with no message to the
                    // user.
                    try {
                        scaricoControlloLAcid(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtakgprod2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableAcidProd2, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) {
                    try {
                        ColumnTableAcidProd2 d = t.getRowValue();
                        scaricoControlloKgAcid(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaKg1.setCellFactory(scarico);

            column_qtavascaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaL1.setCellFactory(scarico);

            column_qtavascaL1.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                handleScaricoEdit(event);
            });

            column_invio3.setCellFactory(invioflag);

            column_invio3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                handleCaricoInvio(event);
            });

            column_qtavascaKg3.setCellFactory(carico);

            column_qtavascaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {

                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });

            column_qtavascaL3.setCellFactory(carico);

            column_qtavascaL3.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>) (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                handleCaricoEdit(event);
            });

            // Date defaults to today, matching resetta.
            dtp_data.setValue(LocalDate.now());

            riempiComboBoxTenoreZucchero();

            riempiComboBoxMetodoPE();

            // The listeners open the product search when the text becomes exactly one character; a
            // programmatic setText of a one-character code would open it too.
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
                handleProdotto1Change(observable, oldValue, newValue);
            });

            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
                handleProdotto3Change(observable, oldValue, newValue);
            });

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    private void riempiComboBoxTenoreZucchero() {
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
            tipoSQL.add("select");

            // Sends one select through the server connection as "dbInteraction#@" followed by the
            // JSON from makeStringJsonDB; a reply containing "#ERR:" is shown unchanged.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                lista_cmbx_tenorezucchero.clear();
                // empty entry for no selection
                lista_cmbx_tenorezucchero.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }

                // Both combos share one list, so they always offer the same entries, and each
                // starts on the null entry.
                cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                cmbx_tenorezucchero3.setItems(lista_cmbx_tenorezucchero);
                cmbx_tenorezucchero3.getSelectionModel().selectFirst();

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Same pattern for the method list used only by cmbx_metodope3; an error reply or bad JSON
     * shows an alert and leaves the list as it was.
     */
    private void riempiComboBoxMetodoPE() {
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT * FROM sian_t_metodo_pratiche_enologiche ");
            tipoSQL.add("select");

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                lista_cmbx_metodope.clear();
                // empty entry for no selection
                lista_cmbx_metodope.add(null);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_metodope.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }
                cmbx_metodope3.setItems(lista_cmbx_metodope);
                cmbx_metodope3.getSelectionModel().selectFirst();
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Hides the SIAN controls and sets the id text to "0", which insert_update reads as having no
     * SIAN id.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    private void lancio() {

        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Parsed from its text, so any value other than "true" in any case counts as false.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            // The overwrite question is asked only when editing with the parameter on; OK makes
            // salva recreate the MX documents, any other answer keeps the ones already linked.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                } else {
                    flg_richiestamodificamexaldoc = false;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // wd is replaced by a new dialog; salva and insert_update put their outcome into
            // wd.labelWord, which this notification reads.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Any "#ERR" shows the label as an alert and keeps the form, so the user can
                // correct and save again; otherwise the form is reset, the list reloaded and a
                // success toast shown.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

                } else {
                    try {
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);

                        clearCampi();

                        resetta();

                        refreshLista();

                        flag_modifica = false;

                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }

                }
                wd = null;
            });

            // salva runs as the task; an exception is turned into an "#ERR:" label so the
            // notification reports it.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex1) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex1);
                    wd.labelWord = "#ERR:" + ex1.toString();
                }

                return 1;
            });

        } catch (IOException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        // Runs elimina as a task; its boolean result is not used, only wd.labelWord decides
        // between the alert and the reset.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

            } else {
                // After success both product fields are unlocked and the form, list and SIAN
                // controls are reset.
                try {
                    editText_prodotto3.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            wd = null;
        });
        // Exceptions thrown inside the worker are put in wd.labelWord and the worker always returns
        // 1, so the success branch above runs unless "#ERR" is in wd.labelWord.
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

    public void salva() throws ParseException {

        try {
            String prodotto1 = "";
            String prodotto3 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp3 = "";
            String note = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            String metodope = "";

            // A combo left on its null first entry leaves its code empty.
            CodiceDescrizione tr = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
            if (tr != null) {
                tenore_zucchero1 = tr.getCodice();
            }

            tr = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
            if (tr != null) {
                tenore_zucchero3 = tr.getCodice();
            }

            tr = cmbx_metodope3.getSelectionModel().getSelectedItem();
            if (tr != null) {
                metodope = tr.getCodice();
            }

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            note = txtArea_note.getText().trim();
            titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();

            titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();
            perc_igp3 = editText_percigp3.getText().trim();

            // Each table's kg and litres are summed into one total per side. Example: unloading
            // vessels of 100 L and 50 L give qtaL1 = 150.
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += lista_3.get(i).getColumn_qtaKg();
                qtaL3 += lista_3.get(i).getColumn_qtaL();
            }

            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            // Validation messages fill this array in order; at most eight can be added here,
            // within its 20 slots.
            String[] campi_vuoti = new String[20];

            int count = 0;

            // For each product the SIAN record must carry stato fisico, pratica enologica and
            // classificazione; with several records the last one is checked, and with none all
            // three count as missing.
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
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
                    campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Scarico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }

            }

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
                    campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Carico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                    count++;
                }

            }

            HashMap lis = FXMLDocumentController.util.getParameters();
            String pathMexal_parameter = lis.get("MEXAL_COLLEGAMENTO").toString();
            String nome_articolo = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // SIGLA_WBS_MEXAL_SC is the sigla of the unloading document and SIGLA_WBS_MEXAL_CR
            // that of the loading one.
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            // Any message stops the save: the messages, one per line, go into wd.labelWord after
            // "#ERR:", and lancio's notification shows them.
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

            // docsMX starts empty on every save, so references from an earlier attempt are never
            // reused.
            docsMX = new ArrayList<>();

            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            boolean scriviMexal = false;

            // When editing an existing row, Mexal documents are rewritten only if a change was requested
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                // Cases: parameter off, documents are written; on and the user chose OK, written;
                // on, declined and editing, the existing documents of idRowSelected are read into
                // docsMX for relinking; on while creating, written, since lancio leaves the flag
                // false then.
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
                iva_prodotto.clear();

                // checkArtMexal must reply with an integer or an "#ERR:" text; a positive number
                // puts the product on the unloading document with the total kg of table_vasca1.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();

                    return;
                }
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    // prodotto, qta, lotto, lotto_qta and iva_prodotto are parallel lists: each
                    // document line adds one entry to all five, with an empty lot and lot quantity
                    // 0.
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));

                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }

                // Each table_prod2 product with a positive reply adds a line with its own kg.
                for (int i = 0; i < lista_2.size(); i++) {
                    String codice = lista_2.get(i).getColumn_codice();
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(codice);
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        return;
                    }
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        String h = "";
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(codice));
                        qta.add(lista_2.get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(codice)));
                    }
                }

                // No document is created when no line qualified. A createDocMX result without
                // "#ERR" is kept in docsMX and the label cleared; an error result stays in
                // wd.labelWord.
                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    // numero comes from getNumeroDocumentoMX for this sigla, type "SCA" and
                    // idRowSelected.
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "ACID", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // A non-empty label here means creation failed; documents already in docsMX are
                // deleted so none stays without its operation, and a delete error replaces the
                // label.
                if (!wd.labelWord.equals("")) {

                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

                // Lists are emptied before building the loading document for prodotto3 with
                // qtaKg3.
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                }
                int collegato1 = Integer.parseInt(resulT);
                if (collegato1 > 0) {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));

                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
                if (prodotto.size() > 0) {

                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "ACID", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // If the loading document fails, deleteDocMX receives docsMX, which already holds
                // the unloading document, so both are removed.
                if (!wd.labelWord.equals("")) {

                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }

            // Reached only when validation passed and any requested documents exist; insert_update
            // writes the operation and links docsMX to it.
            insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, tenore_zucchero1, qtaKg3, qtaL3, perc_igp3, titoloalcoltot3, tenore_zucchero3, note, metodope);
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        } catch (IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    public void resetta() {
        // Clears both sides, lista_2 and the vessel tables, sets the date to today and leaves edit
        // mode (flag_modifica false, idRowSelected 0); the SIAN controls are left to clearCampi.
        txtArea_note.setText("");
        editText_prodotto1.setText("");
        lista_2.clear();
        editText_prodotto3.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr3.setText("");
        editText_percigp1.setText("");
        editText_percigp3.setText("");
        editText_titoloalcoltot1.setText("");
        editText_titoloalcoltot3.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;

        cmbx_tenorezucchero1.getSelectionModel().selectFirst();

        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
        cmbx_metodope3.getSelectionModel().selectFirst();
        // Clearing the tables' items empties lista_1 and lista_3, since the tables are bound to
        // those lists.
        table_vasca1.getItems().clear();
        table_vasca3.getItems().clear();
    }

    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<String> postData = new ArrayList<>();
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
        // The IF turns a zero date into SQL null; one row is expected, and with several the last
        // one wins.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            // Errors go only to wd.labelWord; no alert is shown here.
            wd.labelWord = "#ERR:" + data_select;
        } else {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }

            // A positive id shows the SIAN controls with the id as text; the box is ticked only
            // when the date is not empty, not the all-zero date and not the text "null". Example:
            // id 57 with no date shows 57 unticked.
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
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }

        }
    }

    public void modifica(final int rowID) {

        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            final boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            // Set again because setIdSIAN reads the field and the query below embeds it.
            idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;

            // setIdSIAN changes controls, so it is posted with Platform.runLater to the JavaFX
            // application thread.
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
            lastID = new ArrayList<>();
            lastID.add(false);

            tipoSQL.add("selectRS");
            // One multi-statement script. Temporary tables compute, first for non-group vessels
            // (flg_gruppo<>1) and then for group vessels, the stock per vessel and product and
            // residuo = ((capacita*100)-totale_giacenza)/100 into table_final; example: capacita
            // 50, stock 3000 gives residuo 20. tb_movvasi holds this operation's vessel movements,
            // tb_vs one row per vessel not coded '@VASOWBS@' and not marked cancelled, and the
            // final SELECT returns each movement of operation idRowSelected with product data,
            // lookup descriptions and its vessel movements.
            String strs = " DROP TEMPORARY TABLE IF EXISTS table_base;\n"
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
                    + " DROP TEMPORARY TABLE IF EXISTS table_final;\n"
                    + " \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "id_ente BIGINT(20)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "totale_giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "residuo DECIMAL(18,5),\n"
                    + "totale_giacenza DECIMAL(18,5),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1; \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_sottomezjoinss (codice_vaso);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_asopra (codice_vaso);\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "\n"
                    + "INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert,IFNULL(h.id,0) AS id_ente\n"
                    + "FROM gen_vasi_vinari_ana AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n"
                    + "LEFT JOIN ente_certificatore AS h ON c.ente_cert=h.descrizione AND c.azienda=h.azienda\n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n"
                    + "GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n"
                    + "ORDER BY c.cod_tipo_vino);\n"
                    + "INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n"
                    + "a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n"
                    + "FROM table_base AS a\n"
                    + "GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n"
                    + "INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n"
                    + "FROM table_sopraint AS a );\n"
                    + "INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n"
                    + "FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n"
                    + "WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='' \n"
                    + "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n"
                    + "INSERT INTO table_sottomezjoin(\n"
                    + "SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n"
                    + "FROM c_movimenti AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n"
                    + "INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n"
                    + "FROM table_sottomezjoin AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n"
                    + "INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n"
                    + "FROM table_sopramezzo AS a \n"
                    + "LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n"
                    + "INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n"
                    + "FROM gen_vasi_vinari_ana AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n"
                    + "GROUP BY a.codice_vaso);\n"
                    + "INSERT INTO table_final(\n"
                    + "SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                    + "FROM table_asopra AS a \n"
                    + "LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n"
                    + "\n"
                    + "\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "icqrf VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "icqrf VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "totale_giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_intbjoins (codice_vaso);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_bsotto (codice_vaso);\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "\n"
                    + "INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n"
                    + " FROM gen_vasi_vinari_ana AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + " LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n"
                    + " GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n"
                    + "INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n"
                    + " FROM  table_intb AS a );\n"
                    + " INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente=''  \n"
                    + "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n"
                    + "INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n"
                    + " FROM table_intbjoin AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n"
                    + "INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n"
                    + " FROM table_intbsopra AS a \n"
                    + " LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n"
                    + " INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n"
                    + " FROM gen_vasi_vinari_ana AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n"
                    + "GROUP BY a.codice_vaso);\n"
                    + "INSERT INTO table_final(\n"
                    + "SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                    + "FROM table_bsotto AS a\n"
                    + "LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n"
                    + "\n"
                    + "\n"
                    + " \n"
                    + "  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS tb_movvasi(\n"
                    + "id_mov BIGINT(20),\n"
                    + "flg_invio_sian INT(1),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "qta_mov DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "INSERT INTO tb_movvasi(SELECT c.id_mov,IFNULL(c.flg_invio_sian,0) AS flg_invio_sian,d.id,d.codice_vaso,d.tipo_vaso,\n"
                    + "d.descr_vaso,d.capacita,c.qta_mov\n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov\n"
                    + "LEFT JOIN gen_vasi_vinari_ana AS d ON c.id_vaso=d.id\n"
                    + "WHERE a.id=" + idRowSelected + " \n"
                    + "GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n"
                    + "\n"
                    + "\n"
                    + "\n"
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
                    + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n"
                    + "a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n"
                    + "b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n"
                    + "b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n"
                    + "bb.descr_vaso,IFNULL(bb.capacita,0) AS capacita,IFNULL(bb.qta_mov,0) AS qta_mov,IFNULL(cc.residuo,0) AS residuo,IFNULL(cc.totale_giacenza,0) AS totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso,hh.descrizione AS descr_cod_esonero_deroga,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,b.altre_varieta,b.metodope,t.DESCRIZIONE AS descr_metodope \n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n"
                    + "AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n"
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n"
                    + "LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n"
                    + "LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n"
                    + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                    + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                    + "LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n"
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS hh ON a.cod_esonero_deroga=hh.codice "
                    + "WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";

            // Sent as a single "selectRS" statement.
            strSQL.add(strs);

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            // Each row is routed by tipo_mov and prod_stato: S with B fills lista_1, S with I1
            // fills lista_2, C with F fills lista_3; other combinations are skipped.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                int ls = 0;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        String tipo_mov = rec.getString("tipo_mov");
                        String prod_stato = rec.getString("prod_stato");
                        String descrizione = rec.getString("descrizione");
                        String cod_prod_mx = rec.getString("cod_prod_mx");
                        String percigp = rec.getString("perc_igp");
                        String metodope = rec.getString("metodope");
                        double qtas = rec.getDouble("qta");
                        double qta_mov = 0;
                        // I1 rows take their quantity from the movement's qta, because
                        // insert_update writes no vessel movement for them; other rows use the
                        // vessel movement's qta_mov.
                        if (prod_stato.equals("I1")) {
                            qta_mov = qtas;
                        } else {
                            qta_mov = rec.getDouble("qta_mov");
                        }
                        double litri = rec.getDouble("litri");
                        String titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        String titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        String titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id");

                        String atto = rec.getString("sian_atto_certificato");
                        String num_prot = rec.getString("num_prot_ido");
                        String ente_cert = rec.getString("ente_cert");
                        // Fields that may be missing are cleaned of the text "null" so the form
                        // shows empty text.
                        String data_ido = rec.getString("data_ido").replace("null", "");
                        String data_oper = rec.getString("data_oper");
                        String prodotto = rec.getString("cod_tipo_vino");
                        String prodottodescr = rec.getString("descrizione");
                        // id_ente may come back as null; its text "null" becomes 0 before parsing.
                        int id_ente = Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));

                        double massa = rec.getDouble("sian_massa_volumica");
                        String tenore_zucchero = rec.getString("tenore_zucchero");
                        String descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                        String cod_esonero_deroga = rec.getString("cod_esonero_deroga");
                        String descr_cod_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                        String trattamenti = rec.getString("trattamenti").replace("null", "");
                        String descr_trattamenti = rec.getString("descr_trattamenti").replace("null", "");
                        String data_doc_giustificativo = rec.getString("data_doc_giustificativo").replace("null", "");
                        String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null", "");
                        String note = rec.getString("note").replace("null", "");
                        String altre_varieta = rec.getString("altre_varieta").replace("null", "");
                        String descr_metodope = rec.getString("descr_metodope").replace("null", "");
                        double capacita = rec.getDouble("capacita");
                        // totale_giacenza and residuo are read through BigDecimal from their text;
                        // IFNULL in the query makes them 0 when the vessel has no tb_vs row.
                        double giacenza = new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                        double residuo = new BigDecimal(rec.get("residuo").toString()).doubleValue();
                        String id_vaso = rec.get("id_vaso").toString();
                        String codice_vaso = rec.get("codice_vaso").toString();
                        String descr_vaso = rec.get("descr_vaso").toString();
                        String flg_invio_sian = rec.get("flg_invio_sian").toString();
                        // Each Platform.runLater runnable captures this row's effectively-final
                        // values, so later rows cannot overwrite them.
                        Platform.runLater(() -> txtArea_note.setText(note));

                        if (!data_oper.equals("")) {
                            LocalDate date = LocalDate.parse(data_oper);
                            Platform.runLater(() -> dtp_data.setValue(date));
                        }
                        BigDecimal qta = new BigDecimal(qta_mov);

                        // Unloading vessel row: stored quantities are negative, so they are
                        // negated for display. Example: qta_mov -200, massa 0.8 gives L 200 and kg
                        // 160, rounded up when KG_ROUNDUP is on.
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {

                            boolean relbool = true;

                            qta = qta.multiply(new BigDecimal(-1));
                            double kg = 0;
                            // A massa outside the open range 0 to 99 makes kg equal to litres.
                            if (massa > 0 && massa < 99) {

                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                            } else {
                                kg = qta.doubleValue();
                            }
                            double L = qta.doubleValue();
                            final boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                            if (KG_ROUNDUP) {
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            CodiceDescrizione tf = null;
                            if (!tenore_zucchero.equals("")) {
                                tf = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                            }
                            String num_prots = rec.getString("num_prot_ido");
                            String ente_certs = rec.getString("ente_cert");
                            String data_idos = rec.getString("data_ido").replace("null", "");
                            Date dt = null;
                            if (!data_idos.equals("")) {
                                dt = FXMLDocumentController.util.parseStringToDate(data_idos.replace("-", "/"));
                            }
                            CodiceDescrizione enter = null;
                            if (!ente_certs.equals("")) {
                                enter = new CodiceDescrizione(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs, FXMLDocumentController.GLOBAL_AZIENDA), ente_certs);
                            }
                            // These rows always show invio ticked, whatever flg_invio_sian says;
                            // the description comes from the product record.
                            final ColumnTablePoolCompleta riga1 = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso, giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, tf, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", num_prots, enter, dt, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita);
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    lista_1.add(riga1);
                                    table_vasca1.refresh();
                                    editText_titoloalcoltot1.setText(titolo_alcol_tot);
                                    if (!tenore_zucchero.equals("")) {
                                        CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));

                                        if (cod != null) {
                                            cmbx_tenorezucchero1.getSelectionModel().select(cod);
                                        }

                                    } else {
                                        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                                    }
                                    editText_prodotto1.setText(prodotto);
                                    editText_prodottodescr1.setText(descrizione);
                                }
                            });
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            // Used-product row: quantity and litres are negated, and the row keeps
                            // the movement id as its id.
                            qta_mov = qta_mov * -1;
                            final ColumnTableAcidProd2 riga2 = new ColumnTableAcidProd2(String.valueOf(id_mov), prodotto, descrizione, litri * -1, qta_mov);
                            Platform.runLater(() -> lista_2.add(riga2));

                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            String num_prot_ids = rec.getString("num_prot_ido");
                            String ente_certs = rec.getString("ente_cert");
                            String data_idos = rec.getString("data_ido").replace("null", "");

                            boolean relbool = false;

                            // Loading rows take invio from flg_invio_sian; only 1 ticks it.
                            if (Integer.parseInt(flg_invio_sian) == 1) {
                                relbool = true;
                            }
                            double kg = 0;
                            if (massa > 0 && massa < 99) {// se massa > 99 vuol dire che non si definiscono kg ma litri
                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                            } else {
                                kg = qta.doubleValue();
                            }
                            double L = qta.doubleValue();
                            final boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                            if (KG_ROUNDUP) {
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }

                            final ColumnTablePoolCompleta riga3;
                            // A movement with no vessel (id_vaso 0 through IFNULL) becomes a row
                            // without vessel code, using the movement id, the last litri from
                            // giacenzaVino as stock, and the saved litri and qta.
                            if (Integer.parseInt(id_vaso) > 0) {
                                riga3 = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso, giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita);
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;

                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }

                                riga3 = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qtas, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.);

                            }
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    lista_3.add(riga3);
                                    table_vasca3.refresh();
                                    editText_prodotto3.setText(prodotto);
                                    editText_prodottodescr3.setText(descrizione);
                                    editText_titoloalcoltot3.setText(titolo_alcol_tot);
                                    if (!tenore_zucchero.equals("")) {
                                        CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                                        if (cod != null) {
                                            cmbx_tenorezucchero3.getSelectionModel().select(cod);
                                        }

                                    } else {
                                        cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                                    }
                                    if (!metodope.equals("")) {
                                        CodiceDescrizione cod = new CodiceDescrizione(metodope, descr_metodope);
                                        if (cod != null) {
                                            cmbx_metodope3.getSelectionModel().select(cod);
                                        }

                                    } else {
                                        cmbx_metodope3.getSelectionModel().selectFirst();
                                    }
                                }
                            });

                        }
                    } catch (JSONException ex) {
                        // A JSON error stops the loop and is reported through wd.labelWord; a date
                        // parse error is only logged and the loop goes on.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;

                    } catch (ParseException ex) {
                        Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
                // Edit mode is entered once the query succeeded, even if a date error skipped part
                // of a row.
                flag_modifica = true;
            } else {
                wd.labelWord = "#ERR:" + data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    public void insert_update(String data_operazione, String prodotto1, String prodotto3, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String tenore_zucchero1, double qtaKg3, double qtaL3, String percigp3, String titoloalcoltot3, String tenore_zucchero3, String note, String metodope3) {
        try {
            int i, j, iterator = 0;
            HashMap mapParameters = util.getParameters();
            boolean invio_vasi_sian = Boolean.parseBoolean(mapParameters.get("SIAN_INVIO_VASI").toString());
            String cod_prod_mx = "";
            String num_protC = "";
            String um = "";
            JSONArray ar = null;
            String data_idoC = "";
            String ente_certC = "";
            Double massa = 0d, volume_nominale = 0d;
            String sian = "";
            String categoria = "";
            String stato_fisico = "";
            String[] ress = new String[1];
            // Four parallel lists describe the batch: SQL text, statement kind, parameter count
            // and lastID flag; ipos and alores hold the parameter types and values of each
            // statement under the same running index. Each sqlUtil call fills sqlUtil's own lists,
            // which are copied right after so the next call can reuse them.
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            String[][] tipo_ins = null, valore = null;
            //<editor-fold defaultstate="collapsed" desc="ANNULLA RECORD PRECEDENTE">
            if (flag_modifica) {
                // When editing, the old operation is deleted in the same batch before the new one
                // is inserted, so an edit yields a new operation id; its MX links are re-inserted
                // from docsMX below.
                sqlUtil.delete_c_operazioni(String.valueOf(idRowSelected));
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            //</editor-fold>
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "AD", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
            // Copies the queued insert of the new operation row, carrying code "AD", the date, the
            // note and the GLOBAL_* values.
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //<editor-fold defaultstate="collapsed" desc="TROVO ID DELL'ULTIMO INSERITO">
            lastID.add(false);
            tipoSQL.add("insert");
            // Must follow the operation insert directly so LAST_INSERT_ID gives its id; every
            // later row refers to it through @id_oper.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="RIGHE PRODOTTO MOVIMENTA">
            cod_prod_mx = "";
            // An "#ERR" reply leaves cod_prod_mx empty; otherwise the text "null" is stripped from
            // the code.
            String ress2 = ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!ress2.equals("#ERR")) {
                cod_prod_mx = ress2.replace("null", "");
            }
            stato_fisico = "";
            sian = ricerca.getSianAnaProdotto(prodotto1);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            volume_nominale = 0d;
            // The last SIAN record supplies stato fisico; massa and volume_nominale are read as
            // well.
            for (j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            // Unloading movement: type S, prod_stato B, kg and litres negated. Example: qtaKg1 160
            // and qtaL1 200 become "-160.0" and "-200.0".
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1 * qtaKg1) + "", (-1 * qtaL1) + "", stato_fisico, GLOBAL_ICQRF, "B", "0", GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, "", "", tenore_zucchero1, "", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov now holds the unloading movement, which each lista_1 vessel movement below
            // references.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="RIMOZIONE VASI POOL">
            for (i = 0; i < lista_1.size(); i++) {
                // One vessel movement per lista_1 row with its litres negated; invio maps to
                // flg_invio 1 or 0.
                int flg_invio = 0;
                if (lista_1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_1.get(i).getColumn_id() + "", "0", "AD", prodotto1, (-1 * lista_1.get(i).getColumn_qtaL()) + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="PRODOTTI UTILIZZATI">

            for (i = 0; i < lista_2.size(); i++) {
                // Used products get their own S movements with prod_stato I1 and no vessel
                // movement, so @id_mov is not reset for them.
                cod_prod_mx = "";
                String prodotto2 = lista_2.get(i).getColumn_codice();
                String res2 = ricerca.getMXProdottoFromProdotto(prodotto2);
                if (!res2.equals("#ERR")) {
                    cod_prod_mx = res2.replace("null", "");
                }
                stato_fisico="";
                sian = ricerca.getSianAnaProdotto(prodotto2);
                ar = jsonUtil.strJsonToJSONArray(sian);
                for (j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", "", (-1 * lista_2.get(i).getColumn_qtaKg()) + "", (-1 * lista_2.get(i).getColumn_qtaL()) + "", stato_fisico, GLOBAL_ICQRF, "I1", "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="CARICO PRODOTTO TRATTATO">
            cod_prod_mx = "";
            ress2 = ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!ress2.equals("#ERR")) {
                cod_prod_mx = ress2.replace("null", "");
            }
            stato_fisico = "";
            sian = ricerca.getSianAnaProdotto(prodotto3);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto3);
            ar = jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            volume_nominale = 0d;
            for (j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Loading movement for prodotto3: type C, prod_stato F, positive kg and litres, with
            // the chosen tenore zucchero and method.
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, "", "", "", "0", qtaKg3 + "", qtaL3 + "", stato_fisico, GLOBAL_ICQRF, "F", "0", GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", tenore_zucchero3, "", "", metodope3, "", "");
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov moves to the loading movement before the lista_3 vessel movements, which are
            // written with positive litres.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="AGGIUNTA VASI POOL">
            for (i = 0; i < lista_3.size(); i++) {
                int flg_invio = 0;
                if (lista_3.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                sqlUtil.insert_gen_vasi_vinari_mov(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_mov", lista_3.get(i).getColumn_id() + "", "0", "AD", prodotto3, lista_3.get(i).getColumn_qtaL() + "", GLOBAL_ICQRF, GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

            }
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="MOVIMENTO MX">

            String sigla, data, tipo_mov;
            int serie, numero, causale, magazzino;
            // Each docsMX entry is '|'-separated: sigla, serie, numero, date, tipo_mov, causale,
            // magazzino. Numbers are parsed as doubles and floored, so "3.0" becomes 3; the date
            // needs year, month and day at characters 0-3, 5-6 and 8-9.
            for (i = 0; i < docsMX.size(); i++) {
                String[] a = docsMX.get(i).trim().split("\\|");
                sigla = a[0];
                serie = (int) Math.floor(Double.parseDouble(a[1]));
                numero = (int) Math.floor(Double.parseDouble(a[2]));
                causale = (int) Math.floor(Double.parseDouble(a[5]));
                magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String aa = a[3].substring(0, 4);
                String mm = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                data = aa + "-" + mm + "-" + gg;
                tipo_mov = a[4];
                sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, GLOBAL_CODCOMM);
                strSQL.addAll(sqlUtil.strSQL);
                tipoSQL.addAll(sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                lastID.addAll(sqlUtil.lastID);
                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
            //</editor-fold>
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if (er) {
                    hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && !controlIfChangeDate) {
                    hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (!er && controlIfChangeDate) {
                    hj = hj + "0,invio_sian_data='0000-00-00' ";
                }
                // Targets the new operation row through @id_oper.
                hj = hj + "WHERE id=@id_oper";
                strSQL.add(hj);

                lenghtBidimensionalArray.add(0);
                ress[0] = "";
                ipos.put(iterator, ress);
                alores.put(iterator, ress);
                iterator++;
            }

            // The maps become 2-D arrays indexed like the statements, and the whole batch is sent
            // with "ON" in one request.
            tipo_ins = valore = null;
            tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
            String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            // The server's whole reply becomes the label, so lancio's notification treats any
            // reply containing "#ERR" as a failure.
            wd.labelWord = data_select;
            

            //fine inserimento
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }

    }

    public boolean elimina(int id_delete){
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str="";
        String data_select="";
        String data_oper="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        String strJson="";
        try{
            List<String> lista_id = new ArrayList<>();
            lista_id = new ArrayList<>();
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();
            
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();

            lastID.add(false);
            // First every MX document linked to the operation is deleted. Replies saying
            // "DOCUMENTO NON TROVATO" are tolerated; any other reply without "#OK:" stops with
            // "#ERR:" in the label before the database is changed.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                // A reply of "[]" means no linked documents, so the loop is skipped.
                if(!data_select.equals("[]")){
                     JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     for (int i = 0; i < arrayJson.length(); i++) {
                        try{
                            int [] mx_num=new int[1];
                            String [] mx_data=new String[1];
                            String [] mx_cod_cli=new String[1];
                            String [] mx_sigla=new String[1];
                            int [] mx_ser=new int[1];
                            int [] mx_mag=new int[1];
                            JSONObject rec= arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            mx_data[0] =rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] =rec.getInt("mx_doc_magazzino");
                            mx_num[0] =rec.getInt("mx_doc_num");
                            mx_ser[0] =rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] =rec.getString("mx_doc_clifor");
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            if(!err.contains("#OK:")){
                                if(err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                }else{
                                    wd.labelWord="#ERR:"+err;
                                     return false;
                                }
                            }
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                     }
                }
            }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                return false;
            }
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();            
            lastID.add(false);
            // Next the SIAN id, code and date of the operation are read, to recreate a row below
            // when it had a SIAN id.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 for (int i = 0; i < arrayJson.length(); i++) {
                    try{
                        JSONObject rec= arrayJson.getJSONObject(i);
                        id_sian_deri =rec.getInt("invio_sian_id");
                        cod_oper_de  =rec.getString("cod_oper");
                        data_oper  =rec.getString("data_oper");
                    }catch(JSONException ex){
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }
                 }
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            int id_mov_=0;
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();            
            lastID.add(false);
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 for (int i = 0; i < arrayJson.length(); i++) {
                    try{
                        JSONObject rec= arrayJson.getJSONObject(i);
                        id_mov_ =rec.getInt("id");
                    }catch(JSONException ex){
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }
                 }
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            int iterator=0;
            // One array row per statement: two when a SIAN id exists, one otherwise, each with 14
            // slots.
            if(id_sian_deri>0){
                tipo_ins=new String[2][14];
                valore  =new String[2][14];
            }else{
                tipo_ins=new String[1][14];
                valore  =new String[1][14];
            }
            lastID.add(false);
            // Removes the operation row; it takes no parameters, so its array row holds only an
            // empty first value.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]  ="";
            iterator=iterator+1;
            
            lastID.add(false);
            // With a SIAN id a new c_operazioni row is inserted with the same code, date and SIAN
            // id, tipo_oper "C" and zeroed document fields, so the SIAN reference survives the
            // delete.
            if(id_sian_deri>0){
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tipoSQL.add("insert");
                lenghtBidimensionalArray.add(14);
                lastID.add(false);
                // Types and values line up with the 14 placeholders in column order.
                tipo_ins[iterator][0]="string";tipo_ins[iterator][1]="string";tipo_ins[iterator][2]="string";tipo_ins[iterator][3]="date";tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";tipo_ins[iterator][6]="int";tipo_ins[iterator][7]="int";tipo_ins[iterator][8]="string";tipo_ins[iterator][9]="int";
                tipo_ins[iterator][10]="string";tipo_ins[iterator][11]="string";tipo_ins[iterator][12]="string";tipo_ins[iterator][13]="int";
                valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;valore[iterator][2]=cod_oper_de;valore[iterator][3]=data_oper;valore[iterator][4]="";
                valore[iterator][5]="0";valore[iterator][6]="0";valore[iterator][7]="0";valore[iterator][8]="";valore[iterator][9]="0"; valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;valore[iterator][12]="C";valore[iterator][13]=id_sian_deri+"";
                iterator=iterator+1;
            }
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            // Only a reply containing "#ERR:" is reported; lancioElimina does not use the returned
            // boolean, so the label alone signals the outcome.
            if(!data_select.contains("#ERR:")){
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            return false;
        }catch(Exception ex){
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
     }

    @FXML
    private void btnAggiungiProd2(ActionEvent event) {
        try {
            FXMLLoader loader                                                       = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage                                                             = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            HashMap lis         = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            // The search is limited to four sian_cat_prodotto values; the third argument ">0" is
            // passed only with GESTIONE_VASCHE.
            if(GESTIONE_VASCHE)controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=107) OR (CAST(sian_cat_prodotto AS UNSIGNED)=110) OR (CAST(sian_cat_prodotto AS UNSIGNED)=111) OR (CAST(sian_cat_prodotto AS UNSIGNED)=112)  ) ", ">0");
            else controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=107) OR (CAST(sian_cat_prodotto AS UNSIGNED)=110) OR (CAST(sian_cat_prodotto AS UNSIGNED)=111) OR (CAST(sian_cat_prodotto AS UNSIGNED)=112)  ) ", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice                                   = controller.getCodice();
            String descr                                    = controller.getDesString();
            // A chosen product is added with id "0" and zero quantities to be typed in the table;
            // the same code can be added more than once.
            if(!codice.equals("")){
                lista_2.add(new ColumnTableAcidProd2("0",codice,descr,0.00d,0.00d));
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        }
    }

    @FXML
    private void btnEliminaProd2(ActionEvent event) { 
        // Removes the selected used product; nothing happens when no row is selected.
        int idriga = table_prod2.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            lista_2.remove(idriga);
        }
    }

    private void handleProdotto3Change(ObservableValue observable, String oldValue, String newValue){
        try{
            // logica per la selezione del prodotto
            if(!newValue.equals("")){
                // Runs only when the text becomes exactly one character, so typing more or setting
                // a longer code does not reopen the search.
                if(newValue.length()==1){
                    String prodotto=editText_prodotto3.getText().trim();
                    FXMLLoader loader                                               = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage                                                     = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // The typed character is the initial search text; the clause limits products
                    // by stato fisico and a list of sian_cat_prodotto values.
                    controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice                                                   = controller.getCodice();
                    String descr                                                    = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCategoriaProd();
                    controller.getCapacita();
                    controller.getID();
                    // Setting the picked code fires this listener again, which then does nothing
                    // unless the code is one character long. Cancel clears the field and unlocks
                    // it.
                    if(!codice.equals("")){
                        editText_prodotto3.setText(codice);
                        editText_prodotto3.setEditable(false);
                        editText_prodottodescr3.setText(descr);
                    }else{
                        editText_prodotto3.setText("");
                        editText_prodotto3.setEditable(true);
                        editText_prodottodescr3.setText("");
                    }
                    stage.close();
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    private void handleProdotto1Change(ObservableValue observable, String oldValue, String newValue){
        try{
            // logica per la selezione del prodotto
            if(!newValue.equals("")){
                if(newValue.length()==1){
                    String prodotto=editText_prodotto1.getText().trim();
                    FXMLLoader loader                                               = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage                                                     = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // The only difference with GESTIONE_VASCHE is the third argument ">0"; the
                    // category list matches the one used for prodotto3.
                    if(GESTIONE_VASCHE){
                        controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", ">0");
                    }else{
                        controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", "");
                    }
                    
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice                                                   = controller.getCodice();
                    String descr                                                    = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCategoriaProd();
                    controller.getCapacita();
                    controller.getID();
                    // A pick locks the field and fills the description; cancel clears and unlocks
                    // it, ready for a new search.
                    if(!codice.equals("")){
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descr);
                    }else{
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                        editText_prodottodescr1.setText("");
                    }
                    stage.close();
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    private void handleCaricoEdit(TableColumn.CellEditEvent t) {
        // Passes the raw event to caricoControlloL; any exception is ignored without a message.
        try {
            caricoControlloL(t);
        } catch (Exception ex) {}
    }

    /**
     * Stores the ticked state on the loading row; the cast expects the cell to commit a Boolean.
     */
    private static void handleCaricoInvio(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean) t.getNewValue());
    }

    /**
     * Passes the raw event to scaricoControlloL; any exception is ignored without a message.
     */
    private void handleScaricoEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {}
    }

    /**
     * Same as handleCaricoInvio, for unloading rows in table_vasca1.
     */
    private static void handleScaricoInvio(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean) t.getNewValue());
    }
}
