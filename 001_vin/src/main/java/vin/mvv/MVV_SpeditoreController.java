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

public class MVV_SpeditoreController implements Initializable {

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

    @FXML
    void btnFilePDF(ActionEvent event) {
        alertDialogTESTREALE("PDF");
    }
    
    @FXML
    void btnEliminaUSSD(ActionEvent event) {
        ColumnTableMVVSpeditore dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            if (dt.getColumn_ussd()) {
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Eliminare l'operazione USSD collegata a questo MVV ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                int counter = 0;
                // The deletion runs only when the typed text, after trimming, is exactly
                // "PROCEDI". Cancel, an empty answer or any other text closes the dialog and does
                // nothing.
                if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                    wd = new WorkIndicatorDialog(dtp_adata.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        // labelWord is the only channel from the background task back to this
                        // callback. An empty string means success, and any other text is shown as
                        // the error toast.
                        if (!wd.labelWord.equals("")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        } else {
                            FXMLDocumentController.toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                        }
                        // Clearing wd here pairs with the new dialog created on each click. fil()
                        // then reloads the table, so the USSD flag of the row reflects the
                        // deletion.
                        wd = null;
                        fil();
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // getIdOperFromMVVUSSD returns 0 when the MVV has no linked operation,
                            // because IFNULL turns a NULL id_oper into 0. So only a positive id
                            // reaches eliminaUSSD.
                            int ids = getIdOperFromMVVUSSD(dt.getColumn_id() + "");
                            if (ids > 0) {
                                eliminaUSSD(ids + "");
                            } else {
                                wd.labelWord = "Operazione non trovata";
                            }
                        } catch (Exception ex) {
                            // Exceptions from the lookup are logged here but leave labelWord as it
                            // was.
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // The returned value is handed to the end notification, which only prints
                        // it.
                        return 1;
                    });
                }
            }
        }
    }

    /**
     * Deletes the operation id_delete and unlinks it from mvv_testata. If the operation had
     * already been sent (invio_sian_id > 0), it also queues a cancellation operation built from
     * the deleted row's data. All failures are reported through wd.labelWord, so wd must be set
     * before this is called.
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
            // id_delete is concatenated into the SQL, so it must be a plain numeric id.
            strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            String compoSQL = "dbInteraction#@";
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec;
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // If several rows come back, the last one wins. With no rows, id_sian_deri stays 0
                // and no cancellation operation is queued later.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        rec = arrayJson.getJSONObject(i);
                        id_sian_deri = rec.getInt("invio_sian_id");
                        cod_oper_de = rec.getString("cod_oper");
                    } catch (JSONException ex) {
                        wd.labelWord = ex.toString();
                        // Returning early leaves the JSON error in labelWord, so the end
                        // notification shows it as an error.
                        return;
                    }
                }
                int id_mov_ = 0;
                //recupero il movimento generato dall'operazione
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                tipoSQL.add("select");
                compoSQL = "dbInteraction#@";
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONObject rec;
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
                    // Integer.MAX_VALUE is the default used when no mx_id is read. It matches the
                    // "2147483647" substituted for a null mx_id below.
                    int mx_id = Integer.MAX_VALUE;
                    String data_oper = "";
                    // lastID, tipoSQL and strSQL are not reset before this query, so this request
                    // also carries the previous c_movimenti select. The three lists must stay the
                    // same length and in the same order.
                    lastID.add(false);
                    tipoSQL.add("select");
                    // The IF expressions turn zero dates into NULL and a NULL cali into 0.
                    // Together with the "null" replacements below, this makes empty values arrive
                    // as empty strings or 0.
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
                            JSONObject rec = arrayJson2.getJSONObject(i);
                            // A null mx_id prints as "null" and is replaced by "2147483647" before
                            // parsing. For example, null gives mx_id = 2147483647, which is then
                            // passed on as text to insert_c_operazioni.
                            mx_id = Integer.parseInt(rec.get("mx_id").toString().replace("null", "2147483647"));
                            mx_doc_sigla = rec.getString("mx_doc_sigla");
                            // The numeric document fields are read with getInt and turned into
                            // strings. A missing or non-numeric value throws, and the outer catch
                            // stores it in labelWord.
                            mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                            mx_doc_num = rec.getInt("mx_doc_num") + "";
                            mx_doc_causale = rec.getInt("mx_doc_causale") + "";
                            mx_doc_magazzino = rec.getInt("mx_doc_magazzino") + "";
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
                            // An empty send date is written back as "0000-00-00". This is the zero
                            // date that the query itself maps to NULL.
                            if (invio_sian_data.equals("")) {
                                invio_sian_data = "0000-00-00";
                            }
                            invio_sian_id = rec.getInt("invio_sian_id") + "";
                        }
                        //cancello USSD
                        strSQL = new ArrayList<>();
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();
                        iterator = 0;
                        HashMap<Integer, String[]> ipos = new HashMap<>();
                        HashMap<Integer, String[]> alores = new HashMap<>();
                        lastID.add(false);
                        // Statements without bound parameters get length 0 and a single empty
                        // placeholder in both parameter maps, so the indexes stay aligned.
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        String[] res = new String[1];
                        res[0] = "";
                        ipos.put(iterator, res);
                        alores.put(iterator, res);
                        iterator++;
                        //azzero il collegamento dell'MVV con l'operazione
                        lastID.add(false);
                        // This UPDATE is sent with type "delete", the same type as the plain
                        // DELETE above. It clears every MVV header that pointed at this operation,
                        // not just the selected one.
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
                            // Document codes SL, BD, DL, BS and RF produce operation type "VE".
                            // Every other code, including an empty one, produces "SR".
                            if (mx_doc_sigla.equals("SL") || mx_doc_sigla.equals("BD") || mx_doc_sigla.equals("DL") || mx_doc_sigla.equals("BS") || mx_doc_sigla.equals("RF")) {
                                val2 = "VE";
                            } else {
                                val2 = "SR";
                            }
                            // insert_c_operazioni fills the shared lists on sqlUtil (strSQL,
                            // tipoinsSQL, lengthSQL, lastID, tipovaloreSQL, valoreSQL). They are
                            // copied right after the call, before anything else can change them.
                            // The "C" argument and the original invio_sian_id are passed through
                            // with the deleted row's data.
                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, "", "", mx_doc_cli_ragsoc, mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, mx_doc_cli_pers_giuridica, "", mx_doc_cli_tipo, "C", "", invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", mx_id + "", "", "", "", "");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            // The bound types and values of the insert go under the same iterator
                            // key as the statements just appended, keeping the parameter maps
                            // aligned with strSQL.
                            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[FXMLDocumentController.sqlUtil.tipovaloreSQL.size()]));
                            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[FXMLDocumentController.sqlUtil.valoreSQL.size()]));
                            iterator++;
                        }

                        //ora parte routine di salvataggio comune a tutti
                        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                        // "ON" sends all queued statements together with their bound types and
                        // values. The read-only selects above use "OFF" and pass no parameters.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, compoSQL + strJson);
                        // Any "#ERR:" in the reply is copied whole into labelWord. An empty
                        // labelWord marks success.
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
            wd.labelWord = ex.toString();
        }
    }

    /**
     * Returns the id_oper linked to MVV header id, or 0 when the header is missing, the link is
     * NULL, or the server reply contains "#ERR:". A reply that is not JSON throws JSONException to
     * the caller.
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
        String str = "SELECT IFNULL(id_oper,0) AS id_oper FROM mvv_testata WHERE id=" + id;
        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrays = new JSONArray(data_select);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject obj = arrays.getJSONObject(i);
                // If several rows match, the last one wins.
                id_oper = Integer.parseInt(obj.get("id_oper").toString());
            }
        }
        return id_oper;
    }

    /**
     * Opens the document window only for rows without a linked USSD operation. Rows that already
     * have one are handled by btnEliminaUSSD.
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
                    controller.setId_mvv(dt.getColumn_id() + "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(true);
                    // showAndWait blocks until the modal window closes, so fil() reloads the table
                    // only after any change made in it.
                    stage.showAndWait();
                    fil();
                } catch (IOException ex) {
                    Logger.getLogger(MVV_SpeditoreController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
