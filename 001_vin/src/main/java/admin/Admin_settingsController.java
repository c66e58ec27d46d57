package admin;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.jfoenix.controls.events.JFXDialogEvent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCauzioniBelbezo;
import vin.Class.ColumnTableParametri;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;

public class Admin_settingsController implements Initializable {

    /**
     * Filled with an image pattern in initialize; it only decorates the view.
     */
    @FXML
    private Circle rounde_image;
    @FXML
    private StackPane stack;
    /**
     * Holds the upper-cased company names from getListAziende. Its selected item is the azienda
     * value used by every per-company write, and selecting an item triggers seeding and reloading
     * of that company's options.
     */
    @FXML
    private JFXListView<String> listview_aziende;
    /**
     * Port, address and backup path are global values (stored with an empty azienda).
     * refreshListParametriPortaIP fills them and btnsalvaAction saves them; editing these fields
     * alone stores nothing.
     */
    @FXML
    private JFXTextField editText_porta;
    @FXML
    private JFXTextField editText_ip;
    @FXML
    private JFXTextField lbl_path;
    /**
     * Configured in initialize with the range 1 to 24 and stored as the TIMING_TASK string, for
     * example 6 becomes "6".
     */
    @FXML
    private Spinner<Integer> spinner_timing;
    /**
     * Its state is not loaded from the server here; toogleMexalShakerAction only reads it after
     * the user clicks it and sends START or STOP accordingly.
     */
    @FXML
    private JFXToggleButton toogleShaker;

    /**
     * Backing list of listview_aziende. It is filled on a later pulse from initialize and refilled
     * by btnRefreshAziendeAction.
     */
    ObservableList<String> lista_aziende = FXCollections.observableArrayList();
    /**
     * Deposit rows of the triple selected in listview_aziendeA. refreshListaCauzioni rebuilds it
     * from scratch after each successful query.
     */
    ObservableList<ColumnTableCauzioniBelbezo> lista_cauzioni = FXCollections.observableArrayList();
    /**
     * Items have the form AZIENDA-sotto_az-cod_accisa and are split back on "-" wherever a triple
     * is needed, so the three parts must not contain a hyphen themselves.
     */
    ObservableList<String> lista_aziendeA = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    /**
     * Selecting a triple here reloads the deposit list; the add and delete buttons also read this
     * selection.
     */
    @FXML
    private JFXListView<String> listview_aziendeA;
    /**
     * Shows lista_cauzioni; its selected row supplies the id for deletion.
     */
    @FXML
    private JFXListView<ColumnTableCauzioniBelbezo> listview_accisecauzioni;
    /**
     * Each checkbox field stands for a "0"/"1" option of the selected company. initialize adds a
     * listener that writes its new state, and fillField sets its state from the stored value.
     */
    @FXML
    private JFXCheckBox SIAN_INVIO_LOTTI;
    @FXML
    private JFXCheckBox GESTIONE_VASCHE;
    @FXML
    private JFXCheckBox MEXAL_PRODUZIONE;
    @FXML
    private JFXCheckBox KG_ROUNDUP;
    @FXML
    private JFXCheckBox MEXAL_SCRIVI_LOTTO_SU_WBS;
    @FXML
    private JFXCheckBox WBS_MEXAL_LOTTI;
    @FXML
    private JFXCheckBox IMBO_DALAB;
    @FXML
    private JFXCheckBox INVIO_SOGG_MVV;
    @FXML
    private JFXCheckBox RICHIESTA_DOCMEXAL_MODIFICA;
    @FXML
    private JFXCheckBox MEXAL_LIQUIDAZIONE;
    /**
     * For every text field, the fx:id must equal the gen_ini codice, because the focus-loss
     * listeners in initialize pass getId() to aggiornaOpzione as the option code.
     */
    @FXML
    private TextField WBS_COD_CONTROPARTITA_SALDO;
    @FXML
    private TextField WBS_COD_CONTROPARTITA_ACCONTO;
    @FXML
    private TextField WBS_COD_CONTROPARTITA_IVA;
    @FXML
    private TextField WBS_ALIQ_IVA_FATTURA;
    @FXML
    private TextField WBS_ALIQ_IVA_AUTOFATTURA;
    @FXML
    private TextField WBS_SERIE_AUTOFATTUREPN_DEFAULT;
    @FXML
    private TextField WBS_SERIE_FATTUREPN_DEFAULT;
    @FXML
    private TextField CODICE_SPETT_LIQUIDAZIONE;
    /**
     * These radios are only set by fillField for WBS_SHOW_LISTE_OPERAZIONI, and nothing in this
     * controller listens to them, so clicking one stores nothing.
     */
    @FXML
    private RadioButton rd_mese3;
    @FXML
    private RadioButton rd_mese6;
    @FXML
    private RadioButton rd_mese12;
    @FXML
    private JFXCheckBox RICERCA_CLIENTI_DUEM;
    @FXML
    private JFXCheckBox RICERCA_BELBEZO_MEXAL;
    @FXML
    private JFXCheckBox RAGGRUPPA_ARTICOLI_OC;
    @FXML
    private JFXCheckBox MEXAL_COLLEGAMENTO;
    @FXML
    private JFXCheckBox PRENDI_CIVICO_INDIRIZZO;
    @FXML
    private JFXCheckBox PRENDI_LPAESE_MEXAL;
    @FXML
    private TextField ORA_AVANTI_ORASPED;
    @FXML
    private TextField CODICE_CAMBIO_LCONS_ACC;
    @FXML
    private ToggleGroup grouper;
    @FXML
    private JFXCheckBox OBBL_TITOLO_ALCOL_EFF_MVV;
    @FXML
    private JFXCheckBox OBBL_TITOLO_ALCOL_TOT_MVV;
    @FXML
    private JFXCheckBox OBBL_TITOLO_ALCOL_POT_MVV;
    /**
     * Unlike the other checkboxes, its stored code differs from the field name: it reads and
     * writes DESCR_AUTOMATICA_ARTICOLI_17P.
     */
    @FXML
    private JFXCheckBox DESCRIZIONE_AUTO_17P;
    @FXML
    private JFXCheckBox CONTROLLO_SOLO_SFIMEST;
    @FXML
    private JFXCheckBox BLOCCO_15_ART_OPER;
    @FXML
    private JFXCheckBox CALCOLO_R_ACCISA_4;
    /**
     * Items SL and IS are added in initialize. The selection is stored under SIGLA_WBS_MEXAL_SC,
     * and settaParametriBase seeds SL so that fillField can preselect a listed value.
     */
    @FXML
    private JFXComboBox<String> cmbx_siglawbsmxsc;
    /**
     * Items CL and IC. The selection is stored under SIGLA_WBS_MEXAL_CR, with CL as the seeded
     * default.
     */
    @FXML
    private JFXComboBox<String> cmbx_siglawbsmxcr;
    /**
     * Stored under GESTISCI_AUTO_CERT_ETIC, which settaParametriBase seeds with "0".
     */
    @FXML
    private JFXCheckBox GESTISCI_AUTO_CERT_ETIC;
    

    /**
     * Reloads both company lists from the server and empties the deposit list, because the triple
     * it belonged to is no longer selected.
     */
    @FXML
    void btnRefreshAziendeAction(ActionEvent event) {
        // Clearing the items also clears both selections. The selection listeners then receive
        // null and skip their work, so no options are written or read here.
        lista_aziende.clear();
        lista_aziendeA.clear();
          
        // Each getter returns a new list built from one server query. An error reply shows an
        // alert and yields an empty list, which leaves the view empty instead of stale.
        lista_aziendeA.addAll(getListAziendeA());
        lista_aziende.addAll(getListAziende());
        
        // refresh() forces the cells to redraw even when the new items are equal to the old ones.
        listview_aziendeA.refresh();
        listview_aziende.refresh();
        // The deposit rows shown belonged to a triple that is no longer selected, so they are
        // dropped.
        lista_cauzioni.clear();
        
    }

    /**
     * Asks the server to dump the database with the plain "dumpDB" command. This command is not
     * wrapped in a dbInteraction payload.
     */
    @FXML
    void btnBackUpAction(ActionEvent event){

       
        try {
            // A blocking request on the JavaFX thread, so the view stays frozen until the server
            // answers.
            String res = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dumpDB");
            
            // The check here looks for "#ERR" without the colon the other handlers use, so any
            // reply containing that shorter marker counts as a failure.
            if (!res.contains("#ERR")) {
                
                // The success message is shown as an overlay inside stack rather than in a
                // separate window.
                FXMLDocumentController.util.alertWindow(stack, "Backup eseguito\n"
                        + "Verificare nella cartella sul server 'wbs/backup' il file 'databasesdump_[data_ora].sql", "ATTENZIONE", "information");

            } else {

                // The raw server reply is passed as the alert text, so the user sees the server's
                // own error wording.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                
                
            }
        } catch (Exception ex) {
            // Any exception, including one from the request itself, is only printed to standard
            // output; the user gets no dialog.
            System.out.println(ex.toString());
               
        }
    }

    /**
     * Saves the four global values in a single dbInteraction request holding four parameterised
     * UPDATE statements, then reloads the fields from the server.
     */
    @FXML
    void btnsalvaAction(ActionEvent event) throws JSONException {
        // Values are trimmed but not validated. An empty field is stored as an empty string, and
        // the port is kept as text.
        String ip = editText_ip.getText().trim();
        String porta = editText_porta.getText().trim();
        String path = lbl_path.getText().trim();
        

        // The spinner value becomes text, for example 12 becomes "12", because valore is a string
        // column for every code.
        String timing = String.valueOf(spinner_timing.getValue());
        // These lists run in parallel: element i of tipoSQL, strSQL, lastID and
        // lenghtBidimensionalArray, and row i of tipo_ins and valore, together describe statement
        // i.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;

        // Four rows, one per statement, each with one column because every statement has a single
        // "?" placeholder.
        tipo_ins = new String[4][1];
        valore = new String[4][1];

        // lastID is false for every statement here; the same value is passed throughout this
        // controller.
        lastID.add(false);
        tipoSQL.add("update");
        lenghtBidimensionalArray.add(1);
        // Only an UPDATE is sent, so the row must already exist; fillIni creates it in initialize.
        // There is no azienda filter, so every gen_ini row with this codice receives the value.
        strSQL.add("UPDATE gen_ini SET valore=? WHERE   codice='IPWEBDESK' ");
        tipo_ins[0][0] = "string";
        valore[0][0] = ip;

        lastID.add(false);
        tipoSQL.add("update");
        lenghtBidimensionalArray.add(1);
        strSQL.add("UPDATE gen_ini SET valore=? WHERE   codice='PORTAWEBDESK' ");
        tipo_ins[1][0] = "string";
        valore[1][0] = porta;

        lastID.add(false);
        tipoSQL.add("update");
        lenghtBidimensionalArray.add(1);
        strSQL.add("UPDATE gen_ini SET valore=? WHERE   codice='PATHBACKUP' ");
        tipo_ins[2][0] = "string";
        valore[2][0] = path;

        lastID.add(false);
        tipoSQL.add("update");
        lenghtBidimensionalArray.add(1);
        strSQL.add("UPDATE gen_ini SET valore=? WHERE   codice='TIMING_TASK' ");
        tipo_ins[3][0] = "string";
        valore[3][0] = timing;

        // Write requests in this controller pass "ON", except insertOpzione, which passes "OFF" as
        // the select requests do.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        // The JSON payload travels behind the "dbInteraction#@" command prefix that every database
        // request in this class uses.
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On failure no statement result is reported separately; the whole reply goes into the
        // alert.
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        } else {

            // The toast is shown only when the reply carries no error marker.
            FXMLDocumentController.toast.startToast("Salvataggio avvenuto con successo", "SUCCESSO", "SUCCESSO");

        }

        // The reload runs whether or not the save succeeded, so after a failure the fields show
        // the stored values again and the typed ones are lost.
        refreshListParametriPortaIP();

        
    }

    /**
     * Starts or stops a server-side process named by the mdsZAPPER command, depending on the
     * toggle's state after the click.
     */
    @FXML
    void toogleMexalShakerAction(ActionEvent event) {

        try {

            // isSelected() already reflects the click at this point. Unselected sends STOP;
            // selected sends START.
            boolean dd = toogleShaker.isSelected();
            // Nothing reverts the toggle when the server returns an error, so the toggle can
            // disagree with the server until the next click.
            if (dd == false) {
                String shakeron = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "mdsZAPPER#@STOP");
                if (shakeron.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", shakeron);
                }
            } else {
                // Same reply check as the STOP branch; a successful START gives no feedback.
                String shakeron = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "mdsZAPPER#@START");
                if (shakeron.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", shakeron);
                }
            }
        } catch (Exception e) {
            // Network or parsing exceptions are reported in an error alert, unlike
            // btnBackUpAction, which only prints them.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }

    /**
     * Lets the user pick the backup directory and stores it at once under PATHBACKUP, without
     * waiting for btnsalvaAction.
     */
    @FXML
    void btnCercaPercorso(ActionEvent event) throws JSONException {
        boolean isLinux = SystemUtils.IS_OS_LINUX;
        boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        String br = "";
        if (isLinux) {
            br = "/";
        } else {
            br = "\\";
        }

        // A new chooser on each click, so it does not remember the last directory picked.
        DirectoryChooser directoryChooser
                = new DirectoryChooser();

        // Owned by the window of editText_ip's scene, so the chooser is modal to this view.
        // showDialog blocks and returns null when cancelled.
        File selectedDirectory
                = directoryChooser.showDialog(editText_ip.getScene().getWindow());

        // Cancelling changes neither the field nor the stored value.
        if (selectedDirectory != null) {

            // The field is updated before the server write, so after a failed write it shows a
            // path that was not stored.
            lbl_path.setText(selectedDirectory.getAbsolutePath());
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();

            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String str = "";
            String data_select = "";

            String tipo_ins[][] = null;
            String valore[][] = null;
            String path = selectedDirectory.getAbsolutePath();

            

            lastID.add(false);
            tipoSQL.add("update");
            lenghtBidimensionalArray.add(1);
            // Same global UPDATE as in btnsalvaAction, limited here to the path.
            strSQL.add("UPDATE gen_ini SET valore=? WHERE   codice='PATHBACKUP' ");
            // One row with one column, matching the single "?" in the statement.
            tipo_ins = new String[][]{{"string"}};
            valore = new String[][]{{path}};

            

            // The request list holds a single statement, with lenghtBidimensionalArray set to 1
            // for its one parameter.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

            // An error stops here with an alert. A success shows no toast, unlike btnsalvaAction.
            if (data_select.contains("#ERR:")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }

           
        }
    }

    /**
     * Ensures the four global keys exist with an empty azienda, inserting a default for each
     * missing one. It must run before refreshListParametriPortaIP and before any btnsalvaAction,
     * whose statements only update existing rows. Each key costs one select request, plus one
     * insert request when the key is missing.
     */
    private void fillIni() throws JSONException {
        if (checkifExistOpzione("", "IPWEBDESK") == false) {
            // Defaults are written only when the row is missing, so existing values are never
            // overwritten on later openings of the view.
            insertOpzione("", "IPWEBDESK", "localhost");
        }
        if (checkifExistOpzione("", "PORTAWEBDESK") == false) {
            insertOpzione("", "PORTAWEBDESK", "9004");
        }
        if (checkifExistOpzione("", "PATHBACKUP") == false) {
            insertOpzione("", "PATHBACKUP", "");
        }
        if (checkifExistOpzione("", "TIMING_TASK") == false) {
            insertOpzione("", "TIMING_TASK", "24");
        }
    }

   
    /**
     * Seeds the selected company's per-company keys with defaults, 23 of them, each checked and
     * possibly inserted in its own round trip. Existing rows are left untouched. Options not
     * listed here, such as GESTIONE_VASCHE or SIAN_INVIO_LOTTI, get a row only when
     * aggiornaOpzione first writes them through its insert branch.
     */
    private void settaParametriBase(String azienda) throws JSONException {
            
        // The mail keys get empty strings. fillField has no case for them, so the empty value is
        // never parsed as a number.
        if (checkifExistOpzione(azienda, "MAIL_PORT") == false) {
            insertOpzione(azienda, "MAIL_PORT", "");
        }
        if (checkifExistOpzione(azienda, "MAIL_FROM") == false) {
            insertOpzione(azienda, "MAIL_FROM", "");
        }
        if (checkifExistOpzione(azienda, "MAIL_HOST") == false) {
            insertOpzione(azienda, "MAIL_HOST", "");
        }
        if (checkifExistOpzione(azienda, "MAIL_PASSWORD") == false) {
            insertOpzione(azienda, "MAIL_PASSWORD", "");
        }
        if (checkifExistOpzione(azienda, "MAIL_USERNAME") == false) {
            insertOpzione(azienda, "MAIL_USERNAME", "");
        }
        if (checkifExistOpzione(azienda, "MAIL_STARTTLS") == false) {
            // Flag keys are seeded with "0" rather than "". fillField runs Integer.parseInt on
            // flag values, and an empty string would make it throw.
            insertOpzione(azienda, "MAIL_STARTTLS", "0");
        }
        if (checkifExistOpzione(azienda, "MAIL_AUTH") == false) {
            insertOpzione(azienda, "MAIL_AUTH", "0");
        }

        if (checkifExistOpzione(azienda, "RICHIESTA_DOCMEXAL_MODIFICA") == false) {
            insertOpzione(azienda, "RICHIESTA_DOCMEXAL_MODIFICA", "0");
        }
        
        if (checkifExistOpzione(azienda, "RAGGRUPPA_ARTICOLI_OC") == false) {
            insertOpzione(azienda, "RAGGRUPPA_ARTICOLI_OC", "0");
        }
        
        if (checkifExistOpzione(azienda, "PRENDI_CIVICO_INDIRIZZO") == false) {
            insertOpzione(azienda, "PRENDI_CIVICO_INDIRIZZO", "0");
        }
        
        if (checkifExistOpzione(azienda, "PRENDI_LPAESE_MEXAL") == false) {
            insertOpzione(azienda, "PRENDI_LPAESE_MEXAL", "0");
        }
                
        // ORA_AVANTI_ORASPED is edited in a text field, yet it is seeded with "0", which fillField
        // then shows as text.
        if (checkifExistOpzione(azienda, "ORA_AVANTI_ORASPED") == false) {
            insertOpzione(azienda, "ORA_AVANTI_ORASPED", "0");
        }
        if (checkifExistOpzione(azienda, "CODICE_CAMBIO_LCONS_ACC") == false) {
            insertOpzione(azienda, "CODICE_CAMBIO_LCONS_ACC", "");
        }
        if (checkifExistOpzione(azienda, "OBBL_TITOLO_ALCOL_EFF_MVV") == false) {
            insertOpzione(azienda, "OBBL_TITOLO_ALCOL_EFF_MVV", "0");
        }
        
        if (checkifExistOpzione(azienda, "OBBL_TITOLO_ALCOL_TOT_MVV") == false) {
            insertOpzione(azienda, "OBBL_TITOLO_ALCOL_TOT_MVV", "0");
        }
        
        if (checkifExistOpzione(azienda, "OBBL_TITOLO_ALCOL_POT_MVV") == false) {
            insertOpzione(azienda, "OBBL_TITOLO_ALCOL_POT_MVV", "0");
        }
        
        
        // The stored code is DESCR_AUTOMATICA_ARTICOLI_17P, which is the code the
        // DESCRIZIONE_AUTO_17P listener and fillField use.
        if (checkifExistOpzione(azienda, "DESCR_AUTOMATICA_ARTICOLI_17P") == false) {
            insertOpzione(azienda, "DESCR_AUTOMATICA_ARTICOLI_17P", "0");
        }
        
        if (checkifExistOpzione(azienda, "BLOCCO_15_ART_OPER") == false) {
            insertOpzione(azienda, "BLOCCO_15_ART_OPER", "0");
        }
        
        if (checkifExistOpzione(azienda, "CALCOLO_R_ACCISA_4") == false) {
            insertOpzione(azienda, "CALCOLO_R_ACCISA_4", "0");
        }
         
        // SL and CL are the first items of the two combo boxes, so a freshly seeded company shows
        // a listed choice.
        if (checkifExistOpzione(azienda, "SIGLA_WBS_MEXAL_SC") == false) {
            insertOpzione(azienda, "SIGLA_WBS_MEXAL_SC", "SL");
        }
        
        if (checkifExistOpzione(azienda, "SIGLA_WBS_MEXAL_CR") == false) {
            insertOpzione(azienda, "SIGLA_WBS_MEXAL_CR", "CL");
        }
        
        if (checkifExistOpzione(azienda, "CONTROLLO_SOLO_SFIMEST") == false) {
            insertOpzione(azienda, "CONTROLLO_SOLO_SFIMEST", "0");
        }
       
        // The last seeded key. A selection therefore costs at least 23 existence checks before
        // refreshListParametri runs.
        if (checkifExistOpzione(azienda, "GESTISCI_AUTO_CERT_ETIC") == false) {
            insertOpzione(azienda, "GESTISCI_AUTO_CERT_ETIC", "0");
        }
 }

    /**
     * Runs once after injection. The order of its steps matters: combo items and the spinner
     * factory must exist before anything loads values into them, fillIni must create the global
     * rows before they are read, and all listeners are registered before the first company can be
     * selected.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // Items must be present before fillField selects a stored sigla, so that the selection
            // matches a listed entry.
            cmbx_siglawbsmxcr.getItems().add("CL");
            cmbx_siglawbsmxcr.getItems().add("IC");
            
            cmbx_siglawbsmxsc.getItems().add("SL");
            cmbx_siglawbsmxsc.getItems().add("IS");
            
            
            // Minimum 1, maximum 24, initial 24. The same number is fillIni's default for
            // TIMING_TASK, so a fresh install and the spinner agree.
            SpinnerValueFactory<Integer> valueFactory
                    = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 24, 24);

            // The factory must be set here because refreshListParametriPortaIP calls
            // getValueFactory().setValue, which would fail on a spinner without one.
            spinner_timing.setValueFactory(valueFactory);

            // Loaded from a classpath resource path, so the image must be packaged with the
            // application.
            Image im = new Image("/vin/images/settings-tree.png");
            rounde_image.setFill(new ImagePattern(im));

            // Creates missing global rows before refreshListParametriPortaIP reads them at the end
            // of initialize.
            fillIni();

            // Binding the observable lists means later additions appear in the views without
            // setting the items again.
            listview_aziendeA.setItems(lista_aziendeA);
            listview_accisecauzioni.setItems(lista_cauzioni);

            // Defers the two company queries to a later turn of the JavaFX thread, after
            // initialize has returned. The requests still run on that thread and block it while
            // they wait for the server.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // The triple list is filled before the company list, the same order
                    // btnRefreshAziendeAction uses.
                    lista_aziendeA.addAll(getListAziendeA());
                    lista_aziende.addAll(getListAziende());

                    listview_aziendeA.refresh();
                    listview_aziende.refresh();

                }
            });
            // Binding here, after scheduling, is still in time, because the runnable cannot run
            // before initialize returns.
            listview_aziende.setItems(lista_aziende);

            // Drives the per-company part of the view. Each new selection seeds missing keys, then
            // loads all stored values into the controls.
            listview_aziende.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // A null value arrives when the selection is cleared, for example by
                    // btnRefreshAziendeAction, and nothing is done.
                    if (newValue != null) {
                        try {
                            // Seeding must come first, so that the reload finds a row for every
                            // seeded key and fillField can set its control.
                            settaParametriBase(newValue);
                            // The items are already upper case from getListAziende, so this leaves
                            // the value unchanged; the writes use getSelectedItem() unchanged.
                            refreshListParametri(newValue.toUpperCase());
                        } catch (Exception ex) {
                            // An exception from any single key stops the remaining seeding and the
                            // reload; it is only logged.
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            });
            // Stores the chosen sigla for the selected company. fillField's select call also fires
            // this listener when the stored value differs from the current one, writing the same
            // value back.
            cmbx_siglawbsmxcr.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (newValue != null) {
                        try {

                              String item = listview_aziende.getSelectionModel().getSelectedItem();
                              // The company comes from the list's current selection, not from the
                              // combo box, so changing the combo writes for whichever company is
                              // selected.
                              aggiornaOpzione(newValue, "SIGLA_WBS_MEXAL_CR", item);
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            });
            
             // Same pattern as the CR combo box, stored under SIGLA_WBS_MEXAL_SC.
             cmbx_siglawbsmxsc.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (newValue != null) {
                        try {

                              String item = listview_aziende.getSelectionModel().getSelectedItem();
                              aggiornaOpzione(newValue, "SIGLA_WBS_MEXAL_SC", item);
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            });
            
            // Reloads the deposit list for the selected triple.
            listview_aziendeA.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (newValue != null) {
                        try {

                            // The limit -1 keeps empty parts. For example "ABC--X9" gives "ABC",
                            // "" and "X9", while "ABC-1-X9" gives "ABC", "1" and "X9".
                            String[] resse = newValue.split("-", -1);
                            String azienda = resse[0];
                            String sotto_az = resse[1];
                            String cod_accisa = resse[2];

                            // Emptying first means a failed query leaves no rows from the previous
                            // triple on screen.
                            lista_cauzioni.clear();
                              
                            // Queries a_belbezo_cauzioni for the three parts and refills
                            // lista_cauzioni; the upper-cased azienda goes into the WHERE clause
                            // as shown.
                            refreshListaCauzioni(azienda, sotto_az, cod_accisa);
                            
                            listview_accisecauzioni.refresh();
                        } catch (Exception ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            });
            
            // The first of the checkbox listeners; the ones below follow the same steps. The new
            // state becomes "1" or "0" and is written for the selected company. The listener also
            // fires when fillField changes the box programmatically, so loading a company whose
            // value differs from the box's current state writes that same value back.
            BLOCCO_15_ART_OPER.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // With no company selected nothing is stored, although the box stays toggled
                    // on screen.
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            // Only true maps to "1"; aggiornaOpzione in turn treats only the exact
                            // string "1" as on.
                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            // BLOCCO_15_ART_OPER is seeded by settaParametriBase, so this normally
                            // takes the update branch of aggiornaOpzione.
                            aggiornaOpzione(res, "BLOCCO_15_ART_OPER", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // Stores CALCOLO_R_ACCISA_4, which is also seeded, so an update is the usual path.
            CALCOLO_R_ACCISA_4.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "CALCOLO_R_ACCISA_4", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // Stores GESTISCI_AUTO_CERT_ETIC for the selected company.
            GESTISCI_AUTO_CERT_ETIC.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "GESTISCI_AUTO_CERT_ETIC", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // Stores CONTROLLO_SOLO_SFIMEST; seeded with "0".
            CONTROLLO_SOLO_SFIMEST.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "CONTROLLO_SOLO_SFIMEST", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            
            
            // The box is named DESCRIZIONE_AUTO_17P, but the option code written is
            // DESCR_AUTOMATICA_ARTICOLI_17P, the code fillField reads.
            DESCRIZIONE_AUTO_17P.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "DESCR_AUTOMATICA_ARTICOLI_17P", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            
            // The three OBBL_TITOLO_ALCOL_* boxes are independent flags, each seeded with "0";
            // this one stores the POT variant.
            OBBL_TITOLO_ALCOL_POT_MVV.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "OBBL_TITOLO_ALCOL_POT_MVV", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            
            // Stores the TOT variant.
            OBBL_TITOLO_ALCOL_TOT_MVV.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "OBBL_TITOLO_ALCOL_TOT_MVV", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // Stores the EFF variant.
            OBBL_TITOLO_ALCOL_EFF_MVV.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "OBBL_TITOLO_ALCOL_EFF_MVV", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            // The first of the text-field listeners; the ones below follow the same steps. The
            // listener fires on every focus change but writes only when focus is lost, storing the
            // trimmed text under the field's fx:id. The value is written even if it did not
            // change, and the selection is not checked for null before the write.
            CODICE_CAMBIO_LCONS_ACC.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    // newPropertyValue is false when the field has just lost focus. Gaining focus
                    // does nothing.
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            // Trimmed before storing; for example "  12 " is stored as "12".
                            String test = CODICE_CAMBIO_LCONS_ACC.getText().trim();
                            // getId() returns the fx:id, so renaming the field in FXML changes the
                            // code the value is stored under.
                            String oper = CODICE_CAMBIO_LCONS_ACC.getId();
                            
                            // CODICE_CAMBIO_LCONS_ACC is seeded with "", so the write takes the
                            // update branch.
                            aggiornaOpzione(test, oper, item);
                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            // CODICE_SPETT_LIQUIDAZIONE is not seeded, so the first blur for a company inserts its
            // row.
            CODICE_SPETT_LIQUIDAZIONE.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = CODICE_SPETT_LIQUIDAZIONE.getText().trim();
                            String oper = CODICE_SPETT_LIQUIDAZIONE.getId();
                            aggiornaOpzione(test, oper, item);

                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
             // Seeded with "0", so the first edit normally updates the existing row.
             ORA_AVANTI_ORASPED.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = ORA_AVANTI_ORASPED.getText().trim();
                            String oper = ORA_AVANTI_ORASPED.getId();
                            aggiornaOpzione(test, oper, item);

                                                         
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            // The WBS_* text codes are not seeded by settaParametriBase, so the first blur inserts
            // and later blurs update.
            WBS_ALIQ_IVA_AUTOFATTURA.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_ALIQ_IVA_AUTOFATTURA.getText().trim();
                            String oper = WBS_ALIQ_IVA_AUTOFATTURA.getId();
                           aggiornaOpzione(test, oper, item);

                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
              // Stores the invoice rate under WBS_ALIQ_IVA_FATTURA.
              WBS_ALIQ_IVA_FATTURA.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_ALIQ_IVA_FATTURA.getText().trim();
                            String oper = WBS_ALIQ_IVA_FATTURA.getId();
                           aggiornaOpzione(test, oper, item);

                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
              
              // Stores WBS_COD_CONTROPARTITA_ACCONTO.
              WBS_COD_CONTROPARTITA_ACCONTO.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_COD_CONTROPARTITA_ACCONTO.getText().trim();
                            String oper = WBS_COD_CONTROPARTITA_ACCONTO.getId();
                             aggiornaOpzione(test, oper, item);

                            
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
              // Stores WBS_COD_CONTROPARTITA_IVA.
              WBS_COD_CONTROPARTITA_IVA.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                           
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_COD_CONTROPARTITA_IVA.getText().trim();
                            String oper = WBS_COD_CONTROPARTITA_IVA.getId();
                            
                             
                            
                            aggiornaOpzione(test, oper, item);

                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });   
            
                 
              // Stores WBS_COD_CONTROPARTITA_SALDO.
              WBS_COD_CONTROPARTITA_SALDO.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_COD_CONTROPARTITA_SALDO.getText().trim();
                            String oper = WBS_COD_CONTROPARTITA_SALDO.getId();
                        aggiornaOpzione(test, oper, item);

                             
                            
                                 
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
              // Stores WBS_SERIE_AUTOFATTUREPN_DEFAULT.
              WBS_SERIE_AUTOFATTUREPN_DEFAULT.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                           
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_SERIE_AUTOFATTUREPN_DEFAULT.getText().trim();
                            String oper = WBS_SERIE_AUTOFATTUREPN_DEFAULT.getId();
                            aggiornaOpzione(test, oper, item);                            
                            
                             
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
              // Stores WBS_SERIE_FATTUREPN_DEFAULT.
              WBS_SERIE_FATTUREPN_DEFAULT.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                    if (!newPropertyValue) {
                        try {
                           
                            String item = listview_aziende.getSelectionModel().getSelectedItem();
                            String test = WBS_SERIE_FATTUREPN_DEFAULT.getText().trim();
                            String oper = WBS_SERIE_FATTUREPN_DEFAULT.getId();
                            
                            aggiornaOpzione(test, oper, item);
                           
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
              
            // Checking writes "1" directly. Unchecking passes "0" to aggiornaOpzione, which opens
            // the PROCEDI confirmation dialog instead of writing.
            GESTIONE_VASCHE.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            // GESTIONE_VASCHE is not seeded, so the first check for a company
                            // inserts the row through aggiornaOpzione's else branch.
                            aggiornaOpzione(res, "GESTIONE_VASCHE", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // IMBO_DALAB has no seeded row; the first toggle inserts it.
            IMBO_DALAB.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "IMBO_DALAB", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            
             // INVIO_SOGG_MVV has no seeded row; the first toggle inserts it.
             INVIO_SOGG_MVV.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "INVIO_SOGG_MVV", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            // KG_ROUNDUP has no seeded row; the first toggle inserts it.
            KG_ROUNDUP.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "KG_ROUNDUP", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            
            
            // MEXAL_COLLEGAMENTO is created on its first toggle per company.
            MEXAL_COLLEGAMENTO.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                             
                            aggiornaOpzione(res, "MEXAL_COLLEGAMENTO", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
            });
            
            // MEXAL_LIQUIDAZIONE is created on its first toggle per company.
            MEXAL_LIQUIDAZIONE.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                             
                            aggiornaOpzione(res, "MEXAL_LIQUIDAZIONE", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
                
            });   
            
            
            
             // MEXAL_PRODUZIONE is created on its first toggle per company.
             MEXAL_PRODUZIONE.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            aggiornaOpzione(res, "MEXAL_PRODUZIONE", item);
                            
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });
            
             
             // MEXAL_SCRIVI_LOTTO_SU_WBS is created on its first toggle per company.
             MEXAL_SCRIVI_LOTTO_SU_WBS.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "MEXAL_SCRIVI_LOTTO_SU_WBS", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });   
             
       // PRENDI_CIVICO_INDIRIZZO is seeded with "0", so its writes are updates.
       PRENDI_CIVICO_INDIRIZZO.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "PRENDI_CIVICO_INDIRIZZO", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });   
      // PRENDI_LPAESE_MEXAL is seeded with "0", so its writes are updates.
      PRENDI_LPAESE_MEXAL.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                           
                            aggiornaOpzione(res, "PRENDI_LPAESE_MEXAL", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });      
                
                
                
                
                
                
            // RAGGRUPPA_ARTICOLI_OC is seeded, so its writes are updates.
            RAGGRUPPA_ARTICOLI_OC.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "RAGGRUPPA_ARTICOLI_OC", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });     
            
            // RICERCA_BELBEZO_MEXAL is not seeded; its first toggle inserts the row.
            RICERCA_BELBEZO_MEXAL.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "RICERCA_BELBEZO_MEXAL", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });
            
            // RICERCA_CLIENTI_DUEM is not seeded; its first toggle inserts the row.
            RICERCA_CLIENTI_DUEM.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "RICERCA_CLIENTI_DUEM", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });
            
            
            // RICHIESTA_DOCMEXAL_MODIFICA is seeded with "0".
            RICHIESTA_DOCMEXAL_MODIFICA.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "RICHIESTA_DOCMEXAL_MODIFICA", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });   
            // SIAN_INVIO_LOTTI is not seeded; its first toggle inserts the row.
            SIAN_INVIO_LOTTI.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            aggiornaOpzione(res, "SIAN_INVIO_LOTTI", item);
                            

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });    
            
           // WBS_MEXAL_LOTTI is not seeded; its first toggle inserts the row.
           WBS_MEXAL_LOTTI.selectedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    String item = listview_aziende.getSelectionModel().getSelectedItem();

                    if (item != null) {
                        try {

                            String res = "0";
                            if (newValue == true) {
                                res = "1";
                            }
                            
                            aggiornaOpzione(res, "WBS_MEXAL_LOTTI", item);
                             

                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            
                
            });   
            
            // Runs last, after fillIni has created the global rows and the spinner has its
            // factory.
            refreshListParametriPortaIP();

        } catch (JSONException ex) {
            // A JSONException from fillIni skips every listener registration after it, because
            // they all share this one try block.
            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Opens the deposit-entry dialog for the selected triple and reloads the deposit list when the
     * dialog closes.
     */
    @FXML
    private void btnAggiungiCazuione(ActionEvent event) {
        try {
            // With no triple selected the button does nothing.
            String oper = listview_aziendeA.getSelectionModel().getSelectedItem();

            if (oper != null) {
                

                // Same three-way split as the selection listener. The three values are final
                // locals, so the close handler below can reuse them.
                String[] opers = oper.split("-", -1);
                String azienda = opers[0];
                String sotto_az = opers[1];
                String cod_accisa = opers[2];

                // The FXML file is loaded again on each click, so each dialog gets a new
                // controller.
                FXMLLoader loader = new FXMLLoader(getClass()
                        .getResource("/vin/view/admin/finestra_admin_cauzione.fxml"));
                Parent parent = loader.load();

                // The cast requires that the FXML file names Finestra_admin_cauzioneController as
                // its controller.
                Finestra_admin_cauzioneController controller
                        = ((Finestra_admin_cauzioneController) loader.getController());

                // The keys are handed over before the dialog is shown, so the dialog's controller
                // has them when the user acts.
                controller.setAzienda(azienda);
                controller.setSotto_az(sotto_az);
                controller.setCod_accisa(cod_accisa);

                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                dialogLayout.setBody(parent);
                JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.BOTTOM);
                // The controller receives the dialog it lives in, so it can close it itself.
                controller.setContro(dialog);
                // Runs on every close, whether the user saved or cancelled, so the list always
                // reflects the server afterwards.
                dialog.setOnDialogClosed(new EventHandler<JFXDialogEvent>() {
                    @Override
                    public void handle(JFXDialogEvent event) {

                        try {
                            // The triple captured at click time is used, even if the selection
                            // changed while the dialog was open.
                            refreshListaCauzioni(azienda, sotto_az, cod_accisa);
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                });
                // Shown inside stack as an overlay that slides in from the bottom.
                dialog.show();

            }

        } catch (IOException ex) {
            // A load failure of the FXML file is only printed to standard output.
            System.out.println(ex.toString());
        }
    }

    /**
     * Deletes the selected deposit row after a yes/no confirmation, then reloads the list for the
     * selected triple.
     */
    @FXML
    private void btnEliminaCauzione(ActionEvent event) {

        // Both the deposit row and its triple must be selected; otherwise nothing happens.
        ColumnTableCauzioniBelbezo oper = listview_accisecauzioni.getSelectionModel().getSelectedItem();
        String operd = listview_aziendeA.getSelectionModel().getSelectedItem();
        // The triple is needed only to reload the list after deletion.
        if (oper != null && operd != null) {
            // Split now, so the reload after deletion uses the triple selected when the dialog
            // opened.
            String[] arry = operd.split("-", -1);

            // The id that refreshListaCauzioni read from the id column is captured here for the
            // handler below.
            String id = oper.getColumn_id();
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            
            // Heading and body are plain Text nodes inside the JFoenix layout.
            dialogLayout.setHeading(new Text("Elimina"));

            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));

            // The dialog overlays stack and is centred there.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("SI");
            // Deletes, reloads and then closes. A JSONException logs and leaves the dialog open.
            btn.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {

                    try {
                       
                        // The deletion's own reply check only decides whether a success toast
                        // appears; the reload below runs either way.
                        eliminaBelbezoCauzioni(id);
                        
                        // Indexes 0, 1 and 2 are azienda, sotto_az and cod_accisa, in the order
                        // getListAziendeA builds them.
                        refreshListaCauzioni(arry[0], arry[1], arry[2]);
                        
                        // Closing happens only after a successful reload.
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            JFXButton btn2 = new JFXButton("NO");
            // Closes without touching the server.
            btn2.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });

            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));

            btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #00BFFF;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

            // Holds the two action buttons, SI first and then NO.
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);

            lolo.setSpacing(5);
            // The action row is placed in the layout's actions area, below the body.
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);

            dialog.show();

        }

    }

    /**
     * Removes one a_belbezo_cauzioni row by its id in a single request without parameters.
     */
    private void eliminaBelbezoCauzioni(String id) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;

        // Placeholder 1x1 arrays: the request format expects parameter arrays even for a statement
        // without "?".
        tipo_ins = new String[1][1];
        valore = new String[1][1];
        String strJson = "";

        lastID.add(false);
        
        // The id is embedded in the statement text, so lenghtBidimensionalArray is 0 and no
        // parameters are bound.
        strSQL.add("DELETE FROM a_belbezo_cauzioni WHERE id=" + id);
        
        tipoSQL.add("delete");
        // Zero parameters for this statement, which is why the placeholder row above holds empty
        // strings.
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        // Deletes use "ON", the same flag as the update requests.
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Only success is signalled. An error reply shows nothing here, and the caller still
        // reloads the list.
        if (!data_select.contains("#ERR:")) {
           FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            
            

        }
    }

    /**
     * A list cell that draws one gen_ini parameter as a control chosen by its codice: a checkbox
     * for flags, a labelled row of radio buttons for WBS_SHOW_LISTE_OPERAZIONI, or a
     * floating-label text field for text values. Every control it creates writes back through
     * aggiornaOpzione for the company selected in listview_aziende.
     */
    class XCell extends ListCell<ColumnTableParametri> {

        /**
         * A field of the cell rather than a local, so its value carries over from the previous
         * updateItem call on the same cell.
         */
        JFXTextField txt = null;

        @Override
        protected void updateItem(ColumnTableParametri sector, boolean empty) {
            // The super call is required so that the cell's item and empty state are updated
            // before the graphic is rebuilt.
            super.updateItem(sector, empty);
            // Empty cells take the else branch at the end and show no graphic.
            if (!empty) {
                JFXCheckBox checkbox = null;
                VBox root = null;
                // A new group on every call, so group is never null when the listener check below
                // runs.
                ToggleGroup group = new ToggleGroup();
                // The chain of comparisons decides which single control is built. A codice
                // matching no branch leaves root null and the cell blank.
                if (sector.getColumn_codice().equals("SIAN_INVIO_LOTTI")) {
                    checkbox = new JFXCheckBox("INVIO SIAN LOTTI (USSD)");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                } else if (sector.getColumn_codice().equals("GESTIONE_VASCHE")) {
                    checkbox = new JFXCheckBox("GESTIONE VASCHE");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    // Same rule as fillField: a stored false disables the box, so GESTIONE_VASCHE
                    // can be turned on only where it is already on.
                    if (sector.getColumn_valore() == false) {
                        checkbox.setSelected(sector.getColumn_valore());
                        checkbox.setDisable(true);
                    } else {
                        checkbox.setSelected(sector.getColumn_valore());
                        checkbox.setDisable(false);
                    }

                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                } else if (sector.getColumn_codice().equals("MEXAL_PRODUZIONE")) {
                    checkbox = new JFXCheckBox("PRODUZIONE MEXAL");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }else if (sector.getColumn_codice().equals("KG_ROUNDUP")) {
                    checkbox = new JFXCheckBox("ARROTONDA UP");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }
                else if (sector.getColumn_codice().equals("IMBO_DALAB")) {
                    checkbox = new JFXCheckBox("IMBO DA L. A BOT.");
                    checkbox.setStyle("-fx-font-weight: bold;");
                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }
                else if (sector.getColumn_codice().equals("MEXAL_SCRIVI_LOTTO_SU_WBS")) {
                    checkbox = new JFXCheckBox("MEXAL SCRIVE LOTTI SU WBS");
                    checkbox.setStyle("-fx-font-weight: bold;");
                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }
                else if (sector.getColumn_codice().equals("INVIO_SOGG_MVV")) {
                    checkbox = new JFXCheckBox("INVIO CODICE SOGGETTO MVV");
                    checkbox.setStyle("-fx-font-weight: bold;");
                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }
                else if (sector.getColumn_codice().equals("WBS_SHOW_LISTE_OPERAZIONI")) {
           
                    // The label comes first in the row built below, followed by the three radios.
                    Label lbl = new Label("PRECANCELLAZIONE OPERAZIONI ");
                    lbl.setStyle("-fx-font-weight: bold;");

                    // userData carries the value stored when the radio is chosen; the id repeats
                    // it.
                    JFXRadioButton radio1 = new JFXRadioButton("3");
                    radio1.setUserData("3");
                    radio1.setId("3");
                    JFXRadioButton radio2 = new JFXRadioButton("6");
                    radio2.setId("6");
                    radio2.setUserData("6");
                    JFXRadioButton radio3 = new JFXRadioButton("12");
                    radio3.setId("12");
                    radio3.setUserData("12");
                    radio1.setToggleGroup(group);
                    radio2.setToggleGroup(group);
                    radio3.setToggleGroup(group);
                    
                    
                    
                    

                    // Values other than "3", "6" or "12" leave all three radios unselected.
                    String ol = sector.getColumn_str().getValue();
                    // selectToggle runs before the group listener is added below, so showing the
                    // stored value does not write it again.
                    if (ol.equals("3"))
                    {
                        
                        group.selectToggle(radio1);
                        
                        
                    }
                    if (ol.equals("6"))
                    {
                        group.selectToggle(radio2);
                    }
                    if (ol.equals("12"))
                    {
                    group.selectToggle(radio3);
                    }
                    
                    

                    // The radios sit in an HBox inside the usual padded VBox.
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    HBox ht = new HBox();
                    ht.getChildren().addAll(lbl,radio1, radio2, radio3);
                    

                    root.getChildren().addAll(ht);
                    
                }else if (sector.getColumn_codice().equals("MEXAL_LIQUIDAZIONE")) {
                    checkbox = new JFXCheckBox("LIQUIDAZIONE MEXAL");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }else if (sector.getColumn_codice().equals("RICERCA_CLIENTI_DUEM")) {
                    checkbox = new JFXCheckBox("RICERCA ANAGRAFICHE M/WBS");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }else if (sector.getColumn_codice().equals("RICHIESTA_DOCMEXAL_MODIFICA")) {
                    checkbox = new JFXCheckBox("MEXAL DOC.RICHIESTA MODIFICA");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }else if (sector.getColumn_codice().equals("WBS_MEXAL_LOTTI")) {
                    checkbox = new JFXCheckBox("WBS SCRIVE LOTTI SU MEXAL");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);
                }
                else if (sector.getColumn_codice().equals("WBS_COD_CONTROPARTITA_SALDO")) {
                    // Each text branch assigns the cell's txt field, and its id equals the codice,
                    // which the focus listener below uses as the option code.
                    txt = new JFXTextField();
                    // The width is unbounded and the height capped at 27, so the field stretches
                    // across the cell.
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("CONTROPARTITA_SALDO");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    // This id, not the displayed prompt text, decides the code the value is stored
                    // under.
                    txt.setId("WBS_COD_CONTROPARTITA_SALDO");
                    
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                } else if (sector.getColumn_codice().equals("WBS_COD_CONTROPARTITA_ACCONTO")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("CONTROPARTITA_ACCONTO");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_COD_CONTROPARTITA_ACCONTO");
                    
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                } 
                else if (sector.getColumn_codice().equals("WBS_COD_CONTROPARTITA_IVA")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("CONTROPARTITA_IVA");

                    txt.setLabelFloat(true);
                    root = new VBox(5);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_COD_CONTROPARTITA_IVA");
                    
                    
                    
                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                } else if (sector.getColumn_codice().equals("WBS_ALIQ_IVA_FATTURA")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("WBS_ALIQ_IVA_FATTURA");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_ALIQ_IVA_FATTURA");
                    
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                } else if (sector.getColumn_codice().equals("WBS_ALIQ_IVA_AUTOFATTURA")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("WBS_ALIQ_IVA_AUTOFATTURA");
                    txt.setLabelFloat(true);
                    
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_ALIQ_IVA_AUTOFATTURA");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("ORA_AVANTI_ORASPED")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("ORA AVANTI ORA SPED.");
                    txt.setLabelFloat(true);
                    
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("ORA_AVANTI_ORASPED");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("WBS_SERIE_AUTOFATTUREPN_DEFAULT")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("SERIE_AUTOFATTUREPN_DEFAULT");
                    txt.setLabelFloat(true);
                    
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_SERIE_AUTOFATTUREPN_DEFAULT");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }else if (sector.getColumn_codice().equals("WBS_SERIE_FATTUREPN_DEFAULT")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("SERIE_FATTUREPN_DEFAULT");
                    txt.setLabelFloat(true);
                    
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("WBS_SERIE_FATTUREPN_DEFAULT");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                
                else if (sector.getColumn_codice().equals("CODICE_SPETT_LIQUIDAZIONE")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("CODICE_SPETT_LIQUIDAZIONE");
                    txt.setLabelFloat(true);

                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("CODICE_SPETT_LIQUIDAZIONE");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("MAIL_AUTH")) {
                    checkbox = new JFXCheckBox("MAIL AUTENTICAZIONE");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                
                
                else if (sector.getColumn_codice().equals("MAIL_STARTTLS")) {
                    checkbox = new JFXCheckBox("MAIL STARTTLS");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("MAIL_USERNAME")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("E-MAIL USERNAME");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("MAIL_USERNAME");
                    
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("MAIL_PASSWORD")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("E-MAIL PASSWORD");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("MAIL_PASSWORD");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("MAIL_HOST")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("E-MAIL HOST");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("MAIL_HOST");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("MAIL_PORT")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("E-MAIL PORT");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("MAIL_PORT");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("MAIL_FROM")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("E-MAIL FROM");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("MAIL_FROM");
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                else if (sector.getColumn_codice().equals("RICERCA_BELBEZO_MEXAL")) {
                    checkbox = new JFXCheckBox("RICERCA BELBEZO MEXAL");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("RAGGRUPPA_ARTICOLI_OC")) {
                    checkbox = new JFXCheckBox("RAGGRUPPA ARTICOLI IMPORT OC BELBEZO");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("MEXAL_COLLEGAMENTO")) {
                    checkbox = new JFXCheckBox("SCRIVI MEXAL BELBEZO");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("PRENDI_CIVICO_INDIRIZZO")) {
                    checkbox = new JFXCheckBox("PRENDI NUMERO CIVICO VIRGOALA INDIRIZZO");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("PRENDI_LPAESE_MEXAL")) {
                    checkbox = new JFXCheckBox("PRENDI SIGLa PAESE MEXAL (BELBEZO)");
                    checkbox.setStyle("-fx-font-weight: bold;");

                    checkbox.setSelected(sector.getColumn_valore());
                    root = new VBox(5);
                    root.setPadding(new Insets(8));
                    root.getChildren().addAll(checkbox);

                }
                else if (sector.getColumn_codice().equals("CODICE_CAMBIO_LCONS_ACC")) {
                    txt = new JFXTextField();
                    txt.setMaxSize(Double.MAX_VALUE, 27.00);
                    txt.setPromptText("Codice Cambio 7a al posto 5a, se tipo dest 2/6");
                    txt.setLabelFloat(true);
                    txt.setText(sector.getColumn_str().getValue());
                    txt.setId("CODICE_CAMBIO_LCONS_ACC");
                    
                    
                    root = new VBox(5);

                    root.setPadding(new Insets(10));
                    root.getChildren().addAll(txt);
                }
                
                // The listener is attached after setSelected, so building the cell does not write
                // the stored state back. A user click writes the state and then reloads every
                // option of the company.
                if (checkbox != null) {

                    checkbox.selectedProperty().addListener(new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                            // The company is read when the click happens, not when the cell was
                            // built.
                            String item = listview_aziende.getSelectionModel().getSelectedItem();

                            if (item != null) {
                                try {

                                    // Only true becomes "1", matching the mapping used in
                                    // initialize.
                                    String res = "0";
                                    if (newValue==true){
                                        res = "1";

                                    }
                                    // sector is captured by the listener, so the code written is
                                    // the one of the row the checkbox was built for.
                                    aggiornaOpzione(res, sector.getColumn_codice(), item);
                                    // The reload updates the main controls through fillField,
                                    // which may fire their own listeners.
                                    refreshListParametri(item);
                                            

                                } catch (JSONException ex) {
                                    Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    });

                }
                // Always true, because group is created on every call. Only the radio row adds
                // toggles, so for other rows this listener never fires.
                if (group != null) {

                    group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

                        @Override
                        public void changed(ObservableValue<? extends Toggle> ov,
                                Toggle old_toggle, Toggle new_toggle) {
                            // A cleared selection gives null, and nothing is written then.
                            if (group.getSelectedToggle() != null) {
                                // userData is "3", "6" or "12"; for example choosing the middle
                                // radio stores "6".
                                String val = group.getSelectedToggle().getUserData().toString();
                                String item = listview_aziende.getSelectionModel().getSelectedItem();

                                if (item != null) {
                                    try {
                                        // Written under this row's codice, then the whole option
                                        // list is reloaded.
                                        aggiornaOpzione(val, sector.getColumn_codice(), item);
                                        refreshListParametri(item);

                                    } catch (JSONException ex) {
                                        Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                            }
                        }
                    });

                }

                String rt = "";
                // Adds a focus-loss writer to whatever text field txt holds.
                if (txt != null) {

                    txt.focusedProperty().addListener(new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
                            // Fires only when focus leaves the field, as with the text fields in
                            // initialize.
                            if (!newPropertyValue) {
                                try {
                                    String item = listview_aziende.getSelectionModel().getSelectedItem();
                                    String test = txt.getText().trim();
                                    // The id set when the field was built is the codice.
                                    String oper = txt.getId();
                                             
                                    // The value is written even if it did not change.
                                    aggiornaOpzione(test, oper, item);
                                    

                                } catch (JSONException ex) {
                                    Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    });

                }
                // Rows whose codice matched no branch get no graphic.
                if (root != null) {
                    setGraphic(root);
                } else {
                    setGraphic(null);
                }

            } else {
                // Clearing empty rows stops a reused cell from still showing the controls of an
                // earlier item.
                setGraphic(null);
            }

        }

    }

    /**
     * Stores newValue under the option code opzione for company azienda. GESTIONE_VASCHE being
     * switched off goes through a typed confirmation first. Every other case checks whether a row
     * exists, then updates it or inserts it, each step being its own server round trip.
     */
    private void aggiornaOpzione(String newValue, String opzione, String azienda) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;

        // One statement's worth of list entries. The dialog branch appends the remaining entries
        // only when OK is confirmed.
        lastID.add(false);
        tipoSQL.add("update");

        // Only the exact string "1" counts as on. For example "0", "" and "true" all give 0, so
        // they all reach the dialog for GESTIONE_VASCHE.
        int res = 0;
        if (newValue.equals("1")) {
            res = 1;
        }
        // turning off tank management is irreversible, so it asks for a typed confirmation
        if (opzione.equals("GESTIONE_VASCHE") == true && res == 0) {
            
            // The warning text becomes the dialog heading, and the body below holds a single text
            // field for the confirmation word.
            String stwr = "ATTENZIONE !!! "
        + "DISATTIVANDO IL CONTROLLO DELLA GESTIONE VASCHE IL PROGRAMMA NON CONTROLLERA' \n" +
                    "E NON PROPORRA' PIU' LA GIACENZA DELLA VASCA E IL PRODOTTO CONTENUTO IN ESSA, \n" +
                    "MA PROPORRA' AD OGNI OPERAZIONE TUTTE LE VASCHE A DISPOSIZIONE E TUTTI I VINI.\n" +
                    "PERTANTO NON VERRA' PIU' SUGGERITO IL VASO VINARIO ANCHE PER LE OPERAZIONI \n" +
                    "DOVE LA COMUNICAZIONE (SIAN) DEL VASO VINARIO E' OBBLIGATORIA.\n" +
                    "QUESTA SCELTA DISATTIVA LA GESTIONE SU TUTTI GLI ICQRF DI UN'AZIENDA. \n" +
                    " ATTENZIONE !! \n"
                    + "QUESTA FUNZIONE UNA VOLTA DISATTIVATA NON POTRA' PIU' ESSERE ATTIVATA";
            
            
            // Built fresh for each attempt, so nothing from an earlier attempt carries over.
            JFXDialogLayout dialogLayout = new JFXDialogLayout();

            dialogLayout.setHeading(new Text(stwr));

            // The label tells the user which word to type; the check below compares against that
            // same word.
            Label txt = new Label("Password (PROCEDI) ");
            JFXTextField edit = new JFXTextField();
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(txt);
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);

            dialogLayout.setBody(lolo2);

            // Shown as an overlay inside stack, so the rest of the view stays behind it while it
            // is open.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            // Writes only when the typed text is PROCEDI.
            btn.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    // The comparison is exact and case-sensitive after trimming; for example
                    // "procedi" is rejected.
                    String res = edit.getText().trim();
                    if (res.equals("PROCEDI")) {
                        try {
                            // The stored value is always "0" on this path, whatever newValue was.
                            res = "0";
                            // Three parameters for the statement added below; these fill the lists
                            // begun at the start of aggiornaOpzione.
                            lenghtBidimensionalArray.add(3);
                            strSQL.add("UPDATE gen_ini SET valore=? WHERE azienda=? AND codice=? ");
                            // The value order follows the "?" order of the statement: valore, then
                            // azienda, then codice.
                            String[][] tipoIns = {{"string", "string", "string"}};
                            String[][] valori = {{res, azienda, opzione}};
                                    
                            // Reuses tipoSQL and lastID from the enclosing call, which each
                            // already hold one entry.
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipoIns, valori, lastID, lenghtBidimensionalArray);
                            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // An error reply shows an alert and returns before dialog.close(), so
                            // the dialog stays open.
                            if (data_select.contains("#ERR:")) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                                return;
                            }
                            // After the write, the reload makes fillField uncheck GESTIONE_VASCHE
                            // and disable it.
                            refreshListParametri(azienda);
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // Wrong text closes the dialog with nothing written and no reload, so the box
                    // stays unchecked on screen while the stored value is still on.
                    dialog.close();
                }
            });

            JFXButton btn2 = new JFXButton("ANNULLA");
            // Cancel reloads the stored value. The reload re-checks the box, which fires its
            // listener and writes "1" again.
            btn2.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    try {
                        // The reload runs before closing; if it throws, the dialog stays open and
                        // the error is logged.
                        refreshListParametri(azienda);
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_settingsController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));

            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);

            lolo.setSpacing(5);
            // OK and ANNULLA are placed in the layout's action row.
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);

            dialog.show();

        } else {
            // The existence check is a separate request; a missing row falls through to
            // insertOpzione.
            if (checkifExistOpzione(azienda, opzione)) {

                // Three parameters, filled by the row of values set just below.
                lenghtBidimensionalArray.add(3);
                strSQL.add("UPDATE gen_ini SET valore=? WHERE azienda=? AND codice=? ");
                tipo_ins = new String[][]{{"string", "string", "string"}};
                // For example the values ("1", "ACME", "KG_ROUNDUP") bind to valore, azienda and
                // codice.
                valore = new String[][]{{newValue, azienda, opzione}};
                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                // The update request uses "ON", as btnsalvaAction does.
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    return;
                }
            } else {
                // The new row gets an empty sotto_az from insertOpzione.
                this.insertOpzione(azienda, opzione, newValue);

            }
        }
    }

    /**
     * Inserts one gen_ini row with an empty sotto_az. It is called only after checkifExistOpzione
     * has found no row, so it does not check for duplicates itself.
     */
    private void insertOpzione(String azienda, String codice, String valores) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        // One statement with four string parameters.
        String tipo_ins[][] = new String[1][4];
        String valore[][] = new String[1][4];

        lastID.add(false);
        tipoSQL.add("insert");
        lenghtBidimensionalArray.add(4);
        // The column order codice, valore, azienda, sotto_az is the order of the values set below.
        strSQL.add("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES (?,?,?,?)");
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";

        // Index 0 holds codice and index 1 the value, matching the INSERT column list rather than
        // this method's parameter order.
        valore[0][0] = codice;
        valore[0][1] = valores;
        valore[0][2] = azienda;
        // sotto_az is always empty for rows created here.
        valore[0][3] = "";

        // Inserts pass "OFF", unlike the update requests.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On error the user sees the raw reply; the caller is not told that the insert failed.
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }

    }

    /**
     * Returns true when at least one gen_ini row matches both codice and azienda, whatever its
     * sotto_az. An error reply, or any reply containing "[]", counts as not found.
     */
    private boolean checkifExistOpzione(String azienda, String opzione) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        lastID.add(false);

        // A select statement, so no parameter arrays are passed below.
        tipoSQL.add("select");
        // Single quotes are doubled before the values are placed between quotes, so a value such
        // as O'Neil becomes O''Neil.
        strSQL.add("SELECT id FROM gen_ini WHERE codice='" + opzione.replace("'", "''") + "' AND azienda='" + azienda.replace("'", "''") + "' ");

        // The parameter arrays are null for selects.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The "[]" test skips parsing whenever the reply contains that substring anywhere.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            // One or more matching rows count as existing; duplicates are not distinguished.
            if (arrayJson.length() > 0) {

                ret = true;
            }
        }
        return ret;
    }

    /**
     * Loads every gen_ini row of the company, ordered by codice, into the controls through
     * fillField.
     */
    private void refreshListParametri(String azienda) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        // Ordered by codice, so controls are set in alphabetical order of their codes, and so are
        // any write-backs their listeners make.
        strSQL.add("SELECT id,codice,valore FROM gen_ini WHERE azienda='" + azienda.replace("'", "''") + "' ORDER BY codice");

        // A read request, hence "OFF" and null parameter arrays.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Only the text fields are cleared before filling. Checkboxes and combo boxes keep their
        // previous state for any code the company has no row for.
        if (!data_select.contains("#ERR:")) {
            WBS_COD_CONTROPARTITA_SALDO.clear();
            WBS_COD_CONTROPARTITA_ACCONTO.clear();
            WBS_COD_CONTROPARTITA_IVA.clear();
            WBS_ALIQ_IVA_FATTURA.clear();
            WBS_ALIQ_IVA_AUTOFATTURA.clear();
            ORA_AVANTI_ORASPED.clear();
            WBS_SERIE_AUTOFATTUREPN_DEFAULT.clear();
            WBS_SERIE_FATTUREPN_DEFAULT.clear();
            CODICE_SPETT_LIQUIDAZIONE.clear();
            CODICE_CAMBIO_LCONS_ACC.clear();
        }
        // An empty "[]" reply still clears the text fields above but applies no values.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            // Each row is applied in turn; an exception from fillField stops the loop, leaving
            // later codes unapplied.
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                

                int id = obj.getInt("id");
                String codice = obj.getString("codice");
                // get(...).toString() turns both numeric and string JSON values into text, for
                // example 1 into "1"; a JSON null gives "null".
                String val = obj.get("valore").toString();
                Boolean valored = false;
                if (val.equals("1") || val.equals("0")) {
                    if (Integer.parseInt(val) == 1) {
                        valored = true;
                    }
                }
                // Codes without a case in fillField are ignored.
                fillField(codice,val);
                

            }

        }
    }

    /**
     * Applies one stored value to its control. Setting a checkbox or combo selection fires the
     * listener registered in initialize when the state actually changes, which writes the value
     * back for the selected company. Setting text does not fire the focus-loss writers.
     */
    private void fillField(String codice, String val) {
        
        // Codes without a case, such as the MAIL_* keys, change nothing.
        switch(codice){
            case "SIAN_INVIO_LOTTI":
                // Flag values must be integers: 1 selects, any other integer clears, and a
                // non-numeric value makes parseInt throw NumberFormatException.
                if(Integer.parseInt(val)==1){
                    // When the box was already selected, set(true) fires nothing and nothing is
                    // written.
                    SIAN_INVIO_LOTTI.selectedProperty().set(true);
                    
                }else{
                    SIAN_INVIO_LOTTI.selectedProperty().set(false);
                    
                }
                
                    break;
                    
            // The only flag that also controls whether its box is enabled.
            case "GESTIONE_VASCHE":
                // Enabled only when stored as 1, so once the value is 0 the box cannot be ticked
                // here again.
                if(Integer.parseInt(val)==1){
                    GESTIONE_VASCHE.selectedProperty().set(true);
                    GESTIONE_VASCHE.setDisable(false);
                    
                }else{
                    GESTIONE_VASCHE.selectedProperty().set(false);
                    // Set false before disabling. If the box was checked, this fires its listener
                    // and opens the confirmation dialog.
                    GESTIONE_VASCHE.setDisable(true);
                }     
                    break;
            
             case "MEXAL_PRODUZIONE":
                if(Integer.parseInt(val)==1){
                    
                    MEXAL_PRODUZIONE.selectedProperty().set(true);
                }else{
                    
                    MEXAL_PRODUZIONE.selectedProperty().set(false);
                }     
                    break;
             case "KG_ROUNDUP":
                if(Integer.parseInt(val)==1){
                    
                    KG_ROUNDUP.selectedProperty().set(true);
                }else{
                    
                    KG_ROUNDUP.selectedProperty().set(false);
                }     
                    break;
             case "IMBO_DALAB":
                if(Integer.parseInt(val)==1){
                    
                    IMBO_DALAB.selectedProperty().set(true);
                }else{
                    
                    IMBO_DALAB.selectedProperty().set(false);
                }     
                    break;
             case "MEXAL_SCRIVI_LOTTO_SU_WBS":
                if(Integer.parseInt(val)==1){
                    
                    MEXAL_SCRIVI_LOTTO_SU_WBS.selectedProperty().set(true);
                }else{
                    
                    MEXAL_SCRIVI_LOTTO_SU_WBS.selectedProperty().set(false);
                }     
                    break;
            case "INVIO_SOGG_MVV":
                if(Integer.parseInt(val)==1){
                    
                    INVIO_SOGG_MVV.selectedProperty().set(true);
                }else{
                    
                    INVIO_SOGG_MVV.selectedProperty().set(false);
                }     
                    break; 
            // The radio value is compared as text, so it is not parsed.
            case "WBS_SHOW_LISTE_OPERAZIONI":
                
                // Selecting a radio in a ToggleGroup deselects the others. A value other than 3, 6
                // or 12 leaves the current radio as it is.
                if (val.equals("3")){
                    rd_mese3.selectedProperty().set(true);
                    
                
                }
                else
                    if (val.equals("6")){
                        rd_mese6.selectedProperty().set(true);
                    
                    }else if (val.equals("12")){
                        rd_mese12.selectedProperty().set(true);
                    
                    }
                
                    break; 
           case "MEXAL_LIQUIDAZIONE":
                if(Integer.parseInt(val)==1){
                    
                    MEXAL_LIQUIDAZIONE.selectedProperty().set(true);
                }else{
                    
                    MEXAL_LIQUIDAZIONE.selectedProperty().set(false);
                }     
                    break;
             case "RICERCA_CLIENTI_DUEM":
                if(Integer.parseInt(val)==1){
                    
                    RICERCA_CLIENTI_DUEM.selectedProperty().set(true);
                }else{
                    
                    RICERCA_CLIENTI_DUEM.selectedProperty().set(false);
                }     
                    break;
            case "RICHIESTA_DOCMEXAL_MODIFICA":
                if(Integer.parseInt(val)==1){
                    
                    RICHIESTA_DOCMEXAL_MODIFICA.selectedProperty().set(true);
                }else{
                    
                    RICHIESTA_DOCMEXAL_MODIFICA.selectedProperty().set(false);
                }     
                    break; 
             case "WBS_MEXAL_LOTTI":
                if(Integer.parseInt(val)==1){
                    
                    WBS_MEXAL_LOTTI.selectedProperty().set(true);
                }else{
                    
                    WBS_MEXAL_LOTTI.selectedProperty().set(false);
                }     
                    break;
                    
            // setText does not fire the focus listeners, so loading text values writes nothing
            // back.
            case "WBS_COD_CONTROPARTITA_SALDO":
                WBS_COD_CONTROPARTITA_SALDO.setText(val);
                break;
            
            case "WBS_COD_CONTROPARTITA_ACCONTO":
                WBS_COD_CONTROPARTITA_ACCONTO.setText(val);
                break;
            
                    
            case "WBS_COD_CONTROPARTITA_IVA":
                WBS_COD_CONTROPARTITA_IVA.setText(val);
                break;
            
            case "WBS_ALIQ_IVA_FATTURA":
                WBS_ALIQ_IVA_FATTURA.setText(val);
                break;
                
            case "WBS_ALIQ_IVA_AUTOFATTURA":
                WBS_ALIQ_IVA_AUTOFATTURA.setText(val);
                break;
            case "ORA_AVANTI_ORASPED":
                ORA_AVANTI_ORASPED.setText(val);
                break;
                
            case "WBS_SERIE_AUTOFATTUREPN_DEFAULT":
                WBS_SERIE_AUTOFATTUREPN_DEFAULT.setText(val);
                break;
            
            case "WBS_SERIE_FATTUREPN_DEFAULT":
                WBS_SERIE_FATTUREPN_DEFAULT.setText(val);
                break;
                
            case "CODICE_SPETT_LIQUIDAZIONE":
                CODICE_SPETT_LIQUIDAZIONE.setText(val);
                break;
            
            case "RICERCA_BELBEZO_MEXAL":
                if(Integer.parseInt(val)==1){
                    
                    RICERCA_BELBEZO_MEXAL.selectedProperty().set(true);
                }else{
                    
                    RICERCA_BELBEZO_MEXAL.selectedProperty().set(false);
                }     
                    break;
                    
            case "RAGGRUPPA_ARTICOLI_OC":
                if(Integer.parseInt(val)==1){
                    
                    RAGGRUPPA_ARTICOLI_OC.selectedProperty().set(true);
                }else{
                    
                    RAGGRUPPA_ARTICOLI_OC.selectedProperty().set(false);
                }     
                    break;       
            case "MEXAL_COLLEGAMENTO":
                if(Integer.parseInt(val)==1){
                    
                    MEXAL_COLLEGAMENTO.selectedProperty().set(true);
                }else{
                    
                    MEXAL_COLLEGAMENTO.selectedProperty().set(false);
                }     
                    break;  
            case "OBBL_TITOLO_ALCOL_POT_MVV":
                if(Integer.parseInt(val)==1){
                    
                    OBBL_TITOLO_ALCOL_POT_MVV.selectedProperty().set(true);
                }else{
                    
                    OBBL_TITOLO_ALCOL_POT_MVV.selectedProperty().set(false);
                }     
                    break;  
                    
            case "OBBL_TITOLO_ALCOL_TOT_MVV":
                if(Integer.parseInt(val)==1){
                    
                    OBBL_TITOLO_ALCOL_TOT_MVV.selectedProperty().set(true);
                }else{
                    
                    OBBL_TITOLO_ALCOL_TOT_MVV.selectedProperty().set(false);
                }     
                    break;      
                    
            case "OBBL_TITOLO_ALCOL_EFF_MVV":
                if(Integer.parseInt(val)==1){
                    
                    OBBL_TITOLO_ALCOL_EFF_MVV.selectedProperty().set(true);
                }else{
                    
                    OBBL_TITOLO_ALCOL_EFF_MVV.selectedProperty().set(false);
                }     
                    break;     
            case "DESCR_AUTOMATICA_ARTICOLI_17P":
                if(Integer.parseInt(val)==1){
                    
                    DESCRIZIONE_AUTO_17P.selectedProperty().set(true);
                }else{
                    
                    DESCRIZIONE_AUTO_17P.selectedProperty().set(false);
                }     
                    break;
           
            case "GESTISCI_AUTO_CERT_ETIC":
                if(Integer.parseInt(val)==1){
                    
                    GESTISCI_AUTO_CERT_ETIC.selectedProperty().set(true);
                }else{
                    
                    GESTISCI_AUTO_CERT_ETIC.selectedProperty().set(false);
                }     
                    break;
              case "CONTROLLO_SOLO_SFIMEST":
                if(Integer.parseInt(val)==1){
                    
                    CONTROLLO_SOLO_SFIMEST.selectedProperty().set(true);
                }else{
                    
                    CONTROLLO_SOLO_SFIMEST.selectedProperty().set(false);
                }     
                    break;    
                    
             case "BLOCCO_15_ART_OPER":
                if(Integer.parseInt(val)==1){
                    
                    BLOCCO_15_ART_OPER.selectedProperty().set(true);
                }else{
                    
                    BLOCCO_15_ART_OPER.selectedProperty().set(false);
                }     
                    break;
                  
             case "CALCOLO_R_ACCISA_4":
                if(Integer.parseInt(val)==1){
                    
                    CALCOLO_R_ACCISA_4.selectedProperty().set(true);
                }else{
                    
                    CALCOLO_R_ACCISA_4.selectedProperty().set(false);
                }     
                    break;
                    
           // The combo box codes store text, so no parsing happens here.
           case "SIGLA_WBS_MEXAL_CR":
               
               // A value different from the current selection fires the combo listener, which
               // writes the same value back.
               cmbx_siglawbsmxcr.getSelectionModel().select(val);
               
                    break;
                    
            case "SIGLA_WBS_MEXAL_SC":
               
               cmbx_siglawbsmxsc.getSelectionModel().select(val);
               
                    break;
                    
           case "PRENDI_CIVICO_INDIRIZZO":
                if(Integer.parseInt(val)==1){
                    
                    PRENDI_CIVICO_INDIRIZZO.selectedProperty().set(true);
                }else{
                    
                    PRENDI_CIVICO_INDIRIZZO.selectedProperty().set(false);
                }     
                    break;        
            case "PRENDI_LPAESE_MEXAL":
                if(Integer.parseInt(val)==1){
                    
                    PRENDI_LPAESE_MEXAL.selectedProperty().set(true);
                }else{
                    
                    PRENDI_LPAESE_MEXAL.selectedProperty().set(false);
                }     
                    break;         
                 
            case "CODICE_CAMBIO_LCONS_ACC":
                
                CODICE_CAMBIO_LCONS_ACC.setText(val);
                    break;
        }
    }

    /**
     * Reloads lista_cauzioni with the deposits matching azienda, sotto_az and cod_accisa.
     */
    private void refreshListaCauzioni(String azienda, String sotto_az, String cod_accisa) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        // All three keys are filtered with doubled single quotes. sotto_az may be empty, as in an
        // item such as "ABC--X9".
        strSQL.add("SELECT id,importo,tipo_cauzione,data_cauzione,ora_cauzione FROM a_belbezo_cauzioni "
                + "WHERE azienda='" + azienda.replace("'", "''") + "' AND sotto_az='" + sotto_az.replace("'", "''") + "' AND cod_accisa='" + cod_accisa.replace("'", "''") + "' ");
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On an error reply the list is left as it was.
        if (!data_select.contains("#ERR:")) {
            lista_cauzioni.clear();
        }
        // A reply containing "[]" leaves the list empty after the clear above.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                

                // Every column is read as text with toString(), so numeric ids and amounts become
                // strings, and a JSON null becomes "null".
                String id = obj.get("id").toString();
                String tipo_cauzione = obj.get("tipo_cauzione").toString();
                String data_cauzione = obj.get("data_cauzione").toString();
                String ora_cauzione = obj.get("ora_cauzione").toString();
                String importo = obj.get("importo").toString();

                // Constructor order is id, tipo_cauzione, importo, data_cauzione, ora_cauzione,
                // which differs from the order of the SELECT columns.
                lista_cauzioni.add(new ColumnTableCauzioniBelbezo(id, tipo_cauzione, importo, data_cauzione, ora_cauzione));

            }

        }

    }

    /**
     * Loads the four global values into the port, address, path and timing controls.
     */
    private void refreshListParametriPortaIP() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";

        String tipo_ins[][] = null;
        String valore[][] = null;
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();

        lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        // Matches rows by codice only, without an azienda filter.
        strSQL.add("SELECT id,codice,valore FROM gen_ini WHERE codice='IPWEBDESK' OR codice='PORTAWEBDESK' OR codice='PATHBACKUP' OR codice='TIMING_TASK' ");
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // An error or an empty reply leaves the fields unchanged.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject obj = arrayJson.getJSONObject(i);
                

                
                String codice = obj.getString("codice");
                String val = obj.get("valore").toString();
                // Codes are matched exactly, and each row sets only its own control.
                if (codice.equals("IPWEBDESK")){
                    editText_ip.setText(val);
                }else if (codice.equals("PORTAWEBDESK")){
                    editText_porta.setText(val);
                }else if (codice.equals("PATHBACKUP")){
                    lbl_path.setText(val);
                }else if (codice.equals("TIMING_TASK")){
                    // The value is trimmed before parsing, so " 12" gives 12. A non-numeric value
                    // throws NumberFormatException, and the factory keeps the value within 1 to
                    // 24.
                    spinner_timing.getValueFactory().setValue(Integer.valueOf(val.trim()));
                }
                
               
            }

        }    
    }

    /**
     * Returns the distinct company names found in either of two magazine tables, upper-cased. Any
     * error is reported in an alert, and the list gathered so far is returned.
     */
    private ObservableList<String> getListAziende() {
        ObservableList<String> lista = FXCollections.observableArrayList();
        try {                  
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);            
            // UNION removes names present in both tables, so each name appears once before the
            // case is changed.
            strSQL.add("SELECT azienda FROM gen_t_icqrf_mxmag  UNION SELECT azienda FROM gen_t_belbezo_mxmag GROUP BY azienda ");
            
            tipoSQL.add("select");                    
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Unlike the option queries, an empty "[]" reply is parsed and simply yields no rows.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    // A row without an azienda string raises an alert, and the loop goes on with
                    // the next row.
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);                                
                        
                        String val = rec.getString("azienda");
                                
                        // Upper-cased here, which is why the selection listener's toUpperCase
                        // leaves the name unchanged.
                        lista.add(val.toUpperCase());
                        
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }

            } else {
                // An error reply is shown in an alert, and the empty list is returned.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;
    }

    /**
     * Returns one item per distinct azienda, sotto_az and cod_accisa triple, joined with "-" for
     * listview_aziendeA.
     */
    private ObservableList<String> getListAziendeA() {
        ObservableList<String> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // GROUP BY over all three columns yields one row per distinct triple.
            strSQL.add("SELECT azienda,sotto_az,cod_accisa FROM gen_t_belbezo_mxmag GROUP BY azienda,sotto_az,cod_accisa  ");

            tipoSQL.add("select");
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // getString requires all three columns to be present as strings; a row
                        // that fails is reported and skipped.
                        String val = rec.getString("azienda");
                        String sotto_az = rec.getString("sotto_az");
                        String cod_accisa = rec.getString("cod_accisa");
                        // Only azienda is upper-cased; for example "abc", "01" and "X9" become
                        // "ABC-01-X9".
                        lista.add(val.toUpperCase() + "-" + sotto_az + "-" + cod_accisa);

                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }

                }

            } else {
                // An error reply is shown in an alert, and the empty list is returned.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;
    }

}
