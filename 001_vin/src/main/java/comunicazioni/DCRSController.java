/*
 * Drives a JavaFX screen for DCRS communications: it lists them in a table, creates new ones,
 * deletes the selected one and transmits the selected one. Each action that reaches the server
 * runs inside a WorkIndicatorDialog held in wd. The task body writes any error text into
 * wd.labelWord, and the end notification reads it, shows a toast and, for save and delete, reloads
 * the table through refreshLista. Saving builds parallel lists of SQL statements, types and
 * values, packs them with makeStringJsonDB and sends them as one "dbInteraction#@" request.
 * flag_modifica, set by the edit and new buttons, decides whether saving inserts anything, and
 * shared helpers and company identifiers come from static members of FXMLDocumentController.
 */
package comunicazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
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
import javafx.scene.control.Alert;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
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
import vin.Class.ColumnTableComunicazioni;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagGeneraSoggettiT;
import vin.controller.FXMLDocumentController;

public class DCRSController implements Initializable {


    /**
     * Holds the communication code: when left empty, salva generates one, and
     * modificaMovimentazione fills it with the selected row's code.
     */
    @FXML
    private TextField editText_identificativo;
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
     * Opens the choice dialog with "DCRS" as the operation, which is the only case the OK handler
     * acts on.
     */
    @FXML
    void btnInvia(ActionEvent event) {
        alertDialogTESTREALE("DCRS");
    }

    /**
     * Set to true by modificaMovimentazione and back to false by btnNuovaOperazione; salva inserts
     * a new communication only while it is false.
     */
    public boolean flag_modifica = false;
    /**
     * Filled by the OK handler with the first five characters of the chosen item, trimmed, so
     * "TEST -TRASMETTI" gives "TEST" and "REALE -TRASMETTI" gives "REALE".
     */
    String tipoInvio = "";
    /**
     * Reset to "" each time the dialog opens and passed unchanged to senderComunicazione.
     */
    String tipooperazione = "";
    /**
     * Rebuilt each time the dialog opens; the OK handler reads its selection.
     */
    ComboBox<String> edit;

    /**
     * Both strings are reset first, so a choice from an earlier dialog cannot carry into this
     * send.
     */
    private void alertDialogTESTREALE(String tipoOper) {
        tipoInvio = "";
        tipooperazione = "";
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Node[]{new Text("TEST - REALE")});

        edit = new ComboBox<>();
        edit.getItems().add("TEST -TRASMETTI");
        edit.getItems().add("REALE -TRASMETTI");
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(new Node[]{lolo2});

        // The dialog is drawn inside stackmaster, the root of the view.
        JFXDialog dialog = new JFXDialog(this.stackmaster, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // With no item selected, getSelectedItem returns null and substring throws;
                    // the catch logs it and skips close, so the dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    List<ColumnTableClienti> lis = new ArrayList<>();
                    // Any tipoOper other than "DCRS" sends nothing but still reaches close.
                    switch (tipoOper) {
                        case "DCRS":
                            senderComunicazione(tipoOper, tipooperazione, tipoInvio);
                            break;

                    }
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }

            }

        });
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        // Cancelling closes the dialog without touching tipoInvio or the table.
        btn2.setOnAction(event -> {
            dialog.close();
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(new Node[]{lolo});

        dialog.setDialogContainer(stackmaster);
        dialog.show();

    }


    /**
     * Runs salva; exceptions thrown while setting up the task are ignored here.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            salva();
        } catch (Exception e) {
        }
    }


    /**
     * Hands json to the transport helper under "TrasSiRPV", passing the length of its "lista"
     * array as a string; a json without a "lista" array throws JSONException.
     */
    private void invioComunicazione(String tipooperazione, JSONObject json, String tipoInvio) throws JSONException {

        JSONArray js = json.getJSONArray("lista");
        FXMLDocumentController.util.sendTrasportatore(tipoInvio, tipooperazione, "TrasSiRPV", json, String.valueOf(js.length()));
    }

    /**
     * Holds the work dialog of the operation in progress; each operation replaces it, its task and
     * end notification share labelWord, and the end notifications set it back to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Transmits the table's selected row on a work dialog; unlike save and delete, its end
     * notification does not reload the table.
     */
    private void senderComunicazione(String tipoOper, String tipooperazione, String tipoInvio) {
        // The task returns 0 when the send fails, and the end notification shows why.
        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                // The result is compared through String.valueOf, so the Integer 0 returned by the
                // task matches "0".
                if ("0".equals(String.valueOf(result))) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        // Read on the calling thread before exec; if no row is selected, com is null,
        // getColumn_codice throws inside the task, and the catch turns that into result 0 and an
        // error toast.
        ColumnTableComunicazioni com = table_operazioni.getSelectionModel().getSelectedItem();
        // The JSON sent has the shape {"lista":[{"codice":...}]}, so the count invioComunicazione
        // passes on is "1".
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
     * Creates a new communication in a background task: it resolves or generates the identifier,
     * refuses duplicates, works out the campaign year and calls insertDB.
     */
    private void salva() throws JSONException {

        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                System.out.println(result);
                // A non-empty labelWord, from a duplicate, a caught exception or a server "#ERR:"
                // reply, becomes an error toast; the table is reloaded in every case.
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                refreshLista();
                wd = null;
            } catch (JSONException ex) {
                Logger.getLogger(DCRSController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        // An error inside the task ends it with 0 and its text in labelWord, which the end
        // notification shows.
        wd.exec("123", inputParam -> {
            try {


                // Trimmed, so input of only spaces counts as empty and leads to a generated
                // identifier.
                String identificativo = editText_identificativo.getText().trim();
                String numeratore = "";
                LocalDate dt = LocalDate.now();
                LocalTime time = LocalTime.now();
                DateTimeFormatter FOMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
                // LocalDate.toString gives ISO yyyy-MM-dd, so the first four characters are the
                // year.
                String anno = dt.toString().substring(0, 4);

                // When the user typed an identificativo, numeratore stays "". That empty value is
                // what insertDB then receives.
                if (identificativo.equals("")) {
                    // The stored counter for this year and operation is read as text and
                    // incremented; for example, a stored "7" gives numeratore "8" and an
                    // identificativo of anno followed by "DCRS8". A non-numeric reply throws
                    // NumberFormatException, which the catch turns into result 0 with its text.
                    numeratore = (Integer.parseInt(FXMLDocumentController.ricerca.getIdentificativoComunicazione(anno, "DCRS", "0")) + 1) + "";
                    identificativo = anno + "DCRS" + numeratore;
                }

                if (flag_modifica) {

                } else {
                    // The check uses the final identificativo, whether generated or typed, so a
                    // typed code that already exists is reported rather than inserted.
                    if (!FXMLDocumentController.ricerca.getIfCodiceComunicazioneExist("DCRS", identificativo)) {
                        // la campagna va dal 1 agosto al 31 luglio dell'anno successivo
                        String campagna = "";
                        // On 1 August itself the first test holds, because it checks that dt is
                        // not before dtAnno.
                        LocalDate dtAnno = null;
                        String dtr = anno + "-08-01";
                        dtAnno = LocalDate.parse(dtr);
                        LocalDate dtFineAnno = LocalDate.parse((Integer.parseInt(anno) + 1) + "-07-31");
                        // dt is always in the current calendar year, so it is always before
                        // dtFineAnno. The campaign is therefore the current year from 1 August
                        // onward.
                        if (dt.isBefore(dtFineAnno) && !dt.isBefore(dtAnno)) {
                            campagna = dt.toString().substring(0, 4);
                        } else if (dt.isBefore(dtAnno)) {
                            // Before 1 August the date belongs to the campaign that began the
                            // previous year; for example, any day in March gives anno minus one.
                            campagna = (Integer.parseInt(dt.toString().substring(0, 4)) - 1) + "";
                        }
                        // data_oper is the date and time as "yyyy-MM-dd HH:mm:ss"; numeratore is
                        // "" when the identifier was typed, which makes insertDB leave the counter
                        // table alone.
                        insertDB("DCRS", identificativo, dt.toString() + " " + FOMATTER.format(time), numeratore, campagna);
                    } else {
                        // The message is shown when the work ends, instead of inserting
                        // anything.
                        wd.labelWord = "Identificativo già esistente !";
                    }
                }

            } catch (Exception e) {
                // Marks failure with 0; the end notification shows e.toString(), which includes
                // the exception class name.
                wd.labelWord = e.toString();
                return 0;
            }
            return 1;
        });


    }

    /**
     * Sends one batch of up to three statements in this order: delete the year's counter row,
     * insert the header row, insert the new counter row. The lists and the two maps run in
     * parallel, so index i in each describes statement i, and iterator is the next free index.
     */
    private void insertDB(String operazione, String codice, String data_oper, String numeratore, String campagna) throws JSONException {
        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();
        String[][] tipo_insmx = null;
        String[][] valoremx = null;
        int iterator = 0;

        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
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
        // data_oper starts with yyyy, so anno is the year that keys the counter rows.
        String anno = data_oper.substring(0, 4);
        // When a numeratore was generated, the existing counter row for this year, company,
        // sub-company and ICQRF is deleted first.
        // The insert added below then leaves a single counter row holding the new numeratore.
        String s = "DELETE FROM t_numeratori_comunicazioni WHERE anno='" + anno + "' AND operazione='DCRS' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
        if (!numeratore.equals("")) {
            lastIDmx.add(false);
            tipoSQLmx.add("delete");
            strSQLmx.add(s);
            lenghtBidimensionalArraymx.add(0);
            // The delete has no bound values, so one array holding an empty string stands for both
            // its type row and its value row.
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;
        }

        //t_testata_comunicazioni
        FXMLDocumentController.sqlUtil.insert_t_testata_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                codice, operazione, data_oper, campagna);
        // These read the lists sqlUtil holds right after insert_t_testata_comunicazioni, so they
        // must run before the next sqlUtil call changes them.
        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
        // Types and values of this statement go under the current iterator key, so they line up
        // with the statement just appended.
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //t_numeratori_comunicazioni
        if (!numeratore.equals("")) {
            // Skipped when the identifier was typed; with a numeratore, the keys run 0 for the
            // delete, 1 for the header and 2 for the counter.
            FXMLDocumentController.sqlUtil.insert_t_numeratori_comunicazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    codice, operazione, anno, numeratore);
            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        // The maps keyed from 0 become row-indexed 2D arrays, so row i lines up with statement i.
        tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        // Packs the parallel lists and arrays into the JSON text that follows the
        // "dbInteraction#@" prefix of the request.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
        // Sent to GLOBAL_IP and GLOBAL_PORT; the reply is kept only to look for the error marker.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A failure is recognised only by the "#ERR:" marker in the reply, and the whole reply
        // text is shown when the work ends.
        if (data_select.contains("#ERR:")) {
            wd.labelWord = data_select;
        }
    }

    /**
     * Clears the identifier and leaves edit mode, so the next save creates a new communication and
     * generates a code if the field stays empty.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_identificativo.setText("");
            flag_modifica = false;
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the selected row by its id; with nothing selected nothing happens, and exceptions
     * from elimina are swallowed.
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
     * Deletes a communication's header row and its body rows after a typed confirmation. This is
     * allowed only when getOperazioneComunicazioniStatoVuoto is true for this id; otherwise an
     * error alert is shown. The method returns false on every path, whatever the outcome.
     */
    public boolean elimina(int id_delete) throws JSONException {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        boolean operconf = FXMLDocumentController.ricerca.getOperazioneComunicazioniStatoVuoto(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_delete + "");
        if (operconf) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                // The dialog must be answered with exactly "PROCEDI", with surrounding spaces
                // ignored; any other text, or cancelling, leaves the data as it is.
                if (resultim.get().trim().equals("PROCEDI")) {
                    try {
                        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                        // Clears the identifier field and reloads the table whatever the task
                        // returned; labelWord is not shown by this notification.
                        wd.addTaskEndNotification(result -> {
                            try {
                                System.out.println(result);
                                editText_identificativo.setText("");
                                refreshLista();
                                wd = null;
                            } catch (JSONException ex) {
                                Logger.getLogger(DCRSController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                        wd.exec("123", inputParam -> {
                            try {
                                List<String> tipoSQL = new ArrayList<>();
                                List<String> strSQL = new ArrayList<>();
                                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                List<Boolean> lastID = new ArrayList<>();
                                String str = "";
                                String data_select = "";
                                String[][] tipo_ins = null;
                                String[][] valore = null;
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
                                // One row per delete statement; only column 0 of each row is set,
                                // to "".
                                tipo_ins = new String[2][14];
                                valore = new String[2][14];

                                lastID.add(false);
                                // The header row goes first, then the body rows whose id_testata
                                // matches, both in the same request.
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
                                // A reply containing "#ERR:" puts the reply into labelWord and
                                // falls through to return 0.
                                if (data_select.contains("#ERR:")) {
                                    wd.labelWord = data_select;
                                } else {
                                    return 1;
                                }

                            } catch (Exception e) {
                                return 1;
                            }
                            return 0;
                        });
                    } catch (Exception ex) {
                        wd.labelWord = ex.getMessage();
                    }
                }
            }
        } else {
            // Reached when the status check fails; nothing is deleted.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Impossibile cancellare un operazione già trasmessa al SIAN");
        }
        return false;
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            // Opens the search window as application-modal; showAndWait blocks this handler until
            // the window closes, and loading errors are swallowed.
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
     * Loads the selected row's code into the identifier field and enters edit mode, in which salva
     * does not insert.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableComunicazioni oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                editText_identificativo.setText(oper.getColumn_codice());
                flag_modifica = true;
            } catch (Exception e) {
            }
        }
    }


    @FXML
    StackPane stackmaster;
    /**
     * Replaced by the list that refreshLista loads, so code holding the old reference will not see
     * later refreshes.
     */
    public ObservableList<ColumnTableComunicazioni> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Set from the application parameters in initialize; refreshLista passes its negated value to
     * the list query.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    /**
     * Clears the current list, then swaps in the list the query returns and binds it to the table.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioniComunicazione("DCRS", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        table_operazioni.refresh();
    }


    /**
     * Reads the parameters, binds four columns to row properties by name and loads the table;
     * PropertyValueFactory finds getters such as getColumn_codice on ColumnTableComunicazioni.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The cast expects an Integer under this key.
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory("column_codice"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
            refreshLista();
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(DCRSController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
