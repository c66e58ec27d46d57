/*
 * Records, edits, deletes, lists and transmits DSTT communications from a JavaFX form backed by a
 * remote database, reached through the shared helpers of FXMLDocumentController. Saving, deleting
 * and sending each run as a task inside a WorkIndicatorDialog held in the field wd. Its labelWord
 * carries the message shown when the task ends, and its end callback reloads the table through
 * refreshLista. Writes are built as a batch of parallel lists (statement text, statement type,
 * parameter types and values, last-id flags, lengths), serialized by makeStringJsonDB and sent
 * with the "dbInteraction#@" prefix; a reply containing "#ERR:" marks a failure. Edit mode is
 * shared state: modificaMovimentazione sets flag_modifica and id and loads the row, and salva then
 * updates that row instead of inserting a new one.
 */
package comunicazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableComunicazioni;
import vin.Class.ColumnTableDSTT;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class DSTTController implements Initializable {

    /**
     * Communication identifier; when it is left empty on a new entry, salva generates one from the
     * year and the DSTT counter.
     */
    @FXML
    private TextField editText_identificativo;
    /**
     * Quantity written to the body row's qtaKg; salva rejects it when empty, and updateDB also
     * rejects it when it is not a plain number.
     */
    @FXML
    private TextField editText_qta;

    /**
     * Lists the DSTT communications; its selected row drives delete, edit and send, and its window
     * owns every WorkIndicatorDialog opened here.
     */
    @FXML
    public TableView<ColumnTableComunicazioni> table_operazioni;
    @FXML
    TableColumn<ColumnTableComunicazioni, Boolean> checked;
    @FXML
    TableColumn<ColumnTableComunicazioni, Integer> column_id;
    @FXML
    TableColumn<ColumnTableComunicazioni, Integer> column_codice;
    @FXML
    TableColumn<ColumnTableComunicazioni, String> column_data;
    @FXML
    TableColumn<ColumnTableComunicazioni, String> column_operazione;

    @FXML
    private TableColumn<?, ?> column_codice1;
    /**
     * Container over which the TEST/REALE JFXDialog is shown.
     */
    @FXML
    private StackPane stackmaster;
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private JFXButton btn_modifica_movimento;
    /**
     * Campaign years, filled with 2000 to 2098 on the FX thread after initialize; salva refuses to
     * save while nothing is selected.
     */
    @FXML
    private ComboBox<Integer> cmbx_campagna;
    @FXML
    private RadioButton chk_propriimp;
    @FXML
    private ToggleGroup typex;
    @FXML
    private RadioButton chk_impdittaprod;
    @FXML
    private HBox box_ditta;
    @FXML
    private TextField editText_dittacuaa;
    @FXML
    private TextField editText_dittacuaa1;
    @FXML
    private TextField editText_dittacuaa11;
    @FXML
    private TextField editText_uvatras;
    @FXML
    private TextField editText_uvaproprieta;
    @FXML
    private RadioButton chk_spandimentoagro;
    @FXML
    private TextField editText_comppropriohl;
    @FXML
    private RadioButton chk_compostaggio;
    @FXML
    private TextField editText_compaltrohl;
    @FXML
    private RadioButton chk_prodenerg;
    @FXML
    private RadioButton chk_altro;
    @FXML
    private Text txt_icqrf;
    /**
     * Rebuilt each time the TEST/REALE dialog opens; the OK handler reads its selection.
     */
    ComboBox<String> edit;

    @FXML
    private DatePicker dtp_comunica;
    @FXML
    private TableView<ColumnTableDSTT> table_dstt;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_prodotto;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_usoagrkg;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_usoenkg;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_usoaltrokg;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_alcolanidro;
    @FXML
    private TableColumn<ColumnTableDSTT, String> column_umidita;
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table_data;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_button;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, Boolean> column_datal;

    /**
     * False makes salva insert a new communication; true makes it update the row whose header id
     * is in the field id. Set by modificaMovimentazione, cleared by btnNuovaOperazione, by
     * modifica when the row already has a state, and after a save whose task did not return 0.
     */
    public boolean flag_modifica = false;
    /**
     * Backing list of table_operazioni; refreshLista clears it and then replaces the field with a
     * newly loaded list.
     */
    public ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.<ColumnTableComunicazioni>observableArrayList();

    /**
     * Starts the send flow for the selected DSTT communication by first asking whether to transmit
     * in test or for real.
     */
    @FXML
    void btnInvia(ActionEvent event) {
        alertDialogTESTREALE("DSTT");
    }
    /**
     * Send mode chosen in the dialog, "TEST" or "REALE".
     */
    String tipoInvio = "";
    /**
     * Operation type passed through to the send; reset to "" each time the dialog opens.
     */
    String tipooperazione = "";

    /**
     * Shows a JFXDialog over stackmaster with a two-entry combo and OK and ANNULLA buttons. OK
     * derives tipoInvio and, for a DSTT operation, starts senderComunicazione before closing the
     * dialog; ANNULLA only closes it. Both send fields are reset first, so a choice made in an
     * earlier dialog does not carry over.
     */
    private void alertDialogTESTREALE(String tipoOper) {
        tipoInvio = "";
        tipooperazione = "";
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        edit = new ComboBox<>();
        edit.getItems().add("TEST -TRASMETTI");
        edit.getItems().add("REALE -TRASMETTI");
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        final JFXDialog dialog = new JFXDialog(stackmaster, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // The first five characters, trimmed, give the mode: "TEST -TRASMETTI" yields
                    // "TEST " and then "TEST", while "REALE -TRASMETTI" yields "REALE". With
                    // nothing chosen, the selected item is null, the call throws, the exception is
                    // logged and the dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    List<ColumnTableClienti> lis = new ArrayList<>();
                    // Only operation names containing "DSTT" start a send; the dialog closes once
                    // senderComunicazione has returned.
                    if (tipoOper.contains("DSTT")) {
                        senderComunicazione(tipoOper, tipooperazione, tipoInvio);
                    }

                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5, 5, 5, 5));
        btn2.setPadding(new Insets(5, 5, 5, 5));
        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stackmaster);
        dialog.show();
    }

    /**
     * Runs salva; exceptions raised while setting up the task are swallowed here, while validation
     * and database messages reach the user through wd.labelWord.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            salva();
        } catch (Exception e) {
        }
    }
    /**
     * Current work dialog, replaced by each save, delete and send and set back to null by their
     * end callbacks; the task bodies write their user messages into its labelWord.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Hands the JSON to the transport helper with the fixed target "TrasSiRPV" and the size of its
     * "lista" array as a string, so one selected communication gives "1". A JSON without "lista"
     * throws JSONException before anything is sent.
     */
    private void invioComunicazione(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        FXMLDocumentController.util.sendTrasportatore(tipoInvio, tipooperazione, "TrasSiRPV", json, String.valueOf(js.length()));
    }

    private void senderComunicazione(String tipoOper, String tipooperazione, String tipoInvio) {

        // The task returns 0 when the send fails, and the end notification shows why.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                // Comparing the string form matches a result of 0 whatever its boxed type, and
                // only then is the error toast shown.
                if ("0".equals(String.valueOf(result))) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The selection is read on the FX thread before the task starts, so the task sends the row
        // that was selected when OK was pressed. With no row selected, com is null, the task's
        // call on it throws, and the catch returns 0 with the failure text.
        ColumnTableComunicazioni com = table_operazioni.getSelectionModel().getSelectedItem();
        wd.exec("123", inputParam -> {
            try {
                // the selected communication, by its identificativo
                invioComunicazione(tipooperazione, new JSONObject().put("lista", new JSONArray().put(new JSONObject().put("codice", com.getColumn_codice()))), tipoInvio);
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "Trasmissione non riuscita: " + ex.getMessage();
                return 0;
            }
            return 1;
        });
    }

    /**
     * The work runs inside a WorkIndicatorDialog. A return value of 0 marks a validation stop, and
     * labelWord holds the message to show. The end notification then refreshes the list and,
     * unless the work returned 0, clears the form and leaves edit mode.
     */
    private void salva() throws JSONException {
        // A new dialog is created for each save; its end callback runs once the task below has
        // produced its result.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                System.out.println(result);
                refreshLista();
                if (!"0".equals(String.valueOf(result))) {
                    editText_identificativo.setText("");
                    cmbx_campagna.getSelectionModel().clearSelection();
                    editText_qta.setText("");
                    flag_modifica = false;
                }
                wd = null;
            } catch (JSONException ex) {
                Logger.getLogger(DSTTController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                String identificativo;
                String numeratore = "";
                identificativo = editText_identificativo.getText().trim();
                LocalDate dt = LocalDate.now();
                LocalTime time = LocalTime.now();
                // Time part of the stored operation date; combined with LocalDate's ISO text it
                // gives data_oper in the form yyyy-MM-dd HH:mm:ss.
                DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
                // LocalDate.toString is ISO yyyy-MM-dd, so the first four characters are the year
                // used for the counter and for the identifier.
                String anno = dt.toString().substring(0, 4);
                // An empty identifier means a new one is generated from the year and the DSTT
                // counter. With a stored counter of 7, numeratore becomes "8" and the identifier
                // is anno + "DSTT8". A counter that is not an integer makes parseInt throw, and
                // the catch below returns 0 with the error message.
                if (identificativo.equals("")) {
                    numeratore = String.valueOf(Integer.parseInt(vin.controller.FXMLDocumentController.ricerca.getIdentificativoComunicazione(anno, "DSTT", "0")) + 1);
                    identificativo = anno + "DSTT" + numeratore;
                }
                String qta = editText_qta.getText().trim();
                String campagna = "0";
                // The campaign is checked before the quantity, so when both are missing only
                // "Selezionare la campagna" is reported.
                Integer camapgn = cmbx_campagna.getSelectionModel().getSelectedItem();
                if (camapgn == null) {
                    wd.labelWord = "Selezionare la campagna";
                    return 0;
                } else {
                    campagna = camapgn + "";
                }
                // Only emptiness is checked here; the numeric format is checked in updateDB, not
                // on the insert path.
                if (qta.equals("")) {
                    wd.labelWord = "Inserire la qta";
                    return 0;
                }
                // Insert path: the identifier, whether typed or generated, must not already exist
                // for DSTT.
                if (flag_modifica == false) {
                    if (!FXMLDocumentController.ricerca.getIfCodiceComunicazioneExist("DSTT", identificativo)) {
                        insertDB("DSTT", identificativo, dt.toString() + " " + FOMATTER.format(time), numeratore, qta, campagna);
                    } else {
                        wd.labelWord = "Identificativo gi\u00e0 esistente !";
                        // This branch returns 1, so the end callback clears the form and leaves
                        // edit mode although nothing was written; the message stays in labelWord.
                        return 1;
                    }
                } else {
                    // The update uses the header id recorded when editing started, not the
                    // identifier field, and does not touch the counter.
                    this.updateDB(this.id + "", qta, campagna);
                }
                return 1;
            } catch (Exception e) {
                // Any exception in the steps above stops the save with its text as the message and
                // returns 0, so the form keeps its values.
                wd.labelWord = e.toString();
                return 0;
            }
        });
    }

    private void insertDB(String operazione, String codice, String data_oper, String numeratore, String qta, String campagna) throws JSONException {
        List<String> tipoSQLmx = new ArrayList<String>();
        List<String> strSQLmx = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<Integer>();
        List<Boolean> lastIDmx = new ArrayList<Boolean>();
        String tipo_insmx[][] = null;
        String valoremx[][] = null;
        int iterator = 0;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        String res[] = new String[1];
        ipos.clear();
        alores.clear();
        strSQLmx.clear();
        lastIDmx.clear();
        lenghtBidimensionalArraymx.clear();
        tipoSQLmx.clear();
        tipo_insmx = null;
        valoremx = null;
        iterator = 0;

        //CANCELLO I NUMERATORI
        String anno = data_oper.substring(0, 4);
        // When a numeratore was generated, the year's DSTT counter rows for the current company,
        // sub-company and ICQRF are deleted first. The insert at the end then leaves exactly one
        // counter row holding the new numeratore.
        if (!numeratore.equals("")) {
            String s = "DELETE FROM t_numeratori_comunicazioni WHERE anno='" + anno + "' AND operazione='DSTT' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
            // A statement without parameters is recorded with a one-element "" array for both its
            // types and its values.
            lastIDmx.add(false);
            tipoSQLmx.add("delete");
            strSQLmx.add(s);
            lenghtBidimensionalArraymx.add(0);
            res = new String[1];
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
        }

        // This call leaves its statement in the shared lists of sqlUtil, which are copied right
        // below, before the next sqlUtil call.
        FXMLDocumentController.sqlUtil.insert_t_testata_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, operazione, data_oper, campagna);
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        res = new String[1];
        res[0] = "";
        // All parameter types and values of that call are stored as one array under a single key.
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //CREO LA VARIABILE SET_
        lastIDmx.add(false);
        tipoSQLmx.add("insert");
        // LAST_INSERT_ID gives the id generated by the most recent insert in the session, so this
        // statement must follow the header insert directly for @id_testata to name the new header.
        strSQLmx.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArraymx.add(0);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        // "@id_testata" is passed in place of a header id so that the body row links to the header
        // created earlier in the same batch.
        FXMLDocumentController.sqlUtil.insert_t_corpo_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_testata", qta);
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //INSERISCO IL NUMERATORE
        if (!numeratore.equals("")) {
            // Records the new counter with the identifier and the year, replacing the rows deleted
            // at the start of the batch.
            FXMLDocumentController.sqlUtil.insert_t_numeratori_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, operazione, anno, numeratore);
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            res = new String[1];
            res[0] = "";
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        // Turns the position-keyed maps into two-dimensional arrays, one row per key, for
        // makeStringJsonDB.
        tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
        // The whole batch goes to the server in one request; a reply containing "#ERR:" only sets
        // the message, and salva still returns 1 after this method returns.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")) {
            wd.labelWord = data_select;
        }
    }

    /**
     * Changes the campaign on the header and the quantity on its body rows, found through the
     * header id, in one batch of two statements sent with type "delete" and no parameters. The
     * regex accepts an optional minus sign and a decimal point only with digits on both sides:
     * "12", "-3" and "12.5" pass, while "12," and ".5" stop with "Inserire la qta".
     */
    private void updateDB(String id, String qta, String campagna) throws JSONException {
        // qta is concatenated into the SQL text, so only plain numbers are accepted
        if (!qta.matches("-?\\d+(\\.\\d+)?")) {
            wd.labelWord = "Inserire la qta";
            return;
        }
        List<String> tipoSQLmx = new ArrayList<String>();
        List<String> strSQLmx = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<Integer>();
        List<Boolean> lastIDmx = new ArrayList<Boolean>();
        String tipo_insmx[][] = null;
        String valoremx[][] = null;
        int iterator = 0;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        String res[] = new String[1];
        ipos.clear();
        alores.clear();
        strSQLmx.clear();
        lastIDmx.clear();
        lenghtBidimensionalArraymx.clear();
        tipoSQLmx.clear();
        tipo_insmx = null;
        valoremx = null;
        iterator = 0;

        String s = "UPDATE t_testata_comunicazioni SET campagna=" + campagna + " WHERE id=" + id;
        lastIDmx.add(false);
        tipoSQLmx.add("delete");
        strSQLmx.add(s);
        lenghtBidimensionalArraymx.add(0);
        // The same one-element array sits under both keys of both maps, which works because every
        // entry holds "".
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        // Body rows are matched through id_testata, so every body row of that header gets the same
        // quantity.
        s = "UPDATE t_corpo_comunicazioni SET qtaKg=" + qta + " WHERE id_testata=" + id;
        lastIDmx.add(false);
        tipoSQLmx.add("delete");
        strSQLmx.add(s);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);

        // As in insertDB, an "#ERR:" reply only sets the message; salva returns 1 afterwards.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")) {
            wd.labelWord = data_select;
        }
    }

    /**
     * Returns the form to insert mode; selectFirst picks the earliest year, 2000, once the
     * campaign list is filled, and selects nothing while the list is still empty.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_identificativo.setText("");
            editText_qta.setText("");
            cmbx_campagna.getSelectionModel().selectFirst();
            flag_modifica = false;
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the selected communication through elimina; without a selection nothing happens, and
     * exceptions are swallowed.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes a communication only when getOperazioneComunicazioniStatoVuoto returns true for the
     * current company, sub-company, ICQRF and id, and the user then types PROCEDI. The delete runs
     * as a task whose end callback clears the identifier and reloads the list. The returned
     * boolean is false on every path that returns, so the outcome shows only in the refreshed
     * table and in labelWord.
     */
    public boolean elimina(int id_delete) throws JSONException {
        int id_sian_deri = 0;
        String cod_oper_de = "";

        boolean operconf = vin.controller.FXMLDocumentController.ricerca.getOperazioneComunicazioniStatoVuoto(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_delete + "");
        if (operconf) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // The typed text, once trimmed, must equal "PROCEDI" exactly, in upper case; Cancel or
            // any other text leaves the row in place with no message.
            if (resultim.isPresent() && (resultim.get().trim().equals("PROCEDI"))) {
                try {
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        try {
                            System.out.println(result);
                            editText_identificativo.setText("");
                            refreshLista();
                            wd = null;
                        } catch (JSONException ex) {
                            Logger.getLogger(DSTTController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            List<String> tipoSQL = new ArrayList<String>();
                            List<String> strSQL = new ArrayList<String>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
                            List<Boolean> lastID = new ArrayList<Boolean>();
                            String str = "";
                            String data_select = "";
                            String tipo_ins[][] = null;
                            String valore[][] = null;
                            String data_oper = "";
                            String strJson = "";

                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();

                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lenghtBidimensionalArray = new ArrayList<>();
                            int iterator = 0;
                            // Holds one row per statement, and only column 0 is used, holding ""
                            // because neither delete has parameters.
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                            lastID.add(false);
                            // The header and its body rows are removed in the same batch, header
                            // first.
                            strSQL.add("DELETE FROM t_testata_comunicazioni WHERE id=" + id_delete);
                            tipoSQL.add("delete");
                            lenghtBidimensionalArray.add(0);
                            tipo_ins[iterator][0] = "";
                            valore[iterator][0] = "";
                            iterator++;
                            lastID.add(false);
                            strSQL.add("DELETE FROM t_corpo_comunicazioni WHERE id_testata=" + id_delete);
                            tipoSQL.add("delete");
                            lenghtBidimensionalArray.add(0);
                            tipo_ins[iterator][0] = "";
                            valore[iterator][0] = "";
                            iterator++;
                            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // 1 marks success; 0 keeps the server's "#ERR:" reply as the message.
                            if (!data_select.contains("#ERR:")) {
                                return 1;
                            } else {
                                wd.labelWord = data_select;
                                return 0;
                            }
                        } catch (Exception e) {
                            // An exception also returns 1; the end callback reloads the list for
                            // either result.
                            return 1;
                        }
                    });

                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
            }
        } else {
            wd.labelWord = "Impossibile cancellare un operazione gi\u00e0 trasmessa al SIAN";
        }
        return false;
    }

    /**
     * Opens the search-and-print view as an application-modal window and waits until it is closed;
     * loading errors are swallowed.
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
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
        } catch (Exception e) {
        }

    }
    /**
     * Header id of the communication being edited, kept for salva's update path.
     */
    int id = 0;

    /**
     * Enters edit mode for the selected row and loads that row into the form; with no selection
     * nothing changes.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                // The flag is set before loading so that modifica can clear it again when the row
                // already has a state.
                flag_modifica = true;
                id = oper.getColumn_id();
                modifica(oper.getColumn_id());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Loads one header joined to its body row by id. For each returned record, it fills the
     * identifier, quantity and campaign when stato is empty; otherwise it leaves edit mode and
     * shows the state in an error alert. The LEFT JOIN keeps a header that has no body row. An
     * "#ERR:" reply, or a record that fails to read, is shown in an error alert.
     */
    private void modifica(int id) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);

        LocalDate dt = FXMLDocumentController.util.getDateBeforeDate(this.WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate date_partenza = LocalDate.now();
        String str = "SELECT a.id,a.operazione,a.data_oper,a.campagna,b.qtaKg,a.codice,a.stato FROM t_testata_comunicazioni AS a LEFT JOIN t_corpo_comunicazioni AS b ON a.id=b.id_testata WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String data_oper = rec.getString("data_oper");
                    data_oper = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_oper);
                    String operazione = rec.getString("operazione").trim();
                    String campagna = rec.get("campagna").toString();
                    String stato = rec.get("stato").toString().trim();
                    String codice = rec.get("codice").toString();
                    String qtaKg = rec.get("qtakg").toString();

                    ObservableList<Integer> list = FXCollections.<Integer>observableArrayList();
                    // campagna must be integer text; the parsed year is then selected in the
                    // combo.
                    list.add(Integer.parseInt(campagna));
                    if (stato.equals("")) {
                        this.editText_identificativo.setText(codice);
                        this.editText_qta.setText(qtaKg);
                        this.cmbx_campagna.getSelectionModel().select(list.get(0));
                    } else {
                        flag_modifica = false;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Operazione gi\u00e0 con stato " + stato);
                    }
                } catch (JSONException | ParseException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Read from the application parameters in initialize; refreshLista passes it negated, and
     * modifica passes it to getDateBeforeDate.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Clears the current list, which is still the table's items, then loads a new one for DSTT
     * with the negated WBS_SHOW_LISTE_OPERAZIONI and binds the table to it. With a parameter of
     * 30, the lookup receives -30.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = vin.controller.FXMLDocumentController.ricerca.refreshListaOperazioniComunicazione("DSTT", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        table_operazioni.refresh();
    }

    /**
     * Date picker whose text editor is hidden in initialize, so only its calendar button shows; a
     * picked date is only printed.
     */
    @FXML
    private JFXDatePicker btnAddData;

    /**
     * Reads WBS_SHOW_LISTE_OPERAZIONI, sets up the picker and the column factories, queues the
     * campaign years and loads the first list. The listed checked exceptions are logged and leave
     * the controller only partly set up.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            ObservableList<Integer> list = FXCollections.<Integer>observableArrayList();
            btnAddData.getEditor().setVisible(false);
            btnAddData.getEditor().setManaged(false);
            btnAddData.valueProperty().addListener((ChangeListener<LocalDate>) (ov, oldValue, newValue) -> {
                LocalDate dt = newValue;
                System.out.println(dt.toString());
            });

            // PropertyValueFactory finds each value through the named property, so "column_id"
            // reads column_idProperty() or getColumn_id() on each row.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_codice"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_operazione"));

            // The years are added in a later pulse of the FX thread, after initialize and the
            // first refreshLista have run.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // Builds 99 years: a one-digit i is prefixed with "200" (7 gives 2007) and a
                    // two-digit i with "20" (42 gives 2042), so the range is 2000 to 2098.
                    for (int i = 0; i < 99; i++) {
                        if (String.valueOf(i).length() == 1) {
                            String jy = "200" + i;
                            Integer into = new Integer(jy);
                            list.add(into);
                        } else {
                            String jy = "20" + i;
                            Integer into = new Integer(jy);
                            list.add(into);
                        }
                    }
                    // The loop already produces ascending years; sorting keeps that order.
                    list.sort(Integer::compareTo);
                    cmbx_campagna.getItems().addAll(list);
                }
            });

            this.refreshLista();
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(DSTTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
