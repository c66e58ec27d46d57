/*
 * Runs a JavaFX form for DVIN communications: a table of saved operations plus fields for
 * identificativo, quantity and campaign year. Saving, deleting and loading each build a list of
 * SQL statements with parallel metadata lists, turn them into JSON through
 * FXMLDocumentController.util, and send the result through sk1Comm with the "dbInteraction#@"
 * prefix; a reply containing "#ERR:" marks a failure. Save, delete and send run inside a
 * WorkIndicatorDialog whose task returns 1 or 0, passes messages through wd.labelWord, and whose
 * end notification updates the table and form. The fields flag_modifica and id, set by
 * modificaMovimentazione, decide whether the next save updates an existing row or inserts a new
 * one.
 */
package comunicazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.math.BigDecimal;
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
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableComunicazioni;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class DVINController implements Initializable {

    /**
     * When left blank, salva builds the identificativo from the year, "DVIN" and the next stored
     * counter.
     */
    @FXML
    private TextField editText_identificativo;

    /**
     * Quantity text; updateDB requires it to parse as a BigDecimal, while the insert path only
     * checks that it is not blank.
     */
    @FXML
    private TextField editText_qta;
    /**
     * Its items are replaced by every refreshLista, and its window is the owner of every
     * WorkIndicatorDialog, so the table must be in a shown scene before save, delete or send.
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

    /**
     * Container the JFXDialog of alertDialogTESTREALE is drawn over.
     */
    @FXML
    StackPane stackmaster;
    /**
     * True after a row is loaded through modificaMovimentazione, so salva updates row id instead
     * of inserting; it is cleared by a successful save or by btnNuovaOperazione.
     */
    public boolean flag_modifica = false;
    /**
     * Bound to the table, and swapped for a new list by refreshLista.
     */
    public ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Only one work dialog is held at a time: each action creates a new one and its end
     * notification sets this back to null, and labelWord carries the task's message to the end
     * handler.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnInvia(ActionEvent event) {
        // "DVIN" is the only operation type that the OK handler passes on to senderComunicazione.
        alertDialogTESTREALE("DVIN");
    }

    /**
     * Set from the dialog choice to "TEST" or "REALE"; tipooperazione is reset to empty on each
     * opening and passed on unchanged.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    ComboBox<String> edit;
    @FXML
    ComboBox<Integer> cmbx_campagna;

    /**
     * Shows a modal choice between test and real transmission; only the OK button starts a send,
     * and ANNULLA closes without sending.
     */
    private void alertDialogTESTREALE(final String tipoOper) {
        // Cleared so that a value from an earlier opening of the dialog is not reused.
        tipoInvio = "";
        tipooperazione = "";
        //Creating a dialog
        final JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        edit = new ComboBox<String>();

        //Filling the combo box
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

        //Adding buttons to the dialog pane
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);

        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                try {

                    // The first five characters are trimmed: "TEST -TRASMETTI" gives "TEST" and
                    // "REALE -TRASMETTI" gives "REALE". With nothing chosen, getSelectedItem is
                    // null, substring throws, the exception is logged and the dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    List<ColumnTableClienti> lis  =  new ArrayList();
                   if (tipoOper.contains("DVIN")) {
                       senderComunicazione(tipoOper, tipooperazione, tipoInvio);
                   }
                   
                    // Reached only when no exception was thrown, so a failed choice keeps the
                    // dialog on screen.
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });

        //Adding buttons to the dialog pane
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

        // Attaches the dialog to stackmaster before show, the same container given to the
        // constructor.
        dialog.setDialogContainer(stackmaster);
        dialog.show();

    }

    /**
     * Exceptions thrown while setting up the save are dropped here; errors inside the task are
     * reported through wd.labelWord.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            salva();
        } catch (Exception er) {

        }
    }

    /**
     * The last argument is the number of entries in "lista" as text, so a single selected row
     * sends "1"; "TrasSiRPV" is passed through unchanged.
     */
    private void invioComunicazione(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        FXMLDocumentController.util.sendTrasportatore(tipoInvio, tipooperazione, "TrasSiRPV", json, String.valueOf(js.length()));

    }

    /**
     * This runs the work dialog with a task that returns 1 once a row is selected, 0 otherwise.
     * When it ends, a 0 shows its message and the task reference is released.
     */
    private void senderComunicazione(String tipoOper, String tipooperazione, String tipoInvio) {
        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            try {
                // Comparing String.valueOf(result) with "0" gives the same test whether the task
                // result arrives as an Integer or as text.
                if ("0".equals(String.valueOf(result))) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The selection is read before exec, so the task works on the row that was selected when
        // OK was pressed.
        ColumnTableComunicazioni com = table_operazioni.getSelectionModel().getSelectedItem();
        wd.exec("123", inputParam -> {
            // With no row selected, the task returns 0 and the end handler shows an error toast.
            if (com == null) {
                wd.labelWord = "Selezionare un'operazione";
                return 0;
            }
            try {
                // the selected communication, by its identificativo
                invioComunicazione(tipooperazione, new JSONObject().put("lista", new JSONArray().put(new JSONObject().put("codice", com.getColumn_codice()))), tipoInvio);
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });
    }

    /**
     * Validates the form and then inserts or updates inside a work task. The task returns 0 with a
     * message in wd.labelWord when the campaign or quantity is missing, the identificativo already
     * exists, or anything throws; otherwise it returns 1.
     */
    private void salva() throws JSONException {

        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            try {

                System.out.println(result);

                // After the task ends, the list is reloaded. Unless the task returned 0, the form
                // is cleared and flag_modifica is reset, so the next save inserts again.
                refreshLista();
                if (!"0".equals(String.valueOf(result))) {
                    editText_identificativo.setText("");
                    cmbx_campagna.getSelectionModel().clearSelection();
                    editText_qta.setText("");
                    flag_modifica = false;
                }
                wd = null;
            } catch (JSONException ex) {
                Logger.getLogger(DVINController.class.getName()).log(Level.SEVERE, null, ex);
            }

        });
        wd.exec("123", inputParam -> {

            try {

                String identificativo = editText_identificativo.getText().trim();
                String numeratore = "";
                // Date and time are read once, so the year, the generated identificativo and
                // data_oper all come from the same moment.
                LocalDate dt = LocalDate.now();
                LocalTime time = LocalTime.now();
                // Together with LocalDate.toString this gives data_oper in the form "yyyy-MM-dd
                // HH:mm:ss", and the first four characters of the ISO date are the year.
                DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
                String anno = dt.toString().substring(0, 4);
                if (identificativo.equals("")) {
                    // With no identificativo typed, the next counter is the stored one plus 1. A
                    // stored "7" gives numeratore "8" and identificativo anno+"DVIN8". A
                    // non-numeric stored value makes parseInt throw, and the catch below reports
                    // it.
                    numeratore = String.valueOf(Integer.parseInt(FXMLDocumentController.ricerca.getIdentificativoComunicazione(anno, "DVIN", "0")) + 1);
                    identificativo = anno + "DVIN" + numeratore;
                }

                // The counter is read before these checks, so the lookup happens even when the
                // campaign or quantity check then fails.
                String qta = editText_qta.getText().trim();
                String campagna = "0";

                Integer camapgn = cmbx_campagna.getSelectionModel().getSelectedItem();
                // The campaign is checked before the quantity, so with both missing only the
                // campaign message is shown.
                if (camapgn == null) {
                    wd.labelWord = "Selezionare la campagna";
                    return 0;
                }
                campagna = camapgn + "";

                if (qta.equals("")) {
                    wd.labelWord = "Inserire la qta";
                    return 0;
                }

                // The duplicate check runs only for new rows; an update never changes the
                // identificativo.
                if (!flag_modifica) {
                    if (FXMLDocumentController.ricerca.getIfCodiceComunicazioneExist("DVIN", identificativo)) {
                        wd.labelWord = "Identificativo già esistente !";
                        return 0;
                    }
                    // numeratore stays empty when the user typed an identificativo, and insertDB
                    // then leaves the counter table untouched.
                    insertDB("DVIN", identificativo, dt.toString() + " " + FOMATTER.format(time), numeratore, qta, campagna);
                } else {
                    // The update is keyed by the id field stored when the row was loaded, not by
                    // the identificativo on screen.
                    updateDB(id + "", qta, campagna);
                }

            } catch (Exception er) {
                // Any exception, including a failed counter parse, becomes the message and makes
                // the task return 0.
                wd.labelWord = er.getMessage();
                return 0;
            }
            return 1;
        });

    }

    private void insertDB(String operazione, String codice, String data_oper, String numeratore, String qta, String campagna) throws JSONException {

        List<String> tipoSQLmx = new ArrayList();
        List<String> strSQLmx = new ArrayList();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList();
        List<Boolean> lastIDmx = new ArrayList();

        String tipo_insmx[][] = null;
        String valoremx[][] = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        int iterator = 0;
        String[] res = new String[1];

        ipos.clear();
        alores.clear();
        strSQLmx.clear();
        lastIDmx.clear();
        lenghtBidimensionalArraymx.clear();
        tipoSQLmx.clear();

        tipo_insmx = null;
        valoremx = null;

        iterator = 0;

        // data_oper comes from salva in ISO form, so its first four characters are the year used
        // to key the counter row.
        String anno = data_oper.substring(0, 4);
        // Deleting the old counter before inserting the new one keeps a single counter row per
        // year, operation, azienda, sotto_az and icqrf.
        if (!numeratore.equals("")) {
            //svuoto il numeratore
            String s = "DELETE FROM t_numeratori_comunicazioni WHERE anno='" + anno + "' AND operazione='DVIN' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
            lastIDmx.add(false);
            tipoSQLmx.add("delete");
            strSQLmx.add(s);
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
        }

        //Inizio inserimento testata
        FXMLDocumentController.sqlUtil.insert_t_testata_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, operazione, data_oper, campagna);
        // The sqlUtil helper fills its own lists, and they are copied right after each helper call
        // so that they describe the statement just built.
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        lastIDmx.add(false);
        tipoSQLmx.add("insert");
        // A plain statement with no parameters; it is recorded as "insert" and stores the database
        // variable used by the body insert.
        strSQLmx.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArraymx.add(0);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        //fine inserimento testata

        //Inizio inserimento corpo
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
        //Fine inserimento corpo

        if (!numeratore.equals("")) {
            //Inizio inserimento numeratore relativo all'utente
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
        //Fine inserimento numeratore relativo all'utente
        tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A "#ERR:" reply leaves its text in wd.labelWord and the method returns.
        if ((data_select.contains("#ERR:"))) {
            wd.labelWord = data_select;
            return;
        }
    }

    /**
     * Sends two UPDATE statements in one request, one changing the header's campagna and one
     * changing the body's qtaKg, both matched by the header id.
     */
    private void updateDB(String id, String qta, String campagna) throws JSONException {

        // la quantita' viene concatenata nella query: deve essere un numero
        try {
            // The text is rewritten in plain decimal form, for example "1e3" becomes "1000" and
            // "12.50" stays "12.50"; text that is not a number sets the message and no request is
            // sent.
            qta = new BigDecimal(qta).toPlainString();
        } catch (NumberFormatException ex) {
            wd.labelWord = "Inserire la qta";
            return;
        }

        List<String> tipoSQLmx = new ArrayList();
        List<String> strSQLmx = new ArrayList();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList();
        List<Boolean> lastIDmx = new ArrayList();

        String tipo_insmx[][] = null;
        String valoremx[][] = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        int iterator = 0;
        String[] res = new String[1];

        ipos.clear();
        alores.clear();
        strSQLmx.clear();
        lastIDmx.clear();
        lenghtBidimensionalArraymx.clear();
        tipoSQLmx.clear();

        tipo_insmx = null;
        valoremx = null;

        iterator = 0;

        // campagna comes from an Integer and id is an int, so both are numeric when joined into
        // the statement.
        String s = "UPDATE t_testata_comunicazioni SET campagna=" + campagna + " WHERE id=" + id;
        lastIDmx.add(false);
        // Both updates are recorded with type "delete" and empty parameter rows, the same way
        // insertDB records its counter delete.
        tipoSQLmx.add("delete");
        strSQLmx.add(s);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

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
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if ((data_select.contains("#ERR:"))) {
            wd.labelWord = data_select;
            return;
        }

    }

    /**
     * Clears the form for a new entry; selectFirst picks the smallest campaign year because the
     * combo is sorted in initialize.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_identificativo.setText("");
            editText_qta.setText("");
            cmbx_campagna.getSelectionModel().selectFirst();
            flag_modifica = false;
        } catch (Exception er) {

        }
    }

    /**
     * Does nothing without a selected row; exceptions from elimina are dropped.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {

        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                int id_delete = oper.getColumn_id();

                elimina(id_delete);

            } catch (Exception er) {

            }
        }
    }

    /**
     * Deletes a header and its body rows only when getOperazioneComunicazioniStatoVuoto reports
     * true, and only after the user types PROCEDI (trimmed, case-sensitive); otherwise it shows an
     * error. It returns false on every path, so callers learn nothing from the return value.
     */
    public boolean elimina(int id_delete) throws JSONException {

        int id_sian_deri = 0;
        String cod_oper_de = "";
        boolean operconf = FXMLDocumentController.ricerca.getOperazioneComunicazioniStatoVuoto(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_delete + "");

        if (operconf == true) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            // A cancelled dialog or any other word leaves the data untouched and no task starts.
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {

                try {

                    wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {

                        try {

                            System.out.println(result);
                            editText_identificativo.setText("");
                            // The list is reloaded whatever the task returned.
                            refreshLista();
                            wd = null;
                        } catch (JSONException ex) {
                            Logger.getLogger(DVINController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    });
                    wd.exec("123", inputParam -> {

                        try {
                            List<String> tipoSQL = new ArrayList();
                            List<String> strSQL = new ArrayList();
                            List<Integer> lenghtBidimensionalArray = new ArrayList();
                            List<Boolean> lastID = new ArrayList();
                            String str = "";
                            String data_select = "";
                            String tipo_ins[][] = null;
                            String valore[][] = null;
                            String data_oper = "";
                            String strJson = "";

                            strSQL = new ArrayList();
                            tipoSQL = new ArrayList();
                            lastID = new ArrayList();

                            strSQL = new ArrayList();
                            tipoSQL = new ArrayList();
                            lastID = new ArrayList();
                            lenghtBidimensionalArray = new ArrayList();
                            int iterator = 0;
                            //Operazioni sul database

                            tipo_ins = new String[2][14];
                            valore = new String[2][14];

                            lastID.add(false);
                            // The header is deleted first and then its body rows, both matched by
                            // the header id.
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
                            if ((data_select.contains("#ERR:"))) {
                                wd.labelWord = data_select;
                                return 0;
                            }
                            return 1;
                        } catch (Exception esa) {

                        }
                        return 1;
                    });

                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
            }
        } else {
            // Reached when the stato lookup returns false.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Impossibile cancellare un operazione già trasmessa al SIAN");
        }

        return false;
    }

    /**
     * Opens the search window as an application-modal stage and waits until it closes; load errors
     * are dropped.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene(loader.load());

            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

        } catch (Exception err) {
        }
    }
    /**
     * Header id of the row loaded for editing, read by salva when flag_modifica is true.
     */
    int id = 0;

    /**
     * Sets flag_modifica and id before loading, so they stay set even if modifica then refuses to
     * fill the form.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                flag_modifica = true;
                id = oper.getColumn_id();
                modifica(oper.getColumn_id());
            } catch (JSONException er) {

            }
        }
    }

    /**
     * Loads one header with its body through a LEFT JOIN and, when stato is empty, copies codice,
     * quantity and campaign into the form; a non-empty stato or a "#ERR:" reply shows an error
     * dialog instead.
     */
    private void modifica(int id) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";

        lastID.add(false);
        //facciamo la select al dbServer
        FXMLDocumentController.util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate todayDate = LocalDate.now();

        String str = "SELECT a.id,a.operazione,a.data_oper,a.campagna,b.qtaKg,a.codice,a.stato FROM t_testata_comunicazioni AS a LEFT JOIN t_corpo_comunicazioni AS b ON a.id=b.id_testata WHERE a.id=" + id;
        strSQL.add(str);

        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!(data_select.contains("#ERR:"))) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); ++i) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String datadoc = rec.getString("data_oper");
                    FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(datadoc);
                    String operazione = rec.getString("operazione").trim();
                    String campagna = rec.get("campagna").toString();
                    String stato = rec.get("stato").toString().trim();
                    String codice = rec.get("codice").toString();
                    String qtaKg = rec.get("qtakg").toString();

                    ObservableList<Integer> list = FXCollections.observableArrayList();

                    // The campaign is parsed to an Integer so that select matches an Integer item
                    // in the combo.
                    list.add(Integer.parseInt(campagna));
                    // An empty stato is the only case that fills the form.
                    if (stato.equals("")) {
                        editText_identificativo.setText(codice);
                        editText_qta.setText(qtaKg);
                        cmbx_campagna.getSelectionModel().select(list.get(0));
                    } else {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Operazione già con stato " + stato);
                    }
                } catch (JSONException | ParseException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    //Mi da il giorni che voglio andare indietro con il calcolo
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Replaces the table's list with a new query result limited by WBS_SHOW_LISTE_OPERAZIONI days
     * back.
     */
    public void refreshLista() throws JSONException {
        // The old list is emptied before the field points to the new one, so the table shows no
        // stale rows even if the lookup throws.
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioniComunicazione("DVIN", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        table_operazioni.refresh();
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        try {
            // Must run before refreshLista below, which reads WBS_SHOW_LISTE_OPERAZIONI.
            HashMap lis = FXMLDocumentController.util.getParameters();
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            ObservableList<Integer> list = FXCollections.observableArrayList();

            // Each name must match a getter on ColumnTableComunicazioni, for example "column_id"
            // is read through getColumn_id.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, Integer>("column_codice"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableComunicazioni, String>("column_operazione"));

            // The campaign combo is filled on the FX thread after initialize returns.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    // i from 0 to 98 gives the years 2000 to 2098: 7 becomes "2007" and 45 becomes
                    // "2045", 99 items in all.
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

                    // The list is already ascending, so sorting keeps that order, which
                    // btnNuovaOperazione's selectFirst relies on.
                    list.sort(Integer::compareTo);

                    cmbx_campagna.getItems().addAll(list);
                }
            });
            // Loads the table as soon as the form opens.
            refreshLista();

        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(DVINController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
