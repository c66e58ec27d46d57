/*
 * Lets the user create, edit and delete IE813 records in a_testata_ie813, with their guarantor and
 * transport-detail rows, scoped to the current azienda, sotto-azienda and GLOBAL_ICQRF code. Every
 * database call packs its SQL through util.makeStringJsonDB and sends it as a "dbInteraction#@"
 * request through sk1Comm, and a reply containing "#ERR:" means failure. Slow work runs inside a
 * WorkIndicatorDialog: the worker writes wd.labelWord, and the end notification reads it to report
 * the outcome, while controls are written inside Platform.runLater. modifica loads a row and sets
 * id, id_ie815 and flg_modifica so that salva updates, and resetta clears them so the next save
 * inserts.
 */
package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableDettTrasp;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.controller.FinestraDettTraspController;
import belbezo.controller.FinestraRicercaDAAie815Controller;
import belbezo.controller.SearchButtonEAD;
import belbezo.controller.SearchSoggettoEAD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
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
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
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
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie813Controller implements Initializable {

    /**
     * Passed to util.alertWindow as the container for the error and information alerts raised by
     * btnElimina and by the two verification handlers.
     */
    @FXML
    private StackPane stack;
    /**
     * Lists the saved IE813 rows held in lista. Its selected row is what btnElimina and
     * btnModifica act on, and its scene window owns every WorkIndicatorDialog this controller
     * opens.
     */
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    /**
     * These six columns are bound in initialize through PropertyValueFactory names, which need not
     * match the field names: column_tipooper, for example, reads the property
     * "column_tipooperazione" of ColumnTableOperazioniBelbezo.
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

    //Tipo destinazione
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipodestinazione;
    //RESPONSABILE TRASP
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_responsabiletrasp;
    //UNITA' TRASPORTO
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;
    /**
     * Its trimmed text is stored unchanged as durata_trasp. modifica and riempi write the stored
     * value back the same way, with no conversion in either direction.
     */
    @FXML
    private TextField editText_duratatrasp;
    /**
     * salva stores "1" when this box is ticked and "0" otherwise. modifica and riempi tick it only
     * when the stored flg_differita is exactly "1", so any other stored value loads as unticked.
     */
    @FXML
    private CheckBox chk_differita;

    /**
     * Document number, saved as numero_doc. It is filled by modifica and by the IE815 copy in
     * riempi, and cleared by resetta.
     */
    @FXML
    private TextField editText_numerodocdaae1;
    /**
     * The picker value is saved in LocalDate.toString form (yyyy-MM-dd), which is the form
     * LocalDate.parse needs when modifica or riempi load it back. An empty picker is saved as an
     * empty string.
     */
    @FXML
    private DatePicker dtp_datadocdaae1;
//DEST
    @FXML
    private TextField editText_codicedest;
    /**
     * Destination block. ricercaSoggettoDest fills it from the search window and modifica fills it
     * from a saved row. riempi never touches it, so copying an IE815 leaves any destination
     * already typed.
     */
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
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest;

    //LUOGO DI CONSEGNA
    @FXML
    private TextField editText_codiceldest;
    /**
     * Place-of-delivery block. It is filled by ricercaSoggettoLConsegna or by modifica. Its
     * identifier field is also the code that btnVerificaLDest sends for verification.
     */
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
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;

    /**
     * Export office code, saved as ufficio_esportazione. It is filled only by modifica, never by
     * the IE815 copy in riempi.
     */
    @FXML
    private TextField editText_codiceufficioesp;

    //CODICEMODTRASP
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    /**
     * Additional transport information. Its language comes from cmbx_linguainfaggtrasp, and salva
     * lower-cases that language code before saving.
     */
    @FXML
    private TextField editText_infaggtrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;

// AZIENDA DI TRASPORTO
    @FXML
    private TextField editText_codiceaziendatrasp;
    /**
     * Transport company block. It is filled by ricercaSoggettoAzTrasp, by modifica, or from the
     * linked IE815 record by riempi. Its language combo shares lista_linguadescr with the other
     * four language combos.
     */
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_identificativoaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;
    @FXML
    private TextField editText_cittaaztrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;

// PRIMO TRASPORTO
    @FXML
    private TextField editText_codiceprimotrasp;
    /**
     * Block for the first transporter. It is filled by ricercaSoggettoPrimoTrasp, by modifica, or
     * by riempi. Unlike the other language codes, its language code is saved without lower-casing.
     */
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_identificativoprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;
    @FXML
    private TextField editText_cittaprimotrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;

    /**
     * Guarantor type combo. An empty choice is saved as "0", and on load only a stored value above
     * 0 is looked up and selected.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    /**
     * Each guarantee block (sped, dest, trasp, prop) has an account field, a type field and an
     * amount field, all saved as typed text. riempi copies only the transport amount from the
     * IE815 record.
     */
    @FXML
    private TextField editText_codicecontogarsped;
    @FXML
    private TextField editText_tipologiagarsped;
    @FXML
    private TextField editText_importogarsped;
    @FXML
    private TextField editText_codicecontogardest;
    @FXML
    private TextField editText_tipologiagardest;
    @FXML
    private TextField editText_importogardest;
    @FXML
    private TextField editText_codicecontogartrasp;
    @FXML
    private TextField editText_tipologiagartrasp;
    @FXML
    private TextField editText_importogartrasp;
    @FXML
    private TextField editText_codicecontogarprop;
    @FXML
    private TextField editText_tipologiagarprop;
    @FXML
    private TextField editText_importogarprop;
    /**
     * Guarantors attached to the record, backed by lista_garanti. Rows come from the garante
     * search window or from the database, and every save rewrites them all with positions 1 to n.
     */
    @FXML
    private TableView<ColumnTableSoggettiEAD> table_garanti;
    /**
     * Guarantor columns bound in initialize, for instance column_codaccisagaranti to
     * "column_codiceidentificativo". Each name must match an accessor of ColumnTableSoggettiEAD.
     */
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

    /**
     * Transport-detail rows backed by lista_detttrasp. A row added through FinestraDettTrasp
     * carries id "0" until the record is saved.
     */
    @FXML
    private TableView<ColumnTableDettTrasp> table_dettt;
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

    /**
     * salva uses this instance to build, through makeJSONDAA, the JSON object it hands to insert
     * or update. modifica and riempi create their own RicercaClassiOperazioni to fetch child rows.
     */
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();

    ObservableList<CodiceDescrizioneComboBox> lista_t014 = FXCollections.observableArrayList();
    /**
     * One list is shared by the five language combos, so a single refill in
     * fillComboBoxLinguadescr updates all of them at once.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    /**
     * Lookup lists for the other combos. Each fillComboBox method clears its list and puts a null
     * first, which gives the combo an empty choice.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_tipodest = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_resptrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_unitamisuratrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_modalitatrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipsped = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipologiagarante = FXCollections.observableArrayList();

    /**
     * Backing list of table. refreshList rebuilds it after the first load, after a search, and
     * after every save or delete.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();
    /**
     * Guarantor and transport-detail lists edited in the form. salva passes both to makeJSONDAA,
     * and insert and update then read the child rows from its "garanti" and "dettagli_trasporto"
     * arrays.
     */
    ObservableList<ColumnTableSoggettiEAD> lista_garanti = FXCollections.observableArrayList();
    ObservableList<ColumnTableDettTrasp> lista_detttrasp = FXCollections.observableArrayList();

    //variabile di stato per stabilire se deve essere eseguito un insert o un update
    boolean flg_modifica = false;
    /**
     * Dialog of the background job currently running; every action replaces it with a new one.
     * Workers and end notifications exchange results through wd.labelWord. insert, update and
     * elimina store the raw server reply there, and a message containing "#ERR" selects the error
     * branch.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Holds the local draft number (numero_localedraftdaa). It is set by modifica, or taken from
     * the chosen IE815 record by btnRicercaIE815 and riempi.
     */
    @FXML
    private TextField editText_ie815;
    /**
     * Holds the ARC. salva saves the text of this field, not the arc field, so whatever is shown
     * here at save time is what gets stored.
     */
    @FXML
    private TextField editText_arc;
    /**
     * Search-mode flag handed to every SearchSoggettoEAD window. initialize reads it from the
     * parameters map and leaves it false when that lookup fails.
     */
    boolean RICERCA_BELBEZO_MEXAL = false;
    /**
     * Destination identifier. Besides being saved as dest_codiceidentificativo, it is the code
     * btnVerificaDest sends in its "SeedVerification" request.
     */
    @FXML
    private TextField editText_codiceidentificativodest;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // FXMLLoader calls this once the fields are injected; it binds the three tables and then
        // schedules the first data load. The parameter lookup is wrapped because a missing key
        // makes get return null, and unboxing null for the boolean cast throws
        // NullPointerException. A non-Boolean value would throw ClassCastException. Either way the
        // empty catch keeps the flag false.
        try {
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            RICERCA_BELBEZO_MEXAL = (boolean) lis.get("RICERCA_BELBEZO_MEXAL");
        } catch (Exception ee) {

        }
        // PropertyValueFactory looks first for a "<name>Property()" method and then for a getter,
        // so "column_cap" needs column_capProperty() or getColumn_cap() on ColumnTableSoggettiEAD.
        // A name with no match gives an empty cell rather than an exception.
        column_codaccisagaranti.setCellValueFactory(new PropertyValueFactory<>("column_codiceidentificativo"));
        column_denominazionegaranti.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        column_idgaranti.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_indirizzogaranti.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));
        column_pivagaranti.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
        column_cittagaranti.setCellValueFactory(new PropertyValueFactory<>("column_citta"));
        column_numerocivicogaranti.setCellValueFactory(new PropertyValueFactory<>("column_numerocivico"));
        column_linguadescrgaranti.setCellValueFactory(new PropertyValueFactory<>("column_linguadescr"));
        column_capgaranti.setCellValueFactory(new PropertyValueFactory<>("column_cap"));
        // With the list bound here, later clear and add calls on lista_garanti, whether from
        // loads, searches or the remove button, show up in the table without a new setItems.
        table_garanti.setItems(lista_garanti);
        
        // Transport-detail columns. As above, each string must match a ColumnTableDettTrasp
        // accessor, for example "column_identificativoutrasp" for the unit identifier column.
        column_iddettt.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_unitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_unitatrasp"));
        column_linguainfsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfsig"));
        column_linguainfaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_linguainfagg"));
        column_infsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_infsig"));
        column_infaggdettt.setCellValueFactory(new PropertyValueFactory<>("column_infagg"));
        column_identifcommsigdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativocommsig"));
        column_identunitatraspdettt.setCellValueFactory(new PropertyValueFactory<>("column_identificativoutrasp"));

        //imposto item alla tabella
        table_dettt.setItems(lista_detttrasp);
        // Main list columns. column_data shows the date and time that refreshList joins with a
        // space.
        column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
        column_arc.setCellValueFactory(new PropertyValueFactory<>("column_arc"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
        column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
        column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooperazione"));
        //imposto item alla tabella
        table.setItems(lista);

        // Queued for a later turn of the FX thread because the dialog needs
        // table.getScene().getWindow(). The scene is reached only after the loader's caller has
        // placed the loaded view in it, not while initialize is still running.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The first of several WorkIndicatorDialog instances stored in wd. Its window
                // owner is the window that holds table.
                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                // Runs when the worker returns. A message the worker left in labelWord is shown as
                // an error toast, and then the combos are bound to the lists the worker has just
                // filled.
                wd.addTaskEndNotification(result -> {
                    if (wd != null) {
                        if (wd.labelWord != null) {
                            if (!wd.labelWord.equals("")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            }
                        }
                    }

                    // Five combos share lista_linguadescr, so a language chosen in one block is
                    // picked from the same items as in the others.
                    cmbx_linguatrasp.setItems(lista_linguadescr);
                    cmbx_linguadescrdest.setItems(lista_linguadescr);
                    cmbx_linguainfaggtrasp.setItems(lista_linguadescr);
                    cmbx_linguadescrldest.setItems(lista_linguadescr);
                    cmbx_linguadescrprimotrasp.setItems(lista_linguadescr);

                    // The remaining five combos each get their own lookup list.
                    cmbx_tipologiagaranti.setItems(lista_tipologiagarante);
                    cmbx_codicemodtrasp.setItems(lista_modalitatrasp);
                    cmbx_responsabiletrasp.setItems(lista_resptrasp);
                    cmbx_tipodestinazione.setItems(lista_tipodest);
                    cmbx_unitatrasporto.setItems(lista_unitamisuratrasp);

                });
                // The worker fills each lookup list in turn and then loads every IE813 row of the
                // current scope with an empty filter. An exception stops the sequence where it
                // happens, so the lists after that point stay empty, and its message goes to
                // labelWord for the toast. The returned 1 is only the task result.
                wd.exec("123", inputParam -> {
                    try {
                        fillComboBoxLinguadescr();
                        fillComboBoxTipologiagaranti();
                        fillComboBoxModalitatrasp();
                        fillComboBoxResponsabileTrasp();
                        fillComboBoxTipoDestinazione();
                        fillComboBoxUnitaTrasp();

                        // An empty string adds no extra condition, so every IE813 row for the
                        // current azienda, sotto-azienda and code is listed.
                        refreshList("");
                    } catch (Exception ex) {
                        // Only the message is kept. A null message leaves labelWord null, and the
                        // end notification then shows nothing.
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
            }
        });

    }

    /**
     * Rebuilds lista from a_testata_ie813 for the global azienda, sotto-azienda and GLOBAL_ICQRF
     * code, where codice_messaggio is 'IE813'. ander is appended verbatim as extra conditions, so
     * it must begin with " AND". btnRicerca builds it that way and every other caller passes "".
     * The list is cleared before the request, so an "#ERR:" reply leaves the table empty.
     */
    private void refreshList(String ander) throws JSONException {
        // Parallel lists that describe the batch: entry i of each gives the kind, SQL text, length
        // entry and lastID flag of statement i. This method sends a single statement, so each list
        // gets one entry.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista.clear();
        // IFNULL turns a missing date or time into ''. A row with neither therefore shows a single
        // space in column_data, and a row with both shows the date, a space and a time such as
        // 10:15:00.
        String str = "SELECT id,numero_localedraftdaa,IFNULL(data_operazione,'') AS data_sped,IFNULL(ora_operazione,'') AS ora_sped,arc,progressivo "
                + " FROM a_testata_ie813 WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                + " AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND codice_messaggio='IE813' ";
        if (!ander.equals("")) {
            str += ander;
        }
        // A "select" with length 0 and null value arrays is a plain read. Every single read in
        // this class passes "OFF", while the batched writes pass "ON".
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request string is the command name, the "#@" separator and the JSON. The reply is
        // raw text: rows as JSON for strJsonToJSONArray, or a message containing "#ERR:".
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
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
                // The query filters on IE813, so every row has this code and it is set as a
                // constant instead of being read from the row.
                String codice_messaggio = "IE813";
                // column_data joins data_sped and ora_sped with a space. The false and the empty
                // trailing arguments are the same for every row built here.
                lista.add(new ColumnTableOperazioniBelbezo(id, codice_messaggio, data_sped + " " + ora_sped, numero_localedraftdaa, arc, false, progressivo, "", "", ""));
            }
        }
    }

    /**
     * Reloads lista_unitamisuratrasp with a leading null and then every code and description of
     * belbezo_t_002, sorted by description. It runs on the worker thread from initialize, and an
     * "#ERR:" reply leaves only the null entry. When the null is selected, salva keeps an empty
     * code for unita_trasp, because that field has no "0" default.
     */
    private void fillComboBoxUnitaTrasp() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_unitamisuratrasp.clear();
        // The null entry is the empty choice that resetta selects with selectFirst. salva's null
        // check treats it as no selection.
        lista_unitamisuratrasp.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_002 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // get().toString() also accepts a numeric code, so a code stored as 3 arrives as
                // "3".
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_unitamisuratrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same pattern, filling the destination-type list from belbezo_t_015. salva saves an empty
     * choice as "0", and modifica selects a stored value only when it parses above 0.
     */
    private void fillComboBoxTipoDestinazione() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_tipodest.clear();
        lista_tipodest.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_015 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_tipodest.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same pattern for the responsabile trasporto list from belbezo_t_016. As with the destination
     * type, "0" stands for no choice.
     */
    private void fillComboBoxResponsabileTrasp() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_resptrasp.clear();
        lista_resptrasp.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_016 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_resptrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same pattern for the transport-mode list from belbezo_t_008 that feeds cmbx_codicemodtrasp.
     * salva saves no choice as "0", and modifica and riempi skip a "0" on load.
     */
    private void fillComboBoxModalitatrasp() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_modalitatrasp.clear();
        lista_modalitatrasp.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_008 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_modalitatrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Same pattern for the guarantor-type list from belbezo_t_007 that feeds
     * cmbx_tipologiagaranti.
     */
    private void fillComboBoxTipologiagaranti() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_tipologiagarante.clear();
        lista_tipologiagarante.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_007 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");
                lista_tipologiagarante.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Fills the language list from belbezo_t_001 that the five language combos share. Unlike the
     * other fill methods, it reads codice with getString. salva lower-cases the chosen code for
     * four of those combos, so a code "AB" here is saved as "ab".
     */
    private void fillComboBoxLinguadescr() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        lista_linguadescr.clear();
        lista_linguadescr.add(null);
        String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_linguadescr.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Saves the form in the background. salva collects the fields and calls insert or update,
     * which leave the server reply in labelWord, and an exception becomes "#ERR:" plus its
     * message. The end notification reports success unless labelWord contains "#ERR", so any other
     * reply counts as success, and a null labelWord shows nothing. It then reloads the list and
     * clears the form with resetta, which also drops flg_modifica.
     */
    @FXML
    private void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd != null) {
                    if (wd.labelWord != null) {
                        // Only the "#ERR" marker decides the outcome. The server's reply text is
                        // shown only on failure.
                        if (!wd.labelWord.contains("#ERR")) {
                            FXMLDocumentController.toast.startToast("Operazione completata con successo", "SUCCESSO", "SUCCESSO");
                        } else {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                    }
                }
                // The list is reloaded whatever the outcome, so a failed save still refreshes the
                // table.
                refreshList("");
                // resetta writes controls, so it is queued on the FX thread. Because it clears
                // flg_modifica and id, the next save inserts.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        resetta();
                    }
                });
            } catch (JSONException ex) {
                Logger.getLogger(Ie813Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                // salva reads the controls and builds the batch here, on the worker thread.
                salva();
            } catch (Exception ex) {
                // The "#ERR:" prefix is added so that the end notification takes its error branch.
                wd.labelWord = "#ERR:" + ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Deletes the selected row after a typed confirmation. Nothing happens when no row is selected
     * or when the row's getColumn_invio() is true.
     */
    @FXML
    private void btnElimina(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            if (!oper.getColumn_invio()) {
                // Text for the prompt, built from the row's type, number and date columns, for
                // example "IE813/<numero> del <data>".
                String operazione = oper.getColumn_tipooperazione() + "/" + oper.getColumn_numero() + " del " + oper.getColumn_data();
// Richiedo la password per la cancellazione con un pop-up
                TextInputDialog dialogim = new TextInputDialog("");
                // The dialog starts empty. Cancelling gives an empty Optional, and the delete is
                // skipped.
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + operazione + " ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                // Only the exact word named in the prompt passes. It is compared case-sensitively
                // after trimming, so surrounding spaces are accepted but a different case is not.
                if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                    // A new dialog replaces wd, so labelWord here belongs to this delete alone.
                    wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        // The message is copied into h before wd is cleared, and the alert is
                        // shown from that copy.
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                        } else {
                            try {
                                // After a delete the form no longer refers to a saved row, so edit
                                // mode is dropped here and again by resetta.
                                flg_modifica = false;
                                FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetta();
                                    }
                                });
                                wd = null;
                                // refreshList runs after wd is cleared and rebuilds the table
                                // without the deleted row.
                                refreshList("");
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie813Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // The row id from the table is the key of all three delete statements
                            // in elimina.
                            elimina(oper.getColumn_id());
                        } catch (Exception ee) {
                            wd.labelWord = "#ERR:" + ee.getMessage();
                        }
                        return 1;
                    });
                }
            }
        }
    }

    String id = "";
    String arc = "";

    /**
     * Loads the selected row into the form in the background, with the same guards as btnElimina.
     * An exception's message is shown as an error toast. modifica itself never writes labelWord.
     */
    @FXML
    private void btnModifica(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            if (!oper.getColumn_invio()) {

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if (wd != null) {
                        if (wd.labelWord != null) {
                            if (!wd.labelWord.equals("")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                            }
                        }
                    }
                });
                wd.exec("123", inputParam -> {
                    try {
                        modifica(oper.getColumn_id());
                    } catch (Exception ex) {
                        // Only the exception message is kept; a null message leaves nothing to
                        // show.
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
            }
        }

    }

    /**
     * Reads one a_testata_ie813 row by id, which is joined into the WHERE clause as text, together
     * with its guarantor and transport-detail rows, and fills the form from them on the FX thread.
     * It also sets id, arc and id_ie815. flg_modifica becomes true whenever the reply is not an
     * error, even when no row matched.
     */
    private void modifica(String id) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // primotrasp_codiceidentificato is aliased to primotrasp_codiceidentificativo so that the
        // key read below follows the same naming as the other party blocks.
        String str = "SELECT    a.azienda, \n"
                + "  a.sotto_az, \n"
                + "  a.cod_accisa, \n"
                + "  a.utente,\n"
                + "  a.codice_messaggio,\n"
                + "  a.numero_localedraftdaa,\n"
                + "  a.tipo_destinazione,\n"
                + "  a.responsabile_trasp,\n"
                + "  a.unita_trasp,\n"
                + "  a.durata_trasp,\n"
                + "  a.flg_differita,\n"
                + "  a.dest_codice,\n"
                + "  a.dest_denominazione,\n"
                + "  a.dest_codiceidentificativo,\n"
                + "  a.dest_eori,\n"
                + "  a.dest_indirizzo,\n"
                + "  a.dest_numerocivico,\n"
                + "  a.dest_cap,\n"
                + "  a.dest_citta,\n"
                + "  a.dest_linguadescr,\n"
                + "  a.ldest_codice,\n"
                + "  a.ldest_denominazione,\n"
                + "  a.ldest_codiceidentificativo,\n"
                + "  a.ldest_indirizzo,\n"
                + "  a.ldest_numerocivico,\n"
                + "  a.ldest_cap,\n"
                + "  a.ldest_citta,\n"
                + "  a.ldest_linguadescr,\n"
                + "  a.ufficio_esportazione,\n"
                + "  a.codice_modalitatrap,\n"
                + "  a.trasp_infagg,\n"
                + "  a.trasp_linguaingagg,\n"
                + "  a.aztrasp_codice,\n"
                + "  a.aztrasp_denominazione,\n"
                + "  a.aztrasp_codiceidentificativo,\n"
                + "  a.aztrasp_indirizzo,\n"
                + "  a.aztrasp_numerocivico,\n"
                + "  a.aztrasp_cap,\n"
                + "  a.aztrasp_citta,\n"
                + "  a.aztrasp_linguadescr,\n"
                + "  a.primotrasp_codice,\n"
                + "  a.primotrasp_denominazione,\n"
                + "   a.primotrasp_codiceidentificato AS primotrasp_codiceidentificativo,\n"
                + "  a.primotrasp_indirizzo,\n"
                + "  a.primotrasp_numerocivico,\n"
                + "  a.primotrasp_cap,\n"
                + "  a.primotrasp_citta,\n"
                + "  a.primotrasp_linguadescr,\n"
                + "  a.numero_doc,\n"
                + "  a.data_doc,\n"
                + "  a.codice_tipgaranti,\n"
                + "  a.spedgarac_conto,\n"
                + "  a.spedgarac_tipologiagara,\n"
                + "  a.spedgarac_importocau,\n"
                + "  a.destgarac_conto,\n"
                + "  a.destgarac_tipologiagara,\n"
                + "  a.destgarac_importocau,\n"
                + "  a.traspgarac_conto,\n"
                + "  a.traspgarac_tipologiagara,\n"
                + "  a.traspgarac_importocau,\n"
                + "  a.propgarac_conto,\n"
                + "  a.propgarac_tipologiagara,\n"
                + "  a.propgarac_importocau,"
                + "  a.arc,id_ie815 FROM a_testata_ie813 AS a WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // An "#ERR:" reply skips both the form update and the switch to edit mode.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // One row is expected per id. Values are read into locals because the runLater block
            // below can capture only effectively final locals.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);
                String codice_messaggio = daa.get("codice_messaggio").toString();
                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String tipo_destinazione = daa.get("tipo_destinazione").toString();
                String responsabile_trasp = daa.get("responsabile_trasp").toString();
                String unitam_trasp = daa.get("unita_trasp").toString();
                String durata_trasp = daa.get("durata_trasp").toString();
                // Keeps the link to the IE815 record, so that update passes the same value to
                // insert_a_testata_ie813 when the new header is written.
                id_ie815=daa.get("id_ie815").toString();
                String flg_differita = daa.get("flg_differita").toString();

                String dest_codice = daa.get("dest_codice").toString();
                String dest_denominazione = daa.get("dest_denominazione").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                String dest_eori = daa.get("dest_eori").toString();
                String dest_indirizzo = daa.get("dest_indirizzo").toString();
                String dest_numerocivico = daa.get("dest_numerocivico").toString();
                String dest_cap = daa.get("dest_cap").toString();
                String dest_citta = daa.get("dest_citta").toString();
                String dest_linguadescr = daa.get("dest_linguadescr").toString();

                String ldest_codice = daa.get("ldest_codice").toString();
                String ldest_denominazione = daa.get("ldest_denominazione").toString();
                String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
                String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
                String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
                String ldest_cap = daa.get("ldest_cap").toString();
                String ldest_citta = daa.get("ldest_citta").toString();
                String ldest_linguadescr = daa.get("ldest_linguadescr").toString();

                String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                String codice_modalitatrap = daa.get("codice_modalitatrap").toString();

                String trasp_infagg = daa.get("trasp_infagg").toString();
                String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
                String aztrasp_codice = daa.get("aztrasp_codice").toString();
                String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
                String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
                String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
                String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
                String aztrasp_cap = daa.get("aztrasp_cap").toString();
                String aztrasp_citta = daa.get("aztrasp_citta").toString();
                String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
                String primotrasp_codice = daa.get("primotrasp_codice").toString();
                String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
                String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
                String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
                String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
                String primotrasp_cap = daa.get("primotrasp_cap").toString();
                String primotrasp_citta = daa.get("primotrasp_citta").toString();
                String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
                String numero_doc = daa.get("numero_doc").toString();
                // A JSON null reads as "null" through toString. Replacing it with "" makes the
                // form clear the date picker instead of parsing that text.
                String data_doc = daa.get("data_doc").toString().replace("null", "");

                String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
                String spedgarac_conto = daa.get("spedgarac_conto").toString();
                String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
                String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
                String destgarac_conto = daa.get("destgarac_conto").toString();
                String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
                String destgarac_importocau = daa.get("destgarac_importocau").toString();
                String traspgarac_conto = daa.get("traspgarac_conto").toString();
                String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
                String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
                String propgarac_conto = daa.get("propgarac_conto").toString();
                String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
                String propgarac_importocau = daa.get("propgarac_importocau").toString();
                String arc = daa.get("arc").toString();
                // id is passed into makeJSONDAA by salva and is the key update uses to delete the
                // old rows. arc mirrors the loaded ARC.
                this.arc = arc;
                this.id = id;
                // Guarantors and transport details are fetched by the IE813 id, using the
                // IE813-specific methods.
                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
                // Both child queries run here on the worker thread, and only the finished lists
                // are handed to the FX thread.
                ObservableList<ColumnTableSoggettiEAD> garanti = ricer.getFromDBGarantiIE813(id);
                ObservableList<ColumnTableDettTrasp> trasp_dettagli = ricer.getFromDBTraspDettIE813(id);
                // All control changes happen inside this block because modifica runs on the worker
                // thread. An exception thrown partway through stops the assignments that follow
                // it.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The lists are replaced, not merged, so rows from a previous load or from
                        // unsaved additions are dropped.
                        lista_garanti.clear();
                        lista_garanti.addAll(garanti);
                        
                        lista_detttrasp.clear();
                        lista_detttrasp.addAll(trasp_dettagli);
                        // The local draft number is shown in the IE815 number field, the same
                        // field that btnRicercaIE815 fills.
                        editText_ie815.setText(numero_localedraftdaa);
                        editText_codiceidentificativodest.setText(dest_codiceidentificativo);
                        
                        editText_arc.setText(arc);
                        editText_capaztrasp.setText(aztrasp_cap);
                        editText_capdest.setText(dest_cap);
                        editText_capldest.setText(ldest_cap);
                        editText_capprimotrasp.setText(primotrasp_cap);
                        editText_cittaaztrasp.setText(aztrasp_citta);
                        editText_cittadest.setText(dest_citta);
                        editText_cittaldest.setText(ldest_citta);
                        editText_cittaprimotrasp.setText(primotrasp_citta);
                        editText_codiceaziendatrasp.setText(aztrasp_codice);
                        editText_codicedest.setText(dest_codice);
                        editText_codiceldest.setText(ldest_codice);
                        editText_codiceprimotrasp.setText(primotrasp_codice);

                        editText_codicecontogardest.setText(destgarac_conto);
                        editText_codicecontogarprop.setText(propgarac_conto);
                        editText_codicecontogarsped.setText(spedgarac_conto);
                        editText_codicecontogartrasp.setText(traspgarac_conto);
                        editText_codiceufficioesp.setText(ufficio_esportazione);
                        editText_codiceeoridest.setText(dest_eori);
                        editText_identificativoaztrasp.setText(aztrasp_codiceidentificativo);
                        editText_identificativoldest.setText(ldest_codiceidentificativo);
                        editText_identificativoprimotrasp.setText(primotrasp_codiceidentificativo);
                        editText_denominazioneaztrasp.setText(aztrasp_denominazione);
                        editText_denominazionedest.setText(dest_denominazione);
                        editText_denominazioneldest.setText(ldest_denominazione);
                        editText_denominazioneprimotrasp.setText(primotrasp_denominazione);

                        editText_duratatrasp.setText(durata_trasp);
                        editText_importogardest.setText(destgarac_importocau);
                        editText_importogarprop.setText(propgarac_importocau);
                        editText_importogarsped.setText(spedgarac_importocau);
                        editText_importogartrasp.setText(traspgarac_importocau);
                        editText_indirizzoaztrasp.setText(aztrasp_indirizzo);
                        editText_indirizzodest.setText(dest_indirizzo);
                        editText_indirizzoldest.setText(ldest_indirizzo);
                        editText_indirizzoprimotrasp.setText(primotrasp_indirizzo);
                        editText_infaggtrasp.setText(trasp_infagg);
                        editText_numeroaztrasp.setText(aztrasp_numerocivico);
                        editText_numerocivicodest.setText(dest_numerocivico);
                        editText_numerocivicoldest.setText(ldest_numerocivico);
                        editText_numerocivicoprimotrasp.setText(primotrasp_numerocivico);

                        editText_tipologiagardest.setText(destgarac_tipologiagara);
                        editText_tipologiagarprop.setText(propgarac_tipologiagara);
                        editText_tipologiagarsped.setText(spedgarac_tipologiagara);
                        editText_tipologiagartrasp.setText(traspgarac_tipologiagara);

                        if (!data_doc.equals("")) {
                            // LocalDate.parse accepts only yyyy-MM-dd. Any other stored format
                            // throws DateTimeParseException, and the controls after this point
                            // keep their previous values.
                            dtp_datadocdaae1.setValue(LocalDate.parse(data_doc));
                        } else {
                            dtp_datadocdaae1.setValue(null);
                        }
                        editText_numerodocdaae1.setText(numero_doc);

                        // Only the exact string "1" ticks the box.
                        if (flg_differita.equals("1")) {
                            chk_differita.selectedProperty().setValue(true);
                        } else {
                            chk_differita.selectedProperty().setValue(false);
                        }

                        // For each non-empty stored language code, a new item is built from the
                        // code and the description returned by getDescrizioneT001, and then
                        // selected. An empty code leaves the combo as it was.
                        if (!primotrasp_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(primotrasp_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(primotrasp_linguadescr, descr);

                                cmbx_linguadescrprimotrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (!aztrasp_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(aztrasp_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(aztrasp_linguadescr, descr);

                                cmbx_linguatrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (!dest_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(dest_linguadescr, descr);

                                cmbx_linguadescrdest.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (!ldest_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(ldest_linguadescr, descr);

                                cmbx_linguadescrldest.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                        if (!trasp_linguaingagg.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(trasp_linguaingagg);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(trasp_linguaingagg, descr);

                                cmbx_linguainfaggtrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // Integer.parseInt handles the "0" that salva writes for no choice: "0"
                        // skips the lookup, while "3" selects code 3 with its description from
                        // getDescrizioneT008. An empty or non-numeric value throws
                        // NumberFormatException and ends the block.
                        if (Integer.parseInt(codice_modalitatrap) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT008(codice_modalitatrap);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_modalitatrap, descr);

                                cmbx_codicemodtrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The guarantor type, responsabile trasporto and destination type follow
                        // the same numeric rule: only values above 0 are looked up and selected.
                        if (Integer.parseInt(codice_tipgaranti) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgaranti);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_tipgaranti, descr);

                                cmbx_tipologiagaranti.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (Integer.parseInt(responsabile_trasp) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT016(responsabile_trasp);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(responsabile_trasp, descr);

                                cmbx_responsabiletrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (Integer.parseInt(tipo_destinazione) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(tipo_destinazione, descr);

                                cmbx_tipodestinazione.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The transport unit is checked for emptiness instead, because salva
                        // stores "" rather than "0" when no unit is chosen.
                        if (!unitam_trasp.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT002(unitam_trasp);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(unitam_trasp, descr);

                                cmbx_unitatrasporto.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                    }
                });
            }
            // Switches salva to the update path for the id just loaded.
            flg_modifica = true;
        }
    }

    /**
     * Id of the linked IE815 header. It is set by btnRicercaIE815 and modifica, cleared by resetta
     * and btnPulisciIE815, and written as the first argument of insert_a_testata_ie813 by both
     * insert and update.
     */
    String id_ie815="";
    /**
     * Deletes a record in one transactional request covering its header, guarantors and transport
     * details for the given id. Each sqlUtil.delete_* call leaves its statements and value arrays
     * in sqlUtil's lists, and they are copied out straight after the call. ipos and alores keep
     * each call's value types and values under keys 0, 1 and 2.
     */
    private void elimina(String id) throws JSONException {
        // Key of the next group in ipos and alores; it is advanced after each sqlUtil call.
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

        // Maps from group number to that group's value types (ipos) and values (alores). They are
        // turned into arrays once every group has been added.
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();

        // Header first, then the two child tables. All three are queued in this order in one
        // batch.
        FXMLDocumentController.sqlUtil.delete_a_testata_ie813(id);
        // The statements are appended to the running lists, so the batch accumulates across the
        // three calls in call order.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        FXMLDocumentController.sqlUtil.delete_a_garanti_ie813(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie813(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        // Each map becomes a two-dimensional array with one row per key, which makeStringJsonDB
        // sends alongside the statements.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // Effettuo una transazine multipla su DB
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // Esegue la richiesta al server
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // The raw reply reaches btnElimina's end notification through labelWord.
        wd.labelWord = data_select;
    }

    /**
     * Reads the form into a JSON object and hands it to update or insert, depending on
     * flg_modifica. It runs on the worker thread started by btnSalva. A combo with nothing
     * selected gives "", and text fields are trimmed.
     */
    private void salva() throws JSONException {
        // obj is reused for each combo in turn, and every read checks it for null, because the
        // placeholder item is null.
        CodiceDescrizioneComboBox obj = null;

        String numero_localedraftdaa = editText_ie815.getText().trim();
        String tipo_destinazione = "";
        String tipo_messaggio = "";
        String responsabile_trasp = "";

        String unita_trasp = "";
        String durata_trasp = editText_duratatrasp.getText().trim();
        String flg_differita = "";
        // The checkbox becomes the string "1" or "0", which is the value modifica compares against
        // on load.
        if (chk_differita.isSelected()) {
            flg_differita = "1";
        } else {
            flg_differita = "0";
        }

        // When no unit is chosen, unita_trasp stays "", unlike the coded fields defaulted to "0"
        // below.
        obj = cmbx_unitatrasporto.getSelectionModel().getSelectedItem();
        if (obj != null) {
            unita_trasp = obj.getCodice();
        }

        obj = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
        if (obj != null) {
            tipo_destinazione = obj.getCodice();
        }
        obj = cmbx_responsabiletrasp.getSelectionModel().getSelectedItem();
        if (obj != null) {
            responsabile_trasp = obj.getCodice();
        }

        String dest_codice = editText_codicedest.getText().trim();
        String dest_denominazione = editText_denominazionedest.getText().trim();
        String dest_codiceidentificativo = editText_codiceidentificativodest.getText().trim();
        String dest_eori = editText_codiceeoridest.getText().trim();
        String dest_indirizzo = editText_indirizzodest.getText().trim();
        String dest_numerocivico = editText_numerocivicodest.getText().trim();
        String dest_cap = editText_capdest.getText().trim();
        String dest_citta = editText_cittadest.getText().trim();
        String dest_linguadescr = "";
        // Four language codes (dest, ldest, infagg and aztrasp) are lower-cased, so "AB" becomes
        // "ab". The first transporter's code further down is kept as selected.
        obj = cmbx_linguadescrdest.getSelectionModel().getSelectedItem();
        if (obj != null) {
            dest_linguadescr = obj.getCodice().toLowerCase();
        }
        String ldest_codice = editText_codiceldest.getText().trim();
        String ldest_denominazione = editText_denominazioneldest.getText().trim();
        String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
        String ldest_indirizzo = editText_indirizzoldest.getText().trim();
        String ldest_numerocivico = editText_numerocivicoldest.getText().trim();
        String ldest_cap = editText_capldest.getText().trim();
        String ldest_citta = editText_cittaldest.getText().trim();
        String ldest_linguadescr = "";
        obj = cmbx_linguadescrldest.getSelectionModel().getSelectedItem();
        if (obj != null) {
            ldest_linguadescr = obj.getCodice().toLowerCase();
        }
        String ufficio_esportazione = editText_codiceufficioesp.getText().trim();
        String codice_modalitatrap = "";

        String trasp_infagg = editText_infaggtrasp.getText().trim();
        String trasp_linguaingagg = "";
        // The transport-mode code, which is defaulted to "0" below when empty.
        obj = cmbx_codicemodtrasp.getSelectionModel().getSelectedItem();
        if (obj != null) {
            codice_modalitatrap = obj.getCodice();
        }
        obj = cmbx_linguainfaggtrasp.getSelectionModel().getSelectedItem();
        if (obj != null) {
            trasp_linguaingagg = obj.getCodice().toLowerCase();
        }
        String aztrasp_codice = editText_codiceaziendatrasp.getText().trim();
        String aztrasp_denominazione = editText_denominazioneaztrasp.getText().trim();
        String aztrasp_codiceidentificativo = editText_identificativoaztrasp.getText().trim();
        String aztrasp_indirizzo = editText_indirizzoaztrasp.getText().trim();
        String aztrasp_numerocivico = editText_numeroaztrasp.getText().trim();
        String aztrasp_cap = editText_capaztrasp.getText().trim();
        String aztrasp_citta = editText_cittaaztrasp.getText().trim();
        String aztrasp_linguadescr = "";
        obj = cmbx_linguatrasp.getSelectionModel().getSelectedItem();
        if (obj != null) {
            aztrasp_linguadescr = obj.getCodice().toLowerCase();
        }
        String primotrasp_codice = editText_codiceprimotrasp.getText().trim();
        String primotrasp_denominazione = editText_denominazioneprimotrasp.getText().trim();
        String primotrasp_codiceidentificativo = editText_identificativoprimotrasp.getText().trim();
        String primotrasp_indirizzo = editText_indirizzoprimotrasp.getText().trim();
        String primotrasp_numerocivico = editText_numerocivicoprimotrasp.getText().trim();
        String primotrasp_cap = editText_capprimotrasp.getText().trim();
        String primotrasp_citta = editText_cittaprimotrasp.getText().trim();

        String primotrasp_linguadescr = "";
        // The first transporter's language code, taken as selected without lower-casing.
        obj = cmbx_linguadescrprimotrasp.getSelectionModel().getSelectedItem();
        if (obj != null) {
            primotrasp_linguadescr = obj.getCodice();
        }
        String numero_doc = editText_numerodocdaae1.getText().trim();
        // No date gives "". Otherwise the value is in LocalDate.toString form (yyyy-MM-dd), which
        // modifica parses back.
        LocalDate dtpdatadoc = dtp_datadocdaae1.getValue();
        String data_doc = "";
        if (dtpdatadoc != null) {
            data_doc = dtpdatadoc.toString();
        }
        String codice_tipgaranti = "";
        obj = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
        if (obj != null) {
            codice_tipgaranti = obj.getCodice();
        }
        String spedgarac_conto = editText_codicecontogarsped.getText().trim();
        String spedgarac_tipologiagara = editText_tipologiagarsped.getText().trim();
        String spedgarac_importocau = editText_importogarsped.getText().trim();
        String destgarac_conto = editText_codicecontogardest.getText().trim();
        String destgarac_tipologiagara = editText_tipologiagardest.getText().trim();
        String destgarac_importocau = editText_importogardest.getText().trim();
        String traspgarac_conto = editText_codicecontogartrasp.getText().trim();
        String traspgarac_tipologiagara = editText_tipologiagartrasp.getText().trim();
        String traspgarac_importocau = editText_importogartrasp.getText().trim();
        String propgarac_conto = editText_codicecontogarprop.getText().trim();
        String propgarac_tipologiagara = editText_tipologiagarprop.getText().trim();
        String propgarac_importocau = editText_importogarprop.getText().trim();

        // Empty codes become "0", which the load paths read as no choice through their "> 0" test.
        if (codice_modalitatrap.equals("")) {
            codice_modalitatrap = "0";
        }
        if (tipo_destinazione.equals("")) {
            tipo_destinazione = "0";
        }
        if (responsabile_trasp.equals("")) {
            responsabile_trasp = "0";
        }
        if (codice_tipgaranti.equals("")) {
            codice_tipgaranti = "0";
        }
        // tipo_messaggio is never set on this form, so it is always saved as "0".
        if (tipo_messaggio.equals("")) {
            tipo_messaggio = "0";
        }
        // The saved ARC is whatever editText_arc shows, whether typed, loaded or copied from an
        // IE815.
        String arc = editText_arc.getText().trim();
        // Arguments are positional and must follow makeJSONDAA's parameter order. The empty
        // strings and nulls fill the sending-party fields and others this form does not edit,
        // while id, arc and the two lists carry the current state. For a new record, id is "".
        JSONObject daa = ricerca_classi.makeJSONDAA(id, tipo_messaggio, "IE813", numero_localedraftdaa, tipo_destinazione,
                responsabile_trasp, unita_trasp, durata_trasp, flg_differita, "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori, dest_indirizzo,
                dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, "", "", ldest_codice, ldest_denominazione, ldest_codiceidentificativo,
                ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap,
                trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo, aztrasp_indirizzo,
                aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice, primotrasp_denominazione,
                primotrasp_codiceidentificativo, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta,
                primotrasp_linguadescr, numero_doc, data_doc, "", "", "", codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara,
                spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara,
                traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau, arc, null, null, lista_detttrasp, lista_garanti, 
                null,"","","0","",null,"","","","","","","",null,"0","","");

        // flg_modifica is true only between a load by modifica and the next resetta.
        if (flg_modifica) {
// Caso di UPDATE           
            update(daa);
        } else {
// Caso di INSERT  
            insert(daa);
        }
    }

    /**
     * Replaces a saved record in one transactional batch. The header, guarantors and transport
     * details of id are deleted, a new header is inserted, and fresh child rows point to it. The
     * new header's id comes from LAST_INSERT_ID, so the record's id changes, while id_ie815 is
     * carried over. Values are read back by key from the JSON that salva built.
     */
    private void update(JSONObject daa) throws JSONException {

        //DATI GENERALI
        String id = daa.get("id").toString();
        // Every key read here must exist in the JSON, since get throws JSONException for a missing
        // key and the save then ends with an "#ERR:" message.
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unitam_trasp = daa.get("unita_trasp").toString();
        String durata_trasp = daa.get("durata_trasp").toString();
        String flg_differita = daa.get("flg_differita").toString();

        //EXPSPEDIZ
        String sped_codice = daa.get("sped_codice").toString();
        String sped_denominazione = daa.get("sped_denominazione").toString();
        String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
        String sped_indirizzo = daa.get("sped_indirizzo").toString();
        String sped_numerocivico = daa.get("sped_numerocivico").toString();
        String sped_cap = daa.get("sped_cap").toString();
        String sped_citta = daa.get("sped_citta").toString();
        String sped_linguadescr = daa.get("sped_linguadescr").toString();
        String lsped_codice = daa.get("lsped_codice").toString();
        String lsped_denominazione = daa.get("lsped_denominazione").toString();
        String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
        String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
        String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
        String lsped_cap = daa.get("lsped_cap").toString();
        String lsped_citta = daa.get("lsped_citta").toString();
        String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
        String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
        String sped_autoritafisc = daa.get("sped_autoritafisc").toString();

        //DESTINATARIO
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
        String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
        String trasp_infagg = daa.get("trasp_infagg").toString();
        String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
        String aztrasp_codice = daa.get("aztrasp_codice").toString();
        String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
        String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
        String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
        String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
        String aztrasp_cap = daa.get("aztrasp_cap").toString();
        String aztrasp_citta = daa.get("aztrasp_citta").toString();
        String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
        String primotrasp_codice = daa.get("primotrasp_codice").toString();
        String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
        String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
        String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
        String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
        String primotrasp_cap = daa.get("primotrasp_cap").toString();
        String primotrasp_citta = daa.get("primotrasp_citta").toString();
        String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
        String numero_doc = daa.get("numero_doc").toString();
        String data_doc = daa.get("data_doc").toString();

        //SPED
        String tipo_speditore = daa.get("tipo_speditore").toString();
        String data_sped = daa.get("data_sped").toString();
        String ora_sped = daa.get("ora_sped").toString();

        //Garanzia
        String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
        String spedgarac_conto = daa.get("spedgarac_conto").toString();
        String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
        String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
        String destgarac_conto = daa.get("destgarac_conto").toString();
        String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
        String destgarac_importocau = daa.get("destgarac_importocau").toString();
        String traspgarac_conto = daa.get("traspgarac_conto").toString();
        String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
        String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
        String propgarac_conto = daa.get("propgarac_conto").toString();
        String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
        String propgarac_importocau = daa.get("propgarac_importocau").toString();

        //ARC
        String arc = daa.get("arc").toString();

        // Key under which each group of value arrays goes into ipos and alores. It counts up with
        // every sqlUtil call and with the SET statement.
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
        
        
        
        
        // The deletes are queued before the inserts in the same batch, so the old rows are removed
        // before their replacements are written.
        FXMLDocumentController.sqlUtil.delete_a_testata_ie813(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        FXMLDocumentController.sqlUtil.delete_a_garanti_ie813(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie813(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        
        // The operation date and time come from the local clock at save time. The time is
        // zero-padded, so 9:05:03 becomes "09:05:03".
        LocalDate data_oper = LocalDate.now();
        LocalTime ora_oper = LocalTime.now();
        String ora_operazione = String.format("%02d", ora_oper.getHour())
                + ":"
                + String.format("%02d", ora_oper.getMinute())
                + ":"
                + String.format("%02d", ora_oper.getSecond());
        // The header takes the current azienda, sotto-azienda, code and user from
        // FXMLDocumentController plus the form values. The argument order must match
        // insert_a_testata_ie813.
        FXMLDocumentController.sqlUtil.insert_a_testata_ie813(id_ie815,FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,
                codice_messaggio,
                numero_localedraftdaa,
                tipo_destinazione,
                responsabile_trasp,
                unitam_trasp,
                durata_trasp,
                flg_differita,
                dest_codice,
                dest_denominazione,
                dest_codiceidentificativo,
                dest_eori,
                dest_indirizzo,
                dest_numerocivico, dest_cap, dest_citta,
                dest_linguadescr, ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico,
                ldest_cap, ldest_citta, ldest_linguadescr,
                ufficio_esportazione, codice_modalitatrap, trasp_infagg,
                trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo,
                aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr,
                primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo,
                primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr,
                numero_doc, data_doc, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau,
                destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara,
                traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau, arc, data_oper.toString(), ora_operazione);
        // Copied straight after the call, as after every sqlUtil call in this class.
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        // Salvo l'id della testata appena inserita per le righe collegate
        lastID.add(false);
        // Stores the new header's id in the session variable @id_testata, which every child insert
        // below receives as "@id_testata" instead of a literal id. It must come directly after the
        // header insert, before any other insert changes LAST_INSERT_ID.
        tipoSQL.add("insert");
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);

        // A one-element placeholder gives this statement its own entry in ipos and alores, like
        // each sqlUtil call.
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        // Guarantors are numbered by position: with two rows, progr is "1" and "2". After a row is
        // removed in the form, the rest are renumbered on save.
        JSONArray arrGaranti = daa.getJSONArray("garanti");
        for (int i = 0; i < arrGaranti.length(); i++) {
            JSONObject obj = arrGaranti.getJSONObject(i);
            String codice_identificativo = obj.get("codice_identificativo").toString();
            String piva = obj.get("piva").toString();
            String descrizione = obj.get("descrizione").toString();
            String indirizzo = obj.get("indirizzo").toString();
            String numero_civico = obj.get("numero_civico").toString();
            String cap = obj.get("cap").toString();
            String citta = obj.get("citta").toString();
            String lingua_descrizione = obj.get("lingua_descrizione").toString();
            String codice = obj.get("codice").toString();
            String id_codice = obj.get("id").toString();
            String progr = String.valueOf(i + 1);
            // Each guarantor is tied to the new header through @id_testata, not through its
            // previous header id.
            FXMLDocumentController.sqlUtil.insert_a_garanti_ie813(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, codice_identificativo, piva, descrizione, indirizzo, numero_civico,
                    cap, citta, lingua_descrizione, "@id_testata", codice, progr);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        
        // Transport details follow the same numbering and are likewise linked through @id_testata.
        JSONArray arrDettTrasp = daa.getJSONArray("dettagli_trasporto");
        for (int i = 0; i < arrDettTrasp.length(); i++) {
            JSONObject obj = arrDettTrasp.getJSONObject(i);
            String unita_trasp = obj.get("unita_trasp").toString();
            String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
            String identificazione_commsig = obj.get("identificazione_commsig").toString();
            String infsig = obj.get("infsig").toString();
            String infagg = obj.get("infagg").toString();
            String lingua_infsig = obj.get("lingua_infsig").toString();
            String lingua_infagg = obj.get("lingua_infagg").toString();
            
            String progr = String.valueOf(i + 1);
            FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie813(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, unita_trasp, identificativo_unitatrasp, identificazione_commsig, 
                    infsig, lingua_infsig, infagg, lingua_infagg, "@id_testata",  progr);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        // Maps become arrays with one row per group, matching the order of the queued statements.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // Effettuo una transazine multipla su DB
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // Esegue la richiesta al server
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // btnSalva's end notification reads this raw reply.
        wd.labelWord = data_select;
    }

    private void insert(JSONObject daa) throws JSONException {

        // Key of the next group in ipos and alores; it starts at 0 for the header.
        int iterator = 0;
        //DATI GENERALI
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unitam_trasp = daa.get("unita_trasp").toString();
        String durata_trasp = daa.get("durata_trasp").toString();
        String flg_differita = daa.get("flg_differita").toString();

        //EXPSPEDIZ
        String sped_codice = daa.get("sped_codice").toString();
        String sped_denominazione = daa.get("sped_denominazione").toString();
        String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
        String sped_indirizzo = daa.get("sped_indirizzo").toString();
        String sped_numerocivico = daa.get("sped_numerocivico").toString();
        String sped_cap = daa.get("sped_cap").toString();
        String sped_citta = daa.get("sped_citta").toString();
        String sped_linguadescr = daa.get("sped_linguadescr").toString();
        String lsped_codice = daa.get("lsped_codice").toString();
        String lsped_denominazione = daa.get("lsped_denominazione").toString();
        String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
        String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
        String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
        String lsped_cap = daa.get("lsped_cap").toString();
        String lsped_citta = daa.get("lsped_citta").toString();
        String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
        String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
        String sped_autoritafisc = daa.get("sped_autoritafisc").toString();

        //DESTINATARIO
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
        String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
        String trasp_infagg = daa.get("trasp_infagg").toString();
        String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
        String aztrasp_codice = daa.get("aztrasp_codice").toString();
        String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
        String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
        String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
        String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
        String aztrasp_cap = daa.get("aztrasp_cap").toString();
        String aztrasp_citta = daa.get("aztrasp_citta").toString();
        String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
        String primotrasp_codice = daa.get("primotrasp_codice").toString();
        String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
        String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
        String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
        String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
        String primotrasp_cap = daa.get("primotrasp_cap").toString();
        String primotrasp_citta = daa.get("primotrasp_citta").toString();
        String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
        String numero_doc = daa.get("numero_doc").toString();
        String data_doc = daa.get("data_doc").toString();

        //SPED
        String tipo_speditore = daa.get("tipo_speditore").toString();
        String data_sped = daa.get("data_sped").toString();
        String ora_sped = daa.get("ora_sped").toString();

        //Garanzia
        String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
        String spedgarac_conto = daa.get("spedgarac_conto").toString();
        String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
        String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
        String destgarac_conto = daa.get("destgarac_conto").toString();
        String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
        String destgarac_importocau = daa.get("destgarac_importocau").toString();
        String traspgarac_conto = daa.get("traspgarac_conto").toString();
        String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
        String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
        String propgarac_conto = daa.get("propgarac_conto").toString();
        String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
        String propgarac_importocau = daa.get("propgarac_importocau").toString();

        //ARC
        String arc = daa.get("arc").toString();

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

        // Date and time of the operation, stamped at save time and shown afterwards in the list's
        // data column.
        LocalDate data_oper = LocalDate.now();
        LocalTime ora_oper = LocalTime.now();
        String ora_operazione = String.format("%02d", ora_oper.getHour())
                + ":"
                + String.format("%02d", ora_oper.getMinute())
                + ":"
                + String.format("%02d", ora_oper.getSecond());
        // Same header insert as in update, with the same positional order.
        FXMLDocumentController.sqlUtil.insert_a_testata_ie813(id_ie815,FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,
                codice_messaggio,
                numero_localedraftdaa,
                tipo_destinazione,
                responsabile_trasp,
                unitam_trasp,
                durata_trasp,
                flg_differita,
                dest_codice,
                dest_denominazione,
                dest_codiceidentificativo,
                dest_eori,
                dest_indirizzo,
                dest_numerocivico, dest_cap, dest_citta,
                dest_linguadescr, ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico,
                ldest_cap, ldest_citta, ldest_linguadescr,
                ufficio_esportazione, codice_modalitatrap, trasp_infagg,
                trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo,
                aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr,
                primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo,
                primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr,
                numero_doc, data_doc, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau,
                destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara,
                traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau, arc, data_oper.toString(), ora_operazione);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        // Salvo l'id della testata appena inserita per le righe collegate
        lastID.add(false);
        // Must directly follow the header insert, so that @id_testata holds that header's id for
        // the child rows.
        tipoSQL.add("insert");
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);

        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        // progr counts from 1 in list order, so the table order in the form becomes the saved
        // order.
        JSONArray arrGaranti = daa.getJSONArray("garanti");
        for (int i = 0; i < arrGaranti.length(); i++) {
            JSONObject obj = arrGaranti.getJSONObject(i);
            String codice_identificativo = obj.get("codice_identificativo").toString();
            String piva = obj.get("piva").toString();
            String descrizione = obj.get("descrizione").toString();
            String indirizzo = obj.get("indirizzo").toString();
            String numero_civico = obj.get("numero_civico").toString();
            String cap = obj.get("cap").toString();
            String citta = obj.get("citta").toString();
            String lingua_descrizione = obj.get("lingua_descrizione").toString();
            String codice = obj.get("codice").toString();
            String progr = String.valueOf(i + 1);
            FXMLDocumentController.sqlUtil.insert_a_garanti_ie813(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, codice_identificativo, piva, descrizione, indirizzo, numero_civico,
                    cap, citta, lingua_descrizione, "@id_testata", codice, progr);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        // Transport details are numbered and linked in the same way as the guarantors.
        JSONArray arrDettTrasp = daa.getJSONArray("dettagli_trasporto");
        for (int i = 0; i < arrDettTrasp.length(); i++) {
            JSONObject obj = arrDettTrasp.getJSONObject(i);
            String unita_trasp = obj.get("unita_trasp").toString();
            String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
            String identificazione_commsig = obj.get("identificazione_commsig").toString();
            String infsig = obj.get("infsig").toString();
            String infagg = obj.get("infagg").toString();
            String lingua_infsig = obj.get("lingua_infsig").toString();
            String lingua_infagg = obj.get("lingua_infagg").toString();
            
            String progr = String.valueOf(i + 1);
            FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie813(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, unita_trasp, identificativo_unitatrasp, identificazione_commsig, 
                    infsig, lingua_infsig, infagg, lingua_infagg, "@id_testata",  progr);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        // One array row per group, in the order the groups were queued.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // Effettuo una transazine multipla su DB
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // Esegue la richiesta al server
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // btnSalva's end notification reads this reply.
        wd.labelWord = data_select;
    }

    /**
     * Clears the form and the edit state. The reset is queued with runLater instead of running
     * inside the click handler.
     */
    @FXML
    private void btnResetta(ActionEvent event) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                resetta();
            }
        });
    }

    /**
     * Opens the SearchButtonEAD window, waits for it to close, and reloads the list filtered by
     * the values it returns. Any exception is printed to standard output, and the list is left as
     * it was.
     */
    @FXML
    private void btnRicerca(ActionEvent event
    ) {
        try {
            // The view is loaded from the class path. A missing resource makes loader.load throw,
            // which the catch below handles.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene(loader.load()));
            SearchButtonEAD controller = loader.getController();

            // Drag support for the undecorated window. The press records where inside the scene
            // the pointer is, and the drag places the window so that this point stays under the
            // pointer.
            controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
//move around here
            controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Example: pressed at scene point (40, 10) and dragged to screen point (500,
                    // 300), the window moves to (460, 290).
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    // The window is drawn at 0.8 opacity while it is being moved.
                    stage.setOpacity(.8f);
                }
            });

            // Either the end of a drag or the release restores full opacity.
            controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });

            controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });

            // Application-modal and owned by the button's window, so showAndWait blocks this
            // handler until the search window closes.
            stage.initModality(Modality.APPLICATION_MODAL);
            // Without decorations, the drag handlers above are what move the window.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(((Node) event.getSource()).getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            // Each non-empty value the window returns adds one " AND ..." clause. When every value
            // is empty, nothing is reloaded.
            String ander = "";
            String arc = controller.getArc();
            String numero_localdraft = controller.getNumero_localedraft();
            String dadata = controller.getDadata();
            String adata = controller.getAdata();

            // i valori inseriti vengono resi sicuri prima di comporre la query
            if (!arc.equals("")) {
                // Backslashes are doubled and single quotes are doubled inside the literal, so an
                // ARC typed as A'1 becomes LIKE '%A''1%'. The surrounding % signs match the text
                // anywhere in the column.
                ander += " AND arc LIKE '%" + arc.replace("\\", "\\\\").replace("'", "''") + "%' ";
            }
            // The local draft number uses the same escaping and the same substring match.
            if (!numero_localdraft.equals("")) {
                ander += " AND numero_localedraftdaa LIKE '%" + numero_localdraft.replace("\\", "\\\\").replace("'", "''") + "%' ";
            }
            // The date bounds are compared as given against data_operazione, and both bounds are
            // inclusive.
            if (!dadata.equals("")) {
                ander += " AND data_operazione>='" + dadata.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            if (!adata.equals("")) {
                ander += " AND  data_operazione<='" + adata.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            // The combined ander reaches refreshList, which appends it after the fixed scope
            // conditions.
            if (!ander.equals("")) {
                refreshList(ander);
            }

        } catch (Exception e) {
            // Failures of loading or of the query are only printed; no message is shown in the
            // interface.
            System.out.println(e.toString());
        }

    }

    /**
     * Opens the customer and supplier search for the table name "garante". When a subject is
     * chosen, it is appended to lista_garanti on the FX thread. No check is made for a subject
     * already in the list, so picking the same one twice adds two rows. All callers pass an empty
     * cerca, so the window opens with no preset search.
     */
    private void ricercaSoggettoGarante(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        controller.setNAME_OF_TABLE("garante");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        // A preset search term is applied only when it is non-empty.
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }
        stage.initModality(Modality.APPLICATION_MODAL);
        // Owned by the window of the form, and application-modal, so showAndWait blocks until a
        // choice is made or the window is closed.
        stage.initOwner(editText_codiceaziendatrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        String piva = controller.getpIva();
        // An empty code means the window closed without a choice, and nothing is added.
        if (!codice.equals("")) {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The row is built from the chosen subject. The empty strings, false and 0
                    // fill the positions the window does not supply, including the id, which stays
                    // unset until the next save writes the row.
                    lista_garanti.add(new ColumnTableSoggettiEAD(
                            false, 0, codice, descrizione, "",
                            "", "", piva, "",
                            "", indirizzo, cap, citta,
                            "", eori, lingua_descr, numero_civico, codice_identificativo));
                    // Refreshes the table once the new row is in the bound list.
                    table_garanti.refresh();
                }
            });
        }

    }

    /**
     * Picks a transport company through the search window ("trasportatore") and copies its data
     * into the transport-company fields. The language description is fetched before the runLater
     * block, on the calling thread, and the controls are then updated on the FX thread. Closing
     * without a choice only clears the code field.
     */
    private void ricercaSoggettoAzTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);

        }
        // The table name and search mode are set after the optional preset search. With the empty
        // cerca every caller passes, only these two calls take effect.
        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceaziendatrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();

        if (!codice.equals("")) {
            String descr_lingua = "";
            if (!codice.equals("")) {
                // The language item is built from the chosen code and its description, so the
                // combo can show the description text.
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // The selection is cleared first, so the new language replaces any earlier
                    // one.
                    cmbx_linguatrasp.getSelectionModel().clearSelection();
                    cmbx_linguatrasp.getSelectionModel().select(lingua);
                    editText_codiceaziendatrasp.setText(codice);

                    editText_capaztrasp.setText(cap);
                    editText_denominazioneaztrasp.setText(descrizione);
                    editText_indirizzoaztrasp.setText(indirizzo);
                    editText_cittaaztrasp.setText(citta);

                    editText_numeroaztrasp.setText(numero_civico);
                    editText_identificativoaztrasp.setText(codice_identificativo);
                }
            });
        } else {
            // Only the code is cleared. The other fields of the block keep what they held.
            editText_codiceaziendatrasp.setText("");

        }
    }

    /**
     * Same flow as ricercaSoggettoAzTrasp and also with "trasportatore", but it fills the first
     * transporter's fields and their language combo.
     */
    private void ricercaSoggettoPrimoTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceprimotrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();

        if (!codice.equals("")) {

            String descr_lingua = "";
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    cmbx_linguadescrprimotrasp.getSelectionModel().clearSelection();
                    cmbx_linguadescrprimotrasp.getSelectionModel().select(lingua);
                    editText_codiceprimotrasp.setText(codice);
                    editText_capprimotrasp.setText(cap);
                    editText_denominazioneprimotrasp.setText(descrizione);
                    editText_indirizzoprimotrasp.setText(indirizzo);
                    editText_cittaprimotrasp.setText(citta);
                    editText_numerocivicoprimotrasp.setText(numero_civico);
                    editText_identificativoprimotrasp.setText(codice_identificativo);
                }
            });
        } else {
            editText_codiceprimotrasp.setText("");

        }
    }

    /**
     * Same flow with the table name "lconsegna", filling the place-of-delivery fields and the
     * identifier that btnVerificaLDest sends.
     */
    private void ricercaSoggettoLConsegna(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);
        }

        controller.setNAME_OF_TABLE("lconsegna");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceldest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        if (!codice.equals("")) {

            String descr_lingua = "";
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    cmbx_linguadescrldest.getSelectionModel().clearSelection();
                    cmbx_linguadescrldest.getSelectionModel().select(lingua);
                    editText_codiceldest.setText(codice);
                    editText_capldest.setText(cap);
                    editText_denominazioneldest.setText(descrizione);
                    editText_indirizzoldest.setText(indirizzo);
                    editText_cittaldest.setText(citta);

                    editText_numerocivicoldest.setText(numero_civico);
                    editText_identificativoldest.setText(codice_identificativo);
                }
            });
        } else {
            editText_codiceldest.setText("");

        }
    }

    /**
     * Same flow with "destinatario". It fills the destination block including EORI and the
     * identifier, which is the code btnVerificaDest sends.
     */
    private void ricercaSoggettoDest(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchSoggettoEAD controller = (SearchSoggettoEAD) loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca, RICERCA_BELBEZO_MEXAL);

        }

        controller.setNAME_OF_TABLE("destinatario");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicedest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        String piva = controller.getpIva();
        if (!codice.equals("")) {

            String descr_lingua = "";
            if (!codice.equals("")) {
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            }
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    cmbx_linguadescrdest.getSelectionModel().clearSelection();
                    cmbx_linguadescrdest.getSelectionModel().select(lingua);
                    editText_codicedest.setText(codice);
                    editText_capdest.setText(cap);
                    editText_denominazionedest.setText(descrizione);
                    editText_indirizzodest.setText(indirizzo);
                    editText_cittadest.setText(citta);
                    editText_numerocivicodest.setText(numero_civico);
                    editText_codiceeoridest.setText(eori);
                    editText_codiceidentificativodest.setText(codice_identificativo);
                }
            });
        } else {
            editText_codicedest.setText("");

        }
    }

    /**
     * Starts the destination search with no preset term. I/O, URI and JSON failures are only
     * logged.
     */
    @FXML
    private void btnCercaDestinatario(ActionEvent event
    ) {
        try {
            ricercaSoggettoDest("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts the place-of-delivery search with no preset term; failures are only logged.
     */
    @FXML
    private void btnCercaLDest(ActionEvent event
    ) {
        try {
            ricercaSoggettoLConsegna("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts the first-transporter search with no preset term; failures are only logged.
     */
    @FXML
    private void btnCercaPrimoTrasp(ActionEvent event
    ) {
        try {
            ricercaSoggettoPrimoTrasp("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a guarantor chosen in the search window; failures are only logged.
     */
    @FXML
    void btnAggiungiGarante(ActionEvent event) {
        try {
            ricercaSoggettoGarante("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes the selected guarantor from the list; with no selection, only the refresh runs. The
     * removal reaches the database on the next save, which rewrites every guarantor row.
     */
    @FXML
    void btnEliminaGarante(ActionEvent event) {
        ColumnTableSoggettiEAD oper = table_garanti.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_garanti.remove(oper);
        }
        table_garanti.refresh();
    }

    /**
     * Opens FinestraDettTrasp as a modal, undecorated, draggable window and, once it closes,
     * appends a transport detail built from its values. An IOException from loading the view
     * propagates to the caller.
     */
    @FXML
    void btnAggiungiDettTrasp(ActionEvent event) throws IOException {
        // carico la fxml con i dati del form
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettTrasp.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        FinestraDettTraspController controller = (FinestraDettTraspController) loader.getController();

        // Same drag handling as in btnRicerca, using the shared xOffset and yOffset.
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
                stage.setOpacity(.8f);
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
        // Owned by the form's window and application-modal, so the values below are read only
        // after the window has closed.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_arc.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String idcommsig=controller.getIdcommsig();
        String codice_linguainfagg=controller.getCodice_linguainfagg();
        String codice_linguainfsig=controller.getCodice_linguainfsig();
        String unitatrasp=controller.getCodice_unitatrasp();
        String infsig=controller.getInfsig();
        String infagg=controller.getInfagg();
        String identiunitatrasp=controller.getIdunitatrasp();
        
        // A row is added only when a unit code was chosen. Id "0" marks a row that has not been
        // saved yet.
        if (!unitatrasp.equals("")) {
            lista_detttrasp.add(new ColumnTableDettTrasp("0", unitatrasp, identiunitatrasp, idcommsig, infsig,codice_linguainfsig, infagg, codice_linguainfagg));
        }
    }

    /**
     * Removes the selected transport detail. Like guarantor removals, it reaches the database only
     * on the next save.
     */
    @FXML
    void btnEliminaDettTrasp(ActionEvent event) {
        ColumnTableDettTrasp oper = table_dettt.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_detttrasp.remove(oper);
        }
        table_dettt.refresh();
    }

    /**
     * Pointer offsets shared by the three draggable windows; each mouse press overwrites them.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Returns the form to a blank new record. It clears the state fields and child lists, empties
     * every text field and the date, and points each combo at its first item, the null placeholder
     * from the fill methods. It writes controls directly, so callers run it on the FX thread.
     */
    private void resetta() {
        // Clearing id, id_ie815 and flg_modifica makes the next save take the insert path with no
        // IE815 link.
        id_ie815="";
        id = "";
        arc = "";
        flg_modifica = false;

        // The child lists are emptied, so the tables bound to them go blank at once.
        lista_detttrasp.clear();
        lista_garanti.clear();

        editText_numerodocdaae1.setText("");
        dtp_datadocdaae1.setValue(null);

        editText_arc.setText("");
        editText_ie815.setText("");
        editText_codiceidentificativodest.setText("");
        
        editText_capaztrasp.setText("");
        editText_capdest.setText("");
        editText_capldest.setText("");
        editText_capprimotrasp.setText("");
        editText_cittaaztrasp.setText("");
        editText_cittadest.setText("");

        editText_cittaldest.setText("");
        editText_cittaprimotrasp.setText("");
        editText_codiceaziendatrasp.setText("");
        editText_codicedest.setText("");
        editText_codiceldest.setText("");
        editText_codiceprimotrasp.setText("");

        editText_codicecontogardest.setText("");
        editText_codicecontogarprop.setText("");
        editText_codicecontogarsped.setText("");
        editText_codicecontogartrasp.setText("");
        editText_codiceufficioesp.setText("");
        editText_codiceeoridest.setText("");
        editText_identificativoaztrasp.setText("");
        editText_identificativoldest.setText("");
        editText_identificativoprimotrasp.setText("");
        editText_denominazioneaztrasp.setText("");
        editText_denominazionedest.setText("");
        editText_denominazioneldest.setText("");
        editText_denominazioneprimotrasp.setText("");

        editText_duratatrasp.setText("");
        editText_importogardest.setText("");
        editText_importogarprop.setText("");
        editText_importogarsped.setText("");
        editText_importogartrasp.setText("");
        editText_indirizzoaztrasp.setText("");
        editText_indirizzodest.setText("");
        editText_indirizzoldest.setText("");
        editText_indirizzoprimotrasp.setText("");
        editText_infaggtrasp.setText("");
        editText_numeroaztrasp.setText("");
        editText_numerocivicodest.setText("");
        editText_numerocivicoldest.setText("");
        editText_numerocivicoprimotrasp.setText("");

        editText_tipologiagardest.setText("");
        editText_tipologiagarprop.setText("");
        editText_tipologiagarsped.setText("");
        editText_tipologiagartrasp.setText("");
        // The checkbox is reset to unticked, which salva saves as "0".
        chk_differita.selectedProperty().setValue(false);
        flg_modifica = false;
        // selectFirst picks the null placeholder, which salva reads as no choice. On a list that
        // was never filled, nothing is selected.
        cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();
        cmbx_linguatrasp.getSelectionModel().selectFirst();
        cmbx_linguadescrdest.getSelectionModel().selectFirst();
        cmbx_linguadescrldest.getSelectionModel().selectFirst();
        cmbx_linguainfaggtrasp.getSelectionModel().selectFirst();
        cmbx_codicemodtrasp.getSelectionModel().clearSelection();
        cmbx_codicemodtrasp.getSelectionModel().selectFirst();
        cmbx_tipologiagaranti.getSelectionModel().selectFirst();
        cmbx_responsabiletrasp.getSelectionModel().clearSelection();
        cmbx_responsabiletrasp.getSelectionModel().selectFirst();
        cmbx_tipodestinazione.getSelectionModel().clearSelection();
        cmbx_tipodestinazione.getSelectionModel().selectFirst();
        cmbx_unitatrasporto.getSelectionModel().clearSelection();
        cmbx_unitatrasporto.getSelectionModel().selectFirst();
    }

    /**
     * Lets the user pick an IE815 record. If one is chosen, signalled by a non-empty ARC, the form
     * links to it: the ARC and number are shown, id_ie815 is stored, and its transport data is
     * loaded in the background by riempiCampiIE813.
     */
    @FXML
    private void btnRicercaIE815(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraRicercaDAAie815.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("IE815");
        stage.setScene(new Scene(loader.load()));
        FinestraRicercaDAAie815Controller controller = (FinestraRicercaDAAie815Controller) loader.getController();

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
                stage.setOpacity(.8f);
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
        // Modal and undecorated like the other pick windows, and moved by the same drag handlers.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_capaztrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        // An empty ARC from the window means nothing was chosen, and the form is left unchanged.
        if (!controller.getArc().equals("")) {
            editText_arc.setText(controller.getArc());
            editText_ie815.setText(controller.getNumero_localedraft());
            // Stored before the load, so a later save writes this IE815 link even if the
            // background load fails.
            id_ie815=controller.getId();
            String tipo_oper=controller.getTipo_oper();
            riempiCampiIE813(id_ie815,tipo_oper);
        }
    }

    /**
     * Runs riempi on a worker behind a loading dialog. An exception's message is shown as an error
     * toast.
     */
    private void riempiCampiIE813(String id_ie815,String tipo_oper) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
        });
        wd.exec("123", inputParam -> {
            try {
                riempi(id_ie815,tipo_oper);
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Reads the IE815 header with that id from a_testata_ie815, together with its guarantors and
     * transport details, and copies the transport-related part into the form on the FX thread. The
     * destination, delivery place and export office, and the sped, dest and prop guarantee fields,
     * are not touched, and neither are id and flg_modifica.
     */
    private void riempi(String id_ie815,String tipo_oper) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "";
        str += "SELECT    a.azienda, \n"
                + "  a.sotto_az, \n"
                + "  a.cod_accisa, \n"
                + "  a.utente,\n"
                + "  a.tipo_messaggio,\n"
                + "  a.codice_messaggio,\n"
                + "  a.numero_localedraftdaa,\n"
                + "  a.tipo_destinazione,\n"
                + "  a.responsabile_trasp,\n"
                + "  a.unita_trasp,\n"
                + "  a.durata_trasp,\n"
                + "  a.flg_differita,\n"
                + "  a.sped_codice,\n"
                + "  a.sped_denominazione,\n"
                + "  a.sped_codiceidentificativo,\n"
                + "  a.sped_indirizzo,\n"
                + "  a.sped_numerocivico,\n"
                + "  a.sped_cap,\n"
                + "  a.sped_citta,\n"
                + "  a.sped_linguadescr,\n"
                + "  a.lsped_codice,\n"
                + "  a.lsped_denominazione,\n"
                + "  a.lsped_codiceidentificativo,\n"
                + "  a.lsped_indirizzo,\n"
                + "  a.lsped_numerocivico,\n"
                + "  a.lsped_cap,\n"
                + "  a.lsped_citta,\n"
                + "  a.lsped_linguadescr,\n"
                + "  a.sped_codiceufficio,\n"
                + "  a.sped_autoritafisc,\n"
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
                + "  a.codice_modalitatrap,\n"
                + "  a.trasp_infagg,\n"
                + "  a.trasp_linguaingagg,\n"
                + "  a.aztrasp_codice,\n"
                + "  a.aztrasp_denominazione,\n"
                + "  a.aztrasp_codiceidentificativo,\n"
                + "  a.aztrasp_indirizzo,\n"
                + "  a.aztrasp_numerocivico,\n"
                + "  a.aztrasp_cap,\n"
                + "  a.aztrasp_citta,\n"
                + "  a.aztrasp_linguadescr,\n"
                + "  a.primotrasp_codice,\n"
                + "  a.primotrasp_denominazione,\n"
                + "   a.primotrasp_codiceidentificato AS primotrasp_codiceidentificativo,\n"
                + "  a.primotrasp_indirizzo,\n"
                + "  a.primotrasp_numerocivico,\n"
                + "  a.primotrasp_cap,\n"
                + "  a.primotrasp_citta,\n"
                + "  a.primotrasp_linguadescr,\n"
                + "  a.numero_doc,\n"
                + "  a.data_doc,\n"
                + "  a.tipo_speditore,\n"
                + "  a.data_sped,\n"
                + "  a.ora_sped,\n"
                + "  a.codice_tipgaranti,\n"
                + "  a.spedgarac_conto,\n"
                + "  a.spedgarac_tipologiagara,\n"
                + "  a.spedgarac_importocau,\n"
                + "  a.destgarac_conto,\n"
                + "  a.destgarac_tipologiagara,\n"
                + "  a.destgarac_importocau,\n"
                + "  a.traspgarac_conto,\n"
                + "  a.traspgarac_tipologiagara,\n"
                + "  a.traspgarac_importocau,\n"
                + "  a.propgarac_conto,\n"
                + "  a.propgarac_tipologiagara,\n"
                + "  a.propgarac_importocau,  a.arc,  a.nazione_accisa,   a.tipo_doc ";

        str += "FROM a_testata_ie815 AS a ";
        // The id is joined into the WHERE clause as text.
        str += "WHERE a.id=" + id_ie815;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);
        // An "#ERR:" reply leaves the form exactly as it was.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);
                String tipo_doc = daa.get("tipo_doc").toString();
                String nazione_accisa = daa.get("nazione_accisa").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                String tipo_messaggio = daa.get("tipo_messaggio").toString();
                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String tipo_destinazione = daa.get("tipo_destinazione").toString();
                String responsabile_trasp = daa.get("responsabile_trasp").toString();
                String unitam_trasp = daa.get("unita_trasp").toString();
                String durata_trasp = daa.get("durata_trasp").toString();
                String flg_differita = daa.get("flg_differita").toString();

                String sped_codice = daa.get("sped_codice").toString();
                String sped_denominazione = daa.get("sped_denominazione").toString();
                String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
                String sped_indirizzo = daa.get("sped_indirizzo").toString();
                String sped_numerocivico = daa.get("sped_numerocivico").toString();
                String sped_cap = daa.get("sped_cap").toString();
                String sped_citta = daa.get("sped_citta").toString();
                String sped_linguadescr = daa.get("sped_linguadescr").toString();
                String lsped_codice = daa.get("lsped_codice").toString();
                String lsped_denominazione = daa.get("lsped_denominazione").toString();
                String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
                String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
                String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
                String lsped_cap = daa.get("lsped_cap").toString();
                String lsped_citta = daa.get("lsped_citta").toString();
                String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
                String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
                String sped_autoritafisc = daa.get("sped_autoritafisc").toString();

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
                String codice_modalitatrap = daa.get("codice_modalitatrap").toString();

                String trasp_infagg = daa.get("trasp_infagg").toString();
                String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
                String aztrasp_codice = daa.get("aztrasp_codice").toString();
                String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
                String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
                String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
                String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
                String aztrasp_cap = daa.get("aztrasp_cap").toString();
                String aztrasp_citta = daa.get("aztrasp_citta").toString();
                String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
                String primotrasp_codice = daa.get("primotrasp_codice").toString();
                String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
                String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
                String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
                String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
                String primotrasp_cap = daa.get("primotrasp_cap").toString();
                String primotrasp_citta = daa.get("primotrasp_citta").toString();
                String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
                String numero_doc = daa.get("numero_doc").toString();
                String data_doc = daa.get("data_doc").toString().replace("null", "");

                String tipo_speditore = daa.get("tipo_speditore").toString();
                String data_sped = daa.get("data_sped").toString();
                String ora_sped = daa.get("ora_sped").toString();
                String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
                String spedgarac_conto = daa.get("spedgarac_conto").toString();
                String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
                String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
                String destgarac_conto = daa.get("destgarac_conto").toString();
                String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
                String destgarac_importocau = daa.get("destgarac_importocau").toString();
                String traspgarac_conto = daa.get("traspgarac_conto").toString();
                String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
                String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
                String propgarac_conto = daa.get("propgarac_conto").toString();
                String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
                String propgarac_importocau = daa.get("propgarac_importocau").toString();
                String arc = daa.get("arc").toString();

                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
                // Guarantors and details are read by the IE815 id and replace whatever the lists
                // held before.
                ObservableList<ColumnTableSoggettiEAD> garanti = ricer.getFromDBGaranti(id_ie815);
                
                ObservableList<ColumnTableDettTrasp> trasp_dettagli = ricer.getFromDBTraspDett(id_ie815);
                // As in modifica, every control change is made inside this block on the FX thread.
                // An exception partway through stops the updates that follow it.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        lista_garanti.clear();
                        lista_garanti.addAll(garanti);
                         lista_detttrasp.clear();
                         lista_detttrasp.addAll(trasp_dettagli);
                         
                        // Only this set of fields is copied, and the only guarantee amount copied
                        // is the transport one.
                        editText_ie815.setText(numero_localedraftdaa);
                        editText_capaztrasp.setText(aztrasp_cap);
                        editText_capprimotrasp.setText(primotrasp_cap);
                        editText_cittaaztrasp.setText(aztrasp_citta);
                        editText_cittaprimotrasp.setText(primotrasp_citta);
                        editText_codiceaziendatrasp.setText(aztrasp_codice);
                        editText_codiceprimotrasp.setText(primotrasp_codice);
                        editText_identificativoaztrasp.setText(aztrasp_codiceidentificativo);
                        editText_identificativoprimotrasp.setText(primotrasp_codiceidentificativo);
                        editText_denominazioneaztrasp.setText(aztrasp_denominazione);
                        editText_denominazioneprimotrasp.setText(primotrasp_denominazione);

                        editText_duratatrasp.setText(durata_trasp);
                        editText_importogartrasp.setText(traspgarac_importocau);
                        editText_indirizzoaztrasp.setText(aztrasp_indirizzo);
                        editText_indirizzoprimotrasp.setText(primotrasp_indirizzo);
                        editText_infaggtrasp.setText(trasp_infagg);
                        editText_numeroaztrasp.setText(aztrasp_numerocivico);
                        editText_numerocivicoprimotrasp.setText(primotrasp_numerocivico);

                        // Same date handling as in modifica: an empty value clears the picker, and
                        // a non-ISO value throws.
                        if (!data_doc.equals("")) {
                            dtp_datadocdaae1.setValue(LocalDate.parse(data_doc));
                        } else {
                            dtp_datadocdaae1.setValue(null);
                        }
                        editText_numerodocdaae1.setText(numero_doc);

                        // Only the exact string "1" ticks the box.
                        if (flg_differita.equals("1")) {
                            chk_differita.selectedProperty().setValue(true);
                        } else {
                            chk_differita.selectedProperty().setValue(false);
                        }

                        if (!primotrasp_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(primotrasp_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(primotrasp_linguadescr, descr);

                                cmbx_linguadescrprimotrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (!aztrasp_linguadescr.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(aztrasp_linguadescr);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(aztrasp_linguadescr, descr);

                                cmbx_linguatrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                        if (!trasp_linguaingagg.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT001(trasp_linguaingagg);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(trasp_linguaingagg, descr);

                                cmbx_linguainfaggtrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // Same "above 0" rule as in modifica for the transport mode and
                        // responsabile trasporto.
                        if (Integer.parseInt(codice_modalitatrap) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT008(codice_modalitatrap);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_modalitatrap, descr);

                                cmbx_codicemodtrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (Integer.parseInt(responsabile_trasp) > 0) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT016(responsabile_trasp);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(responsabile_trasp, descr);

                                cmbx_responsabiletrasp.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The transport unit is tested for emptiness, as in modifica.
                        if (!unitam_trasp.equals("")) {
                            try {
                                String descr = FXMLDocumentController.ricerca.getDescrizioneT002(unitam_trasp);
                                CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(unitam_trasp, descr);

                                cmbx_unitatrasporto.getSelectionModel().select(cod);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Drops the IE815 link. Because resetta then clears the whole form and state as well, this
     * handler acts as a full reset, run directly on the FX thread.
     */
    @FXML
    private void btnPulisciIE815(ActionEvent event) {
        editText_arc.setText("");
        editText_ie815.setText("");
        id_ie815="";
        resetta();

    }

    /**
     * Sends the destination identifier as a "SeedVerification#@" request and shows the result in
     * an alert. The code is read on the FX thread before the worker starts.
     */
    @FXML
    private void btnVerificaDest(ActionEvent event) {
        String codice_identificativo = editText_codiceidentificativodest.getText().trim();
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    // An error alert is shown when labelWord contains "#ERR:", and an information
                    // alert otherwise.
                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "information", "information");
                    }

                }
            }
        });
        wd.exec("123", inputParam -> {
            try {
                // The reply is raw text: a JSON array of entries, or a message containing "#ERR:".
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                        "SeedVerification#@" + codice_identificativo);
                // A reply containing "#ERR:" is neither parsed nor copied into labelWord.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arty = new JSONArray(data_select);
                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject obj = arty.getJSONObject(i);
                        // JSONObject.get throws JSONException for a missing key, so an entry
                        // lacking any of these eleven keys ends the loop and the message is
                        // replaced with "#ERR:" plus the exception.
                        String amount = obj.get("amount").toString();
                        String sotto_categoria = obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString();
                        String Description = obj.get("Description").toString();
                        String ErrorReason = obj.get("ErrorReason").toString();
                        String DirectDeliveryStatus = obj.get("DirectDeliveryStatus").toString();
                        String Excise = obj.get("Excise").toString();
                        String MeasurementUnit = obj.get("MeasurementUnit").toString();
                        String OperationTypeCode = obj.get("OperationTypeCode").toString();
                        String ReUse = obj.get("ReUse").toString();
                        // One line is appended per entry, holding the authorization role, the CPA
                        // category code and the description, and each line ends with "\n\r".
                        wd.labelWord += " Autorizzazione: " + AuthorizationRole
                                + " CPA: " + CategoryCode + " Descrizione: " + Description + "\n\r";
                    }

                }
            } catch (JSONException ex) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }

    /**
     * Same verification for the place-of-delivery identifier. Its lines separate the three values
     * with " | ".
     */
    @FXML
    private void btnVerificaLDest(ActionEvent event) {
        String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    // As in btnVerificaDest, the "#ERR:" marker alone selects the error alert.
                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "information", "information");
                    }

                }
            }
        });
        wd.exec("123", inputParam -> {
            try {
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                        "SeedVerification#@" + ldest_codiceidentificativo);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arty = new JSONArray(data_select);
                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject obj = arty.getJSONObject(i);
                        String amount = obj.get("amount").toString();
                        String sotto_categoria = obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString();
                        String Description = obj.get("Description").toString();
                        String ErrorReason = obj.get("ErrorReason").toString();
                        String DirectDeliveryStatus = obj.get("DirectDeliveryStatus").toString();
                        String Excise = obj.get("Excise").toString();
                        String MeasurementUnit = obj.get("MeasurementUnit").toString();
                        String OperationTypeCode = obj.get("OperationTypeCode").toString();
                        String ReUse = obj.get("ReUse").toString();
                        // Builds the line text that the information alert displays.
                        wd.labelWord += " Autorizzazione: " + AuthorizationRole
                                + " | CPA: " + CategoryCode + " | Descrizione: " + Description + "\n\r";
                    }

                }
            } catch (JSONException ex) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }
}
