/*
 * Runs the JavaFX screen that lists, creates, edits, deletes and imports IE818 records kept in
 * a_testata_ie818 with their detail and motivi rows. Every database step is a text request sent to
 * the server with the prefix "dbInteraction#@", and the reply is treated as an error when it
 * contains "#ERR:". A save goes from the form fields through the checks in salva, into the JSON
 * object built by makeJSONDAA, and then into insert or update; flg_modifica chooses between them
 * and is set when modifica loads a listed row. The fields wd, id, id_ie815, progressivo_data,
 * errori and lista_caloecc are shared across these steps. Each write is one batch of statements
 * whose parallel lists must stay in step.
 */
package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableCaloEcc;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.Condizioni;
import belbezo.classi.IE818Import;
import belbezo.classi.ReadXMLFileEAD;
import belbezo.classi.Regole;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.controller.CustomDialogDataValidazione;
import belbezo.controller.FinestraDettNotaIE818Controller;
import belbezo.controller.FinestraRicercaDAAie815Controller;
import belbezo.controller.SearchButtonEAD;
import belbezo.controller.SearchSoggettoEAD;

import com.jfoenix.controls.JFXComboBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class Ie818Controller implements Initializable {

    /**
     * Id of the IE815 or IE813 record this IE818 refers to. It is set by btnRicercaIE815 from the
     * search window, by modifica from the stored row, and by loadXMLIE818 from the ARC lookup.
     * insert and update write it into the header, and the nota window receives it. In the shown
     * code only btnPulisciIE815 clears it; resetta leaves it as it is.
     */
    String id_ie815 = "";

    /**
     * Root pane used as the owner of alert windows opened through util.alertWindow, such as the
     * rule texts, delete errors and import results.
     */
    @FXML
    private StackPane stack;
    /**
     * Main list of stored IE818 operations, backed by lista. Its scene window is the owner of
     * every WorkIndicatorDialog, so each background loader needs the table to be inside a shown
     * scene before it runs.
     */
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    /**
     * The six list columns are bound in initialize by property name to
     * ColumnTableOperazioniBelbezo. A column's name here does not always match the property it
     * shows; column_tipooper, for example, reads "column_tipooperazione".
     */
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_id;

    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_tipooper;

    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_numero;

    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_data;

    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_arc;

    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_progressivo;

    /**
     * The fields ending in "dest" hold the destinatario, while those ending in "ldest" hold the
     * luogo di consegna. salva reads both groups, and modifica, fillDestinatatio and
     * fillDestinatatioCOD fill them in the same way.
     */
    @FXML
    private TextField editText_codicedest;
    @FXML
    private TextField editText_denominazionedest;
    @FXML
    private TextField editText_codiceeoridest;
    @FXML
    private TextField editText_indirizzodest;
    @FXML
    private TextField editText_numerocivicodest;
    @FXML
    private TextField editText_capdest;
    @FXML
    private TextField editText_cittadest;
    /**
     * Typing a three-character code here starts the luogo di consegna search through the listener
     * set up in initialize.
     */
    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;
    /**
     * Language of the luogo di consegna descriptions. It shares the lista_linguadescr items with
     * the other two language combo boxes, so the first entry is null, meaning no language.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;

    /**
     * Detail rows of the current IE818 shown in table_caloecc. They come from the nota window or
     * from modifica, and salva passes them to makeJSONDAA. Their order in the list sets the
     * 1-based progressivo_corpo given to each detail row on save.
     */
    ObservableList<ColumnTableCaloEcc> lista_caloecc = FXCollections.observableArrayList();
    /**
     * Rows of the main table. refreshList replaces the whole content on the FX thread with setAll,
     * so the table never sees a partial result.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();
    /**
     * The work dialog most recently started. Each action overwrites it, and some callbacks set it
     * to null when they finish. Background tasks store exception messages and server replies in
     * its labelWord, which the matching callback then reads.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Builds the JSON object for a save in salva and loadXMLIE818.
     */
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
    /**
     * True while a stored record is being edited, so salva calls update instead of insert.
     * modifica sets it when duplica is false. resetta, a successful delete and an import clear it.
     */
    boolean flg_modifica = false;
    /**
     * Mouse position inside the scene at press time, kept in xOffset and yOffset for dragging
     * undecorated windows. During a drag the stage moves to screen position minus offset; a press
     * at scene x 40 followed by a drag to screen x 500 puts the window at x 460.
     */
    double xOffset = 0;
    double yOffset = 0;
    /**
     * Read from getParametersBelbezo in initialize and passed unchanged to the customer search
     * window on every subject search.
     */
    boolean RICERCA_BELBEZO_MEXAL = false;
    private boolean caricamento = false; // true while the code fields are filled from code: no search
    /**
     * Identification code of the destinatario. The search dialog, modifica and the IE815/IE813
     * loaders fill it, and salva checks it with C044.
     */
    @FXML
    private TextField editText_codiceeidentificativodest;
    /**
     * Language of the destinatario descriptions. salva lowercases its code before saving.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest1;

    /**
     * Items of cmbx_codufficioesp, loaded from belbezo_t_a03 by fillLista03. The first entry is an
     * empty CodiceDescrizione rather than null, so the reset selection still yields an empty code.
     */
    ObservableList<CodiceDescrizione> lista_ta03 = FXCollections.observableArrayList();
    /**
     * One list shared by the three language combo boxes. fillComboBoxLinguadescr fills it with a
     * leading null entry.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    /**
     * Items of cmbx_esitoglobric, loaded from belbezo_t_023 with codes uppercased and a leading
     * null entry.
     */
    ObservableList<CodiceDescrizione> lista_esitoglob = FXCollections.observableArrayList();
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_esitoglobric;
    /**
     * Arrival date of the products. salva stores it in ISO form through LocalDate.toString(), and
     * modifica reads it back with LocalDate.parse.
     */
    @FXML
    private DatePicker dtp_dataarrivoprod;
    /**
     * Detail table backed by lista_caloecc. The add, edit and delete buttons for notes work on its
     * selected row.
     */
    @FXML
    private TableView<ColumnTableCaloEcc> table_caloecc;
    @FXML
    private TableColumn<ColumnTableCaloEcc, String> column_cpacaloecc;
    @FXML
    private TableColumn<ColumnTableCaloEcc, String> column_idcaloecc;
    @FXML
    private TableColumn<ColumnTableCaloEcc, String> column_qtacaloecc;
    @FXML
    private TableColumn<ColumnTableCaloEcc, String> column_indcaloecc;
    @FXML
    private TableColumn<ColumnTableCaloEcc, String> column_caloecc;
    /**
     * Supplies the rule texts shown by the information buttons (R006, R084 and so on).
     */
    Regole regole = new Regole();
    @FXML
    private TextField editText_arc;
    /**
     * Holds the numero_localedraftdaa of the linked IE815 record. salva saves it as
     * numero_localedraftdaa in the header.
     */
    @FXML
    private TextField editText_ie815;
    @FXML
    private TextField editText_infaggnota;
    /**
     * Language of the nota text. Unlike the destinatario and luogo di consegna languages, salva
     * keeps this code in its original case.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggnota;

    /**
     * Export office, matched against lista_ta03. salva passes its code both to the C049 check and
     * to the header as ufficio_esportazione.
     */
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_codufficioesp;
       /**
        * Destination type taken from belbezo_t_015. It is not saved as a column of its own in this
        * header, but salva passes it to every condition check, and btnRicercaIE815 and modifica
        * set it from the linked IE815.
        */
       @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
        /**
         * Items of cmbx_tipodestinazione with a leading null entry, so selectFirst in resetta
         * clears the choice.
         */
        ObservableList<CodiceDescrizione> lista_tipodest = FXCollections.observableArrayList();
    /**
     * Sequence value of the record being edited. It is empty for a new record. modifica fills it
     * from the row, where IFNULL turns a null value into "0". insert asks the server for a new
     * value only when it is empty, and update always writes it back unchanged.
     */
    String progressivo_data = "";
    /**
     * Messages from the checks in salva. salva clears them at the start, and mostraErrori shows
     * them after the save task ends; an empty list means the save went ahead.
     */
    List<String> errori = new ArrayList<>();
    /**
     * Id of the record loaded by modifica when it is not duplicating. salva passes it into
     * makeJSONDAA, and update reads it back to find the rows to delete.
     */
    String id = "";

  /**
   * Loads the destination types into lista_tipodest on a background task. The end callback binds
   * the list to the combo box, and a failure only shows a toast. Like the other loaders it needs
   * the table to be in a scene, because the dialog uses the table's window as owner.
   */
  private void fillComboBoxTipoDest() {

        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            // The extra null check on wd matters here, because another loader started right after
            // this one may have replaced the field by the time this callback runs.
            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

            // The items are set in the end callback, after the task has filled the list, so the
            // combo box is bound to the finished list.
            cmbx_tipodestinazione.setItems(lista_tipodest);

        });

        // exec runs the lambda as the dialog's task and then calls the callback registered above.
        // The returned 1 is the task result passed to that callback, which ignores it.
        wd.exec("123", inputParam -> {

            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";

                // Every statement in a request has one entry in each parallel list: text in
                // strSQL, kind in tipoSQL, last-id flag in lastID, and bound-parameter count in
                // lenghtBidimensionalArray. A plain SELECT uses false and 0.
                lastID.add(false);

                lista_tipodest.clear();
                // The leading null is the "no type" choice. salva turns it into "" and then into
                // "0".
                lista_tipodest.add(null);
           
                String str = "SELECT codice,descrizione FROM belbezo_t_015 ORDER BY descrizione ASC";

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                // Selects are sent with "OFF" and null type and value arrays, because they bind no
                // parameters; the write batches send "ON" together with those arrays.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                // A synchronous network call. It blocks the calling thread, which is why most
                // callers run it inside a WorkIndicatorDialog task.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // On an error reply the list keeps only the null entry, and no message is stored,
                // so nothing is shown.
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        // The code is read with get().toString(), so a numeric JSON value is
                        // accepted as well as a string.
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");

                        lista_tipodest.add(new CodiceDescrizione(codice, descrizione));
                    }

                }

            } catch (Exception ex) {

                // The message ends up in the error toast of the end callback.
                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }

    
    /**
     * Synchronous version of the same load, run on the FX thread from initialize's deferred block.
     * A JSONException here goes to that block's catch and is only logged, and the three remaining
     * loaders in the block do not run.
     */
    private void fillLista03() throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);

        lista_ta03.clear();
        // An empty-code item instead of null lets salva read getCodice() without a null check on
        // this list, and makes resetta select an item with code "".
        lista_ta03.add(new CodiceDescrizione("", ""));

        String str = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";

        strSQL.add(str);

        tipoSQL.add("select");

        lenghtBidimensionalArray.add(0);

        // The same single-SELECT request form as the other loaders, sent on the FX thread because
        // this method runs outside any task.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject rec = arrayJson.getJSONObject(i);

                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");

                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }

        }

    }

    /**
     * Reloads the main table for the current azienda, sotto_az and cod_accisa. ander is raw SQL
     * appended after the fixed WHERE, so it must start with " AND"; btnRicerca builds it, and ""
     * lists every IE818 row of the company.
     */
    private void refreshList(String ander) {

        // Each refresh makes a new dialog and leaves it in wd, so a refresh started inside another
        // callback replaces the dialog that callback was using.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }
            // wd is cleared before the table refresh; the callbacks that check for null before
            // reading wd then skip it.
            wd = null;
            table.refresh();
        });

        wd.exec("123", inputParam -> {

            try {
                // Cleared at the start so that a message left from an earlier run is not shown by
                // this refresh's callback.
                wd.labelWord = "";

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";

                lastID.add(false);

                // Rows are built in a local list on the worker thread and handed to lista in one
                // setAll, so the observable list backing the table is touched only on the FX
                // thread.
                List<ColumnTableOperazioniBelbezo> nuova = new ArrayList<ColumnTableOperazioniBelbezo>();

                // IFNULL turns a missing date or time into "", so the date column shows the two
                // parts joined by a space. A row with date D and time T shows "D T"; with both
                // missing it shows one space.
                String str = "SELECT id,id_ie815,numero_localedraftdaa,IFNULL(data_operazione,'') AS data_sped,IFNULL(ora_operazione,'') AS ora_sped,arc,progressivo_data AS progressivo  "
                        + "FROM a_testata_ie818 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_messaggio='IE818' ";
                // The filter is added after codice_messaggio='IE818'. With " AND arc LIKE '%X%' "
                // from btnRicerca the query keeps only rows whose arc contains X.
                if (!ander.equals("")) {

                    str += ander;
                }

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        String id = rec.get("id").toString();
                        String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();

                        String arc = rec.get("arc").toString();

                        String data_sped = rec.get("data_sped").toString();
                        String ora_sped = rec.get("ora_sped").toString();

                        String progressivo = rec.get("progressivo").toString();
                        String codice_messaggio = "IE818";

                        // The message code is fixed to "IE818" because the query already selects
                        // only those rows. The invio flag is always false here, and the last three
                        // columns are empty.
                        nuova.add(new ColumnTableOperazioniBelbezo(id, codice_messaggio, data_sped + " " + ora_sped, numero_localedraftdaa, arc, false, progressivo, "", "", ""));

                    }

                }

                // Runs later on the FX thread, after the task has built the rows; the end
                // callback's table.refresh may run before or after this runnable.
                Platform.runLater(() -> lista.setAll(nuova));
            } catch (Exception ex) {

                // An exception here, such as a JSON parse error, leaves lista unchanged and shows
                // its message in a toast.
                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            // Reads the program parameters. The search mode flag is cast directly from the map to
            // Boolean.
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();

            RICERCA_BELBEZO_MEXAL = (Boolean) lis.get("RICERCA_BELBEZO_MEXAL");
            // Bound now, while the list is still empty. fillLista03 later fills this same list
            // object, so the combo box shows the rows as soon as they are added.
            cmbx_codufficioesp.setItems(lista_ta03);

            // Operazioni da eseguire dopo che la GUI di è totalmente inizializzata
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Deferred with runLater, because during initialize the table is not yet
                        // in a scene and table.getScene() would give null to the work dialogs.
                        // fillComboBoxLinguadescr also starts fillComboBoxEsitoGlobale from its
                        // own callback.
                        fillComboBoxTipoDest();
                        // The only synchronous loader in this block; its JSONException is the one
                        // the surrounding catch handles.
                        fillLista03();
                        fillComboBoxLinguadescr();
                        refreshList("");
                        
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });

            // Opens the destinatario search as soon as the code has exactly three characters,
            // unless caricamento shows that code is setting the text. Typing "A", "AB", "ABC"
            // searches only on the third key, pasting "ABCD" searches not at all, and clearing the
            // field never searches.
            editText_codicedest.textProperty().addListener((observable, oldValue, newValue) -> {

                try {

                    // The three-character rule is the only trigger, so a code of any other length
                    // must be looked up with the search button.
                    if ((!newValue.equals("")) && (newValue.length() == 3) && !caricamento) {

                        String codice = editText_codicedest.getText().trim();

                        // Ricerca il codice passato 
                        ricercaSoggettoDest(codice, RICERCA_BELBEZO_MEXAL);

                    }

                } catch (Exception ex) {

                    // Failures from the search, such as an FXML load error or a lookup
                    // JSONException, are shown in an error alert instead of stopping the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }

            });
            // Same three-character trigger for the luogo di consegna code, guarded by the same
            // caricamento flag.
            editText_codiceldest.textProperty().addListener((observable, oldValue, newValue) -> {

                try {

                    if ((!newValue.equals("")) && (newValue.length() == 3) && !caricamento) {

                        String codice = editText_codiceldest.getText().trim();

                        // Ricerca il codice passato 
                        ricercaSoggettoLConsegna(codice, RICERCA_BELBEZO_MEXAL);

                    }

                } catch (Exception ex) {

                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }

            });

            // PropertyValueFactory looks up a property or getter by this name on
            // ColumnTableCaloEcc, so "column_caloecc" needs getColumn_caloecc or
            // column_caloeccProperty; a renamed getter leaves the column blank without any error.
            column_caloecc.setCellValueFactory(new PropertyValueFactory<ColumnTableCaloEcc, String>("column_caloecc"));

            column_cpacaloecc.setCellValueFactory(new PropertyValueFactory<ColumnTableCaloEcc, String>("column_descrcpacaloecc"));

            column_idcaloecc.setCellValueFactory(new PropertyValueFactory<ColumnTableCaloEcc, String>("column_id"));

            column_indcaloecc.setCellValueFactory(new PropertyValueFactory<ColumnTableCaloEcc, String>("column_descrcaloecc"));

            column_qtacaloecc.setCellValueFactory(new PropertyValueFactory<ColumnTableCaloEcc, String>("column_qtacaloecc"));

            // The detail table shares lista_caloecc with salva and the note buttons, so every add
            // or remove shows at once.
            table_caloecc.setItems(lista_caloecc);

            // The main table's columns are bound by property name in the same way, to
            // ColumnTableOperazioniBelbezo.
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_progressivo"));

            column_arc.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_arc"));

            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_id"));

            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_data"));

            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_numero"));

            column_tipooper.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniBelbezo, String>("column_tipooperazione"));

            table.setItems(lista);

        } catch (IOException | URISyntaxException | JSONException ex) {
            // Only I/O, URI and JSON errors from the parameter read are caught here, and they are
            // only logged, so the screen opens with default settings.
            Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

      /**
       * Loads the languages from belbezo_t_001 on a background task. The callback binds the shared
       * list to all three language combo boxes and then starts the esito loader, so the esito list
       * is always loaded after this one has finished.
       */
      private void fillComboBoxLinguadescr() {

        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

            // All three combo boxes share one list object, so one load serves the destinatario,
            // the luogo di consegna and the nota.
            cmbx_linguadescrdest1.setItems(lista_linguadescr);
            cmbx_linguainfaggnota.setItems(lista_linguadescr);
            cmbx_linguadescrldest.setItems(lista_linguadescr);
            // Chained from here instead of being called from initialize, so the esito load starts
            // only after this dialog's task has ended.
            fillComboBoxEsitoGlobale();

        });

        wd.exec("123", inputParam -> {

            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";

                lastID.add(false);

                // Built in a local list and applied to the shared list in one setAll on the FX
                // thread, because the list may already be bound to combo boxes.
                List<CodiceDescrizioneComboBox> nuova_lingue = new ArrayList<CodiceDescrizioneComboBox>();
                // The leading null is the "no language" entry that resetta selects with
                // selectFirst.
                nuova_lingue.add(null);
           
                String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");

                        nuova_lingue.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }

                }

                // The one setAll swaps the whole content on the FX thread. On an error reply the
                // local list holds only the null entry, so the combo boxes show an empty choice.
                Platform.runLater(() -> lista_linguadescr.setAll(nuova_lingue));
            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }

       /**
        * Loads the global outcomes from belbezo_t_023 into lista_esitoglob on a background task
        * and binds them to cmbx_esitoglobric in the callback.
        */
       private void fillComboBoxEsitoGlobale() {

        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }

            cmbx_esitoglobric.setItems(lista_esitoglob);

        });

        wd.exec("123", inputParam -> {

            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";

                lastID.add(false);

                // The list is cleared and filled on the worker thread; it is bound to the combo
                // box only in the callback, after the fill.
                lista_esitoglob.clear();
                lista_esitoglob.add(null);
                String str = "SELECT codice,descrizione FROM belbezo_t_023 ORDER BY descrizione ASC";

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        // Codes are uppercased, so a stored "a" becomes "A" in the list and later
                        // in saved records. modifica builds its selection from the code stored in
                        // the row, not from this list.
                        String codice = rec.get("codice").toString().toUpperCase();
                        String descrizione = rec.getString("descrizione");

                        lista_esitoglob.add(new CodiceDescrizione(codice, descrizione));
                    }

                }

            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }
 /**
  * Opens the customer search window for the luogo di consegna. It waits for the window to close,
  * then copies the chosen subject into the ldest fields on the FX thread. An empty code from the
  * window means nothing was chosen, and the code field is cleared.
  */
 private void ricercaSoggettoLConsegna(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        // Codice che carica la sottofinestra di ricerca codici
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        // The search window's controller exists only after load(), so it is read after the scene
        // has been built.
        SearchSoggettoEAD controller = loader.<SearchSoggettoEAD>getController();

        // An empty search text, as sent by btnCercaLDest, opens the window without a prefilled
        // search.
        if (!cerca.equals("")) {

            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        // The table name tells the shared search window which kind of subject it is serving; the
        // destinatario search passes "destinatario".
        controller.setNAME_OF_TABLE("lconsegna");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceldest.getScene().getWindow());
        stage.setResizable(false);
        // showAndWait blocks until the modal window closes, so the getters below read the final
        // choice.
        stage.showAndWait();

        // imposto dei campi passando i parametri cosi ricevuti dal controller esterno
        String codice = controller.getCodice();
        // Values chosen in the window. The EORI value read below is not used for the luogo di
        // consegna, which has no EORI field on this form.
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();

        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();

        controller.getEori();

        if (!codice.equals("")) {

            String descr_lingua = "";

            if (!codice.equals("")) {

                // A network lookup that turns the language code into its description, so the combo
                // box item carries both parts.
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);

            }

            // A new item is built from the code and its description and passed to select, instead
            // of being looked up in lista_linguadescr.
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);

            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // Cleared first, so the previous language does not stay selected when the new
                    // item is selected.
                    cmbx_linguadescrldest.getSelectionModel().clearSelection();
                    cmbx_linguadescrldest.getSelectionModel().select(lingua);

                    // caricamento stays true only while the code is written. A chosen code like
                    // "ABC" has three characters and would otherwise start the listener and reopen
                    // the search.
                    caricamento = true;
                    editText_codiceldest.setText(codice);
                    caricamento = false;
                    editText_capldest.setText(cap);
                    editText_denominazioneldest.setText(descrizione);
                    editText_indirizzoldest.setText(indirizzo);
                    editText_cittaldest.setText(citta);

                    editText_numerocivicoldest.setText(numero_civico);
                    editText_identificativoldest.setText(codice_identificativo);

                }
            });

        } else {

            // Reached when the window closed without a choice. Setting "" does not trigger the
            // listener's search, because the text is empty.
            editText_codiceldest.setText("");

        }

    }
    /**
     * Same flow as ricercaSoggettoLConsegna for the destinatario, with table name "destinatario"
     * and with the EORI and identification code also copied to the form.
     */
    private void ricercaSoggettoDest(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        // Codice che carica la sottofinestra di ricerca codici
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.<SearchSoggettoEAD>getController();

        if (!cerca.equals("")) {

            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        // Picks the destinatario mode of the shared search window.
        controller.setNAME_OF_TABLE("destinatario");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicedest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // imposto dei campi passando i parametri cosi ricevuti dal controller esterno
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();

        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();

        // Unlike the luogo di consegna search, the EORI value is kept and copied to
        // editText_codiceeoridest.
        String eori = controller.getEori();

        if (!codice.equals("")) {

            String descr_lingua = "";

            if (!codice.equals("")) {

                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);

            }

            // Built from the code and its T001 description and selected in cmbx_linguadescrdest1
            // on the FX thread.
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);

            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // The identification code is written before the code field, so the listener,
                    // which is suppressed anyway, cannot run before the form holds the new values.
                    editText_codiceeidentificativodest.setText(codice_identificativo);
                    cmbx_linguadescrdest1.getSelectionModel().clearSelection();
                    cmbx_linguadescrdest1.getSelectionModel().select(lingua);

                    // Same caricamento guard as in the luogo di consegna search.
                    caricamento = true;
                    editText_codicedest.setText(codice);
                    caricamento = false;
                    editText_capdest.setText(cap);
                    editText_denominazionedest.setText(descrizione);
                    editText_indirizzodest.setText(indirizzo);
                    editText_cittadest.setText(citta);

                    editText_numerocivicodest.setText(numero_civico);
                    editText_codiceeoridest.setText(eori);

                }
            });

        } else {

            // No destinatario chosen: only the code is cleared, and the other destinatario fields
            // keep their old values.
            editText_codicedest.setText("");

        }

    }

    /**
     * Runs from btnSalva's callback after the save task. With messages in errori it shows them all
     * in one error alert; with none it resets the form, reloads the list and shows a success
     * toast.
     */
    private void mostraErrori() {

        // Se attivo apre la finestra delle regole fallite
        if (errori.size() > 0) {

            // Every non-null message becomes one line ending in CRLF; two messages A and B give
            // "A\r\nB\r\n".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) {

                String s = errori.get(i);
                if (s != null) {

                    builder.append(s + "\r\n");

                }

            }

             // The save was not sent; the form keeps its values so the user can correct them.
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());

        } else {
         
            // Resetting and reloading run on the FX thread, after this callback has returned.
            Platform.runLater(new Runnable() {
                 
                @Override
                public void run() {
                      
                    resetta();
                    refreshList("");
                }
                
           
            });

            // Shown before the queued reset and reload have run.
            FXMLDocumentController.toast.startToast("Operazione copletata con successo", "SUCCESSO", "SUCCESSO");
        }

    }

    /**
     * Runs salva on a background task, then decides in the callback. A null labelWord shows
     * nothing. An empty labelWord, or a server reply containing "OK", goes to mostraErrori. Any
     * other text is shown as an error toast. For example, a reply with "OK" and no errors resets
     * the form, while a reply with "#ERR:" only shows the toast.
     */
    @FXML
    private void btnSalva(ActionEvent event) {

        // A new dialog for every save. salva's insert and update write into this dialog's
        // labelWord through wd.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            // Guards against a wd cleared to null by a refresh that finished earlier.
            if ((wd != null) && (wd.labelWord != null)) {

                if (!wd.labelWord.equals("")) {

                    // A successful write is recognised only by "OK" in the reply. Any other
                    // non-empty text, including an exception message from salva, is treated as a
                    // failure.
                    if (!wd.labelWord.contains("OK")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {

                        // The reply was accepted. mostraErrori then finds errori empty, because
                        // the checks passed before the write.
                        mostraErrori();
                    }
                } else {
                    // labelWord stays empty when salva returned early on failed checks, so this is
                    // the branch that shows the errori list.
                    mostraErrori();

                }
            }

        });

        wd.exec("123", inputParam -> {

            try {

                // salva reads the form controls from the worker thread.
                salva();

            } catch (Exception ex) {

                // JSON errors while building or sending the batch end up here and are shown as a
                // toast by the callback.
                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;

        });

    }

    /**
     * Reads the form, runs the Condizioni checks, and stops if any fails. Otherwise it builds the
     * record with makeJSONDAA and calls update when flg_modifica is true, insert when it is false.
     * Sections of the record that this screen lacks, such as the speditore, the transport and the
     * guarantees, are sent as empty strings or "0".
     */
    private void salva() throws JSONException {

        // Cleared first, so messages from an earlier failed save are not reported again.
        errori.clear();

        // Inizializzazione classi
        CodiceDescrizioneComboBox obj = null;
        CodiceDescrizione objd = null;
        
        // Both values are trimmed; empty fields stay "", which the checks and the insert receive
        // as is.
        String arc = editText_arc.getText().trim();  
        String numero_localedraftdaa = editText_ie815.getText().trim();
        String esito_globale = "";
        String data_arrivoprod = "";
        // No date chosen leaves data_arrivoprod as ""; otherwise it is the ISO text of the
        // LocalDate.
        LocalDate dtp = dtp_dataarrivoprod.getValue();
        if (dtp != null) {

            data_arrivoprod = dtp_dataarrivoprod.getValue().toString();

        }
        String infagg_nota = editText_infaggnota.getText().trim();
        String linguainfagg_nota = "";
        
             // The null first entry gives tipo_destinazione "" here, which the defaults below turn
             // into "0" before the checks run.
             CodiceDescrizione tipodest = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
             String  tipo_destinazione=  tipodest != null ? tipodest.getCodice() : "";
             
            
            
            //=============
             String tipo_messaggio="I"; 
              // Values this screen fixes for every IE818: tipo_messaggio "I" and tipo_doc "ROR",
              // with empty transport and excise fields.
              String responsabile_trasp="";      
              String unita_trasp="";      
             String durata_trasp=""; 
              String flg_differita=""; 
              String nazione_accisa="";      
              String tipo_doc="ROR";               
                         
            
             
             // A null selection, meaning the first entry, leaves the nota language empty.
             obj = cmbx_linguainfaggnota.getSelectionModel().getSelectedItem();   
            if (obj != null) {
                linguainfagg_nota = obj.getCodice();
            }
            // The global outcome code is saved uppercased as loaded by fillComboBoxEsitoGlobale,
            // or as "" when nothing is chosen.
            objd = cmbx_esitoglobric.getSelectionModel().getSelectedItem();
         if (objd != null) {
         
             esito_globale = objd.getCodice();
         
         }
             //========================================
         String sped_codice="";
                     
         // The speditore fields stay empty, because this screen has no speditore section.
         String sped_denominazione="";
         
         String sped_codiceidentificativo="";
         
         String sped_indirizzo="";
         
         String sped_numerocivico="";
         
         String sped_cap="";
         
         String sped_citta="";
                     
         String sped_linguadescr="";
         
         String lsped_codice="";
         
         String lsped_denominazione="";
         
         String lsped_codiceidentificativo="";
         
         String lsped_indirizzo="";
         
         String lsped_numerocivico="";
         
         String lsped_cap="";
         
         String lsped_citta="";
         
         String lsped_linguadescr="";
         
         String sped_codiceufficio="";
         
         String sped_autoritafisc="";
             
         //===========DESTINATARIO
         String dest_codice= editText_codicedest.getText().trim();
                     
         // The destinatario values are passed to the checks and saved trimmed of outer spaces.
         String dest_denominazione= editText_denominazionedest.getText().trim();
         
         String dest_codiceidentificativo= editText_codiceeidentificativodest.getText().trim();
         
         String dest_eori= editText_codiceeoridest.getText().trim();
         
         String dest_indirizzo=  editText_indirizzodest.getText().trim();
         
         String dest_numerocivico= editText_numerocivicodest.getText().trim();
         
         String dest_cap= editText_capdest.getText().trim();
         
         String dest_citta=editText_cittadest.getText().trim();
                     
         // The language code is saved lowercased, so "IT" is saved as "it"; the nota language code
         // is not lowercased.
         String dest_linguadescr= "";
        obj = cmbx_linguadescrdest1.getSelectionModel().getSelectedItem();
         if (obj != null) {
         
             dest_linguadescr =obj.getCodice().toLowerCase();
         
         }    

          //*********LUOGO DI CONSEGNA*********
            String ldest_codice= editText_codiceldest.getText().trim();                     
            // The luogo di consegna values feed several checks below and also the count of filled
            // fields.
            String ldest_denominazione= editText_denominazioneldest.getText().trim();
            String ldest_codiceidentificativo= editText_identificativoldest.getText().trim();                      
            String ldest_indirizzo=  editText_indirizzoldest.getText().trim();                     
            String ldest_numerocivico= editText_numerocivicoldest.getText().trim();
                      
            String ldest_cap= editText_capldest.getText().trim();                     
            String ldest_citta=editText_cittaldest.getText().trim();                 
            // As with the destinatario, a chosen code is lowercased before it is saved.
            String ldest_linguadescr= "";
                    obj = cmbx_linguadescrldest.getSelectionModel().getSelectedItem();
         if (obj != null) {
         
             ldest_linguadescr =obj.getCodice().toLowerCase();
         
         } 
               
               // With the empty first entry of lista_ta03 selected, the office is ""; with no
               // selection at all it also stays "".
               String ufficio_esportazione = "";
                    
                    // Read directly, because the list's first item is a real CodiceDescrizione
                    // with code "".
                    CodiceDescrizione operde = cmbx_codufficioesp.getSelectionModel().getSelectedItem();
                           if (operde != null) {

                               ufficio_esportazione = operde.getCodice();
                           }
                    
                          
        

       
        //=========================
        String codice_modalitatrap ="";
                    
        // The transport, carrier and document values are all empty for this screen.
        String trasp_infagg ="";
                    
        String trasp_linguaingagg ="";
                    
        String aztrasp_codice="";
                    
        String aztrasp_denominazione="";
                    
        String aztrasp_codiceidentificativo="";
       
        String aztrasp_indirizzo="";
                    
        String aztrasp_numerocivico="";
                    
        String aztrasp_cap="";
                    
        String aztrasp_citta="";
                    
        String aztrasp_linguadescr="";
                    
        String primotrasp_codice="";
                    
        String primotrasp_denominazione="";
                    
        String primotrasp_codiceidentificativo="";
                    
        String primotrasp_indirizzo="";
                    
        String primotrasp_numerocivico="";
                    
        String primotrasp_cap="";
                    
        String primotrasp_citta="";
                    
        String primotrasp_linguadescr="";
        //======================
        String numero_doc="";
                    
        // The guarantee fields are empty; their amounts get "0" after the checks.
        String data_doc="";
                    
        String tipo_speditore=""; 
                    
        String data_sped="";
                    
        String ora_sped="";
                    
        String codice_tipgaranti="";
                    
        String spedgarac_conto="";
                    
        String spedgarac_tipologiagara="";
                    
        String spedgarac_importocau="";
                    
        String destgarac_conto="";
                    
        String destgarac_tipologiagara="";
                    
        String destgarac_importocau="";
                    
        String traspgarac_conto="";
                    
        String traspgarac_tipologiagara="";
                    
        String traspgarac_importocau="";
                    
        String propgarac_conto="";
                    
        String propgarac_tipologiagara="";
                    
        String propgarac_importocau="";
        // *************TABELLE ESTERNE***********
        if (codice_modalitatrap.equals("")) {

                    // The code fields whose empty value means "none" are replaced by "0" here,
                    // before the checks; with no destination type chosen, every check below
                    // receives "0".
                    codice_modalitatrap = "0";
                }
               
       
        // This default matters for the checks: an empty destination type reaches every Condizioni
        // call as "0".
        if (tipo_destinazione.equals("")) {

                    tipo_destinazione = "0";
                }

        if (responsabile_trasp.equals("")) {

                    responsabile_trasp = "0";
                }
                
               
                
        if (tipo_speditore.equals("")) {

                    tipo_speditore = "0";
                }

        if (codice_tipgaranti.equals("")) {

                    codice_tipgaranti = "0";
                }
        if (tipo_messaggio.equals("")) {

                    tipo_messaggio = "0";
                }
                // Each check returns a string that contains "#ERR:" on failure; on success it
                // returns a string without that marker.
                Condizioni cond = new Condizioni();
               Regole regole = new Regole();
               // codice identificativo deposito
               String ret = "";
               // Each failing result is relabelled and added to errori. If ret is "#ERR:text",
               // substring(4) removes "#ERR" and keeps the colon, giving "Destinatario (Codice
               // Identificativo) :text".
               ret = cond.C044(tipo_destinazione, dest_codiceidentificativo);

               // contains is used rather than startsWith, so the four characters cut off are
               // always the first four, wherever the marker sits.
               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Destinatario (Codice Identificativo) " + ret.substring(4, ret.length());

                   // All checks run even after one fails, so the user sees every problem at once.
                   errori.add(ret);

               }
               // The EORI check also depends on the destination type.
               ret = cond.C082(tipo_destinazione, dest_eori);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Destinatario (Codice EORI) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The luogo di consegna checks compare each field with the destination type.
               ret = cond.C045(tipo_destinazione, ldest_codiceidentificativo);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Codice Identificativo) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }

               // Name of the luogo di consegna checked against the destination type.
               ret = cond.C046(tipo_destinazione, ldest_denominazione);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The same condition, C048, is applied to the address, the postcode and the city,
               // each with its own label.
               ret = cond.C048(tipo_destinazione, ldest_indirizzo);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The house number is checked together with its street, not with the destination
               // type.
               ret = cond.C021(ldest_indirizzo, ldest_numerocivico);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Numero Civico) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The postcode goes through the same condition as the address.
               ret = cond.C048(tipo_destinazione, ldest_cap);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The city goes through the same condition as the address.
               ret = cond.C048(tipo_destinazione, ldest_citta);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Citta) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // Counts how many of the four main luogo di consegna fields are filled: name,
               // address, postcode and city. With only the postcode and the city filled,
               // sizerLdest is 2, and that count is passed to each C047 check and to the language
               // check.
               int sizerLdest = 0;
               if (!ldest_denominazione.equals("")) {
                   sizerLdest++;
               }
               if (!ldest_indirizzo.equals("")) {
                   sizerLdest++;
               }

               if (!ldest_cap.equals("")) {
                   sizerLdest++;
               }
               if (!ldest_citta.equals("")) {
                   sizerLdest++;
               }
               // Each of the four fields is checked with the same count, so a partly filled
               // address can fail on the fields that are still empty.
               ret = cond.C047(tipo_destinazione, sizerLdest, ldest_denominazione);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               ret = cond.C047(tipo_destinazione, sizerLdest, ldest_indirizzo);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               ret = cond.C047(tipo_destinazione, sizerLdest, ldest_cap);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               ret = cond.C047(tipo_destinazione, sizerLdest, ldest_citta);

               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Luogo di Consegna (Citta) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // The language of the luogo di consegna descriptions is checked against the number
               // of filled location fields; its message is labelled "Trasporto (Lingua
               // descrizioni)".
               ret = cond.C012(ldest_linguadescr, sizerLdest);
               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Trasporto (Lingua descrizioni) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
               // ufficio di esportazione
               ret = cond.C049(tipo_destinazione, ufficio_esportazione);

               // The export office code goes through C049, which also depends on the destination
               // type.
               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Ufficio destinazione (Codice Ufficio) " + ret.substring(4, ret.length());

                   errori.add(ret);

               }
                  // sizerNota is 1 when the nota text is filled and 0 otherwise, so C012 can check
                  // the nota language against whether there is a text.
                  int sizerNota = 0;
               if (!infagg_nota.equals("")) {
                   sizerNota++;
               }
               ret = cond.C012(linguainfagg_nota, sizerNota);
               if (ret.contains("#ERR:")) {

                   // Passa il nome della condizione per avere il giusto nome nelle etichette.
                   ret = "Nota (Lingua descrizioni) " + ret.substring(4, ret.length());

                   errori.add(ret);

               } 
               
       // Stops before anything is sent. labelWord stays as it was, so btnSalva's callback goes to
       // mostraErrori and shows the messages.
       if (errori.size() > 0) {

            return;

        }
       // The empty guarantee amounts become "0" only after the checks, since none of the checks
       // reads them.
       if (spedgarac_importocau.equals("")) {

                   spedgarac_importocau = "0";
               }

       if (destgarac_importocau.equals("")) {

                   destgarac_importocau = "0";
               }
       if (propgarac_importocau.equals("")) {

                   propgarac_importocau = "0";
               }
       if (traspgarac_importocau.equals("")) {

                   traspgarac_importocau = "0";
               }
       // The excise amount is zero for this message, and the movement type is "C"; the import sets
       // "S" instead.
       BigDecimal importo = new BigDecimal(0);
       // Manual saves set tipo_mov "C", inviato "0" and empty validation values; loadXMLIE818 sets
       // "S", "1" and the validation date and time from the file.
       String tipo_mov="C";
       String inviato = "0";
       // Empty here, so insert saves no validation values. update keeps the old ones through the
       // session variables it sets first.
       String data_validazione = "";
       String ora_validazione="";
       // The keys of the object built here must match those that insert and update read back, such
       // as "esito_globale", "progressivo_data" and "dettagli_daaie818". A key that is missing
       // makes JSONObject.get throw, and the save fails.
       JSONObject daa = ricerca_classi.makeJSONDAA(id,tipo_messaggio,"IE818", numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unita_trasp, durata_trasp, flg_differita, sped_codice, sped_denominazione, sped_codiceidentificativo, sped_indirizzo, sped_numerocivico, sped_cap, sped_citta, sped_linguadescr, lsped_codice, lsped_denominazione, lsped_codiceidentificativo, lsped_indirizzo, lsped_numerocivico, lsped_cap, lsped_citta, lsped_linguadescr, sped_codiceufficio, sped_autoritafisc, dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori, dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, "","", ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap, trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr, numero_doc, data_doc, tipo_speditore, data_sped, ora_sped, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau,arc,null,null,null,null,null,nazione_accisa,tipo_doc,importo.toString(),tipo_mov, lista_caloecc,esito_globale,data_arrivoprod,infagg_nota,linguainfagg_nota,progressivo_data,data_validazione,ora_validazione,null,inviato,"","");
        // salva il daa
        if (flg_modifica) {

            // Editing rewrites the record's rows; otherwise a new record is added.
            update(daa);

        } else {

            // A new record, or a copy when modifica was called with duplica true.
            insert(daa);

        }

    }
     private void insert(JSONObject daa) throws JSONException {

        int iterator = 0;
               
        // Values are read with get().toString(), so numbers and strings from makeJSONDAA both
        // become text.
        String data_validazione = daa.get("data_validazione").toString(); 
        String ora_validazione = daa.get("ora_validazione").toString(); 
        String tipo_mov = daa.get("tipo_mov").toString();         
        String importo_accisa = daa.get("importo_accisa").toString(); 
        String codice_messaggio = daa.get("codice_messaggio").toString(); 
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString(); 
        String dest_codice = daa.get("dest_codice").toString(); 
        String dest_denominazione = daa.get("dest_denominazione").toString(); 
        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString(); 
        String dest_eori = daa.get("dest_eori").toString(); 
        String dest_indirizzo = daa.get("dest_indirizzo").toString();  
        String dest_numerocivico = daa.get("dest_numerocivico").toString(); 
        String dest_cap = daa.get("dest_cap").toString(); 
        String dest_citta = daa.get("dest_citta").toString(); 
        String dest_linguadescr = daa.get("dest_linguadescr").toString(); 
        String codice_statomembro = daa.get("codice_statomembro").toString(); 
        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString(); 
        String ldest_codice = daa.get("ldest_codice").toString(); 
        String ldest_denominazione = daa.get("ldest_denominazione").toString(); 
        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString(); 
        String ldest_indirizzo = daa.get("ldest_indirizzo").toString(); 
        String ldest_numerocivico = daa.get("ldest_numerocivico").toString(); 
        String ldest_cap = daa.get("ldest_cap").toString(); 
        String ldest_citta = daa.get("ldest_citta").toString(); 
        String ldest_linguadescr = daa.get("ldest_linguadescr").toString(); 
        String ufficio_esportazione = daa.get("ufficio_esportazione").toString(); 
        String  arc = daa.get("arc").toString(); 
        String tipo_doc = daa.get("tipo_doc").toString(); 
        String esito_glob = daa.get("esito_globale").toString(); 
        String data_arrivoprod = daa.get("data_arrivoprod").toString(); 
        String infagg_ = daa.get("infagg_nota").toString(); 
        String lingua_infagg_ = daa.get("linguainfagg_nota").toString(); 
        // The value is not kept, but JSONObject.get throws when the key is absent, so these two
        // lines make a JSONException stop the save if the keys are missing.
        daa.get("data_rigetto").toString(); 
        daa.get("flag_rigetto").toString(); 
        // "" means a new number is needed; a filled value, from an XML SequenceNumber or from an
        // edit, is written unchanged.
        String progressivo_data = daa.get("progressivo_data").toString();
        String inviato = daa.get("inviato").toString();
        // A one-element placeholder used as both the type row and the value row of the SET
        // statements, which bind no parameters.
        String[] res = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String data_oper = "";
        String ora_oper = "";
        // Statement index mapped to parameter types and to parameter values; both maps are filled
        // under the same index so that row i of each 2D array belongs to statement i.
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
           // Date and time of the operation come from the local clock at save time. The time is
           // zero-padded, so 9:05:03 becomes "09:05:03".
           data_oper = LocalDate.now().toString();
            LocalTime ora_t = LocalTime.now();
            // Zero-padded hour, minute and second.
            ora_oper = String.format("%02d", ora_t.getHour()) + ":" + String.format("%02d", ora_t.getMinute()) + ":" + String.format("%02d", ora_t.getSecond());
            String progressivo="";
            // The sequence number is computed by a server lookup on the ARC only when none was
            // supplied.
            if(progressivo_data.equals(""))
            {
             progressivo = FXMLDocumentController.ricerca.getProgressivoFromARCData(arc);
            
            }else
            {
            
            progressivo=progressivo_data;
            }
                      
            // The builder stores its statements and parameters in public lists on the shared
            // sqlUtil, which are copied right below; the header also receives this.id_ie815, which
            // the caller must set first.
            FXMLDocumentController.sqlUtil.insert_a_testata_ie818(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, 
                    codice_messaggio,  numero_localedraftdaa,  dest_codice, dest_denominazione,  dest_codiceidentificativo,  dest_eori,  dest_indirizzo,  
                    dest_numerocivico,  dest_cap,  dest_citta,  dest_linguadescr,codice_statomembro,  numeroserie_esenzione,  ldest_codice,  ldest_denominazione,  
                    ldest_codiceidentificativo,  ldest_indirizzo,  ldest_numerocivico,  ldest_cap,  ldest_citta, ldest_linguadescr,  ufficio_esportazione,  arc,  data_oper,
                    ora_oper, tipo_doc, importo_accisa, tipo_mov, esito_glob, data_arrivoprod, infagg_, lingua_infagg_,"",this.id_ie815,progressivo,inviato,data_validazione,ora_validazione); 
          // After each builder call its lists are appended to this request's lists, and its type
          // and value lists go into the maps under the current index, so texts, kinds, counts and
          // parameters stay in the same order.
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // Parameters for the statement just added; iterator then moves on to the next
            // statement's index.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            //====================
            lastID.add(false);
            // The SET statements are sent with the kind "insert", a parameter count of 0 and the
            // empty placeholder rows.
            tipoSQL.add("insert");
            // Saves the header's new id in a session variable, because the detail inserts that
            // follow would change LAST_INSERT_ID.
            strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            res[0] = "";
            // The same array is stored under both maps; the SET has no parameters, so the
            // placeholder is never used as a value.
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;  
            
            
            
                                      
          // Each detail object must carry the keys read below and a "motivi" array.
          JSONArray arrDettagliDaa = daa.getJSONArray("dettagli_daaie818");
        // With three details carrying 1, 0 and 2 motivi, the batch holds 2 + (2+1) + (2+0) + (2+2)
        // = 11 indexed entries.
        for (int i = 0; i < arrDettagliDaa.length(); i++) {

            JSONObject obj = arrDettagliDaa.getJSONObject(i);
            
                                                                       
                            String calo_ecc = obj.get("calo_ecc").toString();                            
                            String cpa_caloecc = obj.get("cpa_caloecc").toString();                            
                            // Read only as a presence check: get throws when "id" is missing,
                            // although the stored detail gets a new id.
                            obj.get("id").toString();                            
                            String ind_caloecc = obj.get("ind_caloecc").toString();                                                                               
                            String progressivo_caloecc = obj.get("progressivo_caloecc").toString();                                                                                        
                            String qta_caloecc = obj.get("qta_caloecc").toString();                            
                                                                              
                                                                                 
            // Detail rows are numbered from 1 in list order, so their order in lista_caloecc
            // decides their numbers.
            int progressivo_corpo=i+1;
            // "@id_testata" is passed as text so that the statement uses the session variable set
            // above, not a literal id.
            FXMLDocumentController.sqlUtil.insert_a_corpo_ie818(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_testata",calo_ecc,qta_caloecc,ind_caloecc,cpa_caloecc,progressivo_caloecc,String.valueOf(progressivo_corpo));                                                     
        
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            //====================
            lastID.add(false);
            tipoSQL.add("insert");
            // Refreshed after every detail insert, so the motivi that follow belong to this
            // detail.
            strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
             //***********MOTIVO**********************************
                                 JSONArray objImb = obj.getJSONArray("motivi");
                            // The motivi of each detail are numbered again from 1.
                            for (int j = 0; j < objImb.length(); j++) {

                               JSONObject objj = objImb.getJSONObject(j);
                               
                           String  linguainfagg_motivi=objj.get("linguainfagg_motivi").toString();  
                           String  infagg_motivi=objj.get("infagg_motivi").toString(); 
                          String  codice_motivi=objj.get("codice_motivi").toString(); 
                         // For the second motivo of a detail, progressivos is "2".
                         int progressivo_motivo=j+1; 
                        String progressivos=String.valueOf(progressivo_motivo);  
            // Each motivo refers both to its detail, through @id_corpo, and to the header, through
            // @id_testata.
            FXMLDocumentController.sqlUtil.insert_a_motivi_ie818(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_corpo",codice_motivi,infagg_motivi,linguainfagg_motivi,progressivos,"@id_testata");                                                                     
                                                                                 
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
          }
        } 
        // The maps are turned into 2D arrays by index, giving one row of types and one row of
        // values for each statement.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // "ON" marks this request as carrying the type and value arrays for the bound parameters.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // The whole batch is sent in one call; the reply text is what btnSalva and the import
        // callback inspect.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Appended, not replaced, so an import of several files collects every reply in one
        // labelWord.
        wd.labelWord += data_select;
    }
 /**
  * Saves an edit by deleting the record's header, details and motivi and writing them again in the
  * same request as insert does. Before deleting, it keeps the stored validation date and time in
  * session variables and writes them into the new header. progressivo_data and id_ie815 are
  * reused, and no new sequence number is computed.
  */
 private void update(JSONObject daa) throws JSONException {

        int iterator = 0;
               
        
        // The id of the record being edited, stored by modifica in the field id and carried
        // through makeJSONDAA.
        String id = daa.get("id").toString(); 
        // Reused as is. modifica has set it from the stored row, where a null value came back as
        // "0".
        String progressivo_data = daa.get("progressivo_data").toString(); 
        String tipo_mov = daa.get("tipo_mov").toString();         
        String importo_accisa = daa.get("importo_accisa").toString(); 
        String codice_messaggio = daa.get("codice_messaggio").toString(); 
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString(); 
        String dest_codice = daa.get("dest_codice").toString(); 
        String dest_denominazione = daa.get("dest_denominazione").toString(); 
        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString(); 
        String dest_eori = daa.get("dest_eori").toString(); 
        String dest_indirizzo = daa.get("dest_indirizzo").toString();  
        String dest_numerocivico = daa.get("dest_numerocivico").toString(); 
        String dest_cap = daa.get("dest_cap").toString(); 
        String dest_citta = daa.get("dest_citta").toString(); 
        String dest_linguadescr = daa.get("dest_linguadescr").toString(); 
        String codice_statomembro = daa.get("codice_statomembro").toString(); 
        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString(); 
        String ldest_codice = daa.get("ldest_codice").toString(); 
        String ldest_denominazione = daa.get("ldest_denominazione").toString(); 
        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString(); 
        String ldest_indirizzo = daa.get("ldest_indirizzo").toString(); 
        String ldest_numerocivico = daa.get("ldest_numerocivico").toString(); 
        String ldest_cap = daa.get("ldest_cap").toString(); 
        String ldest_citta = daa.get("ldest_citta").toString(); 
        String ldest_linguadescr = daa.get("ldest_linguadescr").toString(); 
        String ufficio_esportazione = daa.get("ufficio_esportazione").toString(); 
        String  arc = daa.get("arc").toString(); 
        String tipo_doc = daa.get("tipo_doc").toString(); 
        String esito_glob = daa.get("esito_globale").toString(); 
        String data_arrivoprod = daa.get("data_arrivoprod").toString(); 
        String infagg_ = daa.get("infagg_nota").toString(); 
        String lingua_infagg_ = daa.get("linguainfagg_nota").toString();
        String inviato = daa.get("inviato").toString();        
        String[] res = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String data_oper = "";
        String ora_oper = "";
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        
                                              
           data_oper = LocalDate.now().toString();
            LocalTime ora_t = LocalTime.now();
            ora_oper = String.format("%02d", ora_t.getHour()) + ":" + String.format("%02d", ora_t.getMinute()) + ":" + String.format("%02d", ora_t.getSecond());
            
            // the validation date and time of the record, kept for the record inserted again below
            lastID.add(false);
            // Sent as an "insert" statement with two bound parameters; a null result leaves the
            // session variables null.
            tipoSQL.add("insert");
            // Must run before the delete below, or the subqueries would find no row.
            strSQL.add("SET @data_validazione:=(SELECT data_validazione FROM a_testata_ie818 WHERE id=?), @ora_validazione:=(SELECT ora_validazione FROM a_testata_ie818 WHERE id=?);");
            // The count must match the two "?" placeholders; the types and values below are the id
            // used twice.
            lenghtBidimensionalArray.add(2);
            // The id is bound twice, as int, once for each subquery.
            ipos.put(iterator, new String[]{"int", "int"});
            alores.put(iterator, new String[]{id, id});
            iterator++;
            // The old header, details and motivi are removed by the record id before the new rows
            // are written.
            FXMLDocumentController.sqlUtil.delete_a_testata_ie818(id); 
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            // The details of the old record are deleted by its id.
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie818(id);
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            // The motivi of the old record are deleted by its id.
            FXMLDocumentController.sqlUtil.delete_a_motivi_ie818(id);
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++; 
                
            // No id is passed, so the rewritten header gets a new one, which the SET below stores
            // for its details. The validation values are the session variable names, not literal
            // dates.
            FXMLDocumentController.sqlUtil.insert_a_testata_ie818(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_UTENTE, 
                    codice_messaggio,  numero_localedraftdaa,  dest_codice, dest_denominazione,  dest_codiceidentificativo,  dest_eori,  dest_indirizzo,  
                    dest_numerocivico,  dest_cap,  dest_citta,  dest_linguadescr,codice_statomembro,  numeroserie_esenzione,  ldest_codice,  ldest_denominazione,  
                    ldest_codiceidentificativo,  ldest_indirizzo,  ldest_numerocivico,  ldest_cap,  ldest_citta, ldest_linguadescr,  ufficio_esportazione,  arc,  data_oper,
                    ora_oper, tipo_doc, importo_accisa, tipo_mov, esito_glob, data_arrivoprod, infagg_, lingua_infagg_,"",id_ie815,progressivo_data,inviato,"@data_validazione","@ora_validazione"); 
                      
         strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            //====================
            lastID.add(false);
            tipoSQL.add("insert");
            // Same capture of the new header id as in insert.
            strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
          
             
            
                                      
          // From here the details and motivi are written exactly as in insert.
          JSONArray arrDettagliDaa = daa.getJSONArray("dettagli_daaie818");
        for (int i = 0; i < arrDettagliDaa.length(); i++) {

            JSONObject obj = arrDettagliDaa.getJSONObject(i);
            
                                                                  
                            String calo_ecc = obj.get("calo_ecc").toString();                            
                            String cpa_caloecc = obj.get("cpa_caloecc").toString();                            
                            
                            String ind_caloecc = obj.get("ind_caloecc").toString();                                                                               
                            String progressivo_caloecc = obj.get("progressivo_caloecc").toString();                                                                                        
                            String qta_caloecc = obj.get("qta_caloecc").toString();                            
                                                                              
                                                          
                // Detail numbers again follow the list order.
                int progressivo_corpo=i+1;
            
            FXMLDocumentController.sqlUtil.insert_a_corpo_ie818(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_testata",calo_ecc,qta_caloecc,ind_caloecc,cpa_caloecc,progressivo_caloecc,String.valueOf(progressivo_corpo));                                                     
        
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            //====================
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
            
             //***********MOTIVI**********************************
                                 JSONArray objImb = obj.getJSONArray("motivi");
                            // The motivi of each detail are numbered again from 1.
                            for (int j = 0; j < objImb.length(); j++) {

                               JSONObject objj = objImb.getJSONObject(j);
                               
                           String  linguainfagg_motivi=objj.get("linguainfagg_motivi").toString();  
                           String  infagg_motivi=objj.get("infagg_motivi").toString(); 
                           String codice_motivi = objj.get("codice_motivi").toString();                                                                               
                          int progressivo_motivo=j+1; 
                         String   progressivo=String.valueOf(progressivo_motivo);  
            // Refers to the variables set after the new header and after each detail insert.
            FXMLDocumentController.sqlUtil.insert_a_motivi_ie818(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_corpo",codice_motivi,infagg_motivi,linguainfagg_motivi,progressivo,"@id_testata");                                                                     
                                                                                 
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
          }
        } 
        // Conversion of the index maps, as in insert.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // "ON", because the first statement and the builder statements bind parameters.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        
        // The deletes and the new inserts travel in one request.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Replaces labelWord with the reply; btnSalva's callback looks for "OK" in it.
        wd.labelWord = data_select;
    }

    /**
     * Deletes the selected operation after the user types the confirmation word. elimina runs on a
     * background task, and the callback shows an alert when the reply contains "#ERR"; otherwise
     * it clears edit mode, resets the form and reloads the list. With no row selected nothing
     * happens.
     */
    @FXML
    private void btnElimina(ActionEvent event) {

        // The row chosen in the main table; its id is all that elimina needs.
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            String id = oper.getColumn_id();            
            String arc = oper.getColumn_arc();
            boolean invio = oper.getColumn_invio(); // was String: getColumn_invio returns boolean, as in Ie810/Ie819
            // Text for the confirmation header, built as type/number " del " date from the row's
            // columns.
            String operazione = oper.getColumn_tipooperazione() + "/" + oper.getColumn_numero() + " del " + oper.getColumn_data();

            // A text dialog acts as the confirmation step: only the word typed below allows the
            // delete.
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + operazione + " ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Cancel gives an empty Optional and stops here.
            if (resultim.isPresent()) {

                // The check is case-sensitive after trimming: " PROCEDI " passes, while "procedi"
                // or "Procedi" does not and silently does nothing.
                String password = resultim.get().trim();
                password = password.trim();
                // Any other text ends the action without a message.
                if (password.equals("PROCEDI")) {

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

                    // The callback reads labelWord, which elimina sets to the server reply.
                    wd.addTaskEndNotification((result) -> {

                        // Only the "#ERR" marker is checked; any other reply counts as success.
                        if ((wd.labelWord).contains("#ERR")) {

                            String h = wd.labelWord;

                            // The message is copied before wd is cleared, because the alert shows
                            // it afterwards.
                            wd = null;

                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");

                        } else {

                            // Leaves edit mode, so a save that follows inserts instead of
                            // rewriting the deleted id.
                            flg_modifica = false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");

                             // The reset runs later on the FX thread; the list reload below starts
                             // its own dialog.
                             Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            
                              
                            resetta();
                        }

                    });
                            // Cleared before refreshList, which then creates its own dialog.
                            wd = null;
                            refreshList("");
                        }

                    });

                    // An exception in elimina is swallowed, so labelWord keeps the text it had
                    // before.
                    wd.exec("123", inputParam -> {

                        try {

                            // Sends the deletes for header, details and motivi of this id.
                            elimina(id);

                        } catch (Exception ex) {
                        }

                        // Restituisce il valore finale
                        return 1;

                    });

                }

            }

        }

    }

    /**
     * Builds and sends one request that deletes the header, the details and the motivi of the
     * record id, using the same list-copying pattern as insert. The reply is stored in labelWord
     * for btnElimina's callback.
     */
    private void elimina(String id) throws JSONException {

        int iterator = 0;
       
        String[] res = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        
            
            // Each delete builder fills the sqlUtil lists, which are copied before the next call.
            FXMLDocumentController.sqlUtil.delete_a_testata_ie818(id);
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie818(id);
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_motivi_ie818(id);
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;  

       
        // The three statements' parameters become rows 0 to 2 of the arrays.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // One call for all three deletes.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // Replaces labelWord with the reply, which btnElimina's callback checks for "#ERR".
        wd.labelWord = data_select;
    }

    /**
     * Loads the selected operation into the form for editing on a background task. The callback
     * shows only errors, and with no row selected the task does nothing.
     */
    @FXML
    private void btnModifica(ActionEvent event) {

        // A new dialog; modifica's lookups run on its worker thread.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }
             

        });

        wd.exec("123", inputParam -> {

            try {

                // The selection is read inside the task, that is, from the worker thread.
                ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

                if (oper != null) {

                    // duplica false keeps the row's id, so the next save rewrites this record.
                    modifica(oper.getColumn_id(), false);

                }

            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }

    /**
     * Reads the header row by id, fetches the details and the code descriptions on the calling
     * thread, then fills the form on the FX thread. With duplica false it keeps the id and turns
     * on edit mode. With duplica true the id field keeps its earlier value and flg_modifica is
     * false, so the next save inserts.
     */
    private void modifica(String id, boolean duplica) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

           lastID.add(false);

                   
           // The id is joined directly into the SQL text. IFNULL returns 0 for a record with no
           // sequence number, so the field then holds "0".
           String str="SELECT    a.azienda, \n"
                    + "  a.sotto_az, \n"
                    + "  a.cod_accisa, \n"
                    + "  a.utente,\n"
                    + "  a.codice_messaggio,\n"
                    + "  a.numero_localedraftdaa,\n"
                    + "  a.dest_codice,\n"
                    + "  a.dest_denominazione,\n"
                    + "  a.dest_codiceidentificativo,\n"
                    + "  a.dest_eori,\n"
                    + "  a.dest_indirizzo,\n"
                    + "  a.dest_numerocivico,\n"
                    + "  a.dest_cap,\n"
                    + "  a.dest_citta,\n"
                    + "  a.dest_linguadescr,\n"
                    + "  a.codice_statomembro,\n"
                    + "  a.numeroserie_esenzione,\n"
                    + "  a.ldest_codice,\n"
                    + "  a.ldest_denominazione,\n"
                    + "  a.ldest_codiceidentificativo,\n"
                    + "  a.ldest_indirizzo,\n"
                    + "  a.ldest_numerocivico,\n"
                    + "  a.ldest_cap,\n"
                    + "  a.ldest_citta,\n"
                    + "  a.ldest_linguadescr,\n"
                    + "  a.ufficio_esportazione,\n"
                    + "  a.arc,  a.data_operazione,  a.ora_operazione,  a.importo_accisa,  a.tipo_mov,  a.esito_glob,  a.data_arrivoprod,  a.infagg,  a.lingua_infagg,  a.data_trasfile,  a.tipo_doc, "
                    + "  a.id_ie815,IFNULL(progressivo_data,0) AS progressivo_data FROM a_testata_ie818 AS a WHERE a.id=" + id;

            strSQL.add(str);

       

       
        tipoSQL.add("select");

        lenghtBidimensionalArray.add(0);

        // A plain single SELECT with no bound parameters.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On an error reply nothing on the form changes, and flg_modifica keeps its old value.
        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // The id selects at most one header, so the loop body normally runs once.
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject daa = arrayJson.getJSONObject(i);

                 String tipo_doc = daa.get("tipo_doc").toString();
                    
                            String codice_messaggio= daa.get("codice_messaggio").toString();
                    
                            // Writes the field straight away from the worker thread; the next save
                            // reuses it.
                            progressivo_data= daa.get("progressivo_data").toString();
                            
                           String numero_localedraftdaa= daa.get("numero_localedraftdaa").toString();
                         
                            String dest_codice= daa.get("dest_codice").toString();
                          
                            String dest_denominazione= daa.get("dest_denominazione").toString();
                      
                            String dest_codiceidentificativo= daa.get("dest_codiceidentificativo").toString();
                      
                            String dest_eori= daa.get("dest_eori").toString();
                  
                            String dest_indirizzo= daa.get("dest_indirizzo").toString();
                    
                             String dest_numerocivico= daa.get("dest_numerocivico").toString();
                    
                            String dest_cap= daa.get("dest_cap").toString();
                    
                            String dest_citta= daa.get("dest_citta").toString();
                    
                            String dest_linguadescr= daa.get("dest_linguadescr").toString();
                    
                            String codice_statomembro= daa.get("codice_statomembro").toString();
                    
                             String numeroserie_esenzione= daa.get("numeroserie_esenzione").toString();
                     //***************
                            String ldest_codice= daa.get("ldest_codice").toString();
                    
                            String ldest_denominazione= daa.get("ldest_denominazione").toString();
                    
                            String ldest_codiceidentificativo= daa.get("ldest_codiceidentificativo").toString();
                    
                            String ldest_indirizzo= daa.get("ldest_indirizzo").toString();
                    
                            String ldest_numerocivico= daa.get("ldest_numerocivico").toString();
                    
                             String ldest_cap= daa.get("ldest_cap").toString();
                    
                            String ldest_citta= daa.get("ldest_citta").toString();
                    
                            String ldest_linguadescr= daa.get("ldest_linguadescr").toString();
                    
                            String ufficio_esportazione= daa.get("ufficio_esportazione").toString();
                     //*********************
                            String arc= daa.get("arc").toString();
                             String esito_glob= daa.get("esito_glob").toString(); 
                            
                            String data_arrivoprod= daa.get("data_arrivoprod").toString();
                            
                            String infagg= daa.get("infagg").toString();
                    
                            String id_ie815= daa.get("id_ie815").toString();
                    
                                String lingua_infagg= daa.get("lingua_infagg").toString();
                   
                                    // With duplica the loaded id is not kept, so saving cannot
                                    // overwrite the source record.
                                    if(!duplica){
                                    
                                    // Stored for update, which finds the rows to delete through
                                    // this id.
                                    this.id=id;
                                    }
                                    // The link to the IE815 is kept even when duplicating.
                                    this.id_ie815=id_ie815;
                               
                             RicercaClassiOperazioni ricer=new RicercaClassiOperazioni();
                                 // The details are read with the id parameter, so even a duplicate
                                 // starts with the source record's details.
                                 List<ColumnTableCaloEcc> corpo= ricer.getDettaglioDaaIE818(id);
                                 // These lookups run on the worker thread, before runLater, so the
                                 // FX thread only sets values; the T015 description is still
                                 // looked up inside the runnable.
                                 String descr_dest= FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                                 String descr_ldest= FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                                 String descr_linguainfagg= FXMLDocumentController.ricerca.getDescrizioneT001(lingua_infagg);
                                 String  descr_esito=FXMLDocumentController.ricerca.getDescrizioneT023(esito_glob);
                                 String descr_esp= FXMLDocumentController.ricerca.getDescrizioneTa03(ufficio_esportazione);
                                 // The destination type comes from the linked IE815 record,
                                 // because the IE818 header read above does not carry it.
                                 String tipo_destinazione= FXMLDocumentController.ricerca.getTipoDestinazioneIE815(id_ie815);
                    
                    // Control values may be set only on the FX thread, so the whole fill is posted
                    // there.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            
                              
                            // A type of "0" or lower means none, and the null first entry is
                            // selected; "3", for example, selects the code 3 with its description.
                            if(Integer.parseInt(tipo_destinazione)>0){
                                
                    try {
                     // A network lookup made on the FX thread; its JSONException is only logged.
                     String descr_tipodest= FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                            
                    try {
                        CodiceDescrizione cod = new CodiceDescrizione(tipo_destinazione, descr_tipodest);

                        cmbx_tipodestinazione.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      }else{
                      
                      // The null first entry shows no destination type.
                      cmbx_tipodestinazione.getSelectionModel().selectFirst();
                      }
                  
                    
                //================================================================
                    lista_caloecc.clear();
                    // Replaces the details in the shared list, which also updates table_caloecc.
                    lista_caloecc.addAll(corpo);
                                     editText_infaggnota.setText(infagg);
                            editText_arc.setText(arc);
                            editText_ie815.setText(numero_localedraftdaa);

                            editText_codiceeidentificativodest.setText(dest_codiceidentificativo);
                            editText_codiceeoridest.setText(dest_eori);
                            editText_capdest.setText(dest_cap);
                            editText_capldest.setText(ldest_cap);
                            editText_cittadest.setText(dest_citta);
                            editText_cittaldest.setText(ldest_citta);
                           
                            // Both code fields are filled with the listeners suppressed, so
                            // loading a three-character code does not open the search windows.
                            caricamento = true;
                            editText_codicedest.setText(dest_codice);
                            editText_codiceldest.setText(ldest_codice);
                            caricamento = false;
                            
                            editText_identificativoldest.setText(ldest_codiceidentificativo);
                           editText_denominazionedest.setText(dest_denominazione);
                           
                            editText_denominazioneldest.setText(ldest_denominazione);                            
                           
                            editText_indirizzodest.setText(dest_indirizzo);                            
                            editText_indirizzoldest.setText(ldest_indirizzo);
                            
                            editText_numerocivicodest.setText(dest_numerocivico);
                            editText_numerocivicoldest.setText(ldest_numerocivico);
                            
                            
                            // A stored empty date leaves the date picker with its current value;
                            // otherwise the text must be in ISO form, as salva writes it.
                            if (!data_arrivoprod.equals("")) {
                             LocalDate  drt = LocalDate.parse(data_arrivoprod);
                              dtp_dataarrivoprod.setValue(drt); 
                                  
                            
                     }
                            
                     if (!dest_linguadescr.equals("")) {
                         
                   

                    try {
                        // The office is selected from the stored code and its Ta03 description.
                        CodiceDescrizione cod = new CodiceDescrizione(ufficio_esportazione, descr_esp);

                        cmbx_codufficioesp.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      
                         
                    }
                   if (!dest_linguadescr.equals("")) {
                         
                   

                    try {
                        // The language is selected only when the row has a code.
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(dest_linguadescr, descr_dest);

                        cmbx_linguadescrdest1.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      
                         
                    }
                      // Here the check is on the description, so a code whose T001 lookup returns
                      // "" leaves the nota language unchanged.
                      if (!descr_linguainfagg.equals("")) {

                    try {
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(lingua_infagg, descr_linguainfagg);

                        cmbx_linguainfaggnota.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    }
                     // The outcome is selected only when its T023 description is found.
                     if (!descr_esito.equals("")) {

                    try {
                        CodiceDescrizione cod = new CodiceDescrizione(esito_glob, descr_esito);

                        cmbx_esitoglobric.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    }
                      if (!ldest_linguadescr.equals("")) { 
                    try {
                        // The luogo di consegna language is selected only when the row has a code.
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(ldest_linguadescr, descr_ldest);

                        cmbx_linguadescrldest.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                     
                    }
                           
                        }
                    });

            }
        

            // Set after the loop whenever the reply is not an error, even if the query returned no
            // row.
            if (!duplica) {

                flg_modifica = true;
            } else {
                flg_modifica = false;

            }

        }

    }
    /**
     * Clears the form on the FX thread from a dialog task, then reloads the list in the callback.
     * Any pending edit is lost, because resetta turns edit mode off.
     */
    @FXML
    private void btnResetta(ActionEvent event) {

       
          
        // The task only posts the reset to the FX thread, so the reload may start before the reset
        // has run.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }
            // refreshList makes a new dialog and replaces wd, which this callback has already
            // read.
            refreshList("");

        });

        wd.exec("123", inputParam -> {

            try {

                // resetta touches controls, so it is posted to the FX thread from the worker.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        resetta();
                    }

                });

            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });
        

    }
      /**
       * Puts the form back to a new-record state: the fields are emptied, the details cleared, the
       * combo boxes set to their first (empty) entry, progressivo_data cleared and flg_modifica
       * set false. Callers post it to the FX thread.
       */
      private void resetta() {

         // The first entry of each list is the null or empty "none" item added by its loader.
         cmbx_tipodestinazione.getSelectionModel().selectFirst();
            // Cleared so that the next insert computes a fresh sequence number from the ARC.
            progressivo_data="";
            lista_caloecc.clear();
            dtp_dataarrivoprod.setValue(null);
            editText_infaggnota.setText("");
            editText_codiceeidentificativodest.setText("");
            editText_codiceeoridest.setText("");
            editText_capdest.setText("");
            editText_capldest.setText("");
            
            
            editText_arc.setText("");
            editText_ie815.setText("");
            
            editText_cittadest.setText("");
            editText_cittaldest.setText("");
            // Emptying the code fields does not start a search, because the listeners ignore empty
            // text.
            editText_codicedest.setText("");
            editText_codiceldest.setText("");
            // Selects the empty CodiceDescrizione, so salva sends an empty office code.
            cmbx_codufficioesp.getSelectionModel().selectFirst();
            
               editText_codiceeoridest.setText("");
            editText_identificativoldest.setText("");
           editText_denominazionedest.setText("");
            editText_denominazioneldest.setText("");   
           editText_indirizzodest.setText("");
            editText_indirizzoldest.setText(""); 
            editText_numerocivicodest.setText("");
            editText_numerocivicoldest.setText("");
            // Turns edit mode off, so the next save inserts.
            flg_modifica = false;
                  // The null entry means no language, so the language checks see "".
                  cmbx_linguadescrdest1.getSelectionModel().selectFirst();   
                   
            cmbx_linguadescrldest.getSelectionModel().selectFirst();  
            
                   cmbx_esitoglobric.getSelectionModel().selectFirst();
                    cmbx_linguainfaggnota.getSelectionModel().selectFirst(); 
    }
    /**
     * Opens the document search window, then turns its four optional values into an SQL filter for
     * refreshList. Values are escaped by doubling backslashes and single quotes; "O'B" becomes
     * "O''B" and "a\b" becomes "a\\b". With all four values empty the list is left as it was.
     */
    @FXML
    private void btnRicerca(ActionEvent event) {

        try {
            // Codice che crea la sottofinestra delle ricerche registrate
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            // The window is undecorated below, so moving it is handled by the drag handlers on the
            // controller's parent pane.
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            // The controller exists only after load(); its parent pane gets the drag handlers.
            SearchButtonEAD controller = loader.getController();

            // Records where the user grabbed the window, relative to the scene.
            controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });

            // Keeps the grab point under the pointer while dragging and makes the window
            // see-through at 0.8 opacity.
            controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    // Full opacity comes back when the mouse is released or the drag ends.
                    stage.setOpacity(0.8f);
                }
            });

            controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {

                    stage.setOpacity(1.0f);
                }
            });

            // The handler that restores full opacity after a normal drag.
            controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });

            // Modal and owned by the window of the clicked button, so showAndWait blocks until the
            // search ends.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(((Node) event.getSource()).getScene().getWindow());
            stage.setResizable(false);
            // The getters below are read only after the window closes.
            stage.showAndWait();

            // Codice che compone la stringa da aggiungere al filtro
            String ander = "";

            // The window's getters give "" for unused filters; only non-empty values add an AND
            // clause.
            String arc = controller.getArc();
            String numero_localdraft = controller.getNumero_localedraft();
            String dadata = controller.getDadata();
            String adata = controller.getAdata();

            // i valori inseriti vengono protetti prima di entrare nella query
            if (!arc.equals("")) {
                // LIKE with % on both sides matches anywhere in the value; an ARC filter "12" also
                // finds "A12B".
                ander += " AND arc LIKE '%" + arc.replace("\\", "\\\\").replace("'", "''") + "%' ";
            }
            if (!numero_localdraft.equals("")) {
                ander += " AND numero_localedraftdaa LIKE '%" + numero_localdraft.replace("\\", "\\\\").replace("'", "''") + "%' ";
            }
            if (!dadata.equals("")) {
                ander += " AND data_operazione>='" + dadata.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            if (!adata.equals("")) {
                ander += " AND  data_operazione<='" + adata.replace("\\", "\\\\").replace("'", "''") + "' ";
            }

            // Only a non-empty filter triggers a reload.
            if (!ander.equals("")) {

                refreshList(ander);
            }

        } catch (Exception e) {
            // Errors of the search window are only printed to standard output.
            System.out.println(e.toString());
        }
    }

    /**
     * Opens the destinatario search without a prefilled text.
     */
    @FXML
    private void btnCercaDestinatario(ActionEvent event) {
         try {

            // "" means no search text; the current search mode flag is passed on.
            ricercaSoggettoDest("", RICERCA_BELBEZO_MEXAL);

        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the luogo di consegna search without a prefilled text; the errors are only logged.
     */
    @FXML
    private void btnCercaLDest(ActionEvent event) {
         try {

            ricercaSoggettoLConsegna("", RICERCA_BELBEZO_MEXAL);

        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The rule texts are joined with line breaks into one information alert.
     */
    @FXML
    private void btnRMistoDest(ActionEvent event) {
        // The title lists the rules shown: R006, R039, R054, R079 and R100.
        FXMLDocumentController.util.alertWindow(stack,regole.R006()+"\n"+regole.R039()+"\n"+regole.R054()+"\n"+regole.R079()+"\n" + regole.R100(), "R006+R039+R054+R079+R100", "information");
    }

    /**
     * Shows the text of rule R084.
     */
    @FXML
    private void btnR084(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack,regole.R084(), "R084", "information");
    }
    
    /**
     * Shows the text of rule R101 in an information alert.
     */
    private void btnR101(ActionEvent event){
        FXMLDocumentController.util.alertWindow(stack,regole.R101(), "R101", "information");
    }

    /**
     * Shows the text of rule R008.
     */
    @FXML
    private void btnR008(ActionEvent event) {
         FXMLDocumentController.util.alertWindow(stack,regole.R008(), "R008", "information");
    }
     /**
      * Shows R007 and R074 together, with no separator between them.
      */
     @FXML
    private void btnRMistoUfficioEsp(ActionEvent event) {
         FXMLDocumentController.util.alertWindow(stack,regole.R007()+regole.R074(), "R007-R074", "information");
    }

    /**
     * Lets the user choose the IE815 or IE813 the receipt refers to. When a record is chosen, it
     * fills the ARC, the local number and id_ie815, sets the destination type, and loads the
     * destinatario and luogo di consegna either from the IE815 or from the IE813. The lookups here
     * run on the FX thread.
     */
    @FXML
    private void btnRicercaIE815(ActionEvent event) throws IOException, JSONException {
         FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraRicercaDAAie815.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("IE815/IE813");
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);

                FinestraRicercaDAAie815Controller controller = loader.<FinestraRicercaDAAie815Controller>getController();
                // Limits the search window to the "ROR" document type.
                controller.setTipo_doc("ROR");
                // The same drag-to-move handlers as the document search.
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });

                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(0.8f);
                    }
                });

                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {

                        stage.setOpacity(1.0f);
                    }
                });

                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }

                });
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initOwner(table.getScene().getWindow());
                stage.setResizable(false);
                // Blocks until the window closes; an empty ARC afterwards means nothing was
                // chosen.
                stage.showAndWait();
                
                // Only a chosen record changes the form; cancelling leaves every field as it was.
                if (!controller.getArc().equals("")) {

                    editText_arc.setText(controller.getArc());

                    editText_ie815.setText(controller.getNumero_localedraft());
                    // Kept for the save and for the nota window, which receives it when it opens.
                    id_ie815=controller.getId();
                    //===========================TIPO DESTINAZIONE=============
                      String tipo_destinazione= FXMLDocumentController.ricerca.getTipoDestinazioneIE815(id_ie815);
                                  
                        
                        // As in modifica, a type above 0 is selected with its description, and
                        // otherwise the null first entry is selected.
                        if(Integer.parseInt(tipo_destinazione)>0){
                                
                     String descr_tipodest= FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                            
                    try {
                        CodiceDescrizione cod = new CodiceDescrizione(tipo_destinazione, descr_tipodest);

                        cmbx_tipodestinazione.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      }else{
                      
                      // The null first entry shows no destination type.
                      cmbx_tipodestinazione.getSelectionModel().selectFirst();
                      }
                    
                     //=================================
                    //============CAMPI ROR USA ID DEL MESSAGGIO IE815==================
                    if (controller.getId_codoper().equals("0")) {

                        // getId_codoper "0" means the subjects come from the IE815 itself; any
                        // other value is the id of an IE813 whose subjects are used instead.
                        fillDestinatatio(id_ie815);

                    } else {

                        // The id passed here is the IE813 record id taken from the search window.
                        fillDestinatatioCOD(controller.getId_codoper());

                    }

                }
    }
   
      /**
       * Copies the destinatario, luogo di consegna and export office of an IE815 header into the
       * form. It reads the row on a background task and sets the controls on the FX thread; errors
       * only show a toast.
       */
      private void fillDestinatatio(String id_ie815) {

        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }
             

        });

        wd.exec("123", inputParam -> {

            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                 

                String data_select = "";
                lastID.add(false);


                // The id is joined directly into the SQL text, and the query reads
                // a_testata_ie815.
                String str = "SELECT    a.azienda, \n"
                        + "  a.sotto_az, \n"
                        + "  a.cod_accisa, \n"
                        + "  a.utente,\n"
                        +"  a.dest_codice,\n"
                        +"  a.dest_denominazione,\n"
                        +"  a.dest_codiceidentificativo,\n"
                        +"  a.dest_eori,\n"
                        +"  a.dest_indirizzo,\n"
                        +"  a.dest_numerocivico,\n"
                        +"  a.dest_cap,\n"
                        +"  a.dest_citta,\n"
                        +"  a.dest_linguadescr,\n"
                        +"  a.codice_statomembro,\n"
                        +"  a.numeroserie_esenzione,\n"
                        +"  a.ldest_codice,\n"
                        +"  a.ldest_denominazione,\n"
                        +"  a.ldest_codiceidentificativo,\n"
                        +"  a.ldest_indirizzo,\n"
                        +"  a.ldest_numerocivico,\n"
                        +"  a.ldest_cap,\n"
                        +"  a.ldest_citta,\n"
                        +"  a.ldest_linguadescr,\n"
                        +"  a.ufficio_esportazione \n"
                        + "FROM a_testata_ie815 AS a WHERE a.id=" + id_ie815;

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // On an error reply the form is left unchanged and no message is shown.
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject daa = arrayJson.getJSONObject(i);

                    
                            String dest_codice= daa.get("dest_codice").toString();
                          
                            String dest_denominazione= daa.get("dest_denominazione").toString();
                      
                            String dest_codiceidentificativo= daa.get("dest_codiceidentificativo").toString();
                      
                            String dest_eori= daa.get("dest_eori").toString();
                  
                            String dest_indirizzo= daa.get("dest_indirizzo").toString();
                    
                             String dest_numerocivico= daa.get("dest_numerocivico").toString();
                    
                            String dest_cap= daa.get("dest_cap").toString();
                    
                            String dest_citta= daa.get("dest_citta").toString();
                    
                            String dest_linguadescr= daa.get("dest_linguadescr").toString();
                    
                            String codice_statomembro= daa.get("codice_statomembro").toString();
                    
                             String numeroserie_esenzione= daa.get("numeroserie_esenzione").toString();
                     //***************
                            String ldest_codice= daa.get("ldest_codice").toString();
                    
                            String ldest_denominazione= daa.get("ldest_denominazione").toString();
                    
                            String ldest_codiceidentificativo= daa.get("ldest_codiceidentificativo").toString();
                    
                            String ldest_indirizzo= daa.get("ldest_indirizzo").toString();
                    
                            String ldest_numerocivico= daa.get("ldest_numerocivico").toString();
                    
                             String ldest_cap= daa.get("ldest_cap").toString();
                    
                            String ldest_citta= daa.get("ldest_citta").toString();
                    
                            String ldest_linguadescr= daa.get("ldest_linguadescr").toString();
                    
                            String ufficio_esportazione= daa.get("ufficio_esportazione").toString();
                       
                            
                                    
                             // Descriptions are looked up on the worker thread, so the combo box
                             // items can be built on the FX thread without more network calls.
                             String descr_dest= FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                                 String descr_ldest= FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                               
                                 String descr_esp= FXMLDocumentController.ricerca.getDescrizioneTa03(ufficio_esportazione);
                                 
                    
                    // All control updates for one row are posted together to the FX thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            
                              
                    //================================================================
                            editText_codiceeidentificativodest.setText(dest_codiceidentificativo);
                            editText_codiceeoridest.setText(dest_eori);
                            editText_capdest.setText(dest_cap);
                            editText_capldest.setText(ldest_cap);
                            editText_cittadest.setText(dest_citta);
                            editText_cittaldest.setText(ldest_citta);
                           
                            // The code fields are set with the listeners suppressed, as in
                            // modifica.
                            caricamento = true;
                            editText_codicedest.setText(dest_codice);
                            editText_codiceldest.setText(ldest_codice);
                            caricamento = false;
                            
                            editText_identificativoldest.setText(ldest_codiceidentificativo);
                           editText_denominazionedest.setText(dest_denominazione);
                           
                            editText_denominazioneldest.setText(ldest_denominazione);                            
                           
                            editText_indirizzodest.setText(dest_indirizzo);                            
                            editText_indirizzoldest.setText(ldest_indirizzo);
                            
                            editText_numerocivicodest.setText(dest_numerocivico);
                            editText_numerocivicoldest.setText(ldest_numerocivico);
                           
                            
                     if (!dest_linguadescr.equals("")) {
                         
                   

                    try {
                        // The destinatario language is selected only when the IE815 row has a
                        // code.
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(dest_linguadescr, descr_dest);

                        cmbx_linguadescrdest1.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      
                         
                    }
                   if (!ldest_linguadescr.equals("")) {
                         
                   

                    try {
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(ldest_linguadescr, descr_ldest);

                        cmbx_linguadescrldest.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
                      if (!ldest_linguadescr.equals("")) {
                         
                   

                    try {
                        // The export office is built from its code and Ta03 description; its
                        // selection sits under the luogo di consegna language test.
                        CodiceDescrizione cod = new CodiceDescrizione(ufficio_esportazione, descr_esp);

                        cmbx_codufficioesp.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                         
                    }
                        }
                    });
                         
                        }

                    }

                

            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }
    /**
     * Same copy as fillDestinatatio, but from a_testata_ie813. The parameter, though named
     * id_ie815, holds the IE813 id given by the search window. The IE813 query has no
     * codice_statomembro or numeroserie_esenzione columns, and this copy does not read them.
     */
    private void fillDestinatatioCOD(String id_ie815) {

        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification((result) -> {

            if ((wd != null) && (wd.labelWord != null) && (!wd.labelWord.equals(""))) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

            }
             

        });

        wd.exec("123", inputParam -> {

            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                 

                String data_select = "";
                lastID.add(false);


                // Same columns as the IE815 query, minus the two missing ones, read from
                // a_testata_ie813.
                String str = "SELECT    a.azienda, \n"
                        + "  a.sotto_az, \n"
                        + "  a.cod_accisa, \n"
                        + "  a.utente,\n"
                        +"  a.dest_codice,\n"
                        +"  a.dest_denominazione,\n"
                        +"  a.dest_codiceidentificativo,\n"
                        +"  a.dest_eori,\n"
                        +"  a.dest_indirizzo,\n"
                        +"  a.dest_numerocivico,\n"
                        +"  a.dest_cap,\n"
                        +"  a.dest_citta,\n"
                        +"  a.dest_linguadescr,\n"
                        +"  a.ldest_codice,\n"
                        +"  a.ldest_denominazione,\n"
                        +"  a.ldest_codiceidentificativo,\n"
                        +"  a.ldest_indirizzo,\n"
                        +"  a.ldest_numerocivico,\n"
                        +"  a.ldest_cap,\n"
                        +"  a.ldest_citta,\n"
                        +"  a.ldest_linguadescr,\n"
                        +"  a.ufficio_esportazione \n"
                        + "FROM a_testata_ie813 AS a WHERE a.id=" + id_ie815;

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject daa = arrayJson.getJSONObject(i);

                    
                            String dest_codice= daa.get("dest_codice").toString();
                          
                            String dest_denominazione= daa.get("dest_denominazione").toString();
                      
                            String dest_codiceidentificativo= daa.get("dest_codiceidentificativo").toString();
                      
                            String dest_eori= daa.get("dest_eori").toString();
                  
                            String dest_indirizzo= daa.get("dest_indirizzo").toString();
                    
                             String dest_numerocivico= daa.get("dest_numerocivico").toString();
                    
                            String dest_cap= daa.get("dest_cap").toString();
                    
                            String dest_citta= daa.get("dest_citta").toString();
                    
                            String dest_linguadescr= daa.get("dest_linguadescr").toString();
                       
                            String ldest_codice= daa.get("ldest_codice").toString();
                    
                            String ldest_denominazione= daa.get("ldest_denominazione").toString();
                    
                            String ldest_codiceidentificativo= daa.get("ldest_codiceidentificativo").toString();
                    
                            String ldest_indirizzo= daa.get("ldest_indirizzo").toString();
                    
                            String ldest_numerocivico= daa.get("ldest_numerocivico").toString();
                    
                             String ldest_cap= daa.get("ldest_cap").toString();
                    
                            String ldest_citta= daa.get("ldest_citta").toString();
                    
                            String ldest_linguadescr= daa.get("ldest_linguadescr").toString();
                    
                            String ufficio_esportazione= daa.get("ufficio_esportazione").toString();
                       
                            
                                    
                                 // Lookups on the worker thread, as in fillDestinatatio.
                                 String descr_dest= FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                                 String descr_ldest= FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                               
                                 String descr_esp= FXMLDocumentController.ricerca.getDescrizioneTa03(ufficio_esportazione);
                                 
                    
                    // The fill runs on the FX thread, as in fillDestinatatio.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            
                              
                    //================================================================
                            editText_codiceeidentificativodest.setText(dest_codiceidentificativo);
                            editText_codiceeoridest.setText(dest_eori);
                            editText_capdest.setText(dest_cap);
                            editText_capldest.setText(ldest_cap);
                            editText_cittadest.setText(dest_citta);
                            editText_cittaldest.setText(ldest_citta);
                           
                            // Code fields are set with the listeners suppressed.
                            caricamento = true;
                            editText_codicedest.setText(dest_codice);
                            editText_codiceldest.setText(ldest_codice);
                            caricamento = false;
                            
                            editText_identificativoldest.setText(ldest_codiceidentificativo);
                           editText_denominazionedest.setText(dest_denominazione);
                           
                            editText_denominazioneldest.setText(ldest_denominazione);                            
                           
                            editText_indirizzodest.setText(dest_indirizzo);                            
                            editText_indirizzoldest.setText(ldest_indirizzo);
                            
                            editText_numerocivicodest.setText(dest_numerocivico);
                            editText_numerocivicoldest.setText(ldest_numerocivico);
                           
                            
                     if (!dest_linguadescr.equals("")) {
                         
                   

                    try {
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(dest_linguadescr, descr_dest);

                        cmbx_linguadescrdest1.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                      
                         
                    }
                   if (!ldest_linguadescr.equals("")) {
                         
                   

                    try {
                        CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(ldest_linguadescr, descr_ldest);

                        cmbx_linguadescrldest.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
                      if (!ldest_linguadescr.equals("")) {
                         
                   

                    try {
                        CodiceDescrizione cod = new CodiceDescrizione(ufficio_esportazione, descr_esp);

                        cmbx_codufficioesp.getSelectionModel().select(cod);

                    } catch (Exception ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                         
                    }
                        }
                    });
                         
                        }

                    }

                

            } catch (Exception ex) {

                wd.labelWord = ex.getMessage();

            }

            // Restituisce il valore finale
            return 1;
        });

    }
    /**
     * Removes the link to the IE815: the ARC, the local number and id_ie815 are cleared, while the
     * subjects copied from it stay on the form.
     */
    @FXML
    private void btnPulisciIE815(ActionEvent event) {
         editText_arc.setText("");
                    editText_ie815.setText("");
                    id_ie815 = "";
    }

    /**
     * Opens the nota window to add one detail row. The window gets the linked IE815 id and the
     * chosen global outcome. When it closes with an article number, a new ColumnTableCaloEcc with
     * empty id and looked-up descriptions is added to lista_caloecc.
     */
    @FXML
    private void btnAggiungiDettDAANota(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettNotaIE818.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("NOTA");
       
        Scene scene = new Scene((Pane) loader.load());
        stage.setScene(scene);

        FinestraDettNotaIE818Controller controller = loader.<FinestraDettNotaIE818Controller>getController();
        
        // The nota window needs the linked IE815 id, so the IE815 should be chosen first.
        controller.setId_ie815(id_ie815);
        
             String esito_globale="";
        
            // The outcome code passed is "" when no outcome is chosen.
            CodiceDescrizione objd = cmbx_esitoglobric.getSelectionModel().getSelectedItem();

        if (objd != null) {

            esito_globale = objd.getCodice();

        }    
            
                // The window receives the outcome chosen on this screen.
                controller.setEsito_globale(esito_globale);
        
        // Drag handlers for the undecorated window, as in the other searches.
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);
            }
        });

        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {

                stage.setOpacity(1.0f);
            }
        });

        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        stage.initOwner(table.getScene().getWindow());
        stage.setResizable(false);
        // Blocks until the nota window closes; its getters then hold the entered values.
        stage.showAndWait();
        // A null or empty article number means the window was closed without confirming.
        String progressivo_articolo=controller.getProgressivo_articolo();
        String cpa=controller.getCpa();
        String indcaloecc= controller.getIndcaloecc();
        String caloecc= controller.getCaloecc();
        
        String qtarifacc = controller.getQtarifacc();
        ObservableList listas = controller.getLista_table();
        
        // Nothing is added when the window returns a null article number.
        if(progressivo_articolo!=null)
        {
        
                    
            // Nothing is added for an empty article number either.
            if(!progressivo_articolo.equals(""))
            {
        try {
            
               String descr_cpa="";
       // Empty codes skip the lookup and keep an empty description, so only real codes reach the
       // server.
       if (!cpa.equals("")) {

            descr_cpa = FXMLDocumentController.ricerca.getDescrizioneT012(cpa);
        }
       String descr_indca="";
           if (!indcaloecc.equals("")) {

            descr_indca = FXMLDocumentController.ricerca.getDescrizioneT025(indcaloecc);
        }
            // The new row has an empty id and goes to the end of the list, so on save its detail
            // number is the list size.
            lista_caloecc.add( new ColumnTableCaloEcc("",cpa,qtarifacc,indcaloecc,caloecc,listas,progressivo_articolo,descr_indca,descr_cpa));
            
        } catch (JSONException ex) {
            Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
            }
            }
    }
   
    /**
     * Edits the selected detail in the nota window, prefilled with its values. On confirm the old
     * row is removed and the new one appended at the end. Rows A, B, C with A edited become B, C,
     * A', and on save they are numbered 1, 2, 3 in that order.
     */
    @FXML
    private void btnModificaDettDAANota(ActionEvent event) throws IOException{
         // With no detail selected the button does nothing.
         ColumnTableCaloEcc oper = table_caloecc.getSelectionModel().getSelectedItem();

        if (oper != null) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettNotaIE818.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("NOTA");
                
                
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);

                FinestraDettNotaIE818Controller controller = loader.<FinestraDettNotaIE818Controller>getController();
                controller.setId_ie815(id_ie815);
                 // Prefills the window with the caloecc value, the article number, the quantity,
                 // the CPA, the indicator and the row's own list.
                 controller.setModifica( oper.getColumn_caloecc(),oper.getColumn_progressivoart(), oper.getColumn_qtacaloecc(),oper.getColumn_cpacaloecc(), oper.getColumn_indcaloecc(), oper.getLista());
                
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });

                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(0.8f);
                    }
                });

                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {

                        stage.setOpacity(1.0f);
                    }
                });

                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);

                stage.initOwner(table.getScene().getWindow());
                stage.setResizable(false);
                // Blocks until the window closes; an empty article number again means cancel.
                stage.showAndWait();
                String progressivo_articolo=controller.getProgressivo_articolo();
        String cpa=controller.getCpa();
        String indcaloecc= controller.getIndcaloecc();
        String caloecc= controller.getCaloecc();
        
        String qtarifacc = controller.getQtarifacc();
        ObservableList listas = controller.getLista_table();
        
        if(progressivo_articolo!=null)
        {
        
                    
            if(!progressivo_articolo.equals(""))
            {    
                // The old row is removed only after confirmation, so cancelling keeps it
                // unchanged.
                lista_caloecc.remove(oper);
                 
                   
                   
         String descr_cpa= FXMLDocumentController.ricerca.getDescrizioneT012(cpa);
         
           
           
       String  descr_indca = FXMLDocumentController.ricerca.getDescrizioneT025(indcaloecc);
        
           
             // The new row is appended, not put back at the old position.
             lista_caloecc.add( new ColumnTableCaloEcc("",cpa,qtarifacc,indcaloecc,caloecc,listas,progressivo_articolo,descr_indca,descr_cpa));
            
       
            }
           
                }

            } catch (JSONException ex) {
            // A failed description lookup is logged; the old row has then already been removed,
            // and no new one is added.
            Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
    
    }

    /**
     * Removes the selected detail from the list; it is gone from the database only after the next
     * save rewrites the record.
     */
    @FXML
    private void btnEliminaDettDAANota(ActionEvent event) {
        ColumnTableCaloEcc oper = table_caloecc.getSelectionModel().getSelectedItem();
         if (oper != null) {
          lista_caloecc.remove(oper);
         }
    // Redraws the detail table after the list change.
    table_caloecc.refresh();
    }
    
    /**
     * Imports IE818 XML files from a chosen file or directory on a background task. Each file is
     * checked, parsed with ReadXMLFileIE818 and, when recognised, stored with loadXMLIE818.
     * labelWord collects the results: text with "#ERR" gives an error alert, text with "#INF"
     * gives an information alert, and no text gives a success toast, each followed by a reset and
     * a reload.
     */
    @FXML
    private void btnImportIE818(ActionEvent event) {
          
        
        try {
            // Lets the user choose a file or a directory; null means the choice was cancelled.
            ImportFileCSV csv = new ImportFileCSV();
            csv.getDircetoryFile();
            // A directory imports every entry it contains, without walking into subfolders.
            File files = csv.openDirectory();
            try {   
                // The import steps are also written to the program log through Utility.writeLog.
                Utility ut = new Utility();
                ut.writeLog("start");
      
            } catch (IOException ex) {
                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);

            }
            // Cancelling the choice leaves the screen unchanged.
            if (files != null) {

                 wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        // Runs after every file has been handled; the order of the checks makes any "#ERR"
        // outweigh "#INF".
        wd.addTaskEndNotification((callback) -> {
                 
                        // Any "#ERR", such as "Documento già presente", gives an error alert, even
                        // if other files were imported.
                        if ((wd.labelWord).contains("#ERR")) {
                             
                            String h = wd.labelWord;
                            
                            wd = null;
                            
                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");

                        } else if((wd.labelWord).contains("#INF")) {

                            // At least one file was skipped and none failed; the others were
                            // stored, so the form is reset and the list reloaded.
                            flg_modifica = false;
                           
                            
                            // Shows which files were skipped, one per line.
                            FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "INFORMATION", "INFORMATION");
                             Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                      
                               resetta();
                        }

                    });
                            
                            wd = null;
                            
                            refreshList("");
                        } else {

                            // Every file was imported, so edit mode is turned off and the form
                            // reset.
                            flg_modifica = false;
                            
                     FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                   
                     Platform.runLater(new Runnable() {
                    @Override
                    public void run() {

                        resetta();
                    }

                });
                             
                            
                                    wd = null;
                            refreshList("");

                        }
                       // Shown after every import, whatever the outcome.
                       FXMLDocumentController.util.alertWindow(stack, "Attenzione !  Se già creato flusso belbezo del mese, occorre cancellarlo e ricrearlo per far acquisire i/il ROR importato/i", id, id);
                        
                });
        // The file work runs on the dialog's worker thread.
        wd.exec("123",(inputParam) -> {
                 
            try {

                    // One reader is shared by every file of the run.
                    ReadXMLFileEAD file = new ReadXMLFileEAD();
                    // A directory imports its entries one by one; a single file goes to the else
                    // branch.
                    if (files.isDirectory()) {
                        
                        // listFiles also returns subfolders, and these go through the same
                        // extension test.
                        File[] directoryListing = files.listFiles();
                        for (int i = 0; i < directoryListing.length; i++) {
                            
                            File oi = directoryListing[i];
                            try {   
                                Utility ut = new Utility();
                                ut.writeLog(oi.toString());
                                
                            } catch (IOException ex) {
                                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);

                            }
                            // The extension is taken after the last dot of the full path, so
                            // "/d/a.xml" gives "xml" and "/d/a.XML" gives "XML", which is skipped
                            // because the test is case-sensitive. A path like "/d.v1/file" gives
                            // "v1/file" and is skipped as well.
                            int index = oi.toString().lastIndexOf('.');
                            String extension = "";
                            // A name without a dot keeps "" and is still read as XML.
                            if (index > 0) {
                                extension = oi.toString().substring(index + 1);
                            }
                            try {   
                                Utility ut = new Utility();
                                ut.writeLog(extension);
                    
                            } catch (IOException ex) {
                                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);

                            }
                            // Only "xml" or no extension are parsed; anything else is listed as
                            // not imported.
                            if (!extension.equals("xml") && !extension.equals("")) {

                                // "#INF" is added only before the first message, so two skipped
                                // files give "#INFa - non importato\nb - non importato\n".
                                if (!wd.labelWord.equals("")) {

                                    wd.labelWord += oi.toString() + " - non importato\n";

                                } else {

                                    wd.labelWord += "#INF" + oi.toString() + " - non importato\n";

                                }

                            } else {
                                 String path = oi.getAbsolutePath();
                            try {   
                                Utility ut = new Utility();
                                ut.writeLog("prima di entrare"+path);
                              
                            } catch (IOException ex) {
                                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);

                            }
                                // The reader turns the file into an IE818Import; getIe818 says
                                // whether the file held an IE818 message.
                                IE818Import ret = file.ReadXMLFileIE818(oi);
                                
                                // Only recognised IE818 files reach loadXMLIE818; the others are
                                // listed as not imported.
                                if (ret.getIe818()) {
                                loadXMLIE818(ret);

                                } else {

                                    // Same "#INF" prefix rule as for a wrong extension.
                                    if (!wd.labelWord.equals("")) {

                                        wd.labelWord += oi.toString() + " - non importato\n";

                                    } else {

                                        wd.labelWord += "#INF" + oi.toString() + " - non importato\n";

                                    }

                                }

                            }

                        }

                    } else {

                        // The same extension test for a single chosen file.
                        int index = files.toString().lastIndexOf('.');
                        String extension = "";
                        if (index > 0) {
                            extension = files.toString().substring(index + 1);
                        }

                        // A single non-XML file is reported the same way as an entry of a
                        // directory.
                        if (!extension.equals("xml") && !extension.equals("")) {

                            if (!wd.labelWord.equals("")) {

                                wd.labelWord += files.toString() + " - non importato\n";

                            } else {

                                wd.labelWord += "#INF" + files.toString() + " - non importato\n";

                            }

                        } else {

                            // A single file is parsed and stored in the same way as a directory
                            // entry.
                            IE818Import ret = file.ReadXMLFileIE818(files);

                            if (ret.getIe818()) {
                                loadXMLIE818(ret);

                            } else {

                                if (!wd.labelWord.equals("")) {

                                    wd.labelWord += files.toString() + " - non importato\n";

                                } else {

                                    wd.labelWord += "#INF" + files.toString() + " - non importato\n";

                                }

                            }

                        }

                    }

                } catch (Exception ex) {

                    // The first exception ends the whole run, and the files not yet handled are
                    // not imported.
                    wd.labelWord += "#ERR:" + ex.toString();

                }

                // Restituisce il valore finale
                return 1;

            });
            }
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
       
    }

    /**
     * Turns one parsed IE818 file into a record and stores it with insert, unless an IE818 with
     * the same ARC already exists. The local number, the destination type and id_ie815 are looked
     * up by ARC, and the validation date and time are split out of the file's timestamp. The
     * record is saved as sent: inviato "1", tipo_mov "S".
     */
    private void loadXMLIE818(IE818Import ret) throws JSONException {

            // A null import does nothing and adds no message.
            if (ret != null) {

                
                try {   
                    Utility ut = new Utility();
                    ut.writeLog("Legge Load e scrivo");
                    
                } catch (IOException ex) {
                    Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);

                }
                 // Marks the imported record as already sent, unlike manual saves, which store
                 // "0".
                 String inviato="1";
                         
                            // The ARC links the file to the stored IE815, through the lookups
                            // below and the duplicate check.
                            String arc = ret.getColumn_AdministrativeReferenceCode();
                          // The local number comes from the IE815 with this ARC, not from the
                          // file.
                          String numero_localedraftdaa = FXMLDocumentController.ricerca.getNumeroLocaleFromIe815ARC(arc);
                            String esito_globale = ret.getColumn_GlobalConclusionOfReceipt();
                           
                                        String data_arrivoprod = ret.getColumn_DateOfArrivalOfExciseProducts();
                                        // Format of the validation timestamp after the "T" is
                                        // replaced with a space.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                         // "T" is replaced with a space so that the text fits the
                                         // pattern; a value with the time part T10:05:07 gives
                                         // ora_v "10:05:07".
                                         String data_val = ret.getColumn_DateAndTimeOfValidationOfReportOfReceiptExport().replace("T"," ");
                                         String data_v="";
                                        String ora_v="";
                                         // A missing timestamp leaves data_v and ora_v empty.
                                         if(!data_val.equals("")){
                                            try {
                                                
                                                // DateFormat.parse(String) reads from the start and
                                                // ignores any trailing text, so fractions or an
                                                // offset after the seconds are dropped.
                                                Date date1 = sdf.parse(data_val);
                                                Calendar startDate = Calendar.getInstance();
                                                startDate.setTime(date1);
                                                
                                                
                                                int yyyy = startDate.get(Calendar.YEAR);
                                                // Calendar months count from 0, so 1 is added to get
                                                // the month number.
                                                int mm = startDate.get(Calendar.MONTH) + 1;
                                                int gg = startDate.get(Calendar.DAY_OF_MONTH);
                                                int hh = startDate.get(Calendar.HOUR_OF_DAY);
                                                int mi = startDate.get(Calendar.MINUTE);
                                                int ss = startDate.get(Calendar.SECOND);
                                                
                                                // The date and time are rebuilt as zero-padded ISO
                                                // text, the same form the manual save uses.
                                                data_v = yyyy+"-"+String.format("%02d", mm)+"-"+String.format("%02d", gg);
                                                ora_v = String.format("%02d", hh)+":"+String.format("%02d", mi)+":"+String.format("%02d", ss);
                                                
                                            } catch (ParseException ex) {
                                                // A timestamp that does not parse is logged, and the
                                                // record is saved without validation values.
                                                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            
                                        }
                                        String infagg_nota="";
                                       String linguainfagg_nota= "";
                                        // An empty type from the lookup is turned into "0" below.
                                        String tipo_destinazione=  FXMLDocumentController.ricerca.getTipoDestFromIe815ARC(arc);
             
                                        // insert reads this field, so it must be set here, before
                                        // insert runs.
                                        this.id_ie815=FXMLDocumentController.ricerca.getIdOperazione815ARC(arc);
                                        String tipo_messaggio="";                    
                                        String responsabile_trasp="";                    
                                        String unita_trasp="";                    
                                        String durata_trasp="";                    
                                        String flg_differita="";                    
                                        String nazione_accisa="";                    
                                        // Imported records are "ROR" documents, like manual ones.
                                        String tipo_doc="ROR";     

                                            String sped_codice="";

                                            String sped_denominazione="";

                                            String sped_codiceidentificativo="";

                                            String sped_indirizzo="";

                                            String sped_numerocivico="";

                                            String sped_cap="";

                                            String sped_citta="";

                                            String sped_linguadescr="";

                                            String lsped_codice="";

                                            String lsped_denominazione="";

                                            String lsped_codiceidentificativo="";

                                            String lsped_indirizzo="";

                                            String lsped_numerocivico="";

                                            String lsped_cap="";

                                            String lsped_citta="";

                                            String lsped_linguadescr="";

                                            String sped_codiceufficio="";

                                            String sped_autoritafisc="";

                                            //===========DESTINATARIO
                                            String dest_codice = "";

                                            // The destinatario values come from the file; its
                                            // internal code and EORI stay empty.
                                            String dest_denominazione= ret.getColumn_destTraderName();

                                            String dest_codiceidentificativo= ret.getColumn_destTraderid();

                                            // The imported record has no EORI value.
                                            String dest_eori= "";
                                            String dest_indirizzo= ret.getColumn_destStreetName();

                                            String dest_numerocivico= ret.getColumn_destStreetNumber();

                                            String dest_cap= ret.getColumn_destPostcode();

                                            String dest_citta= ret.getColumn_destCity();                                                                             

                                            String dest_linguadescr= ret.getColumn_destLingua();   

                                             //*********LUOGO DI CONSEGNA*********
                                              
                                               String ldest_codice="";
                                              
                                               // The luogo di consegna values also come from the
                                               // file, except its internal code.
                                               String ldest_denominazione= ret.getColumn_ldestTraderName();
                                              
                                               String ldest_codiceidentificativo= ret.getColumn_ldestTraderid();
                                              
                                               String ldest_indirizzo= ret.getColumn_ldestStreetName();
                                              
                                               String ldest_numerocivico= ret.getColumn_ldestStreetNumber();
                                              
                                               String ldest_cap= ret.getColumn_ldestPostcode();
                                              
                                               String ldest_citta=  ret.getColumn_ldestCity();
                                              
                                               String ldest_linguadescr= ret.getColumn_ldestLingua();
                                              
                                               // The export office code is the reference number
                                               // from the file.
                                               String ufficio_esportazione= ret.getColumn_ufficiodestReferenceNumber();

                                           //=========================
                                            String codice_modalitatrap ="";

                                            String trasp_infagg ="";

                                            String trasp_linguaingagg ="";

                                            String aztrasp_codice="";

                                            String aztrasp_denominazione="";

                                            String aztrasp_codiceidentificativo="";

                                            String aztrasp_indirizzo="";

                                            String aztrasp_numerocivico="";

                                            String aztrasp_cap="";

                                            String aztrasp_citta="";

                                            String aztrasp_linguadescr="";

                                            String primotrasp_codice="";

                                            String primotrasp_denominazione="";

                                            String primotrasp_codiceidentificativo="";

                                            String primotrasp_indirizzo="";

                                            String primotrasp_numerocivico="";

                                            String primotrasp_cap="";

                                            String primotrasp_citta="";

                                            String primotrasp_linguadescr="";
                                            //======================
                                            String numero_doc="";

                                            String data_doc="";

                                            String tipo_speditore=""; 

                                            String data_sped="";

                                            String ora_sped="";

                                            String codice_tipgaranti="";

                                            String spedgarac_conto="";

                                            String spedgarac_tipologiagara="";

                                            String spedgarac_importocau="";

                                            String destgarac_conto="";

                                            String destgarac_tipologiagara="";

                                            String destgarac_importocau="";

                                            String traspgarac_conto="";

                                            String traspgarac_tipologiagara="";

                                            String traspgarac_importocau="";

                                            String propgarac_conto="";

                                            String propgarac_tipologiagara="";

                                            String propgarac_importocau="";
                                              // *************TABELLE ESTERNE***********
                                                   if (codice_modalitatrap.equals("")) {

                                                               // The same "0" defaults that salva applies, but the
                                                               // import runs none of the Condizioni checks.
                                                               codice_modalitatrap = "0";
                                                           }


                                                   // An empty type from the ARC lookup becomes "0"
                                                   // here.
                                                   if (tipo_destinazione.equals("")) {

                                                               tipo_destinazione = "0";
                                                           }

                                                   if (responsabile_trasp.equals("")) {

                                                               responsabile_trasp = "0";
                                                           }



                                                   if (tipo_speditore.equals("")) {

                                                               tipo_speditore = "0";
                                                           }

                                                   if (codice_tipgaranti.equals("")) {

                                                               codice_tipgaranti = "0";
                                                           }
                                                   if (tipo_messaggio.equals("")) {

                                                               tipo_messaggio = "0";
                                                           }

                                                   
                                                   if (spedgarac_importocau.equals("")) {

                                                               spedgarac_importocau = "0";
                                                           }

                                                   if (destgarac_importocau.equals("")) {

                                                               destgarac_importocau = "0";
                                                           }
                                                   if (propgarac_importocau.equals("")) {

                                                               propgarac_importocau = "0";
                                                           }
                                                    if (traspgarac_importocau.equals("")) {

                                                               traspgarac_importocau = "0";
                                                           }
                                      
                                      // Zero excise amount, as in a manual save.
                                      BigDecimal importo = new BigDecimal(0);
                                      // "S" marks a record imported from a file; manual saves use
                                      // "C".
                                      String tipo_mov="S";
                                      
                                      // The file's sequence number becomes progressivo_data, so
                                      // insert computes one only if the file has none.
                                      String progressivo= ret.getColumn_SequenceNumber();
                                       // A server check by ARC; an existing IE818 for the same ARC
                                       // stops the import of this file.
                                       boolean checkifExist = FXMLDocumentController.ricerca.checkIFExistsIE818(arc);
                                      // Only a new ARC is stored.
                                      if(!checkifExist){
                                      // The id "0" and the null detail list are passed here, along
                                      // with the validation values from the file and inviato "1".
                                      JSONObject daa = ricerca_classi.makeJSONDAA("0",tipo_messaggio,"IE818", numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unita_trasp, durata_trasp, flg_differita, sped_codice, sped_denominazione, sped_codiceidentificativo, sped_indirizzo, sped_numerocivico, sped_cap, sped_citta, sped_linguadescr, lsped_codice, lsped_denominazione, lsped_codiceidentificativo, lsped_indirizzo, lsped_numerocivico, lsped_cap, lsped_citta, lsped_linguadescr, sped_codiceufficio, sped_autoritafisc, dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori, dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, "","", ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap, trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr, numero_doc, data_doc, tipo_speditore, data_sped, ora_sped, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau,arc,null,null,null,null,null,nazione_accisa,tipo_doc,importo.toString(),tipo_mov, null,esito_globale,data_arrivoprod,infagg_nota,linguainfagg_nota,progressivo,"","",null,inviato,data_v,ora_v);
                                      // salva il daa

                                          insert(daa);    
                                                   
                                      }else{
                                      
                                     // The "#ERR:" marker makes the import callback show an error
                                     // alert, even though the other files went on being imported.
                                     wd.labelWord+="#ERR: Documento già presente "+ arc +"!\n";
                                          
                                      }
                                              
                                                  
                                           }
                      }

    private boolean checkifExistIE818(String id_ie815) throws JSONException {
        boolean ret = false;
       

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        
        String data_select = "";
        lastID.add(false);

        // Counts the IE818 headers linked to the given IE815 id, which is joined directly into the
        // SQL text.
        String str = "SELECT    COUNT(id) AS counter \n"
                        + "FROM a_testata_ie818 AS a WHERE a.id_ie815=" + id_ie815;

                strSQL.add(str);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject daa = arrayJson.getJSONObject(i);

                    
                            String counter= daa.get("counter").toString();
                            // The count is parsed as a number; any value above 0 makes the method
                            // return true.
                            if(Double.parseDouble(counter)>0){
                            
                            ret= true;
                            }
                       }
                }
        // false also when the reply is an error or holds no row.
        return ret;          
        
        
    }

    /**
     * Opens a small dialog to change the validation date of the selected operation. The dialog
     * gets the row's ARC and its current validation date, looked up by ARC. This screen does not
     * reload its list afterwards.
     */
    @FXML
    private void btnModificaDataValidazione(ActionEvent event) {
          // With no row selected, the button does nothing.
          ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {

            
            try {
               
               FXMLLoader fxmlLoader = new FXMLLoader(
                       getClass().getResource("/belbezo/view/CustomDialogDataValidazione.fxml"));

       Parent parent = fxmlLoader.<Parent>load();
       
       CustomDialogDataValidazione dialogController = fxmlLoader.<CustomDialogDataValidazione>getController();
       
       // The dialog works by ARC, not by the record id.
       dialogController.setArc(oper.getColumn_arc());
       // The current value is fetched from the server on the FX thread before the dialog opens.
       dialogController.setData_validazione(FXMLDocumentController.ricerca.getDataValidazioneROR(oper.getColumn_arc()));
       
       // Fixed dialog size of 300 by 200.
       Scene scene = new Scene(parent,300, 200);

      Stage stage = new Stage();
      

      // Modal, without an owner window, so it blocks input to every window of the program until
      // closed.
      stage.initModality(Modality.APPLICATION_MODAL);
       
       
       stage.setScene(scene);
       
       // Blocks until the dialog closes.
       stage.showAndWait();     
               
                
            } catch (IOException ex) {
                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JSONException ex) {
                Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
           

        }
    }

   

}
