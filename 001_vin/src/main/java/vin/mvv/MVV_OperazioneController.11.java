package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;

public class MVV_OperazioneController implements Initializable {

    /**
     * Buyer and seller keep separate province lists, so refilling one side does not change the
     * other side's combo box.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_vend = FXCollections.observableArrayList();
    
    /**
     * Products are held in three separate lists, and all three are emptied together in clear().
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus = FXCollections.observableArrayList();
    
    @FXML
    private JFXTextField editText_icqrf_lsped;
    @FXML
    private JFXTextField editText_icqrf_dest;
    @FXML
    private JFXTextField editText_icqrf_vend;
    @FXML
    private JFXTextField editText_icqrf_acq;
    @FXML
    private JFXTextField editText_icqrf_trasp;
    @FXML
    private JFXTextField editText_codice_lsped;
    @FXML
    private JFXTextField editText_indirizzo_lsped;
    @FXML
    private JFXTextField editText_cap_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_ultinfo_linguacert;
    @FXML
    private JFXCheckBox chk_flag29;
    @FXML
    private JFXCheckBox chk_flag33;
    @FXML
    private JFXTextField editText_codice_dest;
    @FXML
    private JFXTextField editText_nome_dest;
    @FXML
    private JFXTextField editText_cognome_dest;
    @FXML
    private JFXTextField editText_ragsoc_dest;
    @FXML
    private JFXCheckBox chk_societa_dest;
    @FXML
    private JFXTextField editText_codfiscpiva_dest;
    @FXML
    private JFXTextField editText_indirizzo_dest;
    @FXML
    private JFXTextField editText_cap_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_dest;
    @FXML
    private JFXTextField editText_codice_ldest;
    @FXML
    private JFXTextField editText_nome_ldest;
    @FXML
    private JFXTextField editText_cognome_ldest;
    @FXML
    private JFXTextField editText_codice_acq;
    @FXML
    private JFXTextField editText_nome_acq;
    @FXML
    private JFXTextField editText_cognome_acq;
    @FXML
    private JFXTextField editText_ragsoc_acq;
    @FXML
    private JFXRadioButton rd_acq_italia;
    @FXML
    private JFXRadioButton rd_acq_ue;
    @FXML
    private JFXRadioButton rd_acq_ex;
    @FXML
    private JFXCheckBox chk_societa_acq;
    @FXML
    private JFXTextField editText_codfiscpiva_acq;
    @FXML
    private JFXTextField editText_indirizzo_acq;
    @FXML
    private JFXTextField editText_cap_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_acq;
    @FXML
    private JFXTextField editText_codice_vend;
    @FXML
    private JFXTextField editText_nome_vend;
    @FXML
    private JFXTextField editText_cognome_vend;
    @FXML
    private JFXTextField editText_ragsoc_vend;
    @FXML
    private JFXRadioButton rd_vend_italia;
    @FXML
    private JFXRadioButton rd_vend_ue;
    @FXML
    private JFXRadioButton rd_vend_ex;
    @FXML
    private JFXCheckBox chk_societa_vend;
    @FXML
    private JFXTextField editText_codfiscpiva_vend;
    @FXML
    private JFXTextField editText_indirizzo_vend;
    @FXML
    private JFXTextField editText_cap_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_vend;


    /**
     * Opens the CLIENTI/FORNITORI search as a modal window and copies the chosen record into the
     * seller (vend) fields: code, names, country radio, company flag, tax code, province, comune,
     * stato, CAP and address.
     */
    @FXML
    void btnSearchVenditore(ActionEvent event) throws IOException, JSONException {

        // The dialog is loaded from a fresh loader and stage each time, so no state carries over
        // from an earlier search.
        FXMLLoader loader           =   new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage                 =   new Stage();

        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        // load() must run before getController(), because the FXML loader creates the controller
        // during loading; otherwise getController() returns null.
        stage.setScene(new Scene((Pane)loader.load()));
        SearchClientiController controller = loader.getController();
        // Passes the global azienda and sottoazienda codes before the dialog is shown, so its
        // content is filled when it opens.
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        // Modality has to be set before the stage is shown. JavaFX rejects initModality on a stage
        // that is already showing.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the modal dialog closes, so every getter below reads the choice
        // made in it, not the dialog's initial state.
        stage.showAndWait();



        // The record is read back through getters after the window has closed. The controller
        // instance stays usable after its stage is closed.
        String codice       = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat  = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat   = controller.getStatoIstat();
        String indirizzo    = controller.getIndirizzo();
        String cap          = controller.getCap();

        String nome         = controller.getNome();
        String cognome      = controller.getCognome();
        String rag_soc      = controller.getRag_soc();
        String stato        = controller.getStato();
        String piva         = controller.getpIva();
        String codfisc      = controller.getCodFisc();
        

        // An empty codice means the dialog was closed without choosing anyone, so the seller
        // fields are left as they were. The getters must return empty strings rather than null for
        // missing values, or this check throws a NullPointerException.
        if (!codice.equals("")) {

            editText_codice_vend.setText(codice);

            editText_nome_vend.setText(nome);
            editText_cognome_vend.setText(cognome);
            editText_ragsoc_vend.setText(rag_soc);

            //il radio del paese
            if (!stato.equals("")) {
                // Only IT, EX and UE move a radio button. Any other non-empty value leaves the
                // previous selection in the group unchanged.
                switch (stato) {
                    case "IT":
                        rd_vend_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_vend_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_vend_ue.selectedProperty().setValue(true);
                        break;
                }
            }
            else
                // se stato vuoto faccio selezionare come default stato=italia
                rd_vend_italia.selectedProperty().setValue(true);

            // An empty nome means the record is a company: the società box is ticked and the VAT
            // number goes in the shared field. Otherwise it is a person and the fiscal code is
            // shown.
            if (nome.equals("")) {
                chk_societa_vend.selectedProperty().setValue(true);
                editText_codfiscpiva_vend.setText(piva);
                // For a company the surname box is blanked, overriding whatever cognome was copied
                // in above.
                editText_cognome_vend.setText("");

            } else {
                chk_societa_vend.selectedProperty().setValue(false);
                editText_codfiscpiva_vend.setText(codfisc);
            }

            //setto i valori
            lista_provinciaIstat_vend.clear();
            // The province list is reloaded from getProvinciaIstat() on every search, replacing
            // its previous contents.
            lista_provinciaIstat_vend.setAll(getProvinciaIstat());


            cmbx_provincia_vend.getSelectionModel().selectFirst();
            
            
            // The item to select is built from the stored code and its looked-up description
            // rather than taken from the list. An empty code falls back to the first entry.
            if (!provinciaIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_vend.getSelectionModel().select(dr);
            }
            else
                 cmbx_provincia_vend.getSelectionModel().selectFirst();


            if (!comuneIstat.equals("")) {
                // The comune description is looked up with the province code as well, so the same
                // comune code is resolved within its own province.
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_vend.getSelectionModel().select(dr);
            }
            else
                cmbx_comuneistat_vend.getSelectionModel().selectFirst();

            // The stato ISTAT code is independent of the IT, EX and UE radio above. Both are set
            // from the same record but from different getters.
            if (!statoIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_vend.getSelectionModel().select(dr);
            }
            else
                cmbx_stato_vend.getSelectionModel().selectFirst();

            // CAP and address are copied as returned, so an empty value clears what was typed
            // before.
            editText_cap_vend.setText(cap);
            editText_indirizzo_vend.setText(indirizzo);

        }
    }

    /**
     * Same flow as btnSearchVenditore, writing into the buyer (acq) fields instead. A change to
     * one handler usually has to be made in the other as well.
     */
    @FXML
    void btnSearchAcquirente(ActionEvent event) throws IOException, JSONException {
        FXMLLoader loader           =   new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage                 =   new Stage();

        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane)loader.load()));
        SearchClientiController controller = loader.getController();
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();



        String codice       = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat  = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat   = controller.getStatoIstat();
        String indirizzo    = controller.getIndirizzo();
        String cap          = controller.getCap();

        String nome         = controller.getNome();
        String cognome      = controller.getCognome();
        String rag_soc      = controller.getRag_soc();
        String stato        = controller.getStato();
        String piva         = controller.getpIva();
        String codfisc      = controller.getCodFisc();

        // As for the seller, an empty codice leaves the buyer fields as they were.
        if (!codice.equals("")) {

            editText_codice_acq.setText(codice);

            editText_nome_acq.setText(nome);
            editText_cognome_acq.setText(cognome);
            editText_ragsoc_acq.setText(rag_soc);

            //il radio del paese
            if (!stato.equals("")) {
                // Only IT, EX and UE select a buyer radio. Other non-empty values leave the group
                // unchanged.
                switch (stato) {
                    case "IT":
                        rd_acq_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_acq_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_acq_ue.selectedProperty().setValue(true);
                        break;
                }
            }
            else
                // se stato vuoto faccio selezionare come default stato=italia
                rd_acq_italia.selectedProperty().setValue(true);

            // An empty nome marks the buyer as a company, with the VAT number shown and the
            // surname blanked. Otherwise the fiscal code is used.
            if (nome.equals("")) {
                chk_societa_acq.selectedProperty().setValue(true);
                editText_codfiscpiva_acq.setText(piva);
                editText_cognome_acq.setText("");

            } else {
                chk_societa_acq.selectedProperty().setValue(false);
                editText_codfiscpiva_acq.setText(codfisc);
            }

            //setto i valori
            lista_provinciaIstat_acq.clear();
            lista_provinciaIstat_acq.setAll(getProvinciaIstat());



            cmbx_provincia_acq.getSelectionModel().selectFirst();


            if (!provinciaIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_acq.getSelectionModel().select(dr);
            }
            else
                 cmbx_provincia_acq.getSelectionModel().selectFirst();


            // The buyer's comune is resolved together with its province code, as on the seller
            // side.
            if (!comuneIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_acq.getSelectionModel().select(dr);
            }
            else
                cmbx_comuneistat_acq.getSelectionModel().selectFirst();

            if (!statoIstat.equals("")) {
                CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_acq.getSelectionModel().select(dr);
            }
            else
                cmbx_stato_acq.getSelectionModel().selectFirst();

            editText_cap_acq.setText(cap);
            editText_indirizzo_acq.setText(indirizzo);

        }
    }

    /**
     * Puts the whole form back to a blank state. Text fields are emptied, combo boxes go to their
     * first item, check boxes are unticked, toggle groups have no selection, and the product and
     * ebaccus lists are emptied. It also resets the selected row id to 0 and the edit flag to
     * false.
     */
    private void clear()
    {
        editText_codice_ldest.setText("");
        cmbx_stato_lsped.getSelectionModel().selectFirst();
        editText_numeroidentificativodraft.setText("");
        // A null value leaves the date picker empty rather than set to a default date.
        dtp_datamvvcartaceo.setValue(null);
        editText_numeromvvcartaceo.setText("");
        check_peceemergenza.setSelected(false);
        editText_seed.setText("");
        editText_seeddest.setText("");
        // The ebaccus and product lists are emptied in place rather than replaced, so anything
        // holding a reference to them sees the change.
        lista_ebaccus.clear();
        lista_prodotti_kg.clear();
        lista_prodotti_sfusi.clear();
        lista_prodotti_imbo.clear();
        
        // Each toggle group is checked for null first, because a group with nothing selected
        // returns null and calling setSelected on it would throw.
        if (group_destinatario.getSelectedToggle() != null) {group_destinatario.getSelectedToggle().setSelected(false);};
        if (group_trasp.getSelectedToggle() != null) {group_trasp.getSelectedToggle().setSelected(false);};
        if (group_ldest.getSelectedToggle() != null) {group_ldest.getSelectedToggle().setSelected(false);};
        if (group_lsped.getSelectedToggle() != null) {group_lsped.getSelectedToggle().setSelected(false);};
        if (group_vend.getSelectedToggle() != null) {group_vend.getSelectedToggle().setSelected(false);};
        if (group_acq.getSelectedToggle() != null) {group_acq.getSelectedToggle().setSelected(false);};

        //comboBox
        cmbx_ultinfo_linguacert.getSelectionModel().selectFirst();

        //casella di testo

        editText_cap_vend.setText("");
        editText_cap_acq.setText("");
        editText_cap_dest.setText("");
        editText_cap_ldest.setText("");
        editText_cap_lsped.setText("");
        editText_cap_trasp.setText("");
        editText_cellulare_conducente.setText("");
        editText_codfiscpiva_acq.setText("");
        editText_codfiscpiva_dest.setText("");
        editText_codfiscpiva_ldest.setText("");
          editText_codfiscpiva_trasp.setText("");
        editText_codfiscpiva_vend.setText("");
        editText_codice_acq.setText("");
        editText_codice_dest.setText("");
        editText_codfiscpiva_ldest.setText("");
        editText_codice_lsped.setText("");
        editText_codice_trasp.setText("");
        editText_codice_vend.setText("");
        editText_cognome_acq.setText("");
        editText_cognome_conducente.setText("");
        editText_cognome_dest.setText("");
        editText_cognome_ldest.setText("");
        editText_cognome_trasp.setText("");
        editText_cognome_vend.setText("");
        editText_email_conducente.setText("");
        editText_icqrf_ldest.setText("");
        editText_icqrf_dest.setText("");
        editText_icqrf_lsped.setText("");
        editText_icqrf_acq.setText("");
        editText_icqrf_vend.setText("");
        editText_icqrf_trasp.setText("");
        editText_indirizzo_acq.setText("");
        editText_indirizzo_dest.setText("");
        editText_indirizzo_ldest.setText("");
        editText_indirizzo_lsped.setText("");
        editText_indirizzo_trasp.setText("");
        editText_indirizzo_vend.setText("");
        editText_nome_acq.setText("");
        editText_nome_conducente.setText("");
        editText_nome_dest.setText("");
        editText_nome_ldest.setText("");
        editText_nome_trasp.setText("");
        editText_nome_vend.setText("");
        editText_prefisso_conducente.setText("");

        //combobox
        cmbx_provincia_acq.getSelectionModel().selectFirst();
        cmbx_provincia_dest.getSelectionModel().selectFirst();
        cmbx_provincia_ldest.getSelectionModel().selectFirst();
        cmbx_provincia_lsped.getSelectionModel().selectFirst();
        cmbx_provincia_trasp.getSelectionModel().selectFirst();
        cmbx_provincia_vend.getSelectionModel().selectFirst();

        //casella di testo
        editText_ragsoc_acq.setText("");
        editText_ragsoc_dest.setText("");
        editText_ragsoc_ldest.setText("");
        editText_ragsoc_trasp.setText("");
        editText_ragsoc_vend.setText("");
        editText_trasp_rimorchio.setText("");
        editText_trasp_targa.setText("");
        cmb_trasp_causale.getSelectionModel().selectFirst();
        //combobox

        cmbx_comuneistat_acq.getSelectionModel().selectFirst();
        cmbx_comuneistat_dest.getSelectionModel().selectFirst();
        cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
        cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
        cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
        cmbx_comuneistat_vend.getSelectionModel().selectFirst();
        cmbx_stato_acq.getSelectionModel().selectFirst();
        cmbx_stato_dest.getSelectionModel().selectFirst();
        cmbx_stato_ldest.getSelectionModel().selectFirst();
        cmbx_stato_lsped.getSelectionModel().selectFirst();
        cmbx_stato_trasp.getSelectionModel().selectFirst();
        cmbx_stato_vend.getSelectionModel().selectFirst();
        cmbx_trasp_mezzo.getSelectionModel().selectFirst();
         cmbx_ultinfo_statoue.getSelectionModel().selectFirst();
        //checkbox
        chk_flag29.selectedProperty().setValue(Boolean.FALSE);
        chk_flag33.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_acq.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_dest.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_ldest.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_trasp.selectedProperty().setValue(Boolean.FALSE);
        chk_societa_vend.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_b.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_c.selectedProperty().setValue(Boolean.FALSE);
        chk_ultinfo_a.selectedProperty().setValue(Boolean.FALSE);
         chk_ultinfo_ue.selectedProperty().setValue(Boolean.FALSE);

        //datapicker
        dtp_iniziotrasp.setValue(null);

        //timepicker
        tm_oratrasp.setValue(null);

        //idRowSelected
        idRowSelected=0;

        //area di testo
        txt_ultinfo_cert.setText("");
        txt_ultinfo_descr.setText("");

        //variabile flag di modifica
        flag_modifica=false;


    }


}
