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
import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;

/**
 * Controller for the operation form, which has four party sections: lsped, destinatario, ldest and
 * trasportatore. Each search button opens the SearchCliente window modally and copies the chosen
 * record into that section's fields.
 */
public class MVV_OperazioneController implements Initializable
{

    /**
     * Province lists for the ldest, destinatario and trasportatore sections. Each search handler
     * refills its own list before selecting a province. The lsped section has no list here.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_ldest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_dest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_trasp = FXCollections.observableArrayList();

    @FXML
    // <editor-fold desc="lspMittente">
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
    // </editor-fold>
    @FXML

    // <editor-fold desc="destinatario">    
    private JFXTextField editText_codice_dest;
    @FXML
    private JFXTextField editText_nome_dest;
    @FXML
    private JFXTextField editText_cognome_dest;
    @FXML
    private JFXTextField editText_ragsoc_dest;
    @FXML
    private JFXRadioButton rd_dest_italia;
    @FXML
    private JFXRadioButton rd_dest_ue;
    @FXML
    private JFXRadioButton rd_dest_ex;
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
    // </editor-fold>
    // <editor-fold desc="lspDestinatario">

    @FXML
    private JFXTextField editText_codice_ldest;
    @FXML
    private JFXTextField editText_nome_ldest;
    @FXML
    private JFXTextField editText_cognome_ldest;
    @FXML
    private JFXTextField editText_ragsoc_ldest;
    @FXML
    private JFXRadioButton rd_ldest_italia;
    @FXML
    private JFXRadioButton rd_ldest_ue;
    @FXML
    private JFXRadioButton rd_ldest_ex;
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

    // </editor-fold>
    // <editor-fold desc="trasportatore">    
    @FXML
    private JFXTextField editText_codice_trasp;
    @FXML
    private JFXTextField editText_nome_trasp;
    @FXML
    private JFXTextField editText_cognome_trasp;
    @FXML
    private JFXTextField editText_ragsoc_trasp;
    @FXML
    private JFXRadioButton rd_trasp_italia;
    @FXML
    private JFXRadioButton rd_trasp_ue;
    @FXML
    private JFXRadioButton rd_trasp_ex;
    @FXML
    private JFXCheckBox chk_societa_trasp;
    @FXML
    private JFXTextField editText_codfiscpiva_trasp;
    @FXML
    private JFXTextField editText_indirizzo_trasp;
    @FXML
    private JFXTextField editText_cap_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_stato_trasp;
    // </editor-fold>

    @FXML
    void btnSearchLSpeditore(ActionEvent event) throws IOException, JSONException
    {
        // Fills the lsped section from a client/supplier search. Unlike the other handlers it
        // copies only the code, address, CAP and the three ISTAT combo boxes, and it does not
        // refill a province list.
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        // load() must run before getController(), which returns null until the FXML is loaded. The
        // FXML root must be a Pane, or this cast throws ClassCastException.
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        // The search controller exists only once load() has run, and this call must come before
        // showAndWait, which returns only after the window is closed.
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        // initModality must be called before the stage is first shown, or JavaFX throws
        // IllegalStateException. APPLICATION_MODAL blocks input to the other application windows
        // while the search is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // showAndWait blocks until the search window closes, so the getters below read the final
        // selection.
        stage.showAndWait();

        // Every getter must return a non-null string, because the equals("") checks below throw
        // NullPointerException on null.
        String codice = controller.getCodice();
        controller.getDescrizione();
        String comuneIstat = controller.getComuneIstat();
        String provinciaIstat = controller.getProvinciaIstat();
        String statoIstat = controller.getStatoIstat();
        String indirizzo = controller.getIndirizzo();
        String cap = controller.getCap();
        // An empty code means no record came back, and the section is then left exactly as it was.
        if (!codice.equals(""))
        {
            editText_codice_lsped.setText(codice);

            if (!provinciaIstat.equals(""))
            {
                // The selection is a new object built from the code and the looked-up description.
                // If no list item equals it, JavaFX still sets it as the selected item but with
                // index -1.
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_lsped.getSelectionModel().select(dr);
            } else
            {
                // An empty province code falls back to the first list entry. If the list is empty,
                // nothing is selected.
                cmbx_provincia_lsped.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                // The comune description is looked up together with the province code. With an
                // empty province and a non-empty comune, the lookup runs with "" as the province.
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_lsped.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_lsped.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_lsped.getSelectionModel().selectFirst();
            }
            // CAP and address are copied as returned, even when empty, and they overwrite whatever
            // was typed.
            editText_cap_lsped.setText(cap);
            editText_indirizzo_lsped.setText(indirizzo);
        }
    }

    /**
     * Fills the destinatario section. It follows the same flow as the lsped search, and also sets
     * name, surname, company name, the residence radio buttons and the company flag with the tax
     * code.
     */
    @FXML
    void btnSearchDestinatario(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_dest.setText(codice);
            editText_nome_dest.setText(nome);
            editText_cognome_dest.setText(cognome);
            editText_ragsoc_dest.setText(rag_soc);

            // Stato "IT", "EX" and "UE" select the matching radio button. Any other non-empty
            // value leaves the radio buttons as they were, while an empty value defaults to
            // Italia.
            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_dest_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_dest_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_dest_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_dest_italia.selectedProperty().setValue(true);
            }
            // An empty first name marks the record as a company: the company box is checked, the
            // partita IVA goes into the tax field and the surname is cleared. Otherwise the box is
            // unchecked and the codice fiscale is shown.
            if (nome.equals(""))
            {
                chk_societa_dest.selectedProperty().setValue(true);
                editText_codfiscpiva_dest.setText(piva);
                // Clears the surname set a few lines above, so a company never shows one.
                editText_cognome_dest.setText("");
            } else
            {
                chk_societa_dest.selectedProperty().setValue(false);
                editText_codfiscpiva_dest.setText(codfisc);
            }

            // The province list is refilled from getProvinciaIstat() before any province is
            // selected, so the selection below is made against the reloaded list.
            lista_provinciaIstat_dest.clear();
            lista_provinciaIstat_dest.setAll(getProvinciaIstat());
            // Interim selection only, because the province branch below selects again in both
            // cases.
            cmbx_provincia_dest.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_dest.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_dest.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_dest.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_dest.getSelectionModel().selectFirst();
            }
            editText_cap_dest.setText(cap);
            editText_indirizzo_dest.setText(indirizzo);
        }
    }

    /**
     * Fills the ldest section with the same steps as the destinatario search, applied to the ldest
     * fields and province list.
     */
    @FXML
    void btnSearchLDestinatario(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_ldest.setText(codice);
            editText_nome_ldest.setText(nome);
            editText_cognome_ldest.setText(cognome);
            editText_ragsoc_ldest.setText(rag_soc);

            // Same stato mapping as the other sections: an unknown non-empty value keeps the
            // current radio button, and an empty value selects Italia.
            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_ldest_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_ldest_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_ldest_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_ldest_italia.selectedProperty().setValue(true);
            }
            // An empty first name is treated as a company here too: the partita IVA is shown and
            // the surname is cleared.
            if (nome.equals(""))
            {
                chk_societa_ldest.selectedProperty().setValue(true);
                editText_codfiscpiva_ldest.setText(piva);
                editText_cognome_ldest.setText("");
            } else
            {
                chk_societa_ldest.selectedProperty().setValue(false);
                editText_codfiscpiva_ldest.setText(codfisc);
            }

            lista_provinciaIstat_ldest.clear();
            lista_provinciaIstat_ldest.setAll(getProvinciaIstat());
            cmbx_provincia_ldest.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_ldest.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_ldest.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_ldest.getSelectionModel().selectFirst();
            }
            editText_cap_ldest.setText(cap);
            editText_indirizzo_ldest.setText(indirizzo);
        }

    }

    /**
     * Fills the trasportatore section with the same steps as the destinatario search. It is the
     * only handler that prepares the search window with setFillNormal instead of setFillIndirizzo.
     */
    @FXML
    void btnSearchTrasportatore(ActionEvent event) throws IOException, JSONException
    {
        final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = (SearchClientiController) loader.getController();
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice, comuneIstat, provinciaIstat, statoIstat, indirizzo, cap,
                nome, cognome, rag_soc, stato, piva, codfisc;
        codice = controller.getCodice();
        controller.getDescrizione();
        comuneIstat = controller.getComuneIstat();
        provinciaIstat = controller.getProvinciaIstat();
        statoIstat = controller.getStatoIstat();
        indirizzo = controller.getIndirizzo();
        cap = controller.getCap();
        nome = controller.getNome();
        cognome = controller.getCognome();
        rag_soc = controller.getRag_soc();
        stato = controller.getStato();
        piva = controller.getpIva();
        codfisc = controller.getCodFisc();
        if (!codice.equals(""))
        {
            editText_codice_trasp.setText(codice);
            editText_nome_trasp.setText(nome);
            editText_cognome_trasp.setText(cognome);
            editText_ragsoc_trasp.setText(rag_soc);

            if (!stato.equals(""))
            {
                switch (stato)
                {
                    case "IT":
                        rd_trasp_italia.selectedProperty().setValue(true);
                        break;
                    case "EX":
                        rd_trasp_ex.selectedProperty().setValue(true);
                        break;
                    case "UE":
                        rd_trasp_ue.selectedProperty().setValue(true);
                        break;
                    default:
                        break;
                }
            } else
            {
                rd_trasp_italia.selectedProperty().setValue(true);
            }
            if (nome.equals(""))
            {
                chk_societa_trasp.selectedProperty().setValue(true);
                editText_codfiscpiva_trasp.setText(piva);
                editText_cognome_trasp.setText("");
            } else
            {
                chk_societa_trasp.selectedProperty().setValue(false);
                editText_codfiscpiva_trasp.setText(codfisc);
            }

            // Refills the trasportatore province list before the province below is selected.
            lista_provinciaIstat_trasp.clear();
            lista_provinciaIstat_trasp.setAll(getProvinciaIstat());
            cmbx_provincia_trasp.getSelectionModel().selectFirst();

            if (!provinciaIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(provinciaIstat, FXMLDocumentController.ricerca.getDescrizioneFromProvinciaIstat(provinciaIstat));
                cmbx_provincia_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_provincia_trasp.getSelectionModel().selectFirst();
            }
            if (!comuneIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(comuneIstat, FXMLDocumentController.ricerca.getDescrizioneFromComuneIstat(provinciaIstat, comuneIstat));
                cmbx_comuneistat_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
            }
            if (!statoIstat.equals(""))
            {
                final CodiceDescrizioneComboBox dr = new CodiceDescrizioneComboBox(statoIstat, FXMLDocumentController.ricerca.getDescrizioneFromStatoIstat(statoIstat));
                cmbx_stato_trasp.getSelectionModel().select(dr);
            } else
            {
                cmbx_stato_trasp.getSelectionModel().selectFirst();
            }
            editText_cap_trasp.setText(cap);
            editText_indirizzo_trasp.setText(indirizzo);
        }
    }
}
