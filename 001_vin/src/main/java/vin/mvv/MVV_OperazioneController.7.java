package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import org.json.JSONException;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the MVV operation form. salva gathers the party sections (lsped, dest, ldest,
 * vend, acq, trasp), the transport data and the final information, validates the blocking fields
 * and the alcohol titles of the three product lists, then inserts or updates the record.
 */
public class MVV_OperazioneController implements Initializable {

    /**
     * The three product lists are checked one by one in salva against the parameters that make the
     * alcohol titles mandatory.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();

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
    private JFXCheckBox chk_societa_lsped;
 
    @FXML
    private JFXTextField editText_codfiscpiva_lsped;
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
    private JFXTextField editText_ragsoc_ldest;
    @FXML
    private JFXCheckBox chk_societa_ldest;
    @FXML
    private JFXTextField editText_codfiscpiva_ldest;
    @FXML
    private JFXTextField editText_indirizzo_ldest;
    @FXML
    private JFXTextField editText_cap_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_ldest;
    @FXML
    private JFXTextField editText_icqrf_ldest;

    @FXML
    private JFXTextField editText_codice_acq;
    @FXML
    private JFXTextField editText_nome_acq;
    @FXML
    private JFXTextField editText_cognome_acq;
    @FXML
    private JFXTextField editText_ragsoc_acq;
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
    private JFXTextField editText_codice_trasp;

 

    /**
     * Reads every form value as a string, using "" for an empty selection or picker. Blocking
     * problems go into wd.labelWord and stop the save. Otherwise the flags are normalised to
     * "0"/"1" and insert or update is called depending on flag_modifica.
     */
    private void salva() throws IOException, URISyntaxException, JSONException {

        HashMap lis = FXMLDocumentController.util.getParameters();
        // Each flag must be in the parameter map as a Boolean. Casting the null of a missing key
        // to boolean throws NullPointerException before any field is read.
        boolean OBBL_TITOLO_ALCOL_TOT_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_TOT_MVV");
        boolean OBBL_TITOLO_ALCOL_EFF_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_EFF_MVV");
        boolean OBBL_TITOLO_ALCOL_POT_MVV = (boolean) lis.get("OBBL_TITOLO_ALCOL_POT_MVV");
 
        String tipo_dest = "";
        // With no selection the type stays empty. When a toggle is selected, its user data
        // supplies the value, so every toggle in the group needs user data set.
        if (group_destinatario.getSelectedToggle() != null) {
            tipo_dest = group_destinatario.getSelectedToggle().getUserData().toString();
        }
        String tipo_trasp = "";
        if (group_trasp.getSelectedToggle() != null) {
            tipo_trasp = group_trasp.getSelectedToggle().getUserData().toString();
        }
        String tipo_ldest = "";
        if (group_ldest.getSelectedToggle() != null) {
            tipo_ldest = group_ldest.getSelectedToggle().getUserData().toString();
        }
        String tipo_lsped = "";
        String numero_identificativolocale = editText_numeroidentificativodraft.getText().trim();
        String tipo_vend = "";
        if (group_vend.getSelectedToggle() != null) {
            tipo_vend = group_vend.getSelectedToggle().getUserData().toString();
        }
        String tipo_acq = "";
        if (group_acq.getSelectedToggle() != null) {
            tipo_acq = group_acq.getSelectedToggle().getUserData().toString();
        }
        String ultinfo_linguacert = "";
        if (cmbx_ultinfo_linguacert.getSelectionModel().getSelectedItem() != null) {
            ultinfo_linguacert = ((CodiceDescrizioneComboBox) cmbx_ultinfo_linguacert.getSelectionModel().getSelectedItem()).getCodice();
        }
 
        String cap_vend = editText_cap_vend.getText().trim();
        String cap_acq = editText_cap_acq.getText().trim();
        String cap_dest = editText_cap_dest.getText();
        String cap_ldest = editText_cap_ldest.getText();
        String cap_lsped = editText_cap_lsped.getText();
        String cap_trasp = editText_cap_trasp.getText();
        String conducente_cell = editText_cellulare_conducente.getText();
        String cuaa_acq = editText_codfiscpiva_acq.getText();
        String cuaa_dest = editText_codfiscpiva_dest.getText();
        String cuaa_ldest = editText_codfiscpiva_ldest.getText();
        String cuaa_lsped = editText_codfiscpiva_lsped.getText();
        String cuaa_trasp = editText_codfiscpiva_trasp.getText();
        String cuaa_vend = editText_codfiscpiva_vend.getText();
        String codice_acq = editText_codice_acq.getText();
        String codice_ldest = editText_codice_ldest.getText();
        String codice_dest = editText_codice_dest.getText();
        String codice_lsped = editText_codice_lsped.getText();
        String codice_trasp = editText_codice_trasp.getText();
        String codice_vend = editText_codice_vend.getText();
        String cognome_acq = editText_cognome_acq.getText();
        String conducente_cognome = editText_cognome_conducente.getText();
        String cognome_dest = editText_cognome_dest.getText();
        String cognome_ldest = editText_cognome_ldest.getText();
        String cognome_lsped = "";
        String cognome_trasp = editText_cognome_trasp.getText();
        String cognome_vend = editText_cognome_vend.getText();
        String conducente_email = editText_email_conducente.getText();
        String icqrf_ldest = editText_icqrf_ldest.getText();
        String icqrf_lsped = editText_icqrf_lsped.getText();
        String icqrf_dest = editText_icqrf_dest.getText();
        String icqrf_vend = editText_icqrf_vend.getText();
        String icqrf_acq = editText_icqrf_acq.getText();
        String icqrf_trasp = editText_icqrf_trasp.getText();
        String indirizzo_acq = editText_indirizzo_acq.getText();
        String indirizzo_dest = editText_indirizzo_dest.getText();
        String indirizzo_ldest = editText_indirizzo_ldest.getText();
        String indirizzo_lsped = editText_indirizzo_lsped.getText();
        String indirizzo_trasp = editText_indirizzo_trasp.getText();
        String indirizzo_vend = editText_indirizzo_vend.getText();
        String nome_acq = editText_nome_acq.getText();
        String conducente_nome = editText_nome_conducente.getText();
        String nome_dest = editText_nome_dest.getText();
        String nome_ldest = editText_nome_ldest.getText();
        String nome_lsped = "";
        String nome_trasp = editText_nome_trasp.getText();
        String nome_vend = editText_nome_vend.getText();
        String email_dest = editText_email_dest.getText();
        String seed = editText_seed.getText().trim();
        String seed_dest = editText_seeddest.getText().trim();
        String conducecente_prefisso = editText_prefisso_conducente.getText();
        // Combos contribute their code, not their description; an empty string stands for no
        // selection.
        String provincia_acq = "";
        if (cmbx_provincia_acq.getSelectionModel().getSelectedItem() != null) {
            provincia_acq = ((CodiceDescrizioneComboBox) cmbx_provincia_acq.getSelectionModel().getSelectedItem()).getCodice();
        }
        String provincia_dest = "";
        if (cmbx_provincia_dest.getSelectionModel().getSelectedItem() != null) {
            provincia_dest = ((CodiceDescrizioneComboBox) cmbx_provincia_dest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String provincia_ldest = "";
        if (cmbx_provincia_ldest.getSelectionModel().getSelectedItem() != null) {
            provincia_ldest = ((CodiceDescrizioneComboBox) cmbx_provincia_ldest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String provincia_lsped = "";
        if (cmbx_provincia_lsped.getSelectionModel().getSelectedItem() != null) {
            provincia_lsped = ((CodiceDescrizioneComboBox) cmbx_provincia_lsped.getSelectionModel().getSelectedItem()).getCodice();
        }
        String provincia_trasp = "";
        if (cmbx_provincia_trasp.getSelectionModel().getSelectedItem() != null) {
            provincia_trasp = ((CodiceDescrizioneComboBox) cmbx_provincia_trasp.getSelectionModel().getSelectedItem()).getCodice();
        }
        String provincia_vend = "";
        if (cmbx_provincia_vend.getSelectionModel().getSelectedItem() != null) {
            provincia_vend = ((CodiceDescrizioneComboBox) cmbx_provincia_vend.getSelectionModel().getSelectedItem()).getCodice();
        }
        String ragsoc_acq = editText_ragsoc_acq.getText();
        String ragsoc_dest = editText_ragsoc_dest.getText();
        String ragsoc_ldest = editText_ragsoc_ldest.getText();
        String ragsoc_lsped = "";
        String ragsoc_trasp = editText_ragsoc_trasp.getText();
        String ragsoc_vend = editText_ragsoc_vend.getText();
        String trasp_rimorchio = editText_trasp_rimorchio.getText();
        String trasp_targa = editText_trasp_targa.getText();
        String trasp_causale = "";
        if (cmb_trasp_causale.getSelectionModel().getSelectedItem() != null) {
            trasp_causale = ((CodiceDescrizioneComboBox) cmb_trasp_causale.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_acq = "";
        if (cmbx_comuneistat_acq.getSelectionModel().getSelectedItem() != null) {
            comuneistat_acq = ((CodiceDescrizioneComboBox) cmbx_comuneistat_acq.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_dest = "";
        if (cmbx_comuneistat_dest.getSelectionModel().getSelectedItem() != null) {
            comuneistat_dest = ((CodiceDescrizioneComboBox) cmbx_comuneistat_dest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_ldest = "";
        if (cmbx_comuneistat_ldest.getSelectionModel().getSelectedItem() != null) {
            comuneistat_ldest = ((CodiceDescrizioneComboBox) cmbx_comuneistat_ldest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_lsped = "";
        if (cmbx_comuneistat_lsped.getSelectionModel().getSelectedItem() != null) {
            comuneistat_lsped = ((CodiceDescrizioneComboBox) cmbx_comuneistat_lsped.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_trasp = "";
        if (cmbx_comuneistat_trasp.getSelectionModel().getSelectedItem() != null) {
            comuneistat_trasp = ((CodiceDescrizioneComboBox) cmbx_comuneistat_trasp.getSelectionModel().getSelectedItem()).getCodice();
        }
        String comuneistat_vend = "";
        if (cmbx_comuneistat_vend.getSelectionModel().getSelectedItem() != null) {
            comuneistat_vend = ((CodiceDescrizioneComboBox) cmbx_comuneistat_vend.getSelectionModel().getSelectedItem()).getCodice();
        }
        String stato_acq = "";
        if (cmbx_stato_acq.getSelectionModel().getSelectedItem() != null) {
            stato_acq = ((CodiceDescrizioneComboBox) cmbx_stato_acq.getSelectionModel().getSelectedItem()).getCodice();

        }
        String stato_dest = "";
        if (cmbx_stato_dest.getSelectionModel().getSelectedItem() != null) {
            stato_dest = ((CodiceDescrizioneComboBox) cmbx_stato_dest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String stato_ldest = "";
        if (cmbx_stato_ldest.getSelectionModel().getSelectedItem() != null) {
            stato_ldest = ((CodiceDescrizioneComboBox) cmbx_stato_ldest.getSelectionModel().getSelectedItem()).getCodice();
        }
        String stato_lsped = "";
        if (cmbx_stato_lsped.getSelectionModel().getSelectedItem() != null) {
            stato_lsped = ((CodiceDescrizioneComboBox) cmbx_stato_lsped.getSelectionModel().getSelectedItem()).getCodice();
        }
        String stato_trasp = "";
        if (cmbx_stato_trasp.getSelectionModel().getSelectedItem() != null) {
            stato_trasp = ((CodiceDescrizioneComboBox) cmbx_stato_trasp.getSelectionModel().getSelectedItem()).getCodice();
        }
        String stato_vend = "";
        if (cmbx_stato_vend.getSelectionModel().getSelectedItem() != null) {
            stato_vend = ((CodiceDescrizioneComboBox) cmbx_stato_vend.getSelectionModel().getSelectedItem()).getCodice();
        }
        String trasp_mezzo = "";
        if (cmbx_trasp_mezzo.getSelectionModel().getSelectedItem() != null) {
            trasp_mezzo = ((CodiceDescrizioneComboBox) cmbx_trasp_mezzo.getSelectionModel().getSelectedItem()).getCodice();
        }
        String ultinfo_statoue = "";
        if (cmbx_ultinfo_statoue.getSelectionModel().getSelectedItem() != null) {
            ultinfo_statoue = ((CodiceDescrizioneComboBox) cmbx_ultinfo_statoue.getSelectionModel().getSelectedItem()).getCodice();
        }

        // A checkbox's selectedProperty yields a non-null Boolean, so flag29 ends up as "true" or
        // "false". The empty default only survives if no value is read; the string is converted to
        // "0"/"1" after validation.
        String flag29 = "";
        if (chk_flag29.selectedProperty().getValue() != null) {
            flag29 = chk_flag29.selectedProperty().getValue().toString();

        }
        String flag33 = "";
        if (chk_flag33.selectedProperty().getValue() != null) {
            flag33 = chk_flag33.selectedProperty().getValue().toString();
        }
        // The person type defaults to "F"; a checked societa box turns it into "G".
        String tipopers_acq = "F";
        if (chk_societa_acq.selectedProperty().getValue() != null) {
            if (chk_societa_acq.selectedProperty().getValue() == true) {
                tipopers_acq = "G";
            }
        }
        String tipopers_dest = "F";
        if (chk_societa_dest.selectedProperty().getValue() != null) {
            if (chk_societa_dest.selectedProperty().getValue() == true) {
                tipopers_dest = "G";
            }
        }
        String tipopers_lsped = "F";
        if (chk_societa_lsped.selectedProperty().getValue() != null) {
            if (chk_societa_lsped.selectedProperty().getValue() == true) {
                tipopers_lsped = "G";
            }
        }
        String tipopers_ldest = "F";
        if (chk_societa_ldest.selectedProperty().getValue() != null) {
            if (chk_societa_ldest.selectedProperty().getValue() == true) {
                tipopers_ldest = "G";
            }
        }
        String tipopers_trasp = "F";
        if (chk_societa_trasp.selectedProperty().getValue() != null) {
            if (chk_societa_trasp.selectedProperty().getValue() == true) {
                tipopers_trasp = "G";
            }
        }
        String tipopers_vend = "F";
        if (chk_societa_vend.selectedProperty().getValue() != null) {
            if (chk_societa_vend.selectedProperty().getValue() == true) {
                tipopers_vend = "G";
            }
        }
        // Held as "true"/"false" here; tipo_cert and ultinfo_ue are derived from these strings
        // once validation passes.
        String ultinfo_b = "";
        if (chk_ultinfo_b.selectedProperty().getValue() != null) {
            ultinfo_b = chk_ultinfo_b.selectedProperty().getValue().toString();
        }
        String ultinfo_c = "";
        if (chk_ultinfo_c.selectedProperty().getValue() != null) {
            ultinfo_c = chk_ultinfo_c.selectedProperty().getValue().toString();
        }

        String ultinfo_a = "";
        if (chk_ultinfo_a.selectedProperty().getValue() != null) {
            ultinfo_a = chk_ultinfo_a.selectedProperty().getValue().toString();
        }
        String ultinfo_ue = "";
        if (chk_ultinfo_ue.selectedProperty().getValue() != null) {
            ultinfo_ue = chk_ultinfo_ue.selectedProperty().getValue().toString();
        }
        String ultinfo_cert = txt_ultinfo_cert.getText().trim();
        String ultinfo_descr = txt_ultinfo_descr.getText().trim();
        String data_iniziotrasp = "";
        String ora_iniziotrasp = "";

        // An empty picker returns null and leaves the string empty, so the blocking checks below
        // stop the save. LocalDate.toString gives the ISO form yyyy-MM-dd.
        LocalDate dt = (LocalDate) dtp_iniziotrasp.getValue();
        LocalTime dt2 = (LocalTime) tm_oratrasp.getValue();
        if (dt != null) {
            data_iniziotrasp = dt.toString();
        }
        if (dt2 != null) {
            ora_iniziotrasp = dt2.toString();
        }

        // Each failed check writes to the slot at count and then advances it. Capacity is 30: the
        // five header checks plus one message per product failing each enabled title check must
        // fit.
        String[] campi_vuoti = new String[30];
        int count = 0;

 

        // Blocking checks: each empty mandatory value adds one message. All failures are collected
        // so the user sees every problem at once instead of only the first.
        if (codice_dest.equals("")) {

            campi_vuoti[count] = "(Destinatario) Campo bloccante";
            count++;
        } 
        if (codice_trasp.equals("")) {

            campi_vuoti[count] = "(Trasportatore) Campo bloccante";
            count++;
        } 
        if (trasp_causale.equals("")) {

            campi_vuoti[count] = "(Trasporto Causale) Campo bloccante";
            count++;
        } 
        if (data_iniziotrasp.equals("")) {

            campi_vuoti[count] = "(Data Trasporto) Campo bloccante";
            count++;
        }
		if (ora_iniziotrasp.equals("")) {

            campi_vuoti[count] = "(Ora Trasporto) Campo bloccante";
            count++;
        }

        // verifico se il parametro per obbligare a avere un titolo alcol.eff. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_EFF_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // An empty title is read as "0" so it is reported as missing instead of failing to
                // parse. BigDecimal accepts only a dot as the decimal separator: "12.5" passes,
                // "0.00" becomes 0.0 and is reported, and a value such as "12,5" throws
                // NumberFormatException out of salva.
                String titoloalcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                // Every spelling of zero ("0", "0.0", "0.00") counts as missing. Each offending
                // product adds its own message, so the same text can appear several times.
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
                if (titoloalcoleff.equals("")) {
                    titoloalcoleff = "0";
                }
                Double valore = new BigDecimal(titoloalcoleff).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Eff.) Campo bloccante";
                    count++;
                } 
            }
        }
     

        // verifico se il parametro per obbligare a avere un titolo alcol.tot. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_TOT_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // Same rules as the effective-title check: empty counts as zero, and one message
                // is added per product with a zero title.
                String titoloalcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
                if (titoloalcoltot.equals("")) {
                    titoloalcoltot = "0";
                }
                Double valore = new BigDecimal(titoloalcoltot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Tot.) Campo bloccante";
                    count++;
                } 
            }
        }
     

        // verifico se il parametro per obbligare a avere un titolo alcol.pot. valorizzato è attivo 
        if (OBBL_TITOLO_ALCOL_POT_MVV == true) {
            //controllo se il titolo alcolico è valorizzato
            //sulla lista sfuso
            for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {
                // Same rules as the effective-title check, applied to the potential title on all
                // three lists.
                String titoloalcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }
             
            //sulla lista kg
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String titoloalcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }

            //sulla lista imbottigliato
            for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                String titoloalcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
                if (titoloalcolpot.equals("")) {
                    titoloalcolpot = "0";
                }
                Double valore = new BigDecimal(titoloalcolpot).doubleValue();
                if (valore == 0) {
                    campi_vuoti[count] = "(Titolo Alcol.Pot.) Campo bloccante";
                    count++;
                } 
            }
        }
          // Messages are written from index 0 with no gaps, so a filled first slot means at least
          // one check failed. The loop below then only has to skip the unused trailing nulls.
          if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            // Each message ends with CRLF so the list shows one problem per line.
            for (String s : campi_vuoti) {
                if (s != null) {
                    String f = s + "\r\n";
                    builder.append(f);
                }
            }
            // A failed validation only sets the message; nothing is inserted or updated.
            wd.labelWord = "#ERR: Validazione " + builder.toString();

        } else {

            // Only reached when both date and time are present, because an empty one blocks the
            // save earlier. LocalTime.toString prints HH:mm when seconds and nanoseconds are zero,
            // so appending ":00" gives "yyyy-MM-dd HH:mm:00" for a time entered to the minute.
            String data_trasporto = data_iniziotrasp + " " + ora_iniziotrasp + ":00";
            String tipo_cert = "";
            // The certificate type is the first checked box in the order a, b, c, and stays empty
            // when none is checked. For example, with b and c both checked the result is "b".
            if (!ultinfo_a.equals("false")) {
                tipo_cert = "a";
            } else if (!ultinfo_b.equals("false")) {
                tipo_cert = "b";
            } else if (!ultinfo_c.equals("false")) {
                tipo_cert = "c";
            }

            // Converted to the "0"/"1" form passed to insert and update: "false" becomes "0" and
            // "true" becomes "1".
            if (flag29.equals("false")) {
                flag29 = "0";
            } else {
                flag29 = "1";
            }
            if (flag33.equals("false")) {
                flag33 = "0";
            } else {
                flag33 = "1";
            }
            // Same "0"/"1" conversion as flag29 and flag33.
            if (ultinfo_ue.equals("false")) {
                ultinfo_ue = "0";
            } else {
                ultinfo_ue = "1";
            }

            // flag_modifica chooses between creating a new record and updating the one being
            // edited. Both calls receive the same normalised values.
            if (flag_modifica == false) {
                // Arguments are positional and must follow the parameter order of insert exactly.
                // The order is not uniform across parties: vend passes comuneistat before
                // provincia while the other parties pass provincia before comuneistat, and flag33
                // comes before flag29. A swap here compiles and silently stores values in the
                // wrong fields.
                insert(indirizzo_lsped, codice_lsped, cap_lsped, stato_lsped, provincia_lsped, comuneistat_lsped, cuaa_lsped, nome_lsped, cognome_lsped, ragsoc_lsped, tipo_lsped, tipopers_lsped, icqrf_lsped, flag33, flag29, codice_dest, cuaa_dest, tipo_dest, nome_dest, cognome_dest, ragsoc_dest, indirizzo_dest, provincia_dest, comuneistat_dest, cap_dest, stato_dest, tipopers_dest, icqrf_dest, codice_ldest, nome_ldest, cognome_ldest, ragsoc_ldest, indirizzo_ldest, cuaa_ldest, provincia_ldest, comuneistat_ldest, cap_ldest, stato_ldest, tipo_ldest, icqrf_ldest, tipopers_ldest, codice_vend, cuaa_vend, nome_vend, cognome_vend, ragsoc_vend, indirizzo_vend, cap_vend, comuneistat_vend, provincia_vend, stato_vend, tipo_vend, tipopers_vend, icqrf_vend, codice_acq, cuaa_acq, nome_acq, cognome_acq, ragsoc_acq, indirizzo_acq, cap_acq, provincia_acq, comuneistat_acq, stato_acq, tipo_acq, tipopers_acq, icqrf_acq, codice_trasp, nome_trasp, cognome_trasp, ragsoc_trasp, indirizzo_trasp, cap_trasp, provincia_trasp, comuneistat_trasp, stato_trasp, tipo_trasp, cuaa_trasp, tipopers_trasp, icqrf_trasp, trasp_mezzo, trasp_targa, trasp_rimorchio, conducente_nome, conducente_cognome, trasp_causale, ultinfo_descr, ultinfo_cert, data_trasporto, "", email_dest, conducente_email, conducecente_prefisso, conducente_cell, tipo_cert, ultinfo_statoue, ultinfo_linguacert, ultinfo_ue, seed, seed_dest, numero_identificativolocale);
            } else {
                // Same argument list as the insert call above; when one changes, the other must
                // change with it.
                update(indirizzo_lsped, codice_lsped, cap_lsped, stato_lsped, provincia_lsped, comuneistat_lsped, cuaa_lsped, nome_lsped, cognome_lsped, ragsoc_lsped, tipo_lsped, tipopers_lsped, icqrf_lsped, flag33, flag29, codice_dest, cuaa_dest, tipo_dest, nome_dest, cognome_dest, ragsoc_dest, indirizzo_dest, provincia_dest, comuneistat_dest, cap_dest, stato_dest, tipopers_dest, icqrf_dest, codice_ldest, nome_ldest, cognome_ldest, ragsoc_ldest, indirizzo_ldest, cuaa_ldest, provincia_ldest, comuneistat_ldest, cap_ldest, stato_ldest, tipo_ldest, icqrf_ldest, tipopers_ldest, codice_vend, cuaa_vend, nome_vend, cognome_vend, ragsoc_vend, indirizzo_vend, cap_vend, comuneistat_vend, provincia_vend, stato_vend, tipo_vend, tipopers_vend, icqrf_vend, codice_acq, cuaa_acq, nome_acq, cognome_acq, ragsoc_acq, indirizzo_acq, cap_acq, provincia_acq, comuneistat_acq, stato_acq, tipo_acq, tipopers_acq, icqrf_acq, codice_trasp, nome_trasp, cognome_trasp, ragsoc_trasp, indirizzo_trasp, cap_trasp, provincia_trasp, comuneistat_trasp, stato_trasp, tipo_trasp, cuaa_trasp, tipopers_trasp, icqrf_trasp, trasp_mezzo, trasp_targa, trasp_rimorchio, conducente_nome, conducente_cognome, trasp_causale, ultinfo_descr, ultinfo_cert, data_trasporto, "", email_dest, conducente_email, conducecente_prefisso, conducente_cell, tipo_cert, ultinfo_statoue, ultinfo_linguacert, ultinfo_ue, seed, seed_dest, numero_identificativolocale);

            }

        }
    }
 }
