package vin.mvv;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;
import org.json.JSONException;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.GeneraFileVascheController;

/**
 * FXML Controller class
 *
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * Backing lists for the combo boxes and tables. They are created empty and filled in
     * initialize or by the deferred loading task.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_causaletrasporto
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_tipomezzo
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_acq
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_vend
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_ldest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_lsped
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_acq
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_vend
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_ldest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_lsped
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_lsped
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_dest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ldest
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_acq
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_trasp
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_vend
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_statoIstat_ultinfo
            = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_linguacert_ultinfo
            = FXCollections.observableArrayList();
    /**
     * Product rows split by kind. The kg, imbo and sfusi lists back the kg, lotto and vasca tables
     * respectively.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg
            = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi
            = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo
            = FXCollections.observableArrayList();
    private ObservableList<ColumnTableOperazioneMVV> lista_operazioni
            = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus
            = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableOperazioneMVV> table_operazioni;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, Boolean> column_checked;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_data;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_destinatario;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_acquirente;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_numeroreale;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_numerotest;
    @FXML
    private TableColumn<ColumnTableOperazioneMVV, String> column_id;
    @FXML
    private StackPane stackmaster;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_ultinfo_linguacert;
    @FXML
    private JFXRadioButton rd_dest_italia;
    @FXML
    private JFXRadioButton rd_dest_ue;
    @FXML
    private JFXRadioButton rd_dest_ex;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;

    

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // If a checked exception is thrown here it is logged and setup stops where it happened.
        // The remaining lists stay empty and the deferred loading below is never scheduled.
        try {
            // A PropertyValueFactory name must match a property or getter on the row class. A
            // misspelt name leaves the column blank instead of failing.
            column_ultinfo_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_ultinfo_paese.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            // The table starts empty and shows whatever is later added to lista_ebaccus.
            table_ultinfo_ebacchus.setItems(lista_ebaccus);
            // The transport time picker shows hours from 0 to 23 with no AM/PM.
            tm_oratrasp.setIs24HourView(true);
            //operazioni
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_acquirente.setCellValueFactory(new PropertyValueFactory("column_acquirente"));
            column_checked.setCellValueFactory(new PropertyValueFactory("column_checked"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_destinatario.setCellValueFactory(new PropertyValueFactory("column_destinatario"));
            column_numeroreale.setCellValueFactory(new PropertyValueFactory("column_numeroreale"));
            column_numerotest.setCellValueFactory(new PropertyValueFactory("column_numerotest"));
            // Every cell in the checked column is an EditingCellBoolean, which provides editing
            // for the Boolean value.
            Callback<TableColumn<ColumnTableOperazioneMVV, Boolean>, TableCell<ColumnTableOperazioneMVV, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableOperazioneMVV, Boolean>, TableCell<ColumnTableOperazioneMVV, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            column_checked.setCellFactory(invioflag);
            // The committed value reaches the row object only through this handler. It finds the
            // row by index in the table's current items; sorting a TableView reorders that same
            // list, so the index still matches.
            column_checked.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableOperazioneMVV, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableOperazioneMVV, Boolean> t) {
                    ((ColumnTableOperazioneMVV) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setColumn_checked(t.getNewValue());
                }
            });
            //kg
            column_id_kg_ve.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codicenkg_ve.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_gginv_kg_ve.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_numimballikg_ve.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_percigpkg_ve.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_prodotto_kg_ve.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescr_kg_ve.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_qta_kg_ve.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_numcolli_ve.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_umcapacitakg_ve.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitakg_ve.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_tenorezuccherokg_ve.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcoleffkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpotkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltotkg_ve.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            //vasche
            column_idvasca_ve.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_invio_sf.setCellValueFactory(new PropertyValueFactory("column_invio"));
            column_prodottovasca_sf.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescrvasca_sf.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_codicevasca_sf.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
            column_descrvasca_sf.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
            column_gginv_vasca_sf.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_percigp_sf.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_entecertvasca_sf.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_datacertvasca_sf.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_nprotocollovasca_sf.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_tenorezucchero_sf.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcoleff_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpot_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltot_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_giacenzavasca_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_capacitavasca_sf.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_numcolli_sf.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_numimballi_sf.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_umcapacita_sf.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitaimballi_sf.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_codicenc_sf.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_qtaL_sf.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
            column_qtaKg_sf.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            //Imbottamenti
            column_idlotto_im.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_prodottolotto_im.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
            column_prodottodescrlotto_im.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
            column_prodottomxlotto_im.setCellValueFactory(new PropertyValueFactory("column_prodottoMexal"));
            column_codicelotto_im.setCellValueFactory(new PropertyValueFactory("column_lotto"));
            column_gginv_lotto_im.setCellValueFactory(new PropertyValueFactory("column_gginvecchiamento"));
            column_percigplotto_im.setCellValueFactory(new PropertyValueFactory("column_percigp"));
            column_entecertlotto_im.setCellValueFactory(new PropertyValueFactory("column_entecert"));
            column_datacertlotto_im.setCellValueFactory(new PropertyValueFactory("column_dataido"));
            column_nprotocollolotto_im.setCellValueFactory(new PropertyValueFactory("column_numprot"));
            column_tenorezuccherolotto_im.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
            column_titoloalcolefflotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));
            column_titoloalcolpotlotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcolpot"));
            column_titoloalcoltotlotto_im.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
            column_numcolli_im.setCellValueFactory(new PropertyValueFactory("column_numcolli"));
            column_numimballi_im.setCellValueFactory(new PropertyValueFactory("column_numeroimb"));
            column_umcapacita_im.setCellValueFactory(new PropertyValueFactory("column_umcapacitaimb"));
            column_capacitaimb_im.setCellValueFactory(new PropertyValueFactory("column_capacitaimb"));
            column_codicen_im.setCellValueFactory(new PropertyValueFactory("column_codicen"));
            column_qtalotto_im.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
            column_um_im.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_im.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            //UMKG
            column_um_kg.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_kg.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            //UMSFUSI
            column_um_sf.setCellValueFactory(new PropertyValueFactory("column_um"));
            column_tipoprodotto_sf.setCellValueFactory(new PropertyValueFactory("column_tipoprodotto"));
            
            // The transport lists are bound while still empty; setListaTipoMezzo and
            // setListaCausaleMezzo fill them later inside the loading task.
            cmb_trasp_causale.setItems(lista_causaletrasporto);
            cmbx_trasp_mezzo.setItems(lista_tipomezzo);
            // Every combo box gets its own list, filled by a separate call, so changing the
            // contents of one does not change the others.
            lista_provinciaIstat_acq.addAll(getProvinciaIstat());
            lista_provinciaIstat_vend.addAll(getProvinciaIstat());
            lista_provinciaIstat_dest.addAll(getProvinciaIstat());
            lista_provinciaIstat_ldest.addAll(getProvinciaIstat());
            lista_provinciaIstat_lsped.addAll(getProvinciaIstat());
            lista_provinciaIstat_trasp.addAll(getProvinciaIstat());
            lista_statoIstat_acq.addAll(getStatoIstat());
            lista_statoIstat_vend.addAll(getStatoIstat());
            lista_statoIstat_lsped.addAll(getStatoIstat());
            lista_statoIstat_ldest.addAll(getStatoIstat());
            lista_statoIstat_dest.addAll(getStatoIstat());
            lista_statoIstat_trasp.addAll(getStatoIstat());
            lista_statoIstat_ultinfo.addAll(getStatoIstat());
            lista_linguacert_ultinfo.addAll(getLinguaCert());
            cmbx_provincia_acq.setItems(lista_provinciaIstat_acq);
            cmbx_provincia_dest.setItems(lista_provinciaIstat_dest);
            cmbx_provincia_ldest.setItems(lista_provinciaIstat_ldest);
            cmbx_provincia_lsped.setItems(lista_provinciaIstat_lsped);
            cmbx_provincia_trasp.setItems(lista_provinciaIstat_trasp);
            cmbx_provincia_vend.setItems(lista_provinciaIstat_vend);
            cmbx_comuneistat_acq.setItems(lista_comuneIstat_acq);
            cmbx_comuneistat_dest.setItems(lista_comuneIstat_dest);
            cmbx_comuneistat_ldest.setItems(lista_comuneIstat_ldest);
            cmbx_comuneistat_lsped.setItems(lista_comuneIstat_lsped);
            cmbx_comuneistat_trasp.setItems(lista_comuneIstat_trasp);
            cmbx_comuneistat_vend.setItems(lista_comuneIstat_vend);
            cmbx_stato_acq.setItems(lista_statoIstat_acq);
            cmbx_stato_dest.setItems(lista_statoIstat_dest);
            cmbx_stato_ldest.setItems(lista_statoIstat_ldest);
            cmbx_stato_lsped.setItems(lista_statoIstat_lsped);
            cmbx_stato_vend.setItems(lista_statoIstat_vend);
            cmbx_stato_trasp.setItems(lista_statoIstat_trasp);
            cmbx_ultinfo_statoue.setItems(lista_statoIstat_ultinfo);
            cmbx_ultinfo_linguacert.setItems(lista_linguacert_ultinfo);
            // The tables display these lists directly, so adding or clearing items in a list
            // updates its table with no further call.
            table_operazioni.setItems(lista_operazioni);
            // Pairing: lista_prodotti_kg feeds table_kg_ve, lista_prodotti_imbo feeds
            // table_lotto_ve and lista_prodotti_sfusi feeds table_vasca_ve.
            table_kg_ve.setItems(lista_prodotti_kg);
            table_lotto_ve.setItems(lista_prodotti_imbo);
            table_vasca_ve.setItems(lista_prodotti_sfusi);
            // The same map is captured by the deferred task, which reads KG_ROUNDUP from it later.
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter map must hold a Boolean, or nothing, under these keys. Any other type
            // throws ClassCastException, which the multi-catch at the end of this method does not
            // cover, so it leaves initialize.
            INVIO_SOGG_MVV = (Boolean) lis.get("INVIO_SOGG_MVV");
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            // Fields are enabled or disabled from the flag before the deferred loading starts.
            disableField(INVIO_SOGG_MVV);
            // Deferred because during initialize the root is usually not yet attached to a scene,
            // so stackmaster.getScene() would be null; by the time this runs the view has been
            // shown and the dialog can take its window as owner.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    wd = new WorkIndicatorDialog<>(stackmaster.getScene().getWindow(), "Caricamento in corso...");
                    // An empty labelWord means the task finished without error. If the caught
                    // exception had a null message, labelWord becomes null, equals throws, and the
                    // failure is only logged below with no toast.
                    wd.addTaskEndNotification((result) -> {
                        try {
                            if (!wd.labelWord.equals("")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            }
                            // Clearing wd here means it is non-null only while a load is in
                            // progress.
                            wd = null;
                        } catch (Exception ex) {
                            Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    // The lambda always returns 1; success or failure is reported only through
                    // wd.labelWord, which the end notification above reads. Any exception in one
                    // setup step skips every step after it.
                    wd.exec("123", inputParam -> {
                        try {
                            // Read inside the task, so KG_ROUNDUP is only set once the deferred
                            // loading has started.
                            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
                            // The radio buttons carry the area codes EX, UE and IT as user data,
                            // so code reading the selected toggle gets a code rather than a label.
                            // They are set before the listeners at settoIlChangedeiCheckBox so
                            // that no change event finds a button without a code.
                            rd_acq_ex.setUserData("EX");
                            rd_vend_ex.setUserData("EX");
                            rd_trasp_ex.setUserData("EX");
                            rd_dest_ex.setUserData("EX");
                            rd_ldest_ex.setUserData("EX");

                            rd_acq_ue.setUserData("UE");
                            rd_vend_ue.setUserData("UE");
                            rd_trasp_ue.setUserData("UE");
                            rd_dest_ue.setUserData("UE");
                            rd_ldest_ue.setUserData("UE");

                            rd_acq_italia.setUserData("IT");
                            rd_vend_italia.setUserData("IT");
                            rd_trasp_italia.setUserData("IT");
                            rd_dest_italia.setUserData("IT");
                            rd_ldest_italia.setUserData("IT");

                            // Order matters: columns and the transport lists are set up before the
                            // listeners are attached, and refreshLista runs last so loaded rows
                            // meet fully configured tables and combo boxes.
                            setColumnTables();
                            setListaTipoMezzo();
                            setListaCausaleMezzo();
                            settoIlChangedeiCheckBox();
                            settoIlChangedeiComboBox();
                            refreshLista();
                        } catch (Exception ex) {
                            // The message is shown as an error toast when the task ends.
                            wd.labelWord = ex.getMessage();
                        }
                        return 1;
                    });

                }
            });
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Logged only. The window stays open with whatever setup completed before the failure.
            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   
}
