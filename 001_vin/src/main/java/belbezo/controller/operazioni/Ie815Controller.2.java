package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableCertificati;
import belbezo.classi.ColumnTableDettTrasp;
import belbezo.classi.ColumnTableSoggettiEAD;
import com.jfoenix.controls.JFXTimePicker;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import org.json.JSONException;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
    @FXML
    private TextField editText_codicesped;
    @FXML
    private TextField editText_denominazionesped;
    @FXML
    private TextField editText_indirizzosped;
    @FXML
    private TextField editText_numerocivicosped;
    @FXML
    private TextField editText_capsped;
    @FXML
    private TextField editText_cittasped;
    @FXML
    private TextField editText_codicelsped;
    @FXML
    private TextField editText_denominazionelsped;
    @FXML
    private TextField editText_indirizzolsped;
    @FXML
    private TextField editText_numerocivicolsped;
    @FXML
    private TextField editText_caplsped;
    @FXML
    private TextField editText_cittalsped;
    @FXML
    private TextField editText_codicedest;
    @FXML
    private TextField editText_denominazionedest;
    @FXML
    private TextField editText_indirizzodest;
    @FXML
    private TextField editText_numerocivicodest;
    @FXML
    private TextField editText_capdest;
    @FXML
    private TextField editText_cittadest;
    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;
    @FXML
    private TextField editText_codiceaziendatrasp;
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;
    @FXML
    private TextField editText_cittaaztrasp;
    @FXML
    private TextField editText_codiceprimotrasp;
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;
    @FXML
    private TextField editText_cittaprimotrasp;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipologiaspeddaae;
    @FXML
    private JFXTimePicker dtp_oradocsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_codaccisagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_pivagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_denominazionegaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_indirizzogaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_numerocivicogaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_capgaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_cittagaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_linguadescrgaranti;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_idgaranti;
    @FXML
    private TableColumn<CodiceDescrizione, String> column_codiceidentificativodau;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_unitatraspdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_iddettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_identunitatraspdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_identifcommsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_infsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_linguainfsigdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_infaggdettt;
    @FXML
    private TableColumn<ColumnTableDettTrasp, String> column_linguainfaggdettt;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_brevedescrdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_idcert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_linguabrevedeccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_rifdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_linguarifdoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_tipodoccert;
    @FXML
    private TableColumn<ColumnTableCertificati, String> column_identificativodoccert;

    /**
     * This holds the nation code used by the guarantor-type listener. It is set only when a
     * non-null nation is selected, and starts empty.
     */
    String nazione_accisa = "";

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any of the checked exceptions caught at the bottom of this block stops setup where it
        // was thrown. The listeners, cell factories, table bindings and text limits after that
        // point are then never installed, and nothing is logged.
        try {
            group_accisanazione.setVisible(false);
            group_accisanazione.setManaged(false);
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            // The cast unboxes the map value. A missing key or a non-Boolean value throws an
            // unchecked exception that none of the catch clauses below handle, so it leaves
            // initialize().
            RICERCA_BELBEZO_MEXAL = (boolean) lis.get("RICERCA_BELBEZO_MEXAL");
            PRENDI_CIVICO_INDIRIZZO = (boolean) lis.get("PRENDI_CIVICO_INDIRIZZO");
            CALCOLO_R_ACCISA_4 = (boolean) lis.get("CALCOLO_R_ACCISA_4");
            // The value can be any object whose toString() holds an integer. Text that does not
            // parse throws NumberFormatException, which is not caught here.
            ORA_AVANTI_ORASPED = Integer.parseInt(lis.get("ORA_AVANTI_ORASPED").toString());
            dtp_oradocsped.setIs24HourView(true);
            // This block runs only after initialize() returns. By then every listener registered
            // further down is attached. So the selectFirst() calls and the form filling in run()
            // fire those listeners, for example the destination-type and nation listeners.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Only JSONException is caught and logged here. If one step throws, the steps
                    // after it in this block are skipped.
                    try {
                        resetta();
                        dtp_oradocsped.setIs24HourView(true);
                        fillComboBoxLinguadescr();
                        refreshList("");
                        cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();
                        cmbx_tipomessaggio.getSelectionModel().selectFirst();
                        selectAziendaSpeditore();
                        // The global company, sub-company and ICQRF values are read when this
                        // deferred block runs, not when initialize() starts.
                        fillCampiLoadParametri(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            // Each code field gets its own change listener. Any text change triggers it, including
            // changes made in code, such as those done by resetta() or the form-filling calls in
            // the deferred block.
            editText_codicesped.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$0(observable, oldValue, newValue));

            editText_codicedest.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$1(observable, oldValue, newValue));

            editText_codicelsped.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$2(observable, oldValue, newValue));

            editText_codiceldest.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$3(observable, oldValue, newValue));

            editText_codiceaziendatrasp.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$4(observable, oldValue, newValue));

            editText_codiceprimotrasp.textProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$5(observable, oldValue, newValue));

            // This listener keeps the excise-nation group in step with the destination type. Only
            // code "6" shows the group. Any other code, or no selection, hides it and resets the
            // nation combo to its first entry. That reset fires the nation listener and recomputes
            // the excise.
            cmbx_tipodestinazione.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    if (newValue != null) {
                        // getCodice() is called on a non-null item here. An item whose code is
                        // null would throw at this point.
                        if (newValue.getCodice().equals("6")) {
                            group_accisanazione.setVisible(true);
                            // setManaged is switched together with setVisible. While hidden, the
                            // group takes no room in the layout, and showing it reserves the space
                            // again.
                            group_accisanazione.setManaged(true);
                        } else {
                            group_accisanazione.setVisible(false);
                            cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();
                            group_accisanazione.setManaged(false);
                        }
                        // This check is separate from the one for "6", so code "2" both hides the
                        // nation group and clears fields through svuotaCampi7().
                        if (newValue.getCodice().equals("2")) {
                            svuotaCampi7();
                        }
                    } else {
                        group_accisanazione.setVisible(false);
                        cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();
                        group_accisanazione.setManaged(false);
                    }
                }
            });

            // A null selection does nothing. Any other value recomputes the excise with the nation
            // code stored most recently by the nation listener. Errors are only printed to
            // standard output.
            cmbx_tipologiagaranti.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizioneComboBox> observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                    if (newValue != null) {
                        try {
                            calcolaAccisa(newValue, nazione_accisa);
                        } catch (Exception ex) {
                            System.out.println(ex.toString());
                        }
                    }
                }
            });

            // A non-null nation stores its code in nazione_accisa and recomputes with no guarantor
            // type. A null nation recomputes with an empty code but leaves nazione_accisa
            // unchanged, so later guarantor changes still use the earlier code. Any exception from
            // either path is discarded.
            cmbx_nazioneimpaccisa.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
                @Override
                public void changed(ObservableValue<? extends CodiceDescrizione> observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
                    try {
                        if (newValue != null) {
                            try {
                                String nazione_accisas = newValue.getCodice();
                                nazione_accisa = nazione_accisas;
                                calcolaAccisa(null, nazione_accisas);
                            } catch (Exception ex) {
                                System.out.println(ex.toString());
                            }
                        } else {
                            calcolaAccisa(null, "");
                        }
                    } catch (Exception ex) {

                    }
                }
            });

            // Each string passed to PropertyValueFactory must match a property or getter on the
            // row class of that table. A name that does not match leaves the column's cells empty
            // without raising an error.
            column_codicedettdaa.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrdettdaa.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_gradalcdettdaa.setCellValueFactory(new PropertyValueFactory<>("column_gradoalcolico"));
            column_codaccisagaranti.setCellValueFactory(new PropertyValueFactory<>("column_codiceidentificativo"));
            column_denominazionegaranti.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_idgaranti.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_indirizzogaranti.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));
            column_pivagaranti.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
            column_cittagaranti.setCellValueFactory(new PropertyValueFactory<>("column_citta"));
            column_numerocivicogaranti.setCellValueFactory(new PropertyValueFactory<>("column_numerocivico"));
            column_linguadescrgaranti.setCellValueFactory(new PropertyValueFactory<>("column_linguadescr"));
            column_capgaranti.setCellValueFactory(new PropertyValueFactory<>("column_cap"));
            // Tables are bound to their lists once, here. Later changes to a list show up in its
            // table only if the same list instance is changed rather than replaced.
            table_garanti.setItems(lista_garanti);

            // The DAU table rows are CodiceDescrizione items, so this column reads the "codice"
            // property instead of a column_-prefixed name.
            column_codiceidentificativodau.setCellValueFactory(new PropertyValueFactory<>("codice"));
            table_dau.setItems(lista_dau);

            column_iddettt.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_unitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_unitatrasp"));
            column_linguainfsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfsig"));
            column_linguainfaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfagg"));
            column_infsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_infsig"));
            column_infaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_infagg"));
            column_identifcommsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativocommsig"));
            column_identunitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativoutrasp"));
            table_dettt.setItems(lista_detttrasp);

            column_brevedescrdoccert.setCellValueFactory(new PropertyValueFactory<>("column_brevedescrdoc"));
            column_idcert.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_identificativodoccert.setCellValueFactory(new PropertyValueFactory<>("column_identificativodoc"));
            column_linguabrevedeccert.setCellValueFactory(new PropertyValueFactory<>("column_linguabrevedescrdoc"));
            column_linguarifdoccert.setCellValueFactory(new PropertyValueFactory<>("column_linguarifdoc"));
            column_rifdoccert.setCellValueFactory(new PropertyValueFactory<>("column_rifdoc"));
            column_tipodoccert.setCellValueFactory(new PropertyValueFactory<>("column_tipodoc"));
            table_cert.setItems(lista_certificati);

            column_aamsdettda.setCellValueFactory(new PropertyValueFactory<>("column_aams"));
            column_cadddettda.setCellValueFactory(new PropertyValueFactory<>("column_cadd"));
            column_codicencdettda.setCellValueFactory(new PropertyValueFactory<>("column_nc"));
            column_cpadettda.setCellValueFactory(new PropertyValueFactory<>("column_cpa"));
            column_iddettda.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_pesolordodettda.setCellValueFactory(new PropertyValueFactory<>("column_pesolordo"));
            column_pesonettodettda.setCellValueFactory(new PropertyValueFactory<>("column_pesonetto"));
            column_quantitadettda.setCellValueFactory(new PropertyValueFactory<>("column_quantita"));
            column_taricdettda.setCellValueFactory(new PropertyValueFactory<>("column_taric"));
            table_dettda.setItems(lista_dettdaa);

            column_datadoc.setCellValueFactory(new PropertyValueFactory<>("column_datadoc"));
            column_numerodoc.setCellValueFactory(new PropertyValueFactory<>("column_numdoc"));
            column_arc.setCellValueFactory(new PropertyValueFactory<>("column_arc"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooperazione"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrcli"));
            table.setItems(lista);

            // Both office combos share one list instance, so fillLista03() fills both at once. Any
            // change to that list affects the two together.
            cmbx_codiceuffafiscale.setItems(lista_ta03);
            cmbx_codiceuffsped.setItems(lista_ta03);

            // This runs after both combos are bound to the list, so the items it loads appear in
            // them.
            fillLista03();

            // These are the maximum text lengths for each kind of field: address 65, name 182,
            // street number 11, city 50, postal code 10. Every sender, place-of-dispatch,
            // consignee, place-of-delivery and carrier field of the same kind gets the same limit.
            int indi = 65;
            int denom = 182;
            int numciv = 11;
            int cit = 50;
            int cap = 10;

            // Limits are added only after the deferred block has been queued. Text filled in
            // before a limiter is attached is not cut by this call.
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzodest, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoaztrasp, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoldest, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzolsped, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzoprimotrasp, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_indirizzosped, indi);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneaztrasp, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionedest, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneldest, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionelsped, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazioneprimotrasp, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_denominazionesped, denom);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicodest, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicoldest, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicolsped, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicoprimotrasp, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numerocivicosped, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_numeroaztrasp, numciv);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaaztrasp, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittadest, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaldest, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittalsped, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittaprimotrasp, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_cittasped, cit);
            FXMLDocumentController.util.addTextLimiterAll(editText_capaztrasp, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capdest, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capldest, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_caplsped, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capprimotrasp, cap);
            FXMLDocumentController.util.addTextLimiterAll(editText_capsped, cap);
        } catch (JSONException ex) {

        } catch (IOException ex) {
        } catch (URISyntaxException ex) {
        }
    }

}
