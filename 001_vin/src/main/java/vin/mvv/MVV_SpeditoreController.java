/*
 * Lists MVV header rows of mvv_testata for the current azienda, sotto_az and ICQRF, and drives
 * their send, cancel, status check, PDF print and linked-operation deletion against a remote
 * service. Each database step is the text "dbInteraction#@" plus JSON from makeStringJsonDB, and
 * each service call is a "#@"-separated command. Both go through sk1Comm.ServerEsecuteRequest, and
 * a reply containing "#ERR:" counts as failure. Handlers give the slow work to a
 * WorkIndicatorDialog held in the shared field wd, whose labelWord carries an error back for a
 * toast. fillTable refills the shared list lista, and dadata and adata keep the last search range
 * for every reload.
 */
package vin.mvv;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMVVSpeditore;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaMovimentiController;
import admin.Admin_utentiController;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.SystemUtils;
import vin.Class.ColumnTableGeneraFileDRWEBSoggetti;
import java.math.BigDecimal;
import java.math.BigInteger;
import vin.Class.ColumnTableProdMVV;
import vin.Wbs;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import vin.Class.CodiceDescrizione;
import vin.controller.GeneraFileVascheController;
import javafx.scene.control.Alert;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.application.Platform;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;
import vin.Class.EditingCellBoolean;
import vin.controller.GeneraFileDRWEBController;

public class MVV_SpeditoreController implements Initializable {

    /**
     * Worker dialog of the action in progress. Each handler that starts work stores a new dialog
     * here. Code in the task writes an error text into wd.labelWord, and the end handler shows it
     * as a toast and sets the field back to null. fil keeps its own local dialog and leaves this
     * field alone.
     */
    WorkIndicatorDialog wd = null;
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private Label lbl_ultimadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private StackPane stack_file;
    @FXML
    private TableView<ColumnTableMVVSpeditore> table;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Integer> column_id;
    @FXML
    private JFXComboBox<String> cmbx_stato;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Boolean> column_inviosian;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Integer> column_tipooper;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_destinatario;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_destinatariodescr;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_numeromvvtest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_numeromvvreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_statooperreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_statoopertest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_codiceesitotest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_codiceesitoreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_messaggioesitotest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_messaggioesitoreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Boolean> column_ussd;

    /**
     * Backing list of table, bound in initialize. fillTable replaces all of its rows at once with
     * setAll on the FX thread. verifica and ver read rows from it by index. The select and
     * deselect buttons change each row's send flag in place and then refresh the table.
     */
    ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();
    @FXML
    private Label lbl_countoperazioni;
    String tipo_generazione = "";
    @FXML
    private JFXButton btn_dettaglio;
    @FXML
    private JFXButton btn_annulla;
    @FXML
    private JFXButton btn_verifica;
    @FXML
    private JFXButton btn_esito;

    /**
     * Starts the PDF action in the worker. alertDialogTESTREALE hands every action "REALE", so
     * PrnMVVPDF asks for the real MVV number of the selected row, and downloadPDF saves and opens
     * the returned file.
     */
    @FXML
    void btnFilePDF(ActionEvent event) {
        alertDialogTESTREALE("PDF");
    }
    
    /**
     * Deletes the operation linked to the selected MVV after a PROCEDI confirmation. The task
     * looks up mvv_testata.id_oper for the row's id. A positive value goes to eliminaUSSD;
     * otherwise labelWord gets "Operazione non trovata". At the end a toast reports either the
     * labelWord text or success, and fil reloads the table, so the row's USSD flag reflects the
     * link as now stored.
     */
    @FXML
    void btnEliminaUSSD(ActionEvent event) {
        ColumnTableMVVSpeditore dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            // fillTable sets the USSD flag for rows whose id_oper is above 0, and the checkbox
            // column can also change it. Rows with the flag off ignore the button entirely.
            if (dt.getColumn_ussd()) {
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Eliminare l'operazione USSD collegata a questo MVV ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                int counter = 0;
                // trim allows spaces around PROCEDI. Any other text, or closing the dialog (an
                // empty Optional), starts no task and changes nothing.
                if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                    wd = new WorkIndicatorDialog(dtp_adata.getScene().getWindow(), "Caricamento in corso...");
                    // End handler. A non-empty labelWord means one of the steps failed, and its
                    // text becomes the error toast. wd is cleared before fil, which builds its own
                    // local dialog for the reload.
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        if (!wd.labelWord.equals("")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        } else {
                            FXMLDocumentController.toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                        }
                        wd = null;
                        fil();
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // getIdOperFromMVVUSSD returns 0 when the link is null, when the
                            // header row is missing or when the reply has "#ERR:", so all three
                            // cases end in the not-found message. The id is passed as text because
                            // the helper concatenates it into its SQL.
                            int ids = getIdOperFromMVVUSSD(dt.getColumn_id() + "");
                            if (ids > 0) {
                                eliminaUSSD(ids + "");
                            } else {
                                wd.labelWord = "Operazione non trovata";
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // The returned 1 is only printed by the end handler. Errors travel through
                        // labelWord instead.
                        return 1;
                    });
                }
            }
        }
    }

    /**
     * Removes operation id_delete from c_operazioni and resets the mvv_testata link in one batch.
     * When the operation had a positive invio_sian_id, the same batch also inserts a new
     * c_operazioni row built from the removed one's document and customer fields. The reads before
     * the batch gather those fields. Every failure writes the reply or exception text into
     * wd.labelWord and returns, so the caller's end handler shows it. Success leaves labelWord as
     * "".
     */
    private void eliminaUSSD(String id_delete) {
        Integer id_sian_deri = 0;
        String cod_oper_de = "";
        try {
            List<List<String>> lista_oper = new ArrayList<>();
            List<String> list_lista_oper = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            String[][] tipo_ins;
            String[][] valore;
            int iterator = 0;
            //1° recupero invio sian id per controllare se è diverso da 0
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            // First read: the SIAN send id and cod_oper of the operation. id_delete is
            // concatenated unquoted, so it must be a plain numeric id, such as the one
            // getIdOperFromMVVUSSD returns.
            strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            // Command prefix put before the JSON of every database request in this method. The
            // write batch at the end reuses it.
            String compoSQL = "dbInteraction#@";
            // "OFF" is the value this file passes for read-only requests. The parameter types,
            // values and lengths are left null because no placeholder values are sent.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec;
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // With several rows, the last one wins. A value that getInt or getString cannot
                // read throws JSONException. The exception text is recorded in labelWord and the
                // method returns before anything is written.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        rec = arrayJson.getJSONObject(i);
                        id_sian_deri = rec.getInt("invio_sian_id");
                        cod_oper_de = rec.getString("cod_oper");
                    } catch (JSONException ex) {
                        wd.labelWord = ex.toString();
                        return;
                    }
                }
                int id_mov_ = 0;
                //recupero il movimento generato dall'operazione
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // Second read: c_movimenti rows whose id_oper is this operation. As in the first
                // read, a JSONException here aborts the deletion before any change is sent.
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                compoSQL = "dbInteraction#@";
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
                if (!data_select.contains("#ERR:")) {
                    // JSONObject rec; (already declared above: javac rejects the second declaration)
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        try {
                            rec = arrayJson1.getJSONObject(i);
                            id_mov_ = rec.getInt("id");
                        } catch (JSONException ex) {
                            wd.labelWord = ex.toString();
                            return;
                        }
                    }
                    String mx_doc_sigla = "";
                    String mx_doc_ser = "";
                    String mx_doc_num = "";
                    String mx_doc_causale = "";
                    String mx_doc_magazzino = "";
                    String mx_doc_clifor = "";
                    String mx_doc_cli_cognome = "";
                    String mx_doc_cli_cod_iso = "";
                    String mx_doc_cli_nome = "";
                    String mx_doc_cli_ragsoc = "";
                    String mx_doc_cli_indirizzo = "";
                    String mx_doc_cli_cap = "";
                    String mx_doc_cli_cod_istat = "";
                    String mx_doc_cli_cod_fiscale = "";
                    String mx_doc_cli_piva = "";
                    String mx_doc_cli_pers_giuridica = "";
                    String mx_doc_cli_tipo = "";
                    String mx_doc_cli_note = "";
                    String mx_doc_data = "";
                    String invio_sian_data = "";
                    String invio_sian_id = "";
                    double mx_doc_cali = 0;
                    // Starts at Integer.MAX_VALUE. The parse below maps a null mx_id to the same
                    // number, so an operation without mx_id passes 2147483647 to the insert.
                    int mx_id = Integer.MAX_VALUE;
                    String data_oper = "";
                    lastID.add(false);
                    tipoSQL.add("select");
                    // Third read: the document and customer fields of the operation. The query
                    // turns a '0000-00-00' mx_doc_data or invio_sian_data into null and a null
                    // cali into 0, so the Java side sees only real dates or null.
                    strSQL.add("SELECT mx_id,"
                            + "IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,"
                            + "data_oper,"
                            + "IF(ISNULL(cali),0,cali) AS cali,"
                            + "mx_doc_sigla,"
                            + "mx_doc_ser,"
                            + "mx_doc_num,"
                            + "mx_doc_causale,"
                            + "mx_doc_magazzino,"
                            + "mx_doc_clifor,"
                            + "mx_doc_cli_nome,"
                            + "mx_doc_cli_ragsoc,"
                            + "mx_doc_cli_indirizzo,"
                            + "mx_doc_cli_cap,"
                            + "mx_doc_cli_cod_istat,"
                            + "mx_doc_cli_cognome,"
                            + "mx_doc_cli_cod_iso,"
                            + "mx_doc_cli_cod_fiscale,"
                            + "mx_doc_cli_piva,"
                            + "mx_doc_cli_pers_giuridica,"
                            + "mx_doc_cli_note,"
                            + "mx_doc_cli_tipo,"
                            + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,"
                            + "invio_sian_id FROM c_operazioni WHERE id=" + id_delete);
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for (int i = 0; i < arrayJson2.length(); i++) {
                            rec = arrayJson2.getJSONObject(i); // rec already declared above
                            // Worked example: a null mx_id arrives as the text "null", becomes
                            // "2147483647" and parses to Integer.MAX_VALUE, while mx_id 57 stays
                            // 57. Unlike the first two reads, a JSONException in this loop is
                            // caught by the outer catch, which still records it in labelWord.
                            mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "2147483647"));
                            mx_doc_sigla = rec.getString("mx_doc_sigla");
                            // Series, number, causale and magazzino are read as integers and
                            // turned into text for insert_c_operazioni. A null in any of them
                            // throws, and the outer catch stops the method.
                            mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                            mx_doc_num = rec.getInt("mx_doc_num") + "";
                            mx_doc_causale = rec.getInt("mx_doc_causale") + "";
                            mx_doc_magazzino = rec.getInt("mx_doc_magazzino") + "";
                            // Text fields lose every "null" substring, so a column that came back
                            // null is carried as the empty string.
                            mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null", "") + "";
                            mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null", "") + "";
                            mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null", "") + "";
                            mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null", "") + "";
                            mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null", "") + "";
                            mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null", "") + "";
                            mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null", "") + "";
                            mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null", "") + "";
                            mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null", "") + "";
                            mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null", "") + "";
                            mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null", "") + "";
                            mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null", "") + "";
                            mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null", "") + "";
                            mx_doc_data = rec.getString("mx_doc_data").replace("null", "") + "";
                            invio_sian_data = rec.getString("invio_sian_data").replace("null", "") + "";
                            mx_doc_cali = rec.getDouble("cali");
                            data_oper = rec.getString("data_oper");
                            if (invio_sian_data.equals("")) {
                                invio_sian_data = "0000-00-00";
                            }
                            invio_sian_id = rec.getInt("invio_sian_id") + "";
                        }
                        //cancello USSD
                        strSQL = new ArrayList<>();
                        // Write batch. strSQL, tipoSQL, lastID and lenghtBidimensionalArray are
                        // parallel lists with one entry per statement. ipos and alores map the
                        // same statement index (iterator) to its parameter types and values. Every
                        // statement added must push one entry into each, so the indexes stay
                        // aligned.
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();
                        iterator = 0;
                        // Keyed by iterator, the statement index. Both maps are converted to
                        // two-dimensional arrays before sending, with row i holding the types or
                        // values for statement i.
                        HashMap<Integer, String[]> ipos = new HashMap<>();
                        HashMap<Integer, String[]> alores = new HashMap<>();
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        // A plain statement without placeholders still adds a length of 0 and a
                        // one-element empty-string array, so it keeps its slot in the parallel
                        // lists.
                        lenghtBidimensionalArray.add(0);
                        String[] res = new String[1];
                        res[0] = "";
                        ipos.put(iterator, res);
                        alores.put(iterator, res);
                        iterator++;
                        //azzero il collegamento dell'MVV con l'operazione
                        lastID.add(false);
                        // Clears the link on every MVV header that points at this operation, so
                        // fillTable no longer marks those rows as USSD. It carries the same
                        // "delete" tag as the DELETE above.
                        strSQL.add("UPDATE mvv_testata SET id_oper=0  WHERE id_oper=" + id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        res = new String[1];
                        res[0] = "";
                        ipos.put(iterator, res);
                        alores.put(iterator, res);
                        iterator++;

                        //se era stato segnato come SIAN inserisco l'operazione di cancellazione
                        if (id_sian_deri > 0) {
                            String val2 = "";
                            // Sigla SL, BD, DL, BS or RF selects "VE"; any other sigla selects
                            // "SR". The result becomes the fourth argument of insert_c_operazioni.
                            if (mx_doc_sigla.equals("SL") || mx_doc_sigla.equals("BD") || mx_doc_sigla.equals("DL") || mx_doc_sigla.equals("BS") || mx_doc_sigla.equals("RF")) {
                                val2 = "VE";
                            } else {
                                val2 = "SR";
                            }
                            // insert_c_operazioni leaves the statements it builds in the public
                            // lists of FXMLDocumentController.sqlUtil, and the lines below append
                            // them to this batch. The arguments reuse the removed operation's
                            // data_oper, document and customer fields, mx_id and invio_sian_id,
                            // with "C" among the fixed values.
                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", mx_id + "", "", "", "", "");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            // The insert's types and values become one entry of ipos and alores at
                            // the current iterator. This matches the position its SQL took in
                            // strSQL when sqlUtil produced a single statement.
                            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[FXMLDocumentController.sqlUtil.tipovaloreSQL.size()]));
                            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[FXMLDocumentController.sqlUtil.valoreSQL.size()]));
                            iterator++;
                        }

                        //ora parte routine di salvataggio comune a tutti
                        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                        // All statements travel in one request with "ON", the value this file uses
                        // for requests that change data.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
                        // Success clears labelWord, which the end handler of btnEliminaUSSD reads
                        // as success. An "#ERR:" reply text becomes the error toast instead.
                        if (!data_select.contains("#ERR:")) {
                            wd.labelWord = "";
                        } else {
                            wd.labelWord = data_select;
                        }
                    } else {
                        wd.labelWord = data_select;
                    }
                } else {
                    wd.labelWord = data_select;
                }
            } else {
                wd.labelWord = data_select;
            }
        } catch (Exception ex) {
            // Any exception not handled above ends here, and its text becomes the error toast. No
            // later statement is sent.
            wd.labelWord = ex.toString();
        }
    }

    /**
     * Returns the id_oper stored on MVV header id. It returns 0 when the stored value is null,
     * when no row matches or when the reply has "#ERR:". With several rows, the last one wins. A
     * reply that is not a JSON array throws JSONException to the caller, whose task logs it.
     */
    private Integer getIdOperFromMVVUSSD(String id) throws JSONException {
        Integer id_oper = 0;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        String[][] tipo_ins = new String[100][100];
        String[][] valore = new String[100][100];
        int iterator = 0;

        tipo.add("select");
        // IFNULL turns a null link into 0 in the query itself, so Integer.parseInt gets a number
        // even for rows without a link.
        String str = "SELECT IFNULL(id_oper,0) AS id_oper FROM mvv_testata WHERE id=" + id;
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrays = new JSONArray(data_select);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject obj = arrays.getJSONObject(i);
                id_oper = Integer.parseInt(obj.get("id_oper").toString());
            }
        }
        return id_oper;
    }

    /**
     * Opens the MVV_Documento view as an application-modal window for the selected MVV, but only
     * when the row has no linked operation. showAndWait blocks this handler until the window
     * closes. fil then reloads the table so any change made there shows up.
     */
    @FXML
    void btnUSSD(ActionEvent event) {
        ColumnTableMVVSpeditore dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            if (!dt.getColumn_ussd()) {
                try {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/mvv/MVV_Documento.fxml"));
                    Parent rootLayout = loader.load();
                    Scene scene = new Scene(rootLayout);
                    Stage stage = new Stage();
                    stage.setTitle("Documento");
                    stage.setScene(scene);
                    MVVDocumentoController controller = loader.getController();
                    // The controller receives the row id as text. It must be set before
                    // showAndWait, because that call does not return until the modal window is
                    // closed.
                    controller.setId_mvv(dt.getColumn_id() + "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(true);
                    stage.showAndWait();
                    fil();
                } catch (IOException ex) {
                    Logger.getLogger(MVV_SpeditoreController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }


    /**
     * Asks the service for the PDF of the selected MVV in the given mode and saves it with
     * downloadPDF. A reply codice of "" or "012" means the pdf field is used. Any other code puts
     * messaggio into labelWord, and an "#ERR:" reply puts the reply itself there. The number sent
     * is the row's real or test MVV number as loaded, even when it is empty.
     */
    private void PrnMVVPDF(String tipoINVIO) throws JSONException, IOException {
        ColumnTableMVVSpeditore res = table.getSelectionModel().getSelectedItem();
        if (res != null) {
            String idMVV = "";
            String data_select = "";

            // toUpperCase makes "reale" equal "REALE". Any other mode, including "TEST", uses the
            // TESTPrnMVVSiRPV command and the test number.
            if (tipoINVIO.toUpperCase().equals("REALE")) {
                idMVV = res.getColumn_numeromvvreale();
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "PrnMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + idMVV);
            } else {
                idMVV = res.getColumn_numeromvvtest();
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTPrnMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + idMVV);
            }
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                // Only these two codes lead to a download. Each other code ends with the service
                // message shown as the error toast.
                if (codice.equals("") || codice.equals("012")) {
                    // pdf holds Base64 text, and its UTF-8 bytes go to downloadPDF, which decodes
                    // them. A missing pdf key makes rec.get throw JSONException, which the worker
                    // turns into the toast.
                    byte[] pdf = rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                    downloadPDF(pdf, idMVV);
                    String s = "";
                } else {
                    // wd is the dialog of the running action, so this message reaches that
                    // action's end handler.
                    wd.labelWord = messaggio;
                }
            } else {
                wd.labelWord = data_select;

            }

        }
    }

    /**
     * Decodes the Base64 bytes and writes them to temp/<idMVV>.pdf under the working directory,
     * then asks the desktop to open the file. A file of the same name is overwritten.
     */
    private void downloadPDF(byte[] pdf, String idMVV) throws IOException {
        byte[] valueDecoded = Base64.decodeBase64(pdf);
        String nomeFile = idMVV + ".pdf";
        // The separator is chosen by platform: a backslash on Windows, "/" elsewhere. Worked
        // example: idMVV "4711" gives <user.dir>\temp\4711.pdf on Windows. An empty idMVV gives a
        // file named ".pdf".
        boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        String br = "";
        if (isWindows) {
            br = "\\";
        } else {
            br = "/";
        }
        String workingDir = System.getProperty("user.dir");
        // The path is built from user.dir, so the file lands wherever the program was started
        // from.
        String pathToSave = workingDir + br + "temp" + br + nomeFile;
        File f = new File(pathToSave);
        if (!f.exists()) {
            // creates the whole path as directories, then replaces the last one with an empty file
            f.mkdirs();
            if (!f.createNewFile()) {
                f.delete();
                f.createNewFile();
            }
        }
        // FileOutputStream truncates any older file of that name before the decoded bytes are
        // written.
        OutputStream out = new FileOutputStream(pathToSave);
        out.write(valueDecoded);
        out.close();
        // Opening is skipped where Desktop is unsupported, and an IOException from open is
        // ignored, so the file stays saved even when no viewer starts.
        if (Desktop.isDesktopSupported()) {
            try {
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Clears the send flag of every row. verifica and inviaMVV act only on rows with that flag
     * set. table.refresh redraws the checkbox cells. The label shows the total row count, not the
     * number of flagged rows.
     */
    @FXML
    void btnActionDeselezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(false);
        }
        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
    }

    /**
     * Start of the last searched range as "yyyy-MM-dd 00:00:00", or "" before any search. fil and
     * the end handler of alertDialogTESTREALE reload with this value, so actions keep the user's
     * last date filter.
     */
    String dadata = "";

    /**
     * End of the last searched range as "yyyy-MM-dd 23:00:00". fillTable applies the range only
     * when both this and dadata are non-empty, so reloads before any search load rows of every
     * date.
     */
    String adata = "";

    List<String> docsMX = new ArrayList<>();

    ComboBox<String> edit;

    /**
     * Reads the two date pickers into dadata and adata and loads the matching rows in a worker.
     * Nothing happens when the start picker is empty. The combo's state, trimmed, is the state
     * filter; no choice or "" gives the default filter of fillTable.
     */
    @FXML
    void btnActionRicercaOperazioni(ActionEvent event) {
        LocalDate dt = dtp_dadata.getValue();
        dadata = "";
        if (dt != null) {
            // Worked example: a start date yyyy-MM-dd becomes "yyyy-MM-dd 00:00:00".
            // LocalDate.toString yields ISO form, the same shape the query compares data_trasporto
            // against.
            dadata = dt.toString() + " 00:00:00";
        }

        adata = "";
        dt = dtp_adata.getValue();
        if (dt != null) {
            adata = dt.toString() + " 23:00:00";
        }
        // An empty end picker means today, so the range always has an upper bound once a start
        // date is set.
        if (adata.equals("")) {
            adata = LocalDate.now().toString() + " 23:00:00";
        }

        // Both fields are stored before this check. Clearing the start picker and searching
        // therefore leaves dadata as "", and later reloads load every date.
        if ((!dadata.equals(""))) {
            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                System.out.println(result);
                wd = null;
            });
            wd.exec("123", inputParam -> {

                try {

                    String stato = "";
                    // An empty combo selection leaves stato as "", which fillTable turns into the
                    // default state filter.
                    if (cmbx_stato.getSelectionModel().getSelectedItem() != null) {
                        stato = cmbx_stato.getSelectionModel().getSelectedItem().trim();
                    }
                    tipo_generazione = "OPERAZIONI";
                    // fillTable posts the new rows to the FX thread itself. This search's end
                    // handler only clears wd and does not update lbl_countoperazioni.
                    fillTable(dadata, adata, stato);
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }

    }

    @FXML
    void btnActionDettaglio(ActionEvent event) throws JSONException {
        alertDialogTESTREALE("DETTAGLIO");
    }

    /**
     * Shows a JFXDialog over stack_file listing the subjects recorded in
     * gen_t_inviisogg<tipoInvio> for the selected MVV, one row per subject with its error code and
     * message. The table reuses ColumnTableGeneraFileDRWEBSoggetti, so its columns are bound to
     * that class's column_codice, column_codfisc and column_codiceistat properties. With no row
     * selected nothing is shown. An "#ERR:" reply shows the dialog with an empty table.
     */
    private void dettaglio(String tipoInvio) throws JSONException {
        ColumnTableMVVSpeditore res = table.getSelectionModel().getSelectedItem();
        if (res != null) {

            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text(""));
            dialogLayout.setBody(new Text(""));
            // The dialog is created on stack_file, and setDialogContainer below sets the same pane
            // again before show.
            JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);

            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("CHIUDI");
            btn.setCursor(Cursor.HAND);
            // CHIUDI only closes the dialog; nothing is saved.
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        dialog.close();
                    } catch (Exception ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            btn.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            ScrollPane panes = new ScrollPane();
            AnchorPane.setBottomAnchor(panes, 0.0);
            AnchorPane.setLeftAnchor(panes, 0.0);
            AnchorPane.setRightAnchor(panes, 0.0);
            AnchorPane.setTopAnchor(panes, 0.0);

            VBox setter = new VBox();
            setter.setSpacing(5);
            AnchorPane.setBottomAnchor(setter, 0.0);
            AnchorPane.setLeftAnchor(setter, 0.0);
            AnchorPane.setRightAnchor(setter, 0.0);
            AnchorPane.setTopAnchor(setter, 0.0);

            Label lbl_soggetti = new Label();
            lbl_soggetti.setText("CLIENTI/FORNITORI/TRASPORTATORI");
            lbl_soggetti.setFont(Font.font(16));
            setter.getChildren().add(lbl_soggetti);

            TableView<ColumnTableGeneraFileDRWEBSoggetti> table_soggetti = new TableView();
            table_soggetti.setMinHeight(250);
            table_soggetti.setMinWidth(600);
            table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_codicesoggetto = new TableColumn("SOGGETTO");
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_codiceerrore = new TableColumn("CODICE ERRORE");
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_messaggioerrore = new TableColumn("MESSAGGIO ERRORE");

            column_codicesoggetto.setId("column_codicesoggetto");
            column_codicesoggetto.setMinWidth(150);
            // column_codice receives codice_soggetto, the second constructor argument in the add
            // call below.
            column_codicesoggetto.setCellValueFactory(new PropertyValueFactory<>("column_codice"));

            column_codiceerrore.setId("column_codiceerrore");
            column_codiceerrore.setMinWidth(100);
            // column_codfisc carries codice_errore, the third constructor argument.
            column_codiceerrore.setCellValueFactory(new PropertyValueFactory<>("column_codfisc"));

            column_messaggioerrore.setId("column_messaggioerrore");
            column_messaggioerrore.setMinWidth(150);
            column_messaggioerrore.setMaxWidth(50000);
            // column_codiceistat carries messaggio_errore, the fourth argument. The large max
            // width lets long messages take the remaining space.
            column_messaggioerrore.setCellValueFactory(new PropertyValueFactory<>("column_codiceistat"));

            table_soggetti.getColumns().addAll(column_codicesoggetto, column_codiceerrore, column_messaggioerrore);
            table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            String strd;
            String data_select;
            ObservableList<ColumnTableGeneraFileDRWEBSoggetti> lista_soggetti = FXCollections.observableArrayList();
            List<String> lista_trasportatori_unici = new ArrayList<>();

            tipo.add("select");

            // tipoInvio is appended to the table name, so "REALE" reads gen_t_inviisoggREALE. The
            // row id is concatenated unquoted as a number.
            String str = "SELECT   codice_errore,codice_soggetto,messaggio_errore  FROM gen_t_inviisogg" + tipoInvio + " WHERE id_mvv=" + res.getColumn_id() + "";
            strSQL.add(str);
            last_ID.add(false);
            strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrays = new JSONArray(data_select);
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject obj = arrays.getJSONObject(i);
                    // Null fields arrive as the text "null" and are cleared, so those cells show
                    // empty.
                    String codice_errore = obj.get("codice_errore").toString().replace("null", "");
                    String codice_soggetto = obj.get("codice_soggetto").toString().replace("null", "");
                    String messaggio_errore = obj.get("messaggio_errore").toString().replace("null", "");
                    // The first argument is the index i. The seven trailing "" values fill fields
                    // this dialog does not show.
                    lista_soggetti.add(new ColumnTableGeneraFileDRWEBSoggetti(i, codice_soggetto, codice_errore, messaggio_errore, "", "", "", "", "", "", ""));
                }

            }
            table_soggetti.setItems(lista_soggetti);

            AnchorPane.setBottomAnchor(table_soggetti, 0.0);
            AnchorPane.setLeftAnchor(table_soggetti, 0.0);
            AnchorPane.setRightAnchor(table_soggetti, 0.0);
            AnchorPane.setTopAnchor(table_soggetti, 0.0);
            setter.getChildren().add(table_soggetti);

            panes.setContent(setter);
            dialogLayout.setBody(panes);
            dialog.setDialogContainer(stack_file);
            dialog.show();
        }
    }

    /**
     * Sets the send flag on every row, so the next VERIFICA checks every row not already in state
     * ANNULLATO. The label again shows the total count.
     */
    @FXML
    void btnActionSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(true);
        }
        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
    }

    /**
     * Sends the selected MVV after a PROCEDI confirmation. When its transport date is more than 48
     * hours after now, a second PROCEDI confirmation is asked. Either way the work is
     * INVIA-MODIFICA, which runs inviaMVV("REALE") in the worker.
     */
    @FXML
    void btnActionInvia(ActionEvent event) {
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Inviare l' Mvv selezionato ? ");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
            ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
            if (oper != null) {
                // The text is cut at its first '.', so a value such as "yyyy-MM-dd HH:mm:ss.0"
                // becomes the form the formatter below parses. A value without '.' makes indexOf
                // return -1, and substring then throws StringIndexOutOfBoundsException in this
                // handler.
                String datat = oper.getColumn_dataoper().substring(0, oper.getColumn_dataoper().indexOf("."));

                long quarantotto = 48;
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                // The limit is now plus 48 hours, compared as local date-times with no time zone.
                LocalDateTime oggipiudue = LocalDateTime.now().plusHours(quarantotto);
                LocalDateTime datdoc = LocalDateTime.parse(datat, formatter);

                // Worked example: at 10:00 the limit is 10:00 two days later. A transport at 10:01
                // that day is after the limit and triggers the second prompt; one at exactly 10:00
                // does not, since isBefore is strict.
                if (oggipiudue.isBefore(datdoc)) {
                    dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("ATTENZIONE CAMBIO DI DATA!! L'MVV selezionato ha una data superiore a 2 giorni da oggi, confermare l'invio ? \n(il programma modificaherà la data, con la data di oggi + 2 giorni) ");

                    dialogim.setContentText("Password (PROCEDI):");
                    resultim = dialogim.showAndWait();
                    if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
                        alertDialogTESTREALE("INVIA-MODIFICA");
                    }

                } else {
                    alertDialogTESTREALE("INVIA-MODIFICA");
                }
            }
        }
    }

    /**
     * Starts the ANNULLA action after a PROCEDI confirmation. The worker then runs
     * annulla("REALE") on the selected row.
     */
    @FXML
    void btnActionAnnulla(ActionEvent event) {
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Annullare l'MVV selezionato ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter = 0;
        if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
            alertDialogTESTREALE("ANNULLA");
        }
    }

    /**
     * Cancels the selected MVV in the given mode unless its state for that mode is already
     * ANNULLATO. Modes other than REALE and TEST do nothing. With no selection, nothing happens.
     */
    private void annulla(String tipoInvio) {
        ColumnTableMVVSpeditore dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            int id = dt.getColumn_id();
            if (tipoInvio.toUpperCase().equals("REALE")) {
                // The real state is compared exactly with ANNULLATO. A row in state IN FASE DI
                // ANNULLAMENTO can therefore be sent the cancel command again.
                if (!dt.getColumn_statooperreale().equals("ANNULLATO")) {
                    annull(dt, tipoInvio, id);
                }
            } else {
                if (tipoInvio.toUpperCase().equals("TEST")) {
                    if (!dt.getColumn_statoopertest().equals("ANNULLATO")) {
                        annull(dt, tipoInvio, id);
                    }
                }
            }
        }
    }

    /**
     * Sends the cancel command for the row's real or test MVV number. It writes the service's
     * codice and messaggio to the MVV with state IN FASE DI ANNULLAMENTO; in this file only ver
     * writes ANNULLATO. An "#ERR:" reply changes nothing, and exceptions put their message into
     * labelWord.
     */
    private void annull(ColumnTableMVVSpeditore dt, String tipoInvio, int id) {
        try {

            String numeromvv = "";
            String data_select = "";
            String string = "";

            // Command layout: name, azienda, sotto_az, ICQRF and MVV number joined with "#@". TEST
            // mode sends the same fields under the TEST-prefixed name.
            if (tipoInvio.toUpperCase().equals("REALE")) {
                numeromvv = dt.getColumn_numeromvvreale();
                string = "AnnMvvSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + numeromvv;
            } else {
                numeromvv = dt.getColumn_numeromvvtest();
                string = "TESTAnnMvvSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + numeromvv;
            }
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                // updateMVVStatoMvv writes to columns named with the tipoInvio suffix, so the
                // other mode keeps its own code, message and state.
                updateMVVStatoMvv(codice, messaggio, id, "IN FASE DI ANNULLAMENTO", tipoInvio);
            }

        } catch (Exception ex) {
            wd.labelWord = ex.getMessage();
        }
    }

	/**
	 * Works out whether transporter trasp is ready for the given mode. It returns "PRONTO", "NON
	 * PRONTO", or "" when no state is set. It first checks the service's list of registered
	 * transporters, and a listed code is ready at once. An unlisted code is handled in one of
	 * three ways: it is sent when no send row exists for it, resent with fresh registry data when
	 * the registry changed, or its earlier send result is read when the data are unchanged and a
	 * send id is stored for this MVV.
	 */
	private String controlloTrasp(String trasp, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
		String stato_soggetto="";
		// The transporter data come from the table row as fillTable loaded them. They are used
		// only when the transporter is sent for the first time.
		String trasp_cuaa=listas.getColumn_trasportatore_cuaa();
		String trasp_tipopers=listas.getColumn_trasportatore_tipopers();
		String trasp_nome=listas.getColumn_trasportatore_nome();
		String trasp_cognome=listas.getColumn_trasportatore_cognome();
		String trasp_ragsoc = listas.getColumn_trasportatore_ragsoc();
		String trasp_tipo=listas.getColumn_trasportatore_tipo();
		String trasp_stato=listas.getColumn_trasportatore_stato();
		String trasp_indirizzo=listas.getColumn_trasportatore_indirizzo();
		String trasp_cap=listas.getColumn_trasportatore_cap();
		String trasp_provincia=listas.getColumn_trasportatore_provincia();
		String trasp_comune=listas.getColumn_trasportatore_comune();  
		
		
		String data_select="";
		// The list command ends with an empty last field after "#@". The mode picks VisTrasSiRPV
		// or the TEST-prefixed name.
		if (tipoInvio.toUpperCase().equals("REALE")) {
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
		}else {
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
		}
		
		//on esit ko
		if(data_select.contains("#ERR:")) { 
			// A failed list call returns "" without touching the database, so callers receive
			// neither state.
			return stato_soggetto;
		}
   	 
		JSONObject rec=new JSONObject(data_select);
		// An empty reply object also returns "". A reply without "lista" makes getJSONArray throw
		// JSONException to the caller.
		if(rec.length()>0){
			String codice = rec.get("codice").toString();
			String messaggio = rec.get("messaggio").toString();
			JSONArray lista =rec.getJSONArray("lista");
			if(lista!=null)
			{
				int ch=0;
				JSONObject obj;
				// ch becomes 1 on the first entry whose codice equals trasp, and the loop stops
				// there; 0 means the code is not in the service list. Each entry must carry a
				// string codice, or getString throws.
				for(int j=0;j<lista.length();j++)
				{  	
					obj=lista.getJSONObject(j);
					String codiceSogg = obj.getString("codice");
					if(codiceSogg.equals(trasp))
					 {
						ch++;
						break;
					 } 
				}
			 
			 	// Read before the branch because both outcomes use it: the unlisted path polls
			 	// with it and the listed path deletes the matching send row. It is "" when this
			 	// MVV has no INVIO-TRASP row for the subject.
			 	String id_trasmissione=getIdTrasmissioneSoggetti(trasp, String.valueOf(id_mvv), tipoInvio, "INVIO-TRASP");
			 	//SOGGETTO NON CERTIFICATO
				if(ch==0)
				{ 
				    // True when any send row exists for this subject under INVIO-TRASP in the
				    // current azienda, sotto_az and ICQRF, whatever the MVV. The id_trasmissione
				    // above is limited to this MVV.
				    boolean checks=controlloSoggIfExistTableInvii(trasp, tipoInvio, "INVIO-TRASP");
				    //se è stato già inviato al servizio e non
					if(checks)
					{	
						// True when the registry data still equal the trasp_* copy on this MVV.
						// False sends the flow to aggiornaAnaTraspSuMVV below.
						boolean rets=controlloCaratteristicheSoggettoMVV_ANA_Trasp(trasp,id_mvv); //Controlla una volta fatto l'invio all'esterno le caratteristiche del soggetto	    	
						if(rets)
						{
							//Se esiste ancora controllo che non sia cambiato lo stato attuale del soggetto
							if(!id_trasmissione.equals(""))
							{	
								// This poll runs only with a send id for this MVV. Without one
								// nothing is called and the state stays "", its starting value.
								if (tipoInvio.toUpperCase().equals("REALE")) {
									data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
								}else {
									data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
								}
								
								if(!data_select.contains("#ERR:")) { 
									
									rec=new JSONObject(data_select);
									codice= rec.get("codice").toString();
									messaggio= rec.get("messaggio").toString();
									// Only the code "S07" counts as ready. Any other code,
									// including "", gives NON PRONTO.
									if ( codice.toUpperCase().equals("S07")) {
										stato_soggetto = "PRONTO";
									} else {
										stato_soggetto = "NON PRONTO";
									}
									// A non-empty code is written to the MVV message, prefixed
									// with the subject code, and to the send row. An empty code
									// removes the send row instead.
									if(!codice.equals(""))
									{
										updateMVV_errore(codice,messaggio,id_mvv,trasp, tipoInvio);
										updateTrasmissione(id_trasmissione,codice,messaggio, tipoInvio);	
									}else { //Se il codice è vuoto tolgo la trasmissione dall'elenco
										deleteTrasmissione(id_trasmissione, tipoInvio);
									}
								}
												    			 
							} //Se non c'è una trasmissione non faccio nulla
							
						}
						else {
				    		//se si è modificato lo stato del soggetto riprendo aggiorno le informazioni sul form di esercizio spedito rper poi andare a fare l'invio della modifica
				    		aggiornaAnaTraspSuMVV(trasp,String.valueOf(id_mvv),false, tipoInvio).booleanValue();
						    // Registry changed: the MVV copy is refreshed, the old send rows for
						    // this MVV and subject are deleted and the subject is sent again. The
						    // state stays NON PRONTO until a later check reads the new send.
						    stato_soggetto = "NON PRONTO";
						} 
					}
					else
					{ 
				    	// Never sent before: the transporter goes out with the row's data, and the
				    	// state is NON PRONTO until the service lists it.
				    	stato_soggetto = "NON PRONTO";
				        //Se il soggetto non è stato ancora inviato all'esterno lo invio

				        sendTrasportatore(id_mvv, stato_soggetto, trasp_cuaa, trasp_tipopers, trasp_nome, trasp_cognome, trasp_ragsoc, trasp, trasp_indirizzo, trasp_cap, trasp_provincia, trasp_comune, trasp_stato, trasp_tipo, tipoInvio);
					} 
				}
				else
				{
					//SOGGETTO CERTIFICATO ALL'ESERCIZIO
				    stato_soggetto = "PRONTO";
				    // Listed by the service: the subject is ready and its send row for this MVV is
				    // removed. With id_trasmissione "" the delete targets rows whose
				    // id_trasmissione is the empty string.
				    deleteTrasmissione(id_trasmissione, tipoInvio);
				} 
			}
			
		} 
		// Callers receive "PRONTO", "NON PRONTO", or "" when the list reply was empty or failed,
		// or when the poll path had no send id.
		return stato_soggetto;
	}

	/**
	 * Refreshes the transporter fields of MVV id_mvv from gen_ana_clifor, drops this MVV's send
	 * rows for the subject, reads the refreshed fields back and sends the transporter again.
	 * Returns true when the batch reply has no "#ERR:", whether or not the resend itself succeeds.
	 */
	private Boolean aggiornaAnaTraspSuMVV(String trasp_codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    // Copy rules: trasp_tipopers is 'G' when pers_fisica is 'N' and 'F' otherwise, and
	    // trasp_cuaa is p_iva for 'N' and cod_fisc otherwise. trasp_tipo is 'IT' for an empty
	    // registry stato, and trasp_stato takes paese_iso. cod_istat_prov_comume is split by
	    // position: "012345678" gives province "012" (characters 1–3) and comune "345678" (six
	    // characters from position 4).
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.trasp_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.trasp_indirizzo = b.indirizzo,"
	    		+ "a.trasp_cap=b.cap,"
	    		+ "a.trasp_nome=b.nome,"
	    		+ "a.trasp_cognome=b.cognome,"
	    		+ "a.trasp_ragsoc=b.rag_soc,"
	    		+ "a.trasp_stato=b.paese_iso,"
	    		+ "a.trasp_tipo=IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.trasp_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.trasp_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.trasp_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.trasp_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.trasp_codice='"+trasp_codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    // Removes every send row of this MVV and subject from gen_t_inviisogg<tipoInvio>, so
	    // getIdTrasmissioneSoggetti finds none until the resend below stores a new one.
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+trasp_codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    // Reads back the fields the UPDATE writes. It is placed after the UPDATE and DELETE in the
	    // same "ON" request.
	    str="SELECT "
	    		+ "trasp_indirizzo,"
	    		+ "trasp_cap,"
	    		+ "trasp_nome,"
	    		+ "trasp_cognome,"
	    		+ "trasp_ragsoc,"
	    		+ "trasp_stato,"
	    		+ "trasp_tipo,"
	    		+ "trasp_tipopers,"
	    		+ "trasp_cuaa,"
	    		+ "trasp_provincia,"
	    		+ "trasp_comune,"
	    		+ "trasp_icqrf "
	    	+ "FROM mvv_testata WHERE trasp_codice='"+trasp_codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
					
			// The reply is parsed as an array of rows with trasp_* keys. With several rows the
			// last one wins; with none, every field stays "" and an empty transporter is sent.
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("trasp_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("trasp_tipopers").toString().replace("null", "");
			    nome = obj.get("trasp_nome").toString().replace("null", "");
			    cognome = obj.get("trasp_cognome").toString().replace("null", "");
			    rag_soc = obj.get("trasp_ragsoc").toString().replace("null", "");
			    soggetto = trasp_codice;
			    indirizzo = obj.get("trasp_indirizzo").toString().replace("null", "");
			    cap = obj.get("trasp_cap").toString().replace("null", "");
			    provincia = obj.get("trasp_provincia").toString().replace("null", "");
			    comune = obj.get("trasp_comune").toString().replace("null", "");
			    stato = obj.get("trasp_stato").toString().replace("null", "");
			    tipo = obj.get("trasp_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("trasp_icqrf").toString().replace("null", "");
			}  

			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			// stato_soggetto is "" here. The transporter goes out with the refreshed data, and
			// sendTrasportatore stores its new send id.
			sendTrasportatore(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, trasp_codice, indirizzo, cap, provincia, comune, stato, tipo, tipoInvio);

			ret=true;
		}
		
		return ret;
	}

	/*Funzione che aggiorna la tabella delle trasmissioni*/
	private Boolean updateTrasmissione(String id_trasmissione,String codice_errore, String messaggio, String tipoInvio) throws JSONException
	{
	    // Writes the service's error code and message onto send row id_trasmissione in
	    // gen_t_inviisogg<tipoInvio>. It uses placeholders, so the message text needs no quoting.
	    // Returns true when the reply has no "#ERR:".
	    boolean ret=false;
	    List<String> tipo=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();
	    // One statement with three parameters. Row 0 of value and tipos follows the placeholder
	    // order: codice_errore, messaggio_errore, id_trasmissione.
	    String [][] value=new String[1][3];
	    String [][] tipos =new String[1][3];
	    List<Integer> lengthSQL =new ArrayList<Integer>();
	    
	    // "updateInjection" is the tag this file uses for statements with ? placeholders. It is
	    // paired with a type array, a value array and a count in lengthSQL.
	    tipo.add("updateInjection");
	    String str="UPDATE gen_t_inviisogg"+tipoInvio+ " SET "
	    		+ "codice_errore=?,"
	    		+ "messaggio_errore=? "
	    		+ " WHERE id_trasmissione=? ";
	    strSQL.add(str);    
	    last_ID.add(false);
	   	// 3 is the number of ? in the statement and of filled cells in row 0.
	   	lengthSQL.add(3);
	    
	    value[0][0]=codice_errore;
	    tipos[0][0]="string";
	    value[0][1]=messaggio;
	    tipos[0][1]="string";
	    value[0][2]=id_trasmissione;	    
	    tipos[0][2]="string";

	   	
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipos, value, last_ID,lengthSQL);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			ret=true;
		}
		
		return ret;
		
	}

	/*Funzione che elimina dalla tabella delle trasmissioni la trasmissione del soggetto*/
	private Boolean deleteTrasmissione(String id_trasmissione, String tipoInvio) throws JSONException 
	{
	    // Deletes send rows by id_trasmissione from gen_t_inviisogg<tipoInvio> and returns true
	    // when the reply has no "#ERR:". The id is quoted into the SQL, so "" deletes rows whose
	    // id_trasmissione is the empty string, and all rows sharing one id are removed together.
	    boolean ret=false;
	    List<String> tipo=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();
	    tipo.add("delete");
	    String str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_trasmissione='"+id_trasmissione+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	
	    
	   	
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID,null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			ret=true;
		}
		
		return ret;
	}

	/**
	 * Destination counterpart of aggiornaAnaTraspSuMVV. It copies gen_ana_clifor into the dest_*
	 * fields of MVV id_mvv, deletes the MVV's send rows for the subject, reads dest_* back and
	 * resends them with sendSoggetto, including dest_icqrf and flag_dest as 1 or 0. Returns true
	 * when the batch reply has no "#ERR:".
	 */
	private Boolean aggiornaAnaDestSuMVV(String codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    // Same copy rules as for the transporter: tipopers 'G' or 'F' from pers_fisica, cuaa from
	    // p_iva or cod_fisc, tipo 'IT' for an empty stato, and province and comune cut from
	    // cod_istat_prov_comume. dest_icqrf is not set here, so the stored value is read back
	    // unchanged.
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.dest_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.dest_indirizzo = b.indirizzo,"
	    		+ "a.dest_cap=b.cap,"
	    		+ "a.dest_nome=b.nome,"
	    		+ "a.dest_cognome=b.cognome,"
	    		+ "a.dest_ragsoc=b.rag_soc,"
	    		+ "a.dest_stato=b.paese_iso,"
	    		+ "a.dest_tipo=IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.dest_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.dest_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.dest_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.dest_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.dest_codice='"+codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    str="SELECT "
	    		+ "dest_indirizzo,"
	    		+ "dest_cap,"
	    		+ "dest_nome,"
	    		+ "dest_cognome,"
	    		+ "dest_ragsoc,"
	    		+ "dest_stato,"
	    		+ "dest_tipo,"
	    		+ "dest_tipopers,"
	    		+ "dest_cuaa,"
	    		+ "dest_provincia,"
	    		+ "dest_comune,"
	    		+ "dest_icqrf "
	    	+ "FROM mvv_testata WHERE dest_codice='"+codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    // The three statements go in one "ON" request in the order update, delete, select, as in
	    // the transporter refresh.
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
			
			
			// The last row wins. An empty result sends a subject with every field empty.
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("dest_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("dest_tipopers").toString().replace("null", "");
			    nome = obj.get("dest_nome").toString().replace("null", "");
			    cognome = obj.get("dest_cognome").toString().replace("null", "");
			    rag_soc = obj.get("dest_ragsoc").toString().replace("null", "");
			    soggetto = codice;
			    indirizzo = obj.get("dest_indirizzo").toString().replace("null", "");
			    cap = obj.get("dest_cap").toString().replace("null", "");
			    provincia = obj.get("dest_provincia").toString().replace("null", "");
			    comune = obj.get("dest_comune").toString().replace("null", "");
			    stato = obj.get("dest_stato").toString().replace("null", "");
			    tipo = obj.get("dest_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("dest_icqrf").toString().replace("null", "");

			}  
			
			// sendSoggetto takes the flag as an int, so true becomes 1 and false 0.
			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);

			ret=true;
		}
		
		return ret;
	}

	/**
	 * Buyer version of the refresh-and-resend. acq_* fields are updated from the registry, this
	 * MVV's send rows for the subject are deleted, and the values are read back and sent with
	 * sendSoggetto. flag_dest is forwarded as 1 or 0.
	 */
	private Boolean aggiornaAnaAcqSuMVV(String codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    // The SET list writes all ten fields that
	    // controlloCaratteristicheSoggettoMVV_ANA_Acquirente concatenates into its MVV-side key,
	    // plus acq_tipopers.
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.acq_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.acq_indirizzo = b.indirizzo,"
	    		+ "a.acq_cap=b.cap,"
	    		+ "a.acq_nome=b.nome,"
	    		+ "a.acq_cognome=b.cognome,"
	    		+ "a.acq_ragsoc=b.rag_soc,"
	    		+ "a.acq_stato= b.paese_iso,"
	    		+ "a.acq_tipo= IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.acq_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.acq_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.acq_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.acq_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.acq_codice='"+codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    str="SELECT "
	    		+ "acq_indirizzo,"
	    		+ "acq_cap,"
	    		+ "acq_nome,"
	    		+ "acq_cognome,"
	    		+ "acq_ragsoc,"
	    		+ "acq_stato,"
	    		+ "acq_tipo,"
	    		+ "acq_tipopers,"
	    		+ "acq_cuaa,"
	    		+ "acq_provincia,"
	    		+ "acq_comune,"
	    		+ "acq_icqrf "
	    	+ "FROM mvv_testata WHERE acq_codice='"+codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
			
			
			// The last row wins. No row leaves every field as "" for the send.
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("acq_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("acq_tipopers").toString().replace("null", "");
			    nome = obj.get("acq_nome").toString().replace("null", "");
			    cognome = obj.get("acq_cognome").toString().replace("null", "");
			    rag_soc = obj.get("acq_ragsoc").toString().replace("null", "");
			    soggetto = codice;
			    indirizzo = obj.get("acq_indirizzo").toString().replace("null", "");
			    cap = obj.get("acq_cap").toString().replace("null", "");
			    provincia = obj.get("acq_provincia").toString().replace("null", "");
			    comune = obj.get("acq_comune").toString().replace("null", "");
			    stato = obj.get("acq_stato").toString().replace("null", "");
			    tipo = obj.get("acq_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("acq_icqrf").toString().replace("null", "");

			}  
			
			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);

			ret=true;
		}
		
		return ret;
	}

    /**
     * Place-of-destination version of the refresh: registry copy into ldest_*, removal of this
     * MVV's send rows for the subject, read-back, and resend with sendSoggetto. Returns true on a
     * reply without "#ERR:".
     */
    private Boolean aggiornaAnaLDestSuMVV(String codice,String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException{
        boolean ret = false;
        List<String> tipos = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipos.add("update");
        // Updates ldest_* with the same rules as dest_*. ldest_icqrf is left as stored and sent as
        // read back.
        String str = "UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.ldest_codice = b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET a.ldest_indirizzo = b.indirizzo,"
                + "a.ldest_cap=b.cap,a.ldest_nome=b.nome,a.ldest_cognome=b.cognome,a.ldest_ragsoc=b.rag_soc,"
                + "a.ldest_stato= b.paese_iso,a.ldest_tipo=IF(b.stato='','IT',b.stato),a.ldest_tipopers= IF(b.pers_fisica='N','G','F'),a.ldest_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
                + "a.ldest_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),a.ldest_comune=SUBSTRING(b.cod_istat_prov_comume,4,6)"
                + " WHERE a.ldest_codice='"+codice+"' AND a.id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        //DELETE INVIO ANAGRAFICA
        tipos.add("delete");
        str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
        strSQL.add(str);
        last_ID.add(false);
        //PRENDO I DATI DELLA SEDE DESTINAZIONE
        tipos.add("select");
        str = "SELECT ldest_indirizzo,ldest_cap,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_stato,ldest_tipo,ldest_tipopers,ldest_cuaa,ldest_provincia,ldest_comune,ldest_icqrf "
                + "FROM mvv_testata WHERE ldest_codice='" + codice + "' AND id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        // Update, delete and select travel together in one "ON" request.
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")){
                JSONArray art = new JSONArray(data_select);
                String stato_soggetto="";
                String cuaa = "";
                String tipo_pers = "";
                String tipo = "";
                String nome="";
                String cognome="";
                String rag_soc="";
                String soggetto="";
                String indirizzo="";
                String cap="";
                String provincia="";
                String comune="";
                String stato = "";
                String icqrfsogg="";
                for (int i=0;i<art.length();i++){
                    JSONObject obj = art.getJSONObject(i);
                    stato_soggetto = "";
                    cuaa = obj.get("ldest_cuaa").toString().replace("null", "");
                    tipo_pers = obj.get("ldest_tipopers").toString().replace("null", "");
                    nome = obj.get("ldest_nome").toString().replace("null", "");
                    cognome = obj.get("ldest_cognome").toString().replace("null", "");
                    rag_soc = obj.get("ldest_ragsoc").toString().replace("null", "");
                    soggetto = codice;
                    indirizzo = obj.get("ldest_indirizzo").toString().replace("null", "");
                    cap = obj.get("ldest_cap").toString().replace("null", "");
                    provincia = obj.get("ldest_provincia").toString().replace("null", "");
                    comune = obj.get("ldest_comune").toString().replace("null", "");
                    stato = obj.get("ldest_stato").toString().replace("null", "");
                    tipo = obj.get("ldest_tipo").toString().replace("null", "");
                    icqrfsogg = obj.get("ldest_icqrf").toString().replace("null", "");
                }
                int hj = 0;
                if(flag_dest)hj=1;
                // flag_dest has just become 1 or 0 in hj. stato_soggetto is always "" for this
                // send.
                sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg,hj,tipoInvio);
                ret=true;
        } 
        return ret;
    }

    /**
     * Place-of-dispatch version of the refresh: lsped_* from the registry, this MVV's send rows
     * for the subject removed, values read back and sent with sendSoggetto. Returns true on a
     * reply without "#ERR:".
     */
    private Boolean aggiornaAnaLSpedSuMVV(String codice,String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException{
        boolean ret = false;
        List<String> tipos = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipos.add("update");
        // The lsped_* fields written here include the ten that
        // controlloCaratteristicheSoggettoMVV_ANA_LSpeditore concatenates on the MVV side.
        String str = "UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.lsped_codice = b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET a.lsped_indirizzo = b.indirizzo,"
                + "a.lsped_cap=b.cap,a.lsped_nome=b.nome,a.lsped_cognome=b.cognome,a.lsped_ragsoc=b.rag_soc,"
                + "a.lsped_stato= b.paese_iso,a.lsped_tipo=IF(b.stato='','IT',b.stato),a.lsped_tipopers= IF(b.pers_fisica='N','G','F'),a.lsped_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
                + "a.lsped_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),a.lsped_comune=SUBSTRING(b.cod_istat_prov_comume,4,6)"
                + " WHERE a.lsped_codice='"+codice+"' AND a.id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        //DELETE INVIO ANAGRAFICA
        tipos.add("delete");
        str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
        strSQL.add(str);
        last_ID.add(false);
        //PRENDO I DATI DELLA SEDE DI SPEDIZIONE
        tipos.add("select");
        str = "SELECT lsped_indirizzo,lsped_cap,lsped_nome,lsped_cognome,lsped_ragsoc,lsped_stato,lsped_tipo,lsped_tipopers,lsped_cuaa,lsped_provincia,lsped_comune,lsped_icqrf "
                + "FROM mvv_testata WHERE lsped_codice='" + codice + "' AND id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")){
                JSONArray art = new JSONArray(data_select);
                String stato_soggetto="";
                String cuaa = "";
                String tipo_pers = "";
                String tipo = "";
                String nome="";
                String cognome="";
                String rag_soc="";
                String soggetto="";
                String indirizzo="";
                String cap="";
                String provincia="";
                String comune="";
                String stato = "";
                String icqrfsogg="";
                for (int i=0;i<art.length();i++){
                    JSONObject obj = art.getJSONObject(i);
                    stato_soggetto = "";
                    cuaa = obj.get("lsped_cuaa").toString().replace("null", "");
                    tipo_pers = obj.get("lsped_tipopers").toString().replace("null", "");
                    nome = obj.get("lsped_nome").toString().replace("null", "");
                    cognome = obj.get("lsped_cognome").toString().replace("null", "");
                    rag_soc = obj.get("lsped_ragsoc").toString().replace("null", "");
                    soggetto = codice;
                    indirizzo = obj.get("lsped_indirizzo").toString().replace("null", "");
                    cap = obj.get("lsped_cap").toString().replace("null", "");
                    provincia = obj.get("lsped_provincia").toString().replace("null", "");
                    comune = obj.get("lsped_comune").toString().replace("null", "");
                    stato = obj.get("lsped_stato").toString().replace("null", "");
                    tipo = obj.get("lsped_tipo").toString().replace("null", "");
                    icqrfsogg = obj.get("lsped_icqrf").toString().replace("null", "");
                }
                int hj = 0;
                if(flag_dest)hj=1;
                // The subject goes out with the refreshed lsped_* values and its lsped_icqrf as
                // stored.
                sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg,hj,tipoInvio);
                ret=true;
        } 
        return ret;
    } 

    /**
     * Builds the product description the send JSON needs for each mvv_corpo line whose id_testata
     * is id_mvv. Line values are joined with the SIAN fields of gen_tipo_vino_ana for the same
     * prodotto, ICQRF, azienda, sotto_az and cod_committente. Each result holds a one-element
     * JSONArray with the field object, plus the key numbers as typed values. An "#ERR:" reply
     * gives an empty list.
     */
    private List<ColumnTableProdMVV> getProdottiFromMVVCorpo(String id_mvv) throws JSONException{
        List<ColumnTableProdMVV> ret = new ArrayList<ColumnTableProdMVV>();
        List<String> tipo = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        tipo.add("select");
        // The LEFT JOIN keeps lines whose product has no gen_tipo_vino_ana row. Their sian_*
        // fields arrive null and become "" below.
        String str = "SELECT  a.prodotto,a.titolo_alcoltot,a.titolo_alcoleff,a.titolo_alcolpot,a.tenore_zucchero,a.num_colli,a.numero_imballi,a.codice_nomenclatura,a.qta,a.um_imballi,a.capacita_imballi,a.gg_invecchiamento,a.prodotto_mx,"
                + "a.lotto,a.codice_vasca,a.percigp,b.sian_cat_prodotto,b.sian_atto_certificato,b.sian_classificazione,b.sian_codice_dop_igp,b.sian_cod_ebac,b.sian_origine_uve,b.sian_paese,b.sian_paese_provenienza,"
                + "b.sian_cod_zona_viticola,b.sian_perc_varieta,b.sian_varieta,b.sian_altre_varieta,b.sian_cod_vigna,b.sian_colore,b.sian_menzioni,b.sian_biologico,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_annata,"
                + "b.sian_annata_percentuale,b.sian_massa_volumica,b.sian_cod_stato_fisico,a.data_cert,a.num_prot,a.tipo_prodotto,a.um,b.sian_cod_sottozona "
                + "FROM mvv_corpo AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.icqrf=b.icqrf AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "
                + "AND a.cod_committente=b.cod_committente "
                + "WHERE id_testata="+id_mvv;
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);          
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                obj.get("prodotto").toString().replace("null", "");
                String sian_cod_sottozona = obj.get("sian_cod_sottozona").toString().replace("null", "");
                String titolo_alcoltot = obj.get("titolo_alcoltot").toString().replace("null", "");
                String tipo_prodotto = obj.get("tipo_prodotto").toString().replace("null", "");
                String titolo_alcoleff = obj.get("titolo_alcoleff").toString().replace("null", "");
                String titolo_alcolpot = obj.get("titolo_alcolpot").toString().replace("null", "");
                String tenore_zucchero = obj.get("tenore_zucchero").toString().replace("null", "");
                String num_colli = obj.get("num_colli").toString().replace("null", "");
                String numero_imballi = obj.get("numero_imballi").toString().replace("null", "");
                String codice_nomenclatura = obj.get("codice_nomenclatura").toString().replace("null", "");
                String qta = obj.get("qta").toString().replace("null", "");
                String um_imballi = obj.get("um_imballi").toString().replace("null", "");
                String um_mis = obj.get("um").toString().replace("null", "");
                String capacita_imballi = obj.get("capacita_imballi").toString().replace("null", "");
                String data_cert = obj.get("data_cert").toString().replace("null", "");
                String num_prot = obj.get("num_prot").toString().replace("null", "");
                String gg_invecchiamento = obj.get("gg_invecchiamento").toString().replace("null", "");
                obj.get("prodotto_mx").toString().replace("null", "");
                String lotto = obj.get("lotto").toString().replace("null", "");
                obj.get("codice_vasca").toString().replace("null", "");
                obj.get("percigp").toString().replace("null", "");

                String sian_cat_prodotto = obj.get("sian_cat_prodotto").toString().replace("null", "");
                String sian_atto_certificato = obj.get("sian_atto_certificato").toString().replace("null", "");
                String sian_classificazione = obj.get("sian_classificazione").toString().replace("null", "");
                String sian_codice_dop_igp = obj.get("sian_codice_dop_igp").toString().replace("null", "");
                String sian_cod_ebac = obj.get("sian_cod_ebac").toString().replace("null", "");
                String sian_origine_uve = obj.get("sian_origine_uve").toString().replace("null", "");
                String sian_paese = obj.get("sian_paese").toString().replace("null", "");
                String sian_paese_provenienza = obj.get("sian_paese_provenienza").toString().replace("null", "");
                String sian_perc_varieta = obj.get("sian_perc_varieta").toString().replace("null", "");
                String sian_cod_zona_viticola = obj.get("sian_cod_zona_viticola").toString().replace("null", "");
                String sian_varieta = obj.get("sian_varieta").toString().replace("null", "");
                String sian_altre_varieta = obj.get("sian_altre_varieta").toString().replace("null", "");
                String sian_cod_vigna = obj.get("sian_cod_vigna").toString().replace("null", "");
                String sian_colore = obj.get("sian_colore").toString().replace("null", "");
                String sian_menzioni = obj.get("sian_menzioni").toString().replace("null", "");
                String sian_biologico = obj.get("sian_biologico").toString().replace("null", "");
                String sian_pratiche_eno = obj.get("sian_pratiche_eno").toString().replace("null", "");
                String sian_cod_partita_gg_inv = obj.get("sian_cod_partita_gg_inv").toString().replace("null", "");
                String sian_annata = obj.get("sian_annata").toString().replace("null", "");
                String sian_annata_percentuale = obj.get("sian_annata_percentuale").toString().replace("null", "");
                String sian_massa_volumica = obj.get("sian_massa_volumica").toString().replace("null", "");
                String sian_cod_stato_fisico = obj.get("sian_cod_stato_fisico").toString().replace("null", "");
                String cdn1="";
                String cdn3="";
                String cdn2="";
                // The nomenclature code is split 4+2+2 by position: "12345678" gives "1234", "56"
                // and "78". A non-empty code shorter than eight characters makes substring throw
                // StringIndexOutOfBoundsException.
                if(!codice_nomenclatura.equals("")){
                    cdn1=codice_nomenclatura.substring(0,4);
                    cdn2 = codice_nomenclatura.substring(4,6);
                    cdn3=codice_nomenclatura.substring(6,8);
                }
                BigDecimal qtad = new BigDecimal(0);
                BigDecimal capacitaImb = new BigDecimal(0);
                BigDecimal massa_vol = new BigDecimal(0);
                BigDecimal titoloalcoltot = new BigDecimal(0);
                BigDecimal titoloalcoleff = new BigDecimal(0);
                BigDecimal titoloalcolpot = new BigDecimal(0);
                int num_collid=0;
                int numimb=0;
                BigInteger gginv = new BigInteger("0");
                
                // Integers may arrive as decimals such as "12.0"; removing ".0" gives "12" for
                // Integer.parseInt. Empty text keeps 0.
                if(!num_colli.equals(""))num_collid = Integer.parseInt(num_colli.replace(".0", ""));
                
                // The ageing days get the same ".0" trimming before BigInteger parses them.
                if(!gg_invecchiamento.equals(""))gginv = new BigInteger(gg_invecchiamento.replace(".0", ""));
                
                // The stored quantity is negated for the send: "-150.5" becomes 150.5 and "20"
                // becomes -20. Empty text keeps 0.
                if(!qta.equals("")) qtad = new BigDecimal(Double.parseDouble(qta)*-1);
                
                if(!numero_imballi.equals("")) numimb=Integer.parseInt(numero_imballi.replace(".0", ""));
                
                // Capacity and alcohol values are parsed directly as BigDecimal text, so their
                // decimals are kept as stored. Empty text keeps 0.
                if(!capacita_imballi.equals("")) capacitaImb= new BigDecimal(capacita_imballi);
                
                if(!titolo_alcoleff.equals(""))titoloalcoleff= new BigDecimal(titolo_alcoleff);
                
                if(!titolo_alcolpot.equals(""))titoloalcolpot= new BigDecimal(titolo_alcolpot);
                
                if(!titolo_alcoltot.equals("")) titoloalcoltot = new BigDecimal(titolo_alcoltot);
                
                    
                JSONArray menzioni = new JSONArray();
                JSONArray paesi_provenienza = new JSONArray();
                JSONArray pratiche_enologiche = new JSONArray();
                JSONArray varieta = new JSONArray();
                String[] codici;
                String[] percentuali;
                String perc_varieta;
                
                // sian_paese_provenienza, sian_pratiche_eno and sian_menzioni hold codes separated
                // by "|". "A||B" gives the objects {codice:A} and {codice:B}, since empty pieces
                // are skipped. An empty field gives an empty array.
                codici = sian_paese_provenienza.split("\\|");
                for(int j = 0;j<codici.length;j++){
                    if(!codici[j].equals("")){
                        paesi_provenienza.put(new JSONObject().put("codice", codici[j]));
                    }
                }
                codici = sian_pratiche_eno.split("\\|");
                for(int j = 0;j<codici.length;j++){
                    if(!codici[j].equals("")){
                        pratiche_enologiche.put(new JSONObject().put("codice", codici[j]));
                    }
                }
                codici = sian_menzioni.split("\\|");
                for(int j = 0;j<codici.length;j++){
                    if(!codici[j].equals("")){
                        menzioni.put(new JSONObject().put("codice", codici[j]));
                    }
                }
                
                // Varieties and percentages are paired by position. Codes "X|Y" with percentages
                // "60" give {codice:X, percentuale:60} and {codice:Y} without a percentage.
                codici = sian_varieta.split("\\|");
                percentuali = sian_perc_varieta.split("\\|");
                for(int j = 0;j<codici.length;j++){
                    if(!codici[j].equals("")){
                        perc_varieta = "";
                        JSONObject objw = new JSONObject();
                        objw.put("codice", codici[j]);
                        if(codici!=null && j<percentuali.length){
                            perc_varieta = percentuali[j];
                            objw.put("percentuale", perc_varieta);
                        }
                        varieta.put(objw);
                    }
                }
                // A stored massa volumica of 99 is sent as 0, and an empty one also stays 0.
                if(!sian_massa_volumica.equals("")) massa_vol = new BigDecimal(sian_massa_volumica);
                if(massa_vol.doubleValue()==99){
                    massa_vol = new BigDecimal(0);
                }
                
                JSONArray prodotto = new JSONArray();                    
                // The keys of this object are the names used in the send JSON. codice_sian and
                // note_des always go out empty, and the numbers are put as BigDecimal, BigInteger
                // or int rather than text.
                JSONObject fields = new JSONObject();
                //codice_sian
                fields.put("codice_sian", "");
                //tipo_prodotto
                fields.put("tipo_prodmvv", tipo_prodotto);
                //categoria
                fields.put("categoria", sian_cat_prodotto);
                //attoCert
                fields.put("attoCert", sian_atto_certificato);
                //cod_statofisico
                fields.put("cod_statofisico", sian_cod_stato_fisico);
                //classificazione
                fields.put("classificazione", sian_classificazione);
                //codDopIGP
                fields.put("codDopIGP", sian_codice_dop_igp);
                //codEbacchus
                fields.put("codEbacchus", sian_cod_ebac);
                //origineUve
                fields.put("origineUve", sian_origine_uve);
                //provenienza
                fields.put("provenienza", sian_paese);
                //codZonaViticola
                fields.put("codZonaViticola", sian_cod_zona_viticola);
                //altre_varieta
                fields.put("altre_varieta", sian_altre_varieta);
                //cod_sottoZona
                fields.put("cod_sottoZona", sian_cod_sottozona);
                //cod_vigna
                fields.put("cod_vigna", sian_cod_vigna);
                //cod_colore
                fields.put("cod_colore", sian_colore);
                //biologico
                fields.put("biologico", sian_biologico);
                //cod_partita
                fields.put("cod_partita", sian_cod_partita_gg_inv);
                //annata
                fields.put("annata", sian_annata);
                //perc_annata
                fields.put("perc_annata", sian_annata_percentuale);
                //massa_vol
                fields.put("massa_vol", massa_vol);
                //data_cert
                fields.put("data_cert", data_cert);
                //num_cert
                fields.put("num_cert", num_prot);
                //cod_nc1
                fields.put("cod_nc1", cdn1);
                //cod_nc2
                fields.put("cod_nc2", cdn2);
                //cod_nc3
                fields.put("cod_nc3", cdn3);
                //uni_mis
                fields.put("uni_mis", um_mis);
                //qta
                fields.put("qta", qtad);
                //num_colli
                fields.put("num_colli", num_collid);
                //num_imb
                fields.put("num_imb", numimb);
                //um_capacitaimb
                fields.put("um_capacitaimb", um_imballi);
                //note_des
                fields.put("note_des", "");
                //capacita_imb
                fields.put("capacita_imb", capacitaImb);
                //tenore_zucchero
                fields.put("tenore_zucchero", tenore_zucchero);
                //titolo_alcolpot
                fields.put("titolo_alcolpot", titoloalcolpot);
                //titolo_alcoleff
                fields.put("titolo_alcoleff", titoloalcoleff);
                //titolo_alcoltot
                fields.put("titolo_alcoltot", titoloalcoltot);
                //lotto
                fields.put("lotto", lotto);
                //gg_inv
                fields.put("gg_inv", gginv);

                // The lists built from the pipe-separated fields go in as JSON arrays.
                fields.put("paesi_provenienza", paesi_provenienza);
                fields.put("cod_varieta", varieta);
                fields.put("menzioni", menzioni);
                fields.put("pratiche_enologiche", pratiche_enologiche);
                
                prodotto.put(fields);
                // Besides the JSON array, the constructor receives the same values typed: product
                // type, the three nomenclature parts, unit, negated quantity, colli, packages,
                // package unit and capacity, an empty string, the three alcohol values, lotto,
                // ageing days and sugar content.
                ret.add(new ColumnTableProdMVV(prodotto,tipo_prodotto,cdn1,cdn2,cdn3,um_mis,qtad,num_collid,numimb,
                        um_imballi,capacitaImb, "", titoloalcoltot, titoloalcolpot, titoloalcoleff, lotto, gginv,tenore_zucchero));
            }
        }        
        return ret;
    }

    /**
     * Seller version of the refresh-and-resend. It updates vend_* from the registry, deletes send
     * rows of this MVV for the subject, reads vend_* back and sends them with sendSoggetto.
     * Returns true when the batch reply has no "#ERR:".
     */
    private Boolean aggiornaAnaVendSuMVV(String codice, String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException {
        boolean ret=false;
        List<String> tipos= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipos.add("update");
        // vend_tipopers is not in the SET list, so the value read back and sent is whatever the
        // header already held. The other fields follow the same rules as for the other roles.
        String sql="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.vend_codice = b.codice "+
"AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "+
"SET a.vend_indirizzo = b.indirizzo,a.vend_cap=b.cap,a.vend_nome=b.nome,a.vend_cognome=b.cognome,a.vend_ragsoc=b.rag_soc,a.vend_stato= b.paese_iso,"+
"a.vend_tipo=IF(b.stato='','IT',b.stato),a.vend_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),a.vend_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"+
"a.vend_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "+
"WHERE a.vend_codice='"+codice+"' AND a.id='"+id_mvv+"'";
        strSQL.add(sql);
        last_ID.add(false);
        
        tipos.add("delete");
        sql="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice='"+codice+"'";
        strSQL.add(sql);
        last_ID.add(false);

        tipos.add("select");
        sql="SELECT vend_indirizzo,vend_cap,vend_nome,vend_cognome,vend_ragsoc,vend_stato,vend_tipo,vend_tipopers,vend_cuaa,vend_provincia,vend_comune,vend_icqrf "+
                "FROM mvv_testata WHERE vend_codice='"+codice+"' AND id='"+id_mvv+"'";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray art=new JSONArray(data_select);
            String stato_soggetto="";
            String cuaa="";
            String tipo_pers="";
            String tipo="";
            String nome="";
            String cognome="";
            String rag_soc="";
            String soggetto="";
            String indirizzo="";
            String cap="";
            String provincia="";
            String comune="";
            String stato="";
            String icqrfsogg="";
            List<JSONObject> soggettoJSON=new ArrayList<>();
            for(int i=0;i<art.length();i++){
                JSONObject obj=art.getJSONObject(i);        
                stato_soggetto="";
                cuaa=obj.get("vend_cuaa").toString().replace("null", "");
                tipo_pers=obj.get("vend_tipopers").toString().replace("null","");
                nome=obj.get("vend_nome").toString().replace("null","");
                cognome=obj.get("vend_cognome").toString().replace("null","");
                rag_soc=obj.get("vend_ragsoc").toString().replace("null","");
                soggetto=codice;
                indirizzo=obj.get("vend_indirizzo").toString().replace("null","");
                cap=obj.get("vend_cap").toString().replace("null","");
                provincia=obj.get("vend_provincia").toString().replace("null","");
                comune=obj.get("vend_comune").toString().replace("null","");
                stato=obj.get("vend_stato").toString().replace("null","");
                tipo=obj.get("vend_tipo").toString().replace("null","");
                icqrfsogg=obj.get("vend_icqrf").toString().replace("null","");
            }
            // flag_dest becomes 1 or 0, the form sendSoggetto expects.
            int destFlag=0;
            if(flag_dest){
                destFlag=1;
            }
            sendSoggetto(Integer.parseInt(id_mvv),stato_soggetto,cuaa,tipo_pers,nome,cognome,rag_soc,soggetto,indirizzo,cap,provincia,comune,stato,tipo,icqrfsogg,destFlag,tipoInvio); 
            ret=true;
    }
    return ret;
    }

    /********************************
     * Funzione per l'invio del trasportatore.
     */
    
    private void sendTrasportatore(int id_mvv, String stato_mvv, String cuaa,String tipo_pers,
            String nome,String cognome,String rag_soc,String codiceSoggetto,String indirizzo,
            String cap, String provincia, String comune,String stato,String tipo,String tipoInvio) throws JSONException {
        // Sends a transporter with the TrasSiRPV command, TEST-prefixed outside REALE mode. When
        // the reply has no "#ERR:", the returned codice and id_trasmissione are stored as a new
        // row of gen_t_inviisogg<tipoInvio> with an empty message.
        String request="";
        // An empty tipo_pers is sent as "IT".
        if(tipo_pers.equals("")){tipo_pers="IT";}
        if(tipoInvio.toUpperCase().equals("REALE")){
            // Field order after the ICQRF: the fixed "I", cuaa, tipo_pers, nome, cognome, rag_soc,
            // subject code, indirizzo, cap, provincia, comune, stato and tipo. A value containing
            // "#@" would shift every later field.
            request="TrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo;
        }else{
            request="TESTTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
         JSONObject rec=new JSONObject(data_select);
         String codice = rec.get("codice").toString();
         String id_trasmissione = rec.get("id_trasmissione").toString();
         // The new row links the subject, the MVV and the send id returned by the service. An
         // "#ERR:" reply stores nothing and logs nothing.
         insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",tipoInvio);
        }
    }

    /********************************
     * Funzione per l'invio di un soggetto al mvv.
     */
    
    private void sendSoggetto(int id_mvv, String stato_mvv, String cuaa,String tipo_pers,
            String nome,String cognome,String rag_soc,String codiceSoggetto,String indirizzo,String cap,String provincia,
            String comune,String stato,String tipo,String icqrfsogg,int flag_dest,String tipoInvio) throws JSONException {
        // Sends a subject other than the transporter with the SoggSiRPV command, TEST-prefixed
        // outside REALE mode. Compared with the transporter command, it adds the subject's ICQRF
        // value and flag_dest at the end. A reply without "#ERR:" is stored as a
        // gen_t_inviisogg<tipoInvio> row with the returned codice, messaggio and id_trasmissione.
        // An "#ERR:" reply is only logged with the current user.
        String request="";
        if(tipoInvio.toUpperCase().equals("REALE")){
            request="SoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }else{
            request="TESTSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+
                    FXMLDocumentController.GLOBAL_ICQRF+"#@I#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"+rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+
                    "#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            JSONObject rec=new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio=rec.get("messaggio").toString();
            String id_trasmissione = rec.get("id_trasmissione").toString();
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,messaggio,tipoInvio);
        }else{
        
         Wbs.log.error("Class:MVV-Speditore - "+FXMLDocumentController.GLOBAL_UTENTE+" - "+data_select);
        }
    }

    /**
     * Returns true when the registry data of subject codiceSoggetto equal the trasp_* copy on MVV
     * id_mvv. It returns false when any compared field differs, when the MVV has no such
     * transporter, or when the reply has "#ERR:". Both sides are folded into one concatenated key
     * and compared with a LEFT JOIN, and b.codice is null when the keys differ.
     */
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Trasp(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        // The MVV side lists trasp_tipo fourth and trasp_stato last, because aggiornaAnaTraspSuMVV
        // stores the registry stato (or 'IT') in trasp_tipo and paese_iso in trasp_stato. The
        // registry side lists IF(stato='','IT',stato) fourth and paese_iso last, so the two keys
        // line up field by field.
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT trasp_codice AS codice,trasp_ragsoc AS rag_soc,trasp_nome AS nome,trasp_cognome AS cognome,trasp_tipo AS paese_iso,trasp_cuaa AS cuaa,trasp_indirizzo AS indirizzo,"+
"trasp_cap AS cap,trasp_provincia AS provincia,trasp_comune AS comune,trasp_stato AS stato,"+
"GROUP_CONCAT(trasp_ragsoc,trasp_nome,trasp_cognome,trasp_tipo,trasp_cuaa,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato) AS keycode "+
"FROM mvv_testata WHERE trasp_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Any row with a non-empty b.codice makes the result true. An empty array keeps false.
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }

    /**
     * The same comparison for the dest_* copy on the MVV. The result is true only when the
     * destination's registry key equals the key rebuilt from dest_ragsoc, nome, cognome, tipo,
     * cuaa, indirizzo, cap, provincia, comune and stato.
     */
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Destinatario(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        // The registry subquery is filtered by the current azienda and sotto_az. The MVV subquery
        // is also filtered by id, so only this header is compared.
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT dest_codice AS codice,dest_ragsoc AS rag_soc,dest_nome AS nome,dest_cognome AS cognome,dest_tipo AS paese_iso,dest_cuaa AS cuaa,dest_indirizzo AS indirizzo,"+
"dest_cap AS cap,dest_provincia AS provincia,dest_comune AS comune,dest_stato AS stato,"+
"GROUP_CONCAT(dest_ragsoc,dest_nome,dest_cognome,dest_tipo,dest_cuaa,dest_indirizzo,dest_cap,dest_provincia,dest_comune,dest_stato) AS keycode "+
"FROM mvv_testata WHERE dest_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }

    /**
     * The same comparison for the acq_* copy, with true meaning the buyer's registry data still
     * equal what the MVV holds.
     */
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Acquirente(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret=false;
        List<String> tipo= new ArrayList<>(); 
        List<String> strSQL= new ArrayList<>();
        List<Boolean> last_ID= new ArrayList<>();
        
        tipo.add("select");
        // The keys are built in the same field order as in the transporter check and compared as
        // whole concatenated strings.
        String sql="SELECT b.codice FROM ( "+
"SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,"+
"indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,"+
"GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "+
"FROM gen_ana_clifor WHERE codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
") AS a LEFT JOIN ( "+
"SELECT acq_codice AS codice,acq_ragsoc AS rag_soc,acq_nome AS nome,acq_cognome AS cognome,acq_tipo AS paese_iso,acq_cuaa AS cuaa,acq_indirizzo AS indirizzo,"+
"acq_cap AS cap,acq_provincia AS provincia,acq_comune AS comune,acq_stato AS stato,"+
"GROUP_CONCAT(acq_ragsoc,acq_nome,acq_cognome,acq_tipo,acq_cuaa,acq_indirizzo,acq_cap,acq_provincia,acq_comune,acq_stato) AS keycode "+
"FROM mvv_testata WHERE acq_codice='"+codiceSoggetto+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
"AND id='"+String.valueOf(id_mvv)+"' "+
") AS b ON a.keycode=b.keycode ";
        strSQL.add(sql);
        last_ID.add(false);
        
        String dbRequest=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@" + dbRequest);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
               for(int i=0;i<arrayJson.length();i++){
                   JSONObject oj=arrayJson.getJSONObject(i);
                    String codice=oj.get("codice").toString().replace("null", "");
                    if(!codice.equals("")){
                        ret=true;
                    
            }
        }               
       }
    }
        return ret;
    }

    // true when the subject's registry data still matches the place-of-destination data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_LDestinatario(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        // The registry key's fourth field is IF(stato='','IT',stato) and the MVV key's fourth
        // field is ldest_tipo, matching where aggiornaAnaLDestSuMVV writes that value.
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT ldest_codice AS codice,ldest_ragsoc AS rag_soc,ldest_nome AS nome,ldest_cognome AS cognome,ldest_tipo AS paese_iso,ldest_cuaa AS cuaa,ldest_indirizzo AS indirizzo,ldest_cap AS cap,ldest_provincia AS provincia,ldest_comune AS comune,ldest_stato AS stato,GROUP_CONCAT(ldest_ragsoc,ldest_nome,ldest_cognome,ldest_tipo,ldest_cuaa,ldest_indirizzo,ldest_cap,ldest_provincia,ldest_comune,ldest_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE ldest_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    // true when the subject's registry data still matches the place-of-dispatch data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_LSpeditore(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        // The same key layout for the lsped_* copy, matched only against MVV id_mvv of the current
        // azienda and sotto_az.
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT lsped_codice AS codice,lsped_ragsoc AS rag_soc,lsped_nome AS nome,lsped_cognome AS cognome,lsped_tipo AS paese_iso,lsped_cuaa AS cuaa,lsped_indirizzo AS indirizzo,lsped_cap AS cap,lsped_provincia AS provincia,lsped_comune AS comune,lsped_stato AS stato,GROUP_CONCAT(lsped_ragsoc,lsped_nome,lsped_cognome,lsped_tipo,lsped_cuaa,lsped_indirizzo,lsped_cap,lsped_provincia,lsped_comune,lsped_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE lsped_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    // true when the subject's registry data still matches the seller data stored on the MVV
    private boolean controlloCaratteristicheSoggettoMVV_ANA_Venditore(String codiceSoggetto, int id_mvv) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        // vend_tipopers is in neither key, so a change of pers_fisica alone shows up only through
        // vend_cuaa, which switches between p_iva and cod_fisc.
        String str = "SELECT b.codice "
                + "FROM ( "
                + "SELECT  codice,rag_soc,nome,cognome,IF(stato='','IT',stato) AS stato,IF(pers_fisica='N',p_iva,cod_fisc) AS cuaa,indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3) AS provincia,SUBSTRING(cod_istat_prov_comume,4,6) AS comune,paese_iso,GROUP_CONCAT(rag_soc,nome,cognome,IF(stato='','IT',stato),IF(pers_fisica='N',p_iva,cod_fisc),indirizzo,cap,SUBSTRING(cod_istat_prov_comume,1,3),SUBSTRING(cod_istat_prov_comume,4,6),paese_iso) AS keycode "
                + "FROM gen_ana_clifor "
                + "WHERE codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + ") AS a "
                + "LEFT JOIN ( "
                + "SELECT vend_codice AS codice,vend_ragsoc AS rag_soc,vend_nome AS nome,vend_cognome AS cognome,vend_tipo AS paese_iso,vend_cuaa AS cuaa,vend_indirizzo AS indirizzo,vend_cap AS cap,vend_provincia AS provincia,vend_comune AS comune,vend_stato AS stato,GROUP_CONCAT(vend_ragsoc,vend_nome,vend_cognome,vend_tipo,vend_cuaa,vend_indirizzo,vend_cap,vend_provincia,vend_comune,vend_stato) AS keycode "
                + "FROM mvv_testata "
                + "WHERE vend_codice='" + codiceSoggetto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id='" + String.valueOf(id_mvv) + "' "
                + ") AS b "
                + "ON a.keycode=b.keycode ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject oj = arrayJson.getJSONObject(i);
                    String codice = oj.get("codice").toString().replace("null", "");
                    if (!codice.equals("")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Stores the send result on MVV id_mvv: time stamp, code, message, MVV number and send state.
     * Each goes in the column with the tipoInvio suffix, for example numeromvvREALE for "REALE".
     * Values go through placeholders. An "#ERR:" reply returns false and writes a log line.
     */
    private boolean updateMVVNumeroMVV(String codice, String messaggio, String numero_mvv, String marca_temporale, int id_mvv, String stato, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        // One statement with six parameters. Row 0 holds types and values in placeholder order,
        // and the last one is the id, typed "int".
        String[][] tipoval = new String[1][6];
        String[][] val = new String[1][6];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET marcatemporale" + tipoInvio + "=?,codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=?,numeromvv" + tipoInvio + "=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(6);
        //string
        tipoval[0][0] = "string";
        val[0][0] = marca_temporale;
        //string
        tipoval[0][1] = "string";
        val[0][1] = codice;
        //string
        tipoval[0][2] = "string";
        val[0][2] = messaggio;
        //string
        tipoval[0][3] = "string";
        val[0][3] = numero_mvv;
        //string
        tipoval[0][4] = "string";
        val[0][4] = stato;
        //int
        tipoval[0][5] = "int";
        val[0][5] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    /**
     * Writes code, message and state to the tipoInvio-suffixed columns of MVV id_mvv. The state is
     * upper-cased first, so a description from ver is stored in capitals. Returns true when the
     * reply has no "#ERR:".
     */
    private boolean updateMVVStatoMvv(String codice, String messaggio, int id_mvv, String stato, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][4];
        String[][] val = new String[1][4];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(4);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        val[0][1] = messaggio;
        //string
        tipoval[0][2] = "string";
        val[0][2] = stato.toUpperCase();
        //int
        tipoval[0][3] = "int";
        val[0][3] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Writes a code and a message prefixed with the subject to the tipoInvio-suffixed message
     * columns of MVV id_mvv, leaving the send state alone. Returns true when the reply has no
     * "#ERR:".
     */
    private boolean updateMVV_errore(String codice, String messaggio, int id_mvv, String codicesoggetto, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][3];
        String[][] val = new String[1][3];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET codice_messaggio" + tipoInvio + "=?,messaggio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(3);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        // Worked example: subject "C01" with message "errore" stores "C01 - errore". The reset
        // call in invia, with both empty, stores " - ".
        val[0][1] = codicesoggetto + " - " + messaggio;
        //int
        tipoval[0][2] = "int";
        val[0][2] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Writes the state of each of the six roles plus the MVV send state for tipoInvio in one
     * placeholder statement. The parameters follow the order of the SET list: dest, ldest, lsped,
     * acq, vend, trasp, stato_invio, then id.
     */
    private boolean updateMVVSoggetti_Stato(String dest_statosoggetto, String ldest_satosoggetto, String lsped_statosoggetto, String acq_statosoggetto, String vend_statosoggetto, String trasp_statosoggetto, int id_mvv, String stato_mvv, String tipoInvio) throws JSONException {
        //dest,ldest,lsped,acq,vend,trasp
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][8];
        String[][] val = new String[1][8];

        tipo.add("updateInjection");
        String str = "UPDATE mvv_testata SET dest_statosoggetto=?,ldest_statosoggetto=?,lsped_statosoggetto=?,acq_statosoggetto=?,vend_statosoggetto=?,trasp_statosoggetto=?,stato_invio" + tipoInvio + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(8);

        //string
        tipoval[0][0] = "string";
        val[0][0] = dest_statosoggetto;
        //string
        tipoval[0][1] = "string";
        val[0][1] = ldest_satosoggetto;
        //string
        tipoval[0][2] = "string";
        val[0][2] = lsped_statosoggetto;

        //string
        tipoval[0][3] = "string";
        val[0][3] = acq_statosoggetto;
        //string
        tipoval[0][4] = "string";
        val[0][4] = vend_statosoggetto;
        //string
        tipoval[0][5] = "string";
        val[0][5] = trasp_statosoggetto;

        //string
        tipoval[0][6] = "string";
        val[0][6] = stato_mvv;
        //int
        tipoval[0][7] = "int";
        val[0][7] = String.valueOf(id_mvv);

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Adds one send row to gen_t_inviisogg<tipoInvio> with the subject, send id and MVV id, the
     * current azienda, sotto_az and ICQRF, and the service's error code and message. Returns true
     * when the reply has no "#ERR:".
     */
    private boolean insertInvioSogg(String codice, String id_mvv, String id_trasmissione, String codice_errore, String messaggio_errore, String tipoInvio) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();

        String[][] tipoval = new String[1][8];
        String[][] val = new String[1][8];

        tipo.add("insert");
        String str = "INSERT INTO gen_t_inviisogg" + tipoInvio + " (codice_soggetto,id_trasmissione,id_mvv,azienda,sotto_az,icqrf,codice_errore,messaggio_errore) VALUES (?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(8);

        //string
        tipoval[0][0] = "string";
        val[0][0] = codice;
        //string
        tipoval[0][1] = "string";
        val[0][1] = id_trasmissione;
        //int
        tipoval[0][2] = "int";
        // id_mvv arrives as text but is typed "int" for its placeholder.
        val[0][2] = id_mvv;
        //string
        tipoval[0][3] = "string";
        val[0][3] = FXMLDocumentController.GLOBAL_AZIENDA;
        //string
        tipoval[0][4] = "string";
        val[0][4] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        //string
        tipoval[0][5] = "string";
        val[0][5] = FXMLDocumentController.GLOBAL_ICQRF;
        //string
        tipoval[0][6] = "string";
        val[0][6] = codice_errore;
        //string
        tipoval[0][7] = "string";
        val[0][7] = messaggio_errore;

        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            ret = true;
        }
        return ret;
    }

    /**
     * True when gen_t_inviisogg<tipoInvio> has any row for the subject and operazione in the
     * current azienda, sotto_az and ICQRF, for any MVV. An "#ERR:" reply is logged and gives
     * false, which the callers read as never sent.
     */
    private boolean controlloSoggIfExistTableInvii(String codiceSogg, String tipoInvio, String operazione) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT id_trasmissione,id,id_mvv FROM gen_t_inviisogg" + tipoInvio + " WHERE codice_soggetto='" + codiceSogg + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND operazione='"+operazione+"' ";
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

//==============================================================================
    private void alertDialogTESTREALE(String tipoOper) {
      // Runs the action named by tipoOper in a new worker dialog stored in wd, always in REALE
      // mode. INVIA-MODIFICA sends, ANNULLA cancels, VERIFICA checks the flagged rows and PDF
      // prints. An exception from the action sets labelWord to its message. At the end a non-empty
      // labelWord becomes an error toast, wd is cleared and the table is reloaded with the last
      // search range.
      wd = new WorkIndicatorDialog(stack_file.getScene().getWindow(), "Caricamento in corso...");
      wd.addTaskEndNotification(result -> {
        try {
          System.out.println(result);
          if (!wd.labelWord.equals("")) {
            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
     }
      
         wd = null;

        // The reload passes "" as the state, not the combo's choice. Rows that moved to INVIATO,
        // IN FASE DI ANNULLAMENTO or ANNULLATO therefore drop out of the list after the action.
        fillTable(dadata, adata, "");
        table.refresh();
        
        } catch (Exception ex) {
          Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
        }

      });

    // The tipoOper text is compared exactly, so the names must match the ones the button handlers
    // pass.
    wd.exec("123", inputParam -> {
      try {

         if (tipoOper.equals("INVIA-MODIFICA")) {
                    inviaMVV("REALE");
                }else if (tipoOper.equals("ANNULLA")) {
                    annulla("REALE");
                }
                else if (tipoOper.equals("VERIFICA")) {
                  verifica("REALE");
                }else if (tipoOper.equals("PDF")) {
                    PrnMVVPDF("REALE");
                }
        
      } catch (Exception ex) {
        // The exception's message becomes the toast text; nothing else about the failed step is
        // recorded.
        wd.labelWord=ex.getMessage();
      }
      return 1;
        });
    }

//==============================================================================
    private void inviaMVV(String tipoINVIO) throws IOException, JSONException {
      // Sends the selected MVV when its send flag is ticked and, in REALE mode, its real state is
      // neither ANNULLATO nor INVIATO; other modes send nothing. The INVIO_SOGG_MVV parameter
      // picks the path. True builds the full JSON here in invia; false sends only the MVV id and
      // PEC flag through inviaDettMVV.
      ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
    if ((oper != null) && (oper.getColumn_inviosian())) {
      if (((tipoINVIO.toUpperCase().equals("REALE")) && (oper.getColumn_inviosian())&& (!(oper.getColumn_statooperreale()).equals("ANNULLATO"))&& !(oper.getColumn_statooperreale().equals("INVIATO")))
        ) {        
        try {

          HashMap lis = FXMLDocumentController.util.getParameters();
          // The cast unboxes the parameter, so a missing INVIO_SOGG_MVV key throws
          // NullPointerException, caught by the task in alertDialogTESTREALE.
          boolean flg_inviosogg = ((boolean) lis.get("INVIO_SOGG_MVV"));
          if (flg_inviosogg)
            invia(oper,tipoINVIO);
          else
            inviaDettMVV(oper,tipoINVIO);

          
        } catch (FileNotFoundException | URISyntaxException ex) {
          Logger.getLogger(MVV_SpeditoreController.class.getName()).log(Level.SEVERE, null, ex);
        }

      } 
    }
    
    }

//==============================================================================
    
    private String getIdTrasmissioneSoggetti(String codiceSogg,String id_mvv,String tipoInvio,String operazione) throws JSONException {
     // Returns the id_trasmissione stored for subject codiceSogg on MVV id_mvv with the given
     // operazione in gen_t_inviisogg<tipoInvio>. It returns "" when there is none or when the
     // reply has "#ERR:", which is logged. With several rows the last one wins, and a null id
     // reads as "".
     String ret = "";
    List<String> tipo = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Boolean> last_ID = new ArrayList<>();
    tipo.add("select");
    String str = "SELECT id_trasmissione FROM gen_t_inviisogg" + tipoInvio  + " WHERE codice_soggetto='" + codiceSogg + "' AND id_mvv='" + id_mvv + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" +FXMLDocumentController.GLOBAL_ICQRF + "' AND operazione='" + operazione + "' ";
    strSQL.add(str);
    last_ID.add(false);
    String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);           
           if (arrayJson.length() > 0) {
              for (int i = 0; i < arrayJson.length(); i++) {
                  ret = arrayJson.getJSONObject(i).get("id_trasmissione").toString().replace("null", "");             
            } 
              }
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
    return ret;
    
    }

    /**
     * Destination version of the readiness check, using the subject list VisSoggSiRPV and the
     * INVIO-SOGG operazione. A listed code is PRONTO and its send row for this MVV is deleted. An
     * unlisted one is sent with the given fields, refreshed and resent when the registry changed,
     * or polled with GetSoggSiRPV. Returns "" when the list call fails (logged) or no branch sets
     * a state.
     */
    private String controlloDestinatario(String soggetto,String cuaa,String tipo_pers, String nome, String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune,
            String stato, String tipo, String icqrfsogg,boolean flag_dest,int id_mvv,ColumnTableMVVSpeditore listas,
    String tipoInvio) throws JSONException {
      String stato_soggetto = "";
      String data_select = "";
      if (tipoInvio.toUpperCase().equals("REALE"))
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF );
      else
      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF );
        if (!data_select.contains("#ERR:")) { 
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch=0;
                for (int j = 0; j < lista.length(); j++) 
                {
                    JSONObject obj = lista.getJSONObject(j);
                    String  codiceSogg = obj.getString("codice");
                    if (codiceSogg.equals(soggetto))
                    {
                        ch++;
                        break;
                    }
                    
                }
                // This id is read for this MVV only, while controlloSoggIfExistTableInvii below
                // looks across all MVVs. A subject sent only for another MVV therefore reaches the
                // poll branch with an empty id, and no call is made.
                String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");
                

                // subject not yet among the registered ones
                if (ch==0)
                { 
                   // A subject with any earlier send row skips the first send and goes to the data
                   // comparison.
                   boolean checks = controlloSoggIfExistTableInvii(soggetto,tipoInvio,"INVIO-SOGG");
                   if (checks) {
                      // Compares the registry with the dest_* copy on this MVV.
                      boolean rets =controlloCaratteristicheSoggettoMVV_ANA_Destinatario(soggetto,id_mvv);
                    if(rets)
                         {
                          if (!id_trasmissione.equals("")) {
                           if (tipoInvio.toUpperCase().equals("REALE"))
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                           else
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                           if (!data_select.contains("#ERR:")) {
                               rec = new JSONObject(data_select);
                               codice = rec.get("codice").toString();
                               messaggio = rec.get("messaggio").toString();
                               JSONArray listass = rec.getJSONArray("lista");
                               // When the reply code is empty, the first list entry with a
                               // non-empty codice_errore supplies code and message: entries "" and
                               // "E1" give "E1". A non-empty reply code is kept and the list is
                               // ignored.
                               for (int i = 0; i < listass.length(); i++) {
                                  if (codice.equals("")) {
                                      codice = listass.getJSONObject(i).get("codice_errore").toString();
                                      messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                      }
                               }
                               // "S07" means PRONTO here too. Any other code, including an empty
                               // one, means NON PRONTO.
                               if (codice.toUpperCase().equals("S07"))
                                 stato_soggetto = "PRONTO";                  
                               else
                                 stato_soggetto = "NON PRONTO";  
                               
                                // Here the MVV message is written even when the code is empty,
                                // which stores the subject, " - " and the message.
                                updateMVV_errore(codice, messaggio, id_mvv, soggetto,tipoInvio);
                               if (!codice.equals(""))
                                 updateTrasmissione(id_trasmissione,codice,messaggio,tipoInvio);
                              else
                                  deleteTrasmissione(id_trasmissione, tipoInvio);
                            } else {
                              Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                             }  
                          }
                         
                          
                        }
                         else {                       
                           // The registry differs from the dest_* copy: the copy is refreshed and
                           // resent, then the state is NON PRONTO.
                           aggiornaAnaDestSuMVV(soggetto,String.valueOf(id_mvv),flag_dest,tipoInvio);
                            stato_soggetto = "NON PRONTO"; 
                            

                        }
                    }else{
                       stato_soggetto ="NON PRONTO";   
                       int hj = 0;
                       if (flag_dest) hj=1;
                       // First send for this subject, using the fields the caller passed, with
                       // flag_dest as 1 or 0.
                       sendSoggetto(id_mvv,stato_soggetto,cuaa,tipo_pers,nome,cognome,rag_soc,soggetto,indirizzo,cap,provincia,comune,stato,tipo,icqrfsogg,hj,tipoInvio);
                   }
                }
                else 
                {
                  stato_soggetto = "PRONTO"; 
                  // Listed subject: the send row for this MVV is deleted, even when
                  // id_trasmissione is "".
                  deleteTrasmissione(id_trasmissione, tipoInvio);
                }
            }
            
        } else {
            Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return stato_soggetto;
    }

    /**
     * Builds the full MVV JSON from the selected row and sends it with MvvSiRPv, or with
     * MvvSiRPvEmergenza when the row's PEC flag is set. Before sending, it clears the MVV message
     * and resets the six role states to "" with MVV state PRONTO. The reply's number and time
     * stamp are stored with state INVIATO when a number came back and NON PRONTO otherwise, and a
     * returned PDF is saved and opened. tipoINVIO picks the columns written; the command names
     * stay the same.
     */
    private void invia(ColumnTableMVVSpeditore oper,String tipoINVIO) throws JSONException, IOException {
      String id_mvv = oper.getColumn_id() + "";
      String dest = oper.getColumn_destinatario();
      String ldest = oper.getColumn_ldestinatario();
      String lpedID = oper.getColumn_lspeditore();
      String acq = oper.getColumn_acquirente();
      String vend = oper.getColumn_venditore();
      String trasp = oper.getColumn_trasportatore();
      String destcuaa = oper.getColumn_destinatario_cuaa(); //cuaa destinatario
      String destRagSoc = oper.getColumn_destinatario_ragsoc(); //ragsoc destinatario
      String destNome = oper.getColumn_destinatario_nome(); //nome destinatario
      String destCognome = oper.getColumn_destinatario_cognome(); //cognome destinatario
      String destIndirizzo = oper.getColumn_destinatario_indirizzo(); //indirizzo destinatario
      String destCap = oper.getColumn_destinatario_cap(); //cap destinatario
      String destComune = oper.getColumn_destinatario_comune(); //comune destinatario
      String destProvincia = oper.getColumn_destinatario_provincia(); //provincia destinatario
      String destStato = oper.getColumn_destinatario_stato(); //stato destinatario
      String destTipo = oper.getColumn_destinatario_tipo(); //tipo destinatario
      String destTipoPers = oper.getColumn_destinatario_tipopers(); //tipoPers destinatario
      String destIcqrf = oper.getColumn_destinatario_icqrfsogg(); //flag_icqrf destinatario
      
      String ldestcuaa = oper.getColumn_ldestinatario_cuaa(); //cuaa ldestinatario
      String ldestRagSoc = oper.getColumn_ldestinatario_ragsoc(); //ragsoc ldestinatario
      String ldestNome = oper.getColumn_ldestinatario_nome(); //nome ldestinatario
      String ldestCognome = oper.getColumn_ldestinatario_cognome(); //cognome ldestinatario
      String ldestIndirizzo = oper.getColumn_ldestinatario_indirizzo(); //indirizzo ldestinatario
      String ldestCap = oper.getColumn_ldestinatario_cap(); //cap ldestinatario
      String ldestComune = oper.getColumn_ldestinatario_comune(); //comune ldestinatario
      String ldestProvincia = oper.getColumn_ldestinatario_provincia(); //provincia ldestinatario
      String ldestStato = oper.getColumn_ldestinatario_stato(); //stato ldestinatario
      String ldestTipo = oper.getColumn_ldestinatario_tipo(); //tipo ldestinatario
      String ldestTipoPers = oper.getColumn_ldestinatario_tipopers(); //tipoPers ldestinatario
      String ldestIcqrf = oper.getColumn_ldestinatario_icqrfsogg(); //flag_icqrf ldestinatario
            
      String acqcuaa = oper.getColumn_acquirente_cuaa(); //cuaa acquirente
      String acqRagSoc = oper.getColumn_acquirente_ragsoc(); //ragsoc acquirente
      String acqNome = oper.getColumn_acquirente_nome(); //nome acquirente
      String acqCognome = oper.getColumn_acquirente_cognome(); //cognome acquirente
      String acqIndirizzo = oper.getColumn_acquirente_indirizzo(); //indirizzo acquirente
      String acqCap = oper.getColumn_acquirente_cap(); //cap acquirente
      String acqComune = oper.getColumn_acquirente_comune(); //comune acquirente
      String acqProvincia = oper.getColumn_acquirente_provincia(); //provincia acquirente
      String acqStato = oper.getColumn_acquirente_stato(); //stato acquirente
      String acqTipo = oper.getColumn_acquirente_tipo(); //tipo acquirente
      String acqTipoPers = oper.getColumn_acquirente_tipopers(); //tipoPers acquirente
      String acqIcqrf = oper.getColumn_acquirente_icqrfsogg(); //flag_icqrf acquirente
      
      String lspedcuaa = oper.getColumn_lspeditore_cuaa(); //cuaa lspedizioniere
      String lspedRagSoc = oper.getColumn_lspeditore_ragsoc(); //ragsoc lspedizioniere
      String lspedNome = oper.getColumn_lspeditore_nome(); //nome lspedizioniere
      String lspedCognome = oper.getColumn_lspeditore_cognome(); //cognome lspedizioniere
      String lspedIndirizzo = oper.getColumn_lspeditore_indirizzo(); //indirizzo lspedizioniere
      String lspedCap = oper.getColumn_lspeditore_cap(); //cap lspedizioniere
      String lspedComune = oper.getColumn_lspeditore_comune(); //comune lspedizioniere
      String lspedProvincia = oper.getColumn_lspeditore_provincia(); //provincia lspedizioniere
      String lspedStato = oper.getColumn_lspeditore_stato(); //stato lspedizioniere
      String lspedTipo = oper.getColumn_lspeditore_tipo(); //tipo lspedizioniere
      String lspedTipoPers = oper.getColumn_lspeditore_tipopers(); //tipoPers lspedizioniere
      String lspedIcqrf = oper.getColumn_lspeditore_icqrfsogg(); //flag_icqrf lspedizioniere
      
      String vendcuaa = oper.getColumn_venditore_cuaa(); //cuaa venditore
      String vendRagSoc = oper.getColumn_venditore_ragsoc(); //ragsoc venditore
      String vendNome = oper.getColumn_venditore_nome(); //nome venditore
      String vendCognome = oper.getColumn_venditore_cognome(); //cognome venditore
      String vendIndirizzo = oper.getColumn_venditore_indirizzo(); //indirizzo venditore
      String vendCap = oper.getColumn_venditore_cap(); //cap venditore
      String vendComune = oper.getColumn_venditore_comune(); //comune venditore
      String vendProvincia = oper.getColumn_venditore_provincia(); //provincia venditore
      String vendStato = oper.getColumn_venditore_stato(); //stato venditore
      String vendTipo = oper.getColumn_venditore_tipo(); //tipo venditore
      String vendTipoPers = oper.getColumn_venditore_tipopers(); //tipoPers venditore
      String vendIcqrf = oper.getColumn_venditore_icqrfsogg(); //flag_icqrf venditore
      
      
      String rimorchioTarga = oper.getColumn_rimorchiotarga();
      String targaMezzo = oper.getColumn_targamezzo();
      String tipologiamezzo = oper.getColumn_tipologiamezzo();
      String condNome = oper.getColumn_condnome();
      String condCognome = oper.getColumn_condcognome();
      String cod_causaletrasp = oper.getColumn_cod_causaletrasp();
      String altre_info = oper.getColumn_altre_info();
      String noteAltre_attes = oper.getColumn_noteAltre_attes();
      String data_trasp = oper.getColumn_dataoper();
      String minuti_trasp = oper.getColumn_minuti_trasp();
      String ora_trasp = oper.getColumn_ora_trasp();
      String note_ulteriori = oper.getColumn_note_ulteriori();
      String email_destinatario = oper.getColumn_email_destinatario();
      String email_condtras = oper.getColumn_email_condtras();
      String cell_trasp = oper.getColumn_cell_trasp();
      String prefcell_trasp = oper.getColumn_prefcell_trasp();
      String lingua_cert = oper.getColumn_lingua_cert();
      String stato_cert = oper.getColumn_stato_cert();
      String flag_ue = oper.getColumn_flag_ue();
      String seed = oper.getColumn_seed();
      String seed_dest = oper.getColumn_seeddest();
      String tipo_cert = oper.getColumn_tipo_cert();
      int flag_art29 = oper.getColumn_flagart29();
      int flag_art33 = oper.getColumn_flagart33();
      // String.valueOf gives "true" or "false", which Boolean.parseBoolean reads back below to
      // choose the command.
      String flg_pec = String.valueOf(oper.getColumn_flgpec());
      String data_mvvcartaceo = oper.getColumn_datamvvcartaceo();
      String numero_mvvcartaceo = oper.getColumn_numeromvvcartaceo();
      String numero_localedraft = oper.getColumn_identificativodraft();
      
     
      String ldest_statosogg = "";
      String dest_statosogg = "";
      String lsped_statosogg = "";
      String vend_statosogg = "";
      String acq_statosogg = "";
      String trasp_statosogg = "";
      // With empty code and subject, the MVV message becomes " - ", replacing any error from a
      // previous attempt.
      updateMVV_errore("", "", oper.getColumn_id(),"",tipoINVIO);
      String stato_mvv = "PRONTO";
      // All six role states go to "" and the MVV send state to PRONTO before the send. A failed
      // send therefore leaves the row PRONTO and visible in the default list.
      updateMVVSoggetti_Stato(dest_statosogg, ldest_statosogg, lsped_statosogg, acq_statosogg, vend_statosogg, trasp_statosogg, oper.getColumn_id(), stato_mvv, tipoINVIO);
     
      // stato_mvv is the constant "PRONTO" set above, so this block always runs.
      if (stato_mvv.equals("PRONTO"))
      {
      
          List<ColumnTableProdMVV> listaprod = new ArrayList<>();
          // Products and e-bacchus codes are read fresh from the database, not from the table row.
          listaprod = getProdottiFromMVVCorpo(id_mvv);
          List<CodiceDescrizione> lista_ebacchus = new ArrayList<>();
          lista_ebacchus = getEbacchus(id_mvv);

     
                   // makeJSONFORMvvSiRPv receives the place-of-dispatch address, flag_art33 and
                   // flag_art29, and the role codes. It also gets the row's transport, driver,
                   // certificate, seed and paper-MVV fields, the product and e-bacchus lists, and
                   // the full ldest data.
                   JSONObject json = FXMLDocumentController.util.makeJSONFORMvvSiRPv(lspedIndirizzo, lspedCap, lspedProvincia, lspedComune, lspedStato,flag_art33,flag_art29,dest,ldest,ldestIcqrf,
                           vend,acq,trasp, rimorchioTarga, targaMezzo, tipologiamezzo, condNome, condCognome, cod_causaletrasp, altre_info, noteAltre_attes, data_trasp, minuti_trasp, ora_trasp, note_ulteriori, email_destinatario,
                           email_condtras, cell_trasp, prefcell_trasp, lingua_cert, stato_cert, flag_ue,tipo_cert, listaprod, lista_ebacchus,
                           ldestIndirizzo, ldestCap, ldestProvincia, ldestComune, ldestStato, ldestTipo, ldestTipoPers, ldestcuaa, ldestNome, ldestCognome, ldestRagSoc, seed, seed_dest, flg_pec,data_mvvcartaceo,numero_mvvcartaceo,numero_localedraft);
                   
                    String data_select = "";
                    // A false or unreadable PEC flag uses the normal command; "true" uses the
                    // emergency one.
                    if (!Boolean.parseBoolean(flg_pec)) {
                      data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "MvvSiRPv" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + json.toString());
                    } else {
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "MvvSiRPvEmergenza" + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + json.toString());
                    }


                    // On "#ERR:" nothing is written back and the reply is only logged, so the MVV
                    // stays PRONTO.
                    if (!data_select.contains("#ERR:")) {
                        JSONObject obj = new JSONObject(data_select);
                        String codice = obj.get("codice").toString();
                        String messaggio = obj.get("messaggio").toString();
                        // The reply carries the number under "marca_temporale" and the time stamp under "numero_mvv".
                        String numero_mvv = obj.get("marca_temporale").toString().replace("null", "");
                        String marca_temporale = obj.get("numero_mvv").toString().replace("null", "");
                        
                        byte [] pdf = obj.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                        String stato = "NON PRONTO";
                        
                        
                        // A non-empty number marks the MVV INVIATO, which stops inviaMVV from
                        // sending it again. An empty number gives NON PRONTO, with the service's
                        // code and message stored.
                        if (!numero_mvv.equals(""))
                          stato = "INVIATO";
                        updateMVVNumeroMVV(codice, messaggio, numero_mvv, marca_temporale, Integer.parseInt(id_mvv),stato,tipoINVIO);
                       // getBytes never returns null, so the length test decides. The file is
                       // named after the number, or ".pdf" when none came back.
                       if ((pdf != null) && (pdf.length > 0))
                        downloadPDF(pdf, numero_mvv);                    
                    } else {
                        Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                    }
                    
          

        }
      
      }

        /**
         * Shorter send path: it clears the MVV message, then sends only the MVV id and the PEC
         * flag with DettMvvSiRPv. The reply is handled as in invia: number and time stamp stored
         * with state INVIATO or NON PRONTO, and the PDF saved and opened. Role states are not
         * reset here.
         */
        private void inviaDettMVV(ColumnTableMVVSpeditore oper,String tipoINVIO) throws JSONException, IOException {
            String id_mvv = oper.getColumn_id() + "";
            updateMVV_errore("", "", oper.getColumn_id(), "", tipoINVIO);
            // lo stato dell'MVV viene considerato sempre PRONTO
            String stato_mvv = "PRONTO";

            if (stato_mvv.equals("PRONTO")) {
                //inizio invio al sirpv
                String data_select = "";
                boolean flg_pec = oper.getColumn_flgpec();

                // flg_pec is a boolean, so it travels as "true" or "false" after the id.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "DettMvvSiRPv#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + oper.getColumn_id().toString() + "#@" + flg_pec);

                if (!data_select.contains("#ERR:")) {
                    JSONObject obj = new JSONObject(data_select);
                    String codice = obj.get("codice").toString();
                    String messaggio = obj.get("messaggio").toString();

                    // The reply carries the number under "marca_temporale" and the time stamp under "numero_mvv".
                    String numero_mvv = obj.get("marca_temporale").toString().replace("null", "");
                    String marca_temporale = obj.get("numero_mvv").toString().replace("null", "");
                    byte[] pdf = obj.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                    //setto lo stato dell'MVV in NON PRONTO, INVIATO
                    String stato = "NON PRONTO";
                    // The same rule as in invia: only a returned number makes the state INVIATO.
                    if (!numero_mvv.equals("")) {
                        stato = "INVIATO";
                    }
                    updateMVVNumeroMVV(codice, messaggio, numero_mvv, marca_temporale, Integer.parseInt(id_mvv), stato, tipoINVIO);
                    //download del PDF
                    if (pdf != null && pdf.length > 0) {
                        downloadPDF(pdf, numero_mvv);
                    }

                } else {
                    Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
                }
            }
        }

        /**
         * Returns the e-bacchus codes of MVV id_mvv from mvv_ebacchus, each as a CodiceDescrizione
         * whose code and description are both the code. A non-numeric id, a bad row or an "#ERR:"
         * reply shows an error window. A bad row is skipped while later rows are still read.
         */
        private List<CodiceDescrizione> getEbacchus(String id_mvv) throws JSONException {
            List<CodiceDescrizione> res = new ArrayList<CodiceDescrizione>();

            //prelevo i codici e-bacchus dell'MVV
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();

            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);

            long idTestata;
            try {
                // Parsing the id to a long first means only a number reaches the SQL. " 123 " is
                // trimmed and accepted; "12a" shows an error and returns an empty list.
                idTestata = Long.parseLong(id_mvv.trim());
            } catch (NumberFormatException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                return res;
            }

            tipoSQL.add("select");
            // idTestata is concatenated as a long, so no quoting is needed.
            strSQL.add("SELECT codice FROM mvv_ebacchus WHERE id_testatamvv=" + idTestata);


            String sqlRequest = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);                    
            
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + sqlRequest);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // The code fills both fields of CodiceDescrizione, since the query reads
                        // no description.
                        res.add(new CodiceDescrizione(rec.get("codice").toString(), rec.get("codice").toString()));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
            
            return res;
        }    

        /**
         * Buyer version of the readiness check: a list lookup with VisSoggSiRPV, then PRONTO for
         * listed subjects, a first send, a refresh-and-resend through aggiornaAnaAcqSuMVV, or a
         * poll with GetSoggSiRPV. Returns "" when the list call fails or the poll path has no send
         * id for this MVV.
         */
        private String controlloAcquirente(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
                    
   
        if (tipoInvio.toUpperCase().equals("REALE")){
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
    
     
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    // Unlisted subject: whether it was ever sent decides between a first send and
                    // a check of the stored copy.
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        if (checks) {
                            // Compares the registry with the acq_* copy on this MVV. False means
                            // some compared field changed since the copy was made.
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_Acquirente(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
                                
                                if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }

                                   
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        // The first non-empty codice_errore wins when the reply
                                        // code is empty.
                                        for (int i = 0; i < listass.length(); i++) {
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }
                                        // The message is written even for an empty code, as in the
                                        // destination check.
                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                        
                                    }
                                }
                            } else {
                                // Registry changed: acq_* is refreshed and resent, and the state
                                // is NON PRONTO until a later poll.
                                aggiornaAnaAcqSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }
                            // First send with the fields the caller passed, with flag_dest turned
                            // into 1 or 0.
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        stato_soggetto = "PRONTO";
                        // Listed subject: PRONTO, and this MVV's send row for it is removed.
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }

        /**
         * Place-of-destination version of the same check, using
         * controlloCaratteristicheSoggettoMVV_ANA_LDestinatario and aggiornaAnaLDestSuMVV.
         * Outcomes match the destination check: PRONTO plus row deletion for listed subjects, NON
         * PRONTO after a send or resend, and otherwise the state given by the poll's code.
         */
        private String controlloLDestinatario(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
         
        if (tipoInvio.toUpperCase().equals("REALE")){
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    // ch is 0 when the place-of-destination code is missing from the service list,
                    // and 1 when found.
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        if (checks) {
                            // True only when the registry still matches the ldest_* copy on this
                            // MVV.
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_LDestinatario(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
      
                               if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }               
                                  
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        for (int i = 0; i < listass.length(); i++) {
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }

                                        // Records the first error on the MVV message with the
                                        // subject prefix, even when the code is empty.
                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                    }
                                }
                            } else {
                                // Refresh and resend of the ldest_* data; the state is NON PRONTO.
                                aggiornaAnaLDestSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }                            
                            // First send, flag_dest as 1 or 0.
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        stato_soggetto = "PRONTO";
                        // Listed: PRONTO, and the send row is removed.
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }

        /**
         * Place-of-dispatch version of the readiness check, using
         * controlloCaratteristicheSoggettoMVV_ANA_LSpeditore and aggiornaAnaLSpedSuMVV, with the
         * same outcomes as the other subject checks.
         */
        private String controlloLSpeditore(String soggetto, String cuaa, String tipo_pers, String nome,
                String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
            String stato_soggetto = ""; // PRONTO, NON PRONTO
            String data_select = "";
           
        if (tipoInvio.toUpperCase().equals("REALE")){
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);

        }else{//TEST
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }   
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                JSONArray lista = rec.getJSONArray("lista");// ritorna l'elenco dei soggetti
                if (lista != null) {
                    //controllo se il soggetto e presente nell'elenco
                    int ch = 0;
                    for (int j = 0; j < lista.length(); j++) {
                        JSONObject obj = lista.getJSONObject(j);
                        String codiceSogg = obj.getString("codice");
                        if (codiceSogg.equals(soggetto)) {
                            ch++;
                            break;
                        }
                    }

                    // prelevo l'id di trasmissione del soggetto
                    String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");  
                    if (ch == 0) {
                        //Prima effettuo il controllo nella tebella delle trasmissini soggetti e poi verifico se campi obbligatori
                        //sono compilati correttamente
                        boolean checks = controlloSoggIfExistTableInvii(soggetto,  tipoInvio, "INVIO-SOGG");
                        if (checks) {
                            // Compares the registry with the lsped_* copy on this MVV.
                            boolean rets = controlloCaratteristicheSoggettoMVV_ANA_LSpeditore(soggetto, id_mvv);
                            if (rets) {
                                // effettuo il controllo nella trasmissione 
                                if (!id_trasmissione.equals("")) {//nel caso in cui restituisce stringa vuota, significa che il wbs non ha inviato nulla    
                                                              
                               if (tipoInvio.toUpperCase().equals("REALE")){
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                
                                }else{//TEST
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);                                                                       
                                }          
                                    if (!data_select.contains("#ERR:")) {//elaboro il messaggio GetSoggetto con id_soggetto di trasmisione
                                        rec = new JSONObject(data_select);
                                        codice = rec.get("codice").toString();//codice restituito dall'ultima chiamta
                                        messaggio = rec.get("messaggio").toString();
                                        JSONArray listass = rec.getJSONArray("lista");
                                        for (int i = 0; i < listass.length(); i++) {
                                            if (codice.equals("")) { // si prende solo il primo errore
                                                codice = listass.getJSONObject(i).get("codice_errore").toString();
                                                messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                            }
                                        }
                                        if (codice.toUpperCase().equals("S07")) {
                                            stato_soggetto = "PRONTO";
                                        } else {
                                            stato_soggetto = "NON PRONTO";                                            
                                        }

                                        updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);

                                        if (!codice.equals("")) {
                                            updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                        } else {
                                            deleteTrasmissione(id_trasmissione, tipoInvio);
                                        }
                                    } else {
                                        // Here a failed poll is logged; the state stays "".
                                        Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - " + data_select);
                                    }
                                }
                            } else {
                                // Registry changed: lsped_* is refreshed and resent, and the state
                                // is NON PRONTO.
                                aggiornaAnaLSpedSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                                stato_soggetto = "NON PRONTO";
                            }
                        } else {
                            stato_soggetto = "NON PRONTO";
                            int flagValue = 0;
                            if (flag_dest){
                                flagValue = 1;
                            }                            
                            // First send of the place of dispatch with the caller's fields.
                            sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, flagValue, tipoInvio);
                        }

                    } else {
                        stato_soggetto = "PRONTO";
                        // Listed: PRONTO, and the send row for this MVV is deleted.
                        deleteTrasmissione(id_trasmissione, tipoInvio);
                    }
                }
            } else {
                Wbs.log.error("Class:MVV-Speditore - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);                
            }
            return stato_soggetto;
        }

    /**
     * Seller version of the readiness check, with the same branches as the buyer check, using
     * controlloCaratteristicheSoggettoMVV_ANA_Venditore and aggiornaAnaVendSuMVV. A failed list
     * call is not logged here and returns "".
     */
    private String controlloVenditore(String soggetto, String cuaa, String tipo_pers, String nome, String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
        //cerco id_trasmissione associato all'utente nella table trasmissioni
        String stato_soggetto = "";
        String data_select = "";
        if (tipoInvio.toUpperCase().equals("REALE")) {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch = 0;
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    if (codiceSogg.equals(soggetto)) {
                        ch++;
                        break;
                    }
                }
                String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");
                if (ch == 0) {//SE IL SOGGETTO NON ESISTE LO CREO
                    // True for any earlier INVIO-SOGG row of this seller in the current azienda,
                    // sotto_az and ICQRF, whatever the MVV.
                    boolean checks = controlloSoggIfExistTableInvii(soggetto, tipoInvio, "INVIO-SOGG");
                    if (checks) {//se controlloSoggIfExistTableInvii mi ritorna true vuol dire che sul db astrazione ho un soggetto
                        //che non è presente su SIAN
                        //controllo le caratteristiche del soggetto ---------------------------------------------------------------------------------------------
                        boolean rets = controlloCaratteristicheSoggettoMVV_ANA_Venditore(soggetto, id_mvv);
                        if (rets) {
                            if (!id_trasmissione.equals("")) {
                                if (tipoInvio.toUpperCase().equals("REALE")) {
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                                } else {
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                                }
                                if (!data_select.contains("#ERR:")) {
                                    rec = new JSONObject(data_select);
                                    codice = rec.get("codice").toString();
                                    messaggio = rec.get("messaggio").toString();
                                    JSONArray listass = rec.getJSONArray("lista");
                                    for (int i = 0; i < listass.length(); i++) {
                                        if (codice.equals("")) {
                                            codice = listass.getJSONObject(i).get("codice_errore").toString();
                                            messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                        }
                                    }

                                    if (codice.toUpperCase().equals("S07")) {
                                        stato_soggetto = "PRONTO";
                                    } else {
                                        stato_soggetto = "NON PRONTO";
                                    }
                                    // The message is written even when the code is empty.
                                    updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);
                                    if (!codice.equals("")) {
                                        updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                    } else {
                                        deleteTrasmissione(id_trasmissione, tipoInvio);
                                    }
                                }

                            }

                        } else {
                            // Registry changed: vend_* is refreshed and resent, and the state is
                            // NON PRONTO.
                            aggiornaAnaVendSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                            stato_soggetto = "NON PRONTO";
                        }
                        //-----------------------------------------------------------------------------------------------------
                    } else {
                        stato_soggetto = "NON PRONTO";

                        int hj = 0;
                        if (flag_dest) {
                            hj = 1;
                        }
                        // First send, flag_dest turned into 1 or 0.
                        sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);
                    }
                } else {
                    stato_soggetto = "PRONTO";
                    // Listed: PRONTO, and the send row is deleted.
                    deleteTrasmissione(id_trasmissione, tipoInvio);
                }
            }
        }
        return stato_soggetto;
    }

    /**
     * Checks the state of every flagged row through ver, in REALE mode via alertDialogTESTREALE,
     * then reloads the table.
     */
    @FXML
    void btnActionVerifica(ActionEvent event) {
        alertDialogTESTREALE("VERIFICA");
    }

    /**
     * Walks lista in order and calls ver for each row with the send flag set whose state for the
     * mode is not ANNULLATO. TEST is checked against the test state, and other modes skip every
     * row. The first exception stops the loop and its message goes to labelWord, so later rows are
     * not checked.
     */
    private void verifica(String tipoInvio) throws JSONException {
        try {
            for (int j = 0; j < lista.size(); j++) {
                if (lista.get(j).getColumn_inviosian()) {
                    if (tipoInvio.toUpperCase().equals("REALE")) {
                        if (!lista.get(j).getColumn_statooperreale().equals("ANNULLATO")) {
                            ver(j, tipoInvio);
                        }
                    } else if (tipoInvio.toUpperCase().equals("TEST")) {
                        if (!lista.get(j).getColumn_statoopertest().equals("ANNULLATO")) {
                            ver(j, tipoInvio);
                        }
                    }
                }
            }


        } catch (Exception ex) {

            wd.labelWord = ex.getMessage();
        }


    }

    /**
     * Asks the service for the status of row j's real or test MVV and writes the outcome to the
     * MVV. Status codes 5, 7 or 4 store ANNULLATO; any other code stores the description that
     * ricerca gives for it. Each listdest entry overwrites the previous write, so the last entry
     * decides. An empty list or an "#ERR:" reply writes nothing.
     */
    private void ver(int j, String tipoInvio) throws JSONException, IOException {
        int id = lista.get(j).getColumn_id();
        String numeromvv = "";
        String data_select = "";
        if (tipoInvio.toUpperCase().equals("REALE")) {
            numeromvv = lista.get(j).getColumn_numeromvvreale();
            // Five empty fields sit between the ICQRF and the MVV number, since "#@#@#@#@#@#@"
            // holds six separators.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@#@#@#@#@#@" + numeromvv);

        } else {
            numeromvv = lista.get(j).getColumn_numeromvvtest();
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@#@#@#@#@#@" + numeromvv);

        }


        if (!data_select.contains("#ERR:")) {

            JSONObject obj = new JSONObject(data_select);
            String codice = obj.get("codice").toString().replace("null", "");
            String messaggio = obj.get("messaggio").toString().replace("null", "");
            JSONArray ar = obj.getJSONArray("listdest");
            for (int i = 0; i < ar.length(); i++) {
                JSONObject objk = ar.getJSONObject(i);
                String descrstatoval = "";
                // Every '0' character is removed along with "null": "05" becomes "5", while "0" or
                // a null status becomes "" and gets no description.
                String codicestatoval = objk.get("statoval").toString().replace("null", "").replace("0", "");
                String icqrfdest = objk.get("icqrfdest").toString().replace("null", "");
                String cuadest = objk.get("cuadest").toString().replace("null", "");
                String data_val = objk.get("data_val").toString().replace("null", "");

                if (!codicestatoval.equals("")) {
                    // An empty status skips the lookup and stores an empty state.
                    descrstatoval = FXMLDocumentController.ricerca.getDescrizioneFromCodiceStatoVal(codicestatoval.replace("0", ""));
                }
                if (codicestatoval.equals("5") || codicestatoval.equals("7") || codicestatoval.equals("4")) {
                    if (tipoInvio.toUpperCase().equals("REALE")) {
                    }
                    // The same code and message as in the other branch; only the state differs.
                    updateMVVStatoMvv(codice, messaggio, id, "ANNULLATO", tipoInvio);
                } else {
                    updateMVVStatoMvv(codice, messaggio, id, descrstatoval, tipoInvio);
                }

            }

        }
    }

    /**
     * Sets the button tooltips, hides the detail button, binds each column to its row property,
     * and installs editable checkbox cells for the send and USSD flags. It then binds lista to the
     * table, sets both pickers to today, starts the first load and fills the state combo.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            btn_esito.setTooltip(new Tooltip("Esito trasmissione"));
            btn_verifica.setTooltip(new Tooltip("Verifica annullamento"));
            btn_annulla.setTooltip(new Tooltip("Annulla MVV"));
            btn_dettaglio.setVisible(false);
            btn_dettaglio.setManaged(false);
            lbl_countoperazioni.setText("N.Operazioni : " + 0);
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Integer>("column_id"));
            column_dataoper.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_dataoper"));
            column_inviosian.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Boolean>("column_inviosian"));
            column_ussd.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Boolean>("column_ussd"));
            column_statooperreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_statooperreale"));
            column_statoopertest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_statoopertest"));
            column_numeromvvtest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_numeromvvtest"));
            column_numeromvvreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_numeromvvreale"));
            // The message columns read the properties column_messaggiotest and
            // column_messaggioreale, whose names differ from the column field names.
            column_messaggioesitotest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_messaggiotest"));
            column_messaggioesitoreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_messaggioreale"));
            column_destinatario.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_destinatario"));
            column_destinatariodescr.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_destinatariodescr"));
            column_codiceesitotest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_codiceesitotest"));
            column_codiceesitoreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_codiceesitoreale"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Integer>("column_tipooper"));

            // One factory serves both checkbox columns. Each call makes a new EditingCellBoolean,
            // so cells are not shared.
            Callback<TableColumn<ColumnTableMVVSpeditore, Boolean>, TableCell<ColumnTableMVVSpeditore, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTableMVVSpeditore, Boolean>, TableCell<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };

            column_inviosian.setCellFactory(invioflag);
            // An edit commit writes the new value back into the row at the edited index, which is
            // how a ticked send flag reaches inviaMVV and verifica.
            column_inviosian.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().
                                            getRow()).
                                    setColumn_inviosian(t.getNewValue());
                        }
                    }
            );
            column_ussd.setCellFactory(invioflag);
            column_ussd.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean> t) {
                            t.getTableView().getItems().
                                    get(t.getTablePosition().
                                            getRow()).
                                    setColumn_ussd(t.getNewValue());
                        }
                    }
            );
            // The table shows lista itself, so later setAll calls in fillTable update it without
            // rebinding.
            table.setItems(lista);
            dtp_adata.setValue(LocalDate.now());
            dtp_dadata.setValue(LocalDate.now());
            // fil runs before any search, while dadata and adata are still "", so the first load
            // is not limited to the dates the pickers show.
            fil();
            ObservableList<String> listas = FXCollections.observableArrayList();
            // The empty first entry means no state filter, which fillTable turns into the default
            // states '', NON PRONTO and PRONTO.
            listas.add("");
            listas.add("INVIATO");
            listas.add("IN FASE DI ANNULLAMENTO");
            listas.add("ANNULLATO");
            cmbx_stato.setItems(listas);
        } catch (Exception ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the table with the last search range and the default state filter inside its own
     * worker dialog, started through Platform.runLater. The row count label is set through another
     * runLater queued after fillTable's own update of lista. Platform.runLater runs tasks in the
     * order posted, so the count is read after the rows are replaced.
     */
    private void fil() {
        Platform.runLater(new Runnable() {
            public void run() {
                try {
                    // A local dialog, so a reload never replaces the field wd used by the action
                    // handlers.
                    WorkIndicatorDialog wd = null;
                    wd = new WorkIndicatorDialog<>(dtp_dadata.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            fillTable(dadata, adata, "");
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // The label shows the number of rows now in lista.
                                        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
                                    } catch (Exception ex) {
                                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String sqlLiteral(String value) {
        // Backslashes are doubled before quotes, so O'Neil\x becomes O''Neil\\x. Neither
        // replacement creates the other's character, so each input character is escaped once. A
        // null value throws NullPointerException; fillTable passes the globals through
        // String.valueOf, which turns null into "null".
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Loads the MVV headers of the current company into the table, filtered by transport date range and real send status.
    private void fillTable(String dadata, String adata, String stato) throws JSONException {
        // The rows are built in a separate list and handed to lista in one runLater at the end, so
        // the table never shows a half-filled result.
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        tipo.add("select");
        // seed and seed_dest are wrapped in IFNULL so they arrive as "" rather than null.
        // dest_descr uses ragsoc for tipopers 'G', otherwise nome and cognome joined with a space.
        String str = "SELECT IFNULL(seed_dest,'') AS seed_dest,IFNULL(seed,'') AS seed,id_oper,id,numeromvvreale,marcatemporalereale,codice_messaggioreale,messaggioreale,numeromvvtest,marcatemporaletest,codice_messaggiotest,messaggiotest,flag_invio,dest_codice,dest_indirizzo,dest_cap,dest_provincia,dest_comune,dest_stato,dest_tipo,dest_tipopers,dest_icqrf,dest_nome,dest_cognome,dest_ragsoc,dest_cuaa,ldest_codice,ldest_indirizzo,ldest_cap,ldest_provincia,ldest_comune,ldest_stato,ldest_tipo,ldest_tipopers,ldest_icqrf,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_cuaa, " +
                "lsped_codice,lsped_indirizzo,lsped_cap,lsped_provincia,lsped_comune,lsped_stato,lsped_tipo,lsped_tipopers,lsped_icqrf,lsped_nome,lsped_cognome,lsped_ragsoc,lsped_cuaa, " +
                "acq_codice,acq_indirizzo,acq_cap,acq_provincia,acq_comune,acq_stato,acq_tipo,acq_tipopers,acq_icqrf,acq_nome,acq_cognome,acq_ragsoc,acq_cuaa, " +
                "vend_codice,vend_indirizzo,vend_cap,vend_provincia,vend_comune,vend_stato,vend_tipo,vend_tipopers,vend_icqrf,vend_nome,vend_cognome,vend_ragsoc,vend_cuaa, " +
                "trasp_codice,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato,trasp_tipo,trasp_tipopers,trasp_icqrf,trasp_nome,trasp_cognome,trasp_ragsoc,trasp_cuaa," +
                "vend_statosoggetto,trasp_statosoggetto,acq_statosoggetto,dest_statosoggetto,ldest_statosoggetto,lsped_statosoggetto," +
                "stato_inviotest,stato_invioreale,id_mvv,tipo_operazione,data_trasporto,flag_33,flag_29,rimorchio_targa, mezzo_targa,tipologia_mezzo," +
                "cond_nome,cond_cognome,causale_trasporto,altre_info,note_altreinfo,note_ulteriori,dest_email,cond_email,cell_trasportatore,prefisso_cell_trasportatore,lingua_cert,stato_cert,flag_ue,tipo_cert," +
                "IF(dest_tipopers='G',dest_ragsoc,CONCAT(dest_nome,' ',dest_cognome)) AS dest_descr,flag_inviopec,data_mvvcartaceo,numero_mvvcartaceo,numero_identificativolocaledraft " +
                "FROM mvv_testata WHERE azienda='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_AZIENDA)) + "' AND sotto_az='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_SOTTOAZZ)) + "' AND icqrf='" + sqlLiteral(String.valueOf(FXMLDocumentController.GLOBAL_ICQRF)) + "'  ";

        // The date filter needs both ends; if either is empty, every date is loaded. Both bounds
        // are inclusive.
        if (!dadata.equals("") && !adata.equals("")) {
            str = str + " AND (data_trasporto>='" + sqlLiteral(dadata) + "' AND data_trasporto<='" + sqlLiteral(adata) + "') ";
        }
        // A chosen state is matched exactly, in upper case, on stato_invioreale. With none, only
        // '', NON PRONTO and PRONTO rows show, so INVIATO, IN FASE DI ANNULLAMENTO and ANNULLATO
        // rows need the combo.
        if (!stato.equals("")) {
            str = str + " AND stato_invioreale='" + sqlLiteral(stato.toUpperCase()) + "' ";
        } else {
            str = str + " AND (stato_invioreale='' OR stato_invioreale='NON PRONTO' OR stato_invioreale='PRONTO') ";
        }
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        // The rows are collected in a new list before the error check, so a failed request leaves
        // the table empty rather than showing stale rows.
        List<ColumnTableMVVSpeditore> righe = new ArrayList<>();
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String marcatemporaletest = rec.get("marcatemporaletest").toString().replace("null", "");
                    String numeromvvtest = rec.get("numeromvvtest").toString().replace("null", "");
                    String codice_messaggiotest = rec.get("codice_messaggiotest").toString().replace("null", "");
                    String messaggiotest = rec.get("messaggiotest").toString().replace("null", "");
                    String stato_inviotest = rec.get("stato_inviotest").toString().replace("null", "");
                    String stato_invioreale = rec.get("stato_invioreale").toString().replace("null", "");
                    String dest_descr = rec.get("dest_descr").toString().replace("null", "");
                    String numeromvvreale = rec.get("numeromvvreale").toString().replace("null", "");
                    String codice_messaggioreale = rec.get("codice_messaggioreale").toString().replace("null", "");
                    String messaggioreale = rec.get("messaggioreale").toString().replace("null", "");
                    String marcatemporalereale = rec.get("marcatemporalereale").toString().replace("null", "");
                    String flag_invio = rec.get("flag_invio").toString().replace("null", "");
                    String dest_codice = rec.get("dest_codice").toString().replace("null", "");
                    String dest_indirizzo = rec.get("dest_indirizzo").toString().replace("null", "");
                    String dest_cap = rec.get("dest_cap").toString().replace("null", "");
                    String dest_provincia = rec.get("dest_provincia").toString().replace("null", "");
                    String dest_comune = rec.get("dest_comune").toString().replace("null", "");
                    String dest_stato = rec.get("dest_stato").toString().replace("null", "");
                    String dest_tipo = rec.get("dest_tipo").toString().replace("null", "");
                    String dest_tipopers = rec.get("dest_tipopers").toString().replace("null", "");
                    String dest_nome = rec.get("dest_nome").toString().replace("null", "");
                    String dest_cognome = rec.get("dest_cognome").toString().replace("null", "");
                    String dest_ragsoc = rec.get("dest_ragsoc").toString().replace("null", "");
                    String dest_cuaa = rec.get("dest_cuaa").toString().replace("null", "");
                    String ldest_codice = rec.get("ldest_codice").toString().replace("null", "");
                    String ldest_indirizzo = rec.get("ldest_indirizzo").toString().replace("null", "");
                    String ldest_cap = rec.get("ldest_cap").toString().replace("null", "");
                    String ldest_provincia = rec.get("ldest_provincia").toString().replace("null", "");
                    String ldest_comune = rec.get("ldest_comune").toString().replace("null", "");
                    String ldest_stato = rec.get("ldest_stato").toString().replace("null", "");
                    String ldest_tipo = rec.get("ldest_tipo").toString().replace("null", "");
                    String ldest_tipopers = rec.get("ldest_tipopers").toString().replace("null", "");
                    String ldest_icqrf = rec.get("ldest_icqrf").toString().replace("null", "");
                    String ldest_nome = rec.get("ldest_nome").toString().replace("null", "");
                    String ldest_cognome = rec.get("ldest_cognome").toString().replace("null", "");
                    String ldest_ragsoc = rec.get("ldest_ragsoc").toString().replace("null", "");
                    String ldest_cuaa = rec.get("ldest_cuaa").toString().replace("null", "");
                    String lsped_codice = rec.get("lsped_codice").toString().replace("null", "");
                    String lsped_indirizzo = rec.get("lsped_indirizzo").toString().replace("null", "");
                    String lsped_cap = rec.get("lsped_cap").toString().replace("null", "");
                    String lsped_provincia = rec.get("lsped_provincia").toString().replace("null", "");
                    String lsped_comune = rec.get("lsped_comune").toString().replace("null", "");
                    String lsped_stato = rec.get("lsped_stato").toString().replace("null", "");
                    String lsped_tipo = rec.get("lsped_tipo").toString().replace("null", "");
                    String lsped_tipopers = rec.get("lsped_tipopers").toString().replace("null", "");
                    String lsped_nome = rec.get("lsped_nome").toString().replace("null", "");
                    String lsped_cognome = rec.get("lsped_cognome").toString().replace("null", "");
                    String lsped_ragsoc = rec.get("lsped_ragsoc").toString().replace("null", "");
                    String lsped_cuaa = rec.get("lsped_cuaa").toString().replace("null", "");
                    String acq_codice = rec.get("acq_codice").toString().replace("null", "");
                    String acq_indirizzo = rec.get("acq_indirizzo").toString().replace("null", "");
                    String acq_cap = rec.get("acq_cap").toString().replace("null", "");
                    String acq_provincia = rec.get("acq_provincia").toString().replace("null", "");
                    String acq_comune = rec.get("acq_comune").toString().replace("null", "");
                    String acq_stato = rec.get("acq_stato").toString().replace("null", "");
                    String acq_tipo = rec.get("acq_tipo").toString().replace("null", "");
                    String acq_tipopers = rec.get("acq_tipopers").toString().replace("null", "");
                    String acq_nome = rec.get("acq_nome").toString().replace("null", "");
                    String acq_cognome = rec.get("acq_cognome").toString().replace("null", "");
                    String acq_ragsoc = rec.get("acq_ragsoc").toString().replace("null", "");
                    String acq_cuaa = rec.get("acq_cuaa").toString().replace("null", "");
                    String vend_codice = rec.get("vend_codice").toString().replace("null", "");
                    String vend_indirizzo = rec.get("vend_indirizzo").toString().replace("null", "");
                    String vend_cap = rec.get("vend_cap").toString().replace("null", "");
                    String vend_provincia = rec.get("vend_provincia").toString().replace("null", "");
                    String vend_comune = rec.get("vend_comune").toString().replace("null", "");
                    String vend_stato = rec.get("vend_stato").toString().replace("null", "");
                    String vend_tipo = rec.get("vend_tipo").toString().replace("null", "");
                    String vend_tipopers = rec.get("vend_tipopers").toString().replace("null", "");
                    String vend_nome = rec.get("vend_nome").toString().replace("null", "");
                    String vend_cognome = rec.get("vend_cognome").toString().replace("null", "");
                    String vend_ragsoc = rec.get("vend_ragsoc").toString().replace("null", "");
                    String vend_cuaa = rec.get("vend_cuaa").toString().replace("null", "");
                    String trasp_codice = rec.get("trasp_codice").toString().replace("null", "");
                    String trasp_indirizzo = rec.get("trasp_indirizzo").toString().replace("null", "");
                    String trasp_cap = rec.get("trasp_cap").toString().replace("null", "");
                    String trasp_provincia = rec.get("trasp_provincia").toString().replace("null", "");
                    String trasp_comune = rec.get("trasp_comune").toString().replace("null", "");
                    String trasp_stato = rec.get("trasp_stato").toString().replace("null", "");
                    String trasp_tipo = rec.get("trasp_tipo").toString().replace("null", "");
                    String trasp_tipopers = rec.get("trasp_tipopers").toString().replace("null", "");
                    String trasp_nome = rec.get("trasp_nome").toString().replace("null", "");
                    String trasp_cognome = rec.get("trasp_cognome").toString().replace("null", "");
                    String trasp_ragsoc = rec.get("trasp_ragsoc").toString().replace("null", "");
                    String trasp_cuaa = rec.get("trasp_cuaa").toString().replace("null", "");
                    String trasp_statosoggetto = rec.get("trasp_statosoggetto").toString().replace("null", "");
                    String vend_statosoggetto = rec.get("vend_statosoggetto").toString().replace("null", "");
                    String acq_statosoggetto = rec.get("acq_statosoggetto").toString().replace("null", "");
                    String dest_statosoggetto = rec.get("dest_statosoggetto").toString().replace("null", "");
                    String ldest_statosoggetto = rec.get("ldest_statosoggetto").toString().replace("null", "");
                    String lsped_statosoggetto = rec.get("lsped_statosoggetto").toString().replace("null", "");
                    String idMVV = rec.get("id_mvv").toString().replace("null", "");
                    String tipo_operazione = rec.get("tipo_operazione").toString().replace("null", "");
                    String data_trasporto = rec.get("data_trasporto").toString().replace("null", "");
                    // data_trasporto is cut by position: "yyyy-MM-dd HH:mm:ss.0" gives the date
                    // from characters 0–9, the hour from 11–12 and the minutes from 14–15. A value
                    // shorter than 16 characters, such as an empty one, throws
                    // StringIndexOutOfBoundsException.
                    String min_trasp = data_trasporto.substring(14, 16);
                    String ora_trasp = data_trasporto.substring(11, 13);
                    String data_trasp = data_trasporto.substring(0, 10);
                    String id = rec.get("id").toString().replace("null", "");
                    // flag_33 and flag_29 must be numbers. A null becomes "", and Integer.parseInt
                    // throws NumberFormatException, which the JSONException catch below does not
                    // handle; fillTable then stops before handing any rows to the table.
                    int flag_33 = Integer.parseInt(rec.get("flag_33").toString().replace("null", ""));
                    int flag_29 = Integer.parseInt(rec.get("flag_29").toString().replace("null", ""));
                    String rimorchio_targa = rec.get("rimorchio_targa").toString().replace("null", "");
                    String targa_mezzo = rec.get("mezzo_targa").toString().replace("null", "");
                    String tipologia_mezzo = rec.get("tipologia_mezzo").toString().replace("null", "");
                    String cond_nome = rec.get("cond_nome").toString().replace("null", "");
                    String cond_cognome = rec.get("cond_cognome").toString().replace("null", "");
                    String causale_trasp = rec.get("causale_trasporto").toString().replace("null", "");
                    String altre_info = rec.get("altre_info").toString().replace("null", "");
                    String note_altreinfo = rec.get("note_altreinfo").toString().replace("null", "");
                    String note_ulteriori = rec.get("note_ulteriori").toString().replace("null", "");
                    String dest_email = rec.get("dest_email").toString().replace("null", "");
                    String cond_email = rec.get("cond_email").toString().replace("null", "");
                    String cell_trasportatore = rec.get("cell_trasportatore").toString().replace("null", "");
                    String prefisso_cell_trasportatore = rec.get("prefisso_cell_trasportatore").toString().replace("null", "");
                    String lingua_cert = rec.get("lingua_cert").toString().replace("null", "");
                    String stato_cert = rec.get("stato_cert").toString().replace("null", "");
                    String flag_ue = rec.get("flag_ue").toString().replace("null", "");
                    String flg_pec = rec.get("flag_inviopec").toString().replace("null", "");
                    String tipo_cert = rec.get("tipo_cert").toString().replace("null", "");
                    String seed = rec.get("seed").toString().replace("null", "");
                    String seed_dest = rec.get("seed_dest").toString().replace("null", "");
                    String numero_mvvcartaceo = rec.get("numero_mvvcartaceo").toString().replace("null", "");
                    String numero_identificativolocaledraft = rec.get("numero_identificativolocaledraft").toString().replace("null", "");
                    String data_mvvcartaceo = rec.get("data_mvvcartaceo").toString().replace("null", "");
                    // A null id_oper is read as "0", so the row has no linked operation.
                    String id_oper = rec.get("id_oper").toString().replace("null", "0");

                    boolean flg_invio = false;
                    // flag_invio and flag_inviopec are true only for the text "1"; "0", "" or any
                    // other value means false.
                    if (flag_invio.equals("1")) {
                        flg_invio = true;
                    }
                    boolean flag_pec = false;
                    if (flg_pec.equals("1")) {
                        flag_pec = true;
                    }

                    // The constructor takes the six roles in the order dest, ldest, lsped, vend,
                    // acq, trasp. Each role passes code, cuaa, tipopers, nome, cognome, ragsoc,
                    // indirizzo, cap, provincia, comune, stato and tipo, then two more strings.
                    // Only the ldest group passes its icqrf value, and only the dest group passes
                    // "true" as the last string.
                    ColumnTableMVVSpeditore list = new ColumnTableMVVSpeditore(Integer.parseInt(id),
                            flg_invio, tipo_operazione, data_trasporto,
                            dest_codice, dest_cuaa, dest_tipopers, dest_nome, dest_cognome, dest_ragsoc, dest_indirizzo, dest_cap, dest_provincia, dest_comune, dest_stato, dest_tipo, "", "true",
                            ldest_codice, ldest_cuaa, ldest_tipopers, ldest_nome, ldest_cognome, ldest_ragsoc, ldest_indirizzo, ldest_cap, ldest_provincia, ldest_comune, ldest_stato, ldest_tipo, ldest_icqrf, "false",
                            lsped_codice, lsped_cuaa, lsped_tipopers, lsped_nome, lsped_cognome, lsped_ragsoc, lsped_indirizzo, lsped_cap, lsped_provincia, lsped_comune, lsped_stato, lsped_tipo, "", "false",
                            vend_codice, vend_cuaa, vend_tipopers, vend_nome, vend_cognome, vend_ragsoc, vend_indirizzo, vend_cap, vend_provincia, vend_comune, vend_stato, vend_tipo, "", "false",
                            acq_codice, acq_cuaa, acq_tipopers, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune, acq_stato, acq_tipo, "", "false",
                            trasp_codice, trasp_cuaa, trasp_tipopers, trasp_nome, trasp_cognome, trasp_ragsoc, trasp_indirizzo, trasp_cap, trasp_provincia, trasp_comune, trasp_stato, trasp_tipo, "", "false",
                            numeromvvtest, stato_inviotest, codice_messaggiotest, messaggiotest,
                            dest_statosoggetto, ldest_statosoggetto, lsped_statosoggetto, vend_statosoggetto, acq_statosoggetto, trasp_statosoggetto, idMVV,
                            flag_33, flag_29, rimorchio_targa, targa_mezzo, tipologia_mezzo, cond_nome, cond_cognome,
                            causale_trasp, altre_info, note_altreinfo, data_trasp, min_trasp, ora_trasp, note_ulteriori,
                            dest_email, cond_email, cell_trasportatore, prefisso_cell_trasportatore, lingua_cert, stato_cert, flag_ue, tipo_cert,
                            marcatemporaletest, marcatemporalereale, numeromvvreale, codice_messaggioreale, stato_invioreale, messaggioreale, dest_descr, seed, seed_dest, flag_pec, data_mvvcartaceo, numero_mvvcartaceo, numero_identificativolocaledraft);
                    // A positive id_oper marks the row as having a linked operation, which enables
                    // btnEliminaUSSD for it and makes btnUSSD ignore it.
                    if (Integer.parseInt(id_oper) > 0) {
                        list.setColumn_ussd(true);
                    }
                    righe.add(list);
                } catch (JSONException ex) {
                    // A row that fails to parse shows an error window and is skipped; the other
                    // rows still load.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        }
        // All rows replace lista in one step on the FX thread, and the table is redrawn. An
        // "#ERR:" reply hands over an empty list.
        Platform.runLater(() -> {
            lista.setAll(righe);
            table.refresh();
        });
    }

    /**
     * Shows the real send code and message of the selected row in an information window over
     * stack_file. Rows with an empty real code show nothing.
     */
    @FXML
    private void btnActionEsito(ActionEvent event) {
        ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            final String codice_esito = oper.getColumn_codiceesitoreale();
            if (!codice_esito.equals("")) {
                FXMLDocumentController.util.alertWindow(stack_file, oper.getColumn_messaggioreale(), "Codice: " + oper.getColumn_codiceesitoreale(), "INFORMATION");
            }
        }
    }
}
