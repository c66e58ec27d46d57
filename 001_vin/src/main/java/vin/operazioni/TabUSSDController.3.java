package vin.operazioni;
import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

/**
 * FXML Controller class
 */
public class TabUSSDController implements Initializable {

    @FXML
    public TextArea note_ussd;
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_ve = FXCollections.observableArrayList();
    @FXML
    public ComboBox cmbx_esoneroderoga_ve;
    @FXML
    public DatePicker dtp_docgiustificativo_ussd;
    int mx_id = Integer.MAX_VALUE;
    String mx_doc_clifor_key = "";
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public boolean flag_modifica = false;
    public int idRowSelected = -1;
    @FXML
    public TextField editText_numero_ve;
    @FXML
    public Label label_Sian_ve;
    @FXML
    public DatePicker dtp_data_ve;
    @FXML
    public CheckBox check_idSian_ve;
    @FXML
    public ComboBox cmbx_sigla_ve;
    @FXML
    public TextField editText_serie_ve;
    String data_doc = "";
    String data_inizio_trasp = "";
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_ve;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_ve;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_ve;
    boolean controlIfChangeDate = false;
    WorkIndicatorDialog wd = null;

    @FXML
    private TextField editText_codcli_ussd;
    @FXML
    private Label txt_descrcli;

    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        // Set the Scene to the Stage
        stage.setScene(new Scene((Pane) loader.load()));
        stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));

        RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
        String oper = "USSD";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String resultJSON = controller.getResult();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> arr_text_JOIN = new ArrayList<>();

        // An empty result means the search window was closed without a choice, so the form is
        // reset instead of the table being refreshed.
        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r = "";
            // Only the "#ERR:" prefix is matched exactly; the whole reply must equal it to count
            // as an error here, otherwise it is parsed as a JSON array.
            if (!resultJSON.equals("#ERR:")) {

                // The list is cleared before parsing; if a row fails, the method returns with only
                // the rows parsed so far and without rebinding the table.
                lista_operazioni.clear();

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // The server date comes as year-month-day and is shown in the table as
                        // day-month-year.
                        String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        lista_operazioni.add(new ColumnTableOperazioniDocumenti(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getString("sigla"), rec.getInt("serie"), rec.getInt("numero"), rec.getInt("progressivo")));

                    } catch (JSONException | ParseException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }
                }
                table_operazioni.setItems(lista_operazioni);
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            }
        }

    }

    @FXML
    private void btnSalvaOperazione() {
        try {
            // The flag is cleared first so a value left by an earlier save never reaches lancio()
            // when the dialog is skipped.
            controlIfChangeDate = false;
            if (flag_modifica == true) {
                String data_oper = "";
                LocalDate enddtp = dtp_data_ve.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian_ve.isSelected();
                // The confirmation dialog appears only in edit mode, when the SIAN check box is
                // unselected and checkIFSameDate reports false for the selected row and the date
                // picker value; an empty date is passed as "".
                boolean dater = FXMLDocumentController.util.checkIFSameDate(this.idRowSelected, data_oper);
                //PERDITA DI TRACCIABILITA'
                if (trap == false && dater == false) {
                    //VERIFICARE SE CAMBIA DATA 

                    final TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();       // STOPPO LE OPERAZIONI
                    if (resultim.isPresent()) {
                        // Only the exact word PROCEDI, after trimming spaces, sets
                        // controlIfChangeDate to true; any other text saves with the flag false.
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
                    //MANTENGO TRACCIABILITA'
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                //MANTENGO TRACCIABILITA'
                controlIfChangeDate = false;
                lancio();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnResettaOperazione() {
        try {
            resetta();
            refreshLista();
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    private void btnEliminaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                // Any answer other than PROCEDI, or closing the dialog, leaves the movement
                // untouched.
                if ((resultim.isPresent()) && (resultim.get().trim().equals("PROCEDI"))) {

                    // The sigla is read back from the stored operation by id rather than from the
                    // table row, and it alone decides whether the linked Mexal document is
                    // considered.
                    String sigla = FXMLDocumentController.ricerca.getSiglaFromOperazione(idriga.getColumn_id() + "");

                    //CANCELLAZIONE PER ELIMINMAZIONE SL E IS (LOTTO NUOVO IN LAVORAZIONE)
                    if (sigla.equals("SL") || sigla.equals("IS")) {

                        HashMap lis = FXMLDocumentController.util.getParameters();
                        // toString() on a missing parameter key throws and ends up in the outer
                        // catch, so the local delete is not reached in that case.
                        String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
                        String prodotto_conf_mexal = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();

                        // The Mexal step runs only when the MEXAL_COLLEGAMENTO parameter parses as
                        // true; any other text, including a differently cased or misspelled value,
                        // parses as false and skips it.
                        if (Boolean.parseBoolean(collegamento_mexal) == true) {

                            //CANCELLO IL DOCUMENTO SU MEXAL (SE PRESENTE)
                            dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Cancellare anche il documento di Mexal collegato ?");
                            dialogim.setContentText("Password (PROCEDI):");
                            resultim = dialogim.showAndWait();
                            if ((resultim.isPresent()) && (resultim.get().toString().trim().equals("PROCEDI"))) {
                                List<String> tipoSQL = new ArrayList<>();
                                List<String> strSQL = new ArrayList<>();
                                List<String> arr_text_JOIN = new ArrayList<>();
                                List<Boolean> lastID = new ArrayList<>();
                                String str = "";
                                String data_select = "";
                                String[][] tipo_ins = null;
                                String[][] valore = null;
                                String strJson = "";

                                strSQL = new ArrayList<>();
                                tipoSQL = new ArrayList<>();
                                lastID = new ArrayList<>();
                                lastID.add(false);
                                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,data_oper,mx_doc_clifor FROM c_operazioni WHERE id=" + idriga.getColumn_id());
                                tipoSQL.add("select");
                                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                // A server error here returns before lancioElimina(), so the local
                                // operation is kept when the Mexal data cannot be read.
                                if (data_select.contains("#ERR:")) {
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                                    return;
                                } else {
                                    // An empty result "[]" means no stored operation row, so there
                                    // is nothing to delete on Mexal and the code goes straight to
                                    // the local delete.
                                    if (!data_select.equals("[]")) {

                                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                        // One array slot per returned row; the query filters by a
                                        // single id, so normally every array has length one.
                                        int mx_num[] = new int[arrayJson.length()];
                                        String mx_data[] = new String[arrayJson.length()];
                                        String mx_cod_cli[] = new String[arrayJson.length()];
                                        String mx_sigla[] = new String[arrayJson.length()];
                                        int mx_ser[] = new int[arrayJson.length()];
                                        int mx_mag[] = new int[arrayJson.length()];

                                        for (int i = 0; i < arrayJson.length(); i++) {
                                            try {
                                                JSONObject rec = arrayJson.getJSONObject(i);

                                                mx_sigla[i] = rec.getString("mx_doc_sigla");
                                                // Dashes are stripped from the ISO date, turning
                                                // 2024-03-15 into 20240315 for the Mexal delete
                                                // call.
                                                mx_data[i] = rec.getString("data_oper").replace("-", "");
                                                mx_mag[i] = rec.getInt("mx_doc_magazzino");
                                                mx_num[i] = rec.getInt("mx_doc_num");
                                                mx_ser[i] = rec.getInt("mx_doc_ser");
                                                
                                                mx_cod_cli[i] = rec.getString("mx_doc_clifor");

                                            } catch (JSONException ex) {
                                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                                return;
                                            }
                                        }

                                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                                        // A "documento non trovato" reply, in any letter case, is
                                        // treated like success so that deleting an operation whose
                                        // Mexal document is already gone raises no warning.
                                        if ((err.contains("#OK:")) || (err.toUpperCase().contains("DOCUMENTO NON TROVATO"))) {
                                            //DO NOTHING
                                        } else {
                                            // A Mexal failure only warns; the operation is still
                                            // deleted locally through lancioElimina() below.
                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "", err);

                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached for every sigla once the first confirmation is given; the Mexal
                    // branches above only add the remote delete for SL and IS.
                    lancioElimina(idriga);
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }
    }

    @FXML
    private void btnModificaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {

                resetta();
                // idRowSelected is set before the background task starts because modifica() reads
                // it from the worker and resetta() just set it back to -1.
                idRowSelected = idriga.getColumn_id();
                this.setIdSIAN(idRowSelected);

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    // Errors from the worker are passed through labelWord with a "#ERR" prefix and
                    // shown only after the task ends, so the alert is raised from the completion
                    // callback rather than from the background thread.
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        this.modifica(idRowSelected);
                    } catch (Exception ex1) {
                        // Any exception in modifica() is caught here, so the task always returns 1
                        // and the completion callback is always reached.
                        wd.labelWord = "#ERR:" + ex1.toString();
                    }
                    return 1;
                });
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        }
    }

    /*FUNCTION IMPORT*/
    @FXML
    private void btnImport() throws IOException, JSONException {

        Stage st = new Stage();
        ProgressBAr pb = new ProgressBAr();

        pb.start(st);

    }
    
    @FXML
    private void btnImportDBEsterno() throws IOException, JSONException {

        Stage st = new Stage();
        ProgressImportDBEsterno pb = new ProgressImportDBEsterno();

        pb.start(st);

    }


    /*lISTA COMBO*/
    public void setListaComboboxEsoneroDerogaVE() throws JSONException {
        lista_cmbx_esoneroderoga_ve.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> arr_text_JOIN = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);

        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // empty first entry: no causale selected
        lista_cmbx_esoneroderoga_ve.add(null);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The keys are read in lower case although the query names the columns in
                    // upper case; this relies on the server returning lower-case keys.
                    lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));

                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            // The items are set only on success; on a server error the combo keeps whatever list
            // it was showing before.
            cmbx_esoneroderoga_ve.setItems(lista_cmbx_esoneroderoga_ve);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }
    }

    public void setListaComboboxSiglaVE() throws JSONException {
        lista_cmbx_sigla_ve.clear();
        // IS and SL share the same description, so only the code tells them apart in the combo.
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("IS", "- Scarico lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("SL", "- Scarico lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("FT", "- Fattura"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BC", "- Documento di trasporto(DDT)"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("CO", "- Corrispettivo"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("RI", "- Ricevuta Fiscale"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BD", "- Bolla deposito"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("DL", "- Deposito lavorazione"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("RF", "- Reso Fornitore"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("BS", "- Bolla scarico"));
        lista_cmbx_sigla_ve.add(new CodiceDescrizione("MVV", "- Documento Acc.Vitivinicolo"));
        cmbx_sigla_ve.setItems(lista_cmbx_sigla_ve);
    }

    /*FUNZIONI AUSILIARIE*/
    public void resetta() throws JSONException {
        this.mx_doc_clifor_key = "";
        this.data_doc = "";
        this.data_inizio_trasp = "";
        // Selections are cleared before the lists are rebuilt, so no stale item stays selected
        // after clear().
        this.cmbx_esoneroderoga_ve.getSelectionModel().clearSelection();
        this.cmbx_sigla_ve.getSelectionModel().clearSelection();
        // Rebuilding the combos here means resetta() hits the server once per call for the causale
        // list.
        setListaComboboxSiglaVE();
        setListaComboboxEsoneroDerogaVE();
        dtp_docgiustificativo_ussd.setValue(null);
        
        this.editText_codcli_ussd.setText("");
        this.txt_descrcli.setText("");
        this.note_ussd.setText("");

        this.editText_serie_ve.setText("");

        this.editText_numero_ve.setText("");
        check_idSian_ve.setVisible(false);
        this.label_Sian_ve.setVisible(false);
        // The SIAN check box is hidden and its text set to "0", marking that no SIAN id is loaded;
        // setIdSIAN() runs after resetta() in the edit path.
        check_idSian_ve.setText("0");
        check_idSian_ve.setSelected(false);
        this.dtp_data_ve.setValue(LocalDate.now());

        lista_vasca_ve.clear();
        lista_lotto_ve.clear();
        lista_kg_ve.clear();
        // Integer.MAX_VALUE marks that no Mexal document is linked to the form.
        mx_id = Integer.MAX_VALUE;

        // -1 means nothing is selected, and it pairs with flag_modifica being false so the next
        // save is taken as a new operation.
        idRowSelected = -1;
        table_operazioni.getSelectionModel().clearSelection();

        flag_modifica = false;
        table_kg_ve.refresh();
        table_lotto_ve.refresh();
        table_vasca_ve.refresh();

    }

}
