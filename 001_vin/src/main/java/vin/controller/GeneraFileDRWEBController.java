/*
 * Loads register operations for a date range into a table, lets the user flag rows, and then
 * sends, numbers, splits or writes a file from the flagged ones, or compares one operation's
 * products with the remote service's stock. Every database access goes through
 * sk1Comm.ServerEsecuteRequest, mostly as a dbInteraction batch built by util.makeStringJsonDB.
 * Background work runs in a WorkIndicatorDialog kept in wd: the exec lambda does the work and
 * leaves any error in wd.labelWord, which the end notification reads to choose an error message or
 * the success path. Rows live in lista; tipo_generazione records which search filled it.
 */
package vin.controller;

import admin.Admin_utentiController;
import classi.sianwbs.DettaglioProdottoConfronto;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.ColumnTableGeneraFileDRWEBVasi;
import vin.Class.ColumnTableProdottiPerCliente;
import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import classi.sianwbs.CodiceVarieta;
import classi.sianwbs.Menzioni;
import classi.sianwbs.PaesiProvenienza;
import classi.sianwbs.PraticheEnologiche;
import java.util.Arrays;
import org.json.JSONArray;
import classi.sianwbs.Lotti;
import classi.sianwbs.Prodotto;
import classi.sianwbs.Vasi;
import java.net.URISyntaxException;
import classi.sianwbs.OperElimina;
import java.util.Optional;
import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.TextInputDialog;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.beans.binding.Bindings;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseButton;
import javafx.util.Callback;
import vin.Class.EditingCellBoolean;
import vin.Class.SpinnerTableCell;
import java.io.FileNotFoundException;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;

public class GeneraFileDRWEBController implements Initializable{
   @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private Label lbl_ultimadata;
    @FXML
    private JFXDatePicker dtp_adata;
    /**
     * Container in which every JFXDialog of this controller is shown, both the confirmation
     * dialogs and the comparison result dialog; dialogs are attached to it with setDialogContainer
     * just before show.
     */
    @FXML
    private StackPane stack_file;
    /**
     * Main table of operations. Its rows are ColumnTableGeneraFileDRWEB objects whose
     * column_inviosian flag marks them for sending; initialize binds it to lista and installs the
     * cell factories and the row factory.
     */
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Boolean> column_inviosian;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codoper;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_progressivo;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_sigladoc;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_numerodoc;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_numerodocgiust;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_datadocgiust;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codclifordoc;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_codcomm;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_tipooper;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, Integer> column_numeroprodriga;


    /**
     * Backing list of the main table, bound in initialize. fillTable replaces its contents on the
     * FX thread, fillTableGIIN refills it directly, and the send, numbering and file handlers
     * clear it when their work ends. The send, numbering and file actions use each row's
     * column_inviosian flag to decide which operations they act on.
     */
    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
    ObservableList<ColumnTableClienti> lista_soggetti = FXCollections.observableArrayList();
    ObservableList<ColumnTableProdottiPerCliente> lista_prodcli = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_vigne = FXCollections.observableArrayList();
    ObservableList<ColumnTableGeneraFileDRWEBVasi> lista_vasi = FXCollections.observableArrayList();



    @FXML
    private Label lbl_countoperazioni;
    /**
     * Empty until a search fills the table: ricercaOp sets "OPERAZIONI" and the GIIN search sets
     * "GIACENZA". btnActionUlterioriInformazioni does nothing while it is empty,
     * btnActionAzzeraProgressivo uses it to choose which search to rerun, and btnGeneraFile passes
     * it to the file generator. Successful sends, numbering and file generation reset it to empty.
     */
    String tipo_generazione = "";
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_descrcomm;

    String tipoOper  ="";

    List<String> soggtest = new ArrayList<>();
    List<String> soggreale = new ArrayList<>();
    List<String> trasptest = new ArrayList<>();
    List<String> traspreale = new ArrayList<>();

    JFXDialogLayout dialogLayout = new JFXDialogLayout();
    JFXDialog dialog = new JFXDialog(this.stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);

    @FXML
    private JFXDatePicker dtp_datanum;
    @FXML
    private Label lbl_numerodata;
   
    List<Integer> s= new ArrayList<>();
    /**
     * Product code chosen in the check dialog. It is read both by the background comparison and by
     * the label of the result dialog, so it is set before wd.exec starts.
     */
    String codice_prodotto="";
    /**
     * Rows shown in the comparison table. The background task replaces it with a fresh list before
     * filling it, and the end notification binds the result table to whichever list the field
     * holds at that moment.
     */
    ObservableList<DettaglioProdottoConfronto> listas = FXCollections.observableArrayList();
    /**
     * Combo boxes rebuilt by each dialog that uses them; the OK handlers read their current
     * selection, so only the choices of the most recently opened dialog are seen.
     */
    ComboBox<String> edit;
    ComboBox<String> edit2;
    /**
     * Send target and operation kind. functionSend sets them to "TEST" or "REALE" and to "I" or
     * "A"; btnControllaOperazione also overwrites tipoInvio. btnActionGeneraProgressivi reuses
     * whatever the last dialog left here, or the empty strings when none has run.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    /**
     * Slot for the running WorkIndicatorDialog. Each action creates one and its end notification
     * sets the field back to null; the work lambdas write their outcome into wd.labelWord, so they
     * rely on the field still holding the same dialog while the task runs.
     */
    WorkIndicatorDialog wd = null;


    /**
     * Date range as ISO text, written by ricercaOp and by the background task of
     * btnActionUlterioriInformazioni. An empty end date is replaced by today's date before it is
     * stored.
     */
    String dadata = "";
    String adata="";

    /**
     * Asks for confirmation and, on SI, moves the operation's progressive number to prog_nuovo
     * with one server batch of three statements: set c_operazioni.invio_sian_id, delete the
     * sian_send_counter rows of this ICQRF and date other than the id from
     * ricerca.getMaxProgressivoData, and insert a counter row holding prog_nuovo. progressivo
     * appears only in the message; unlike btnActionAzzeraProgressivo, no cancellation row is
     * created.
     */
    private void actionSpinnerInteger(ColumnTableGeneraFileDRWEB docs,Integer progressivo,String cod_oper,String data_oper,Integer prog_nuovo) throws ParseException {
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Cambia Progressivo"));
        dialogLayout.setBody(new Text("Sicuro di cambiare il progressivo("+progressivo+") dell'operazione " + cod_oper + ", datata " + util.AnnoMeseGiornoTOGiornoMeseAnno(data_oper) + " selezionata ?\n"
                + " L'operazione non comporterà nessuna generazione di operazione di cancellazione"));

        JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("SI");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // The confirmation dialog is closed by the end notification, after the request
                    // has finished, so it stays visible behind the work indicator while the batch
                    // runs.
                    wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (!wd.labelWord.equals("")) {
                            toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                        dialog.close();
                        wd = null;
                    });
                    // The work lambda ignores its input parameter and always returns 1; any
                    // exception is only logged, so a failed request shows no message unless
                    // labelWord was set elsewhere.
                    wd.exec("123", inputParam -> {

                        try {
                            List<String> strSQL = new ArrayList<>();
                            List<String> tipoSQL = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            // Value and type rows are indexed by statement: row 0 serves the
                            // UPDATE, rows 1 and 2 the DELETE and the INSERT.
                            // lenghtBidimensionalArray tells how many cells of each row are used,
                            // here 2, 3 and 3, and each type says how the value is bound: int,
                            // string or date.
                            String tipo_ins[][] = new String[3][3];
                            String valore[][] = new String[3][3];

                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();

                            int iterator = 1;
                            valore[0][0] = String.valueOf(prog_nuovo);
                            valore[0][1] = String.valueOf(docs.getColumn_id());
                            tipo_ins[0][0] = "int";
                            tipo_ins[0][1] = "int";
                            lenghtBidimensionalArray.add(2);
                            lastID.add(false);
                            // Statement 0 writes the chosen number straight into the operation,
                            // identified by the row's id, without touching invio_sian_data.
                            strSQL.add("UPDATE c_operazioni SET invio_sian_id=?  WHERE  id=?");
                            tipoSQL.add("update");

                            // Example: if getMaxProgressivoData returns 9 for this ICQRF and date
                            // and the user picks 8, the counters other than 9 are deleted and a
                            // counter 8 is inserted, so afterwards both 9 and 8 remain for that
                            // date.
                            Integer maxid = ricerca.getMaxProgressivoData(GLOBAL_ICQRF, data_oper);
                            valore[iterator][0] = String.valueOf(maxid);
                            valore[iterator][1] = GLOBAL_ICQRF;
                            valore[iterator][2] = data_oper;
                            tipo_ins[iterator][0] = "int";
                            tipo_ins[iterator][1] = "string";
                            tipo_ins[iterator][2] = "date";
                            lenghtBidimensionalArray.add(3);
                            lastID.add(false);
                            strSQL.add("DELETE FROM sian_send_counter WHERE id<>? AND icqrf=?  AND data=?  ");
                            tipoSQL.add("delete");
                            // iterator moves from row 1 to row 2, so the INSERT's values do not
                            // overwrite those of the DELETE.
                            iterator++;
                            valore[iterator][0] = GLOBAL_ICQRF;
                            valore[iterator][1] = data_oper;
                            valore[iterator][2] = prog_nuovo + "";
                            tipo_ins[iterator][0] = "string";
                            tipo_ins[iterator][1] = "date";
                            tipo_ins[iterator][2] = "int";
                            lenghtBidimensionalArray.add(3);
                            lastID.add(false);
                            strSQL.add("INSERT INTO sian_send_counter ( icqrf,data,id ) VALUES (?,?,?)");
                            tipoSQL.add("insert");


                            String data = "";
                            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                            // All three statements travel in one request. The row keeps its old
                            // progressive unless the reply contains no "#ERR:", because the commit
                            // handler in initialize does not store the edited value itself.
                            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                docs.setColumn_progressivo(prog_nuovo);
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });

                } catch (Exception ex) {
                    Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        JFXButton btn2 = new JFXButton("NO");
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
        btn.setStyle("-fx-background-color: #DD4B39;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #00BFFF;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stack_file);
        dialog.show();

    }
    /**
     * Fills the table with the GI operations of the chosen range. A start date is required,
     * otherwise nothing happens; a missing end date becomes today.
     */
    @FXML
    void btnActionRicercaOperazioniGIIN(ActionEvent event) {

        LocalDate dt = dtp_dadata.getValue();
        String dadata = "";
        if (dt != null) {
            dadata = dt.toString();
        }
        String adata = "";
        dt = dtp_adata.getValue();
        if (dt != null) {
            adata = dt.toString();
        }
        if (adata.equals("")) {
            adata = LocalDate.now().toString();
        }

        if (!dadata.equals("")) {
            tipo_generazione = "GIACENZA";

            // fillTableGIIN runs here on the FX thread and changes lista directly, so the count on
            // the next line already reflects the refilled list.
            fillTableGIIN(dadata, adata);

            lbl_countoperazioni.setText("N.Operazioni : " + (lista.size()));
        }

    }

    /**
     * Opens UlterioriInformazioni for the current range and search type. Nothing happens until a
     * search has set tipo_generazione.
     */
    @FXML
    void btnActionUlterioriInformazioni(ActionEvent event) {
        if (!tipo_generazione.equals("")) {
            wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // The window opens in the end notification only when labelWord is non-null and
                // empty; a non-empty labelWord, set when rereading the pickers fails, is shown as
                // an error toast instead.
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        try {

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/UlterioriInformazioni.fxml"));
                            Parent rootLayout;
                            rootLayout = loader.load();
                            Stage st = new Stage();
                            UlterioriInformazioniController controller = loader.getController();
                            // The dates passed here come from the controller's fields dadata and
                            // adata, which the task below fills from the date pickers.
                            controller.setAdata(adata);
                            controller.setDadata(dadata);
                            controller.setTipo_(tipo_generazione);

                            Scene scene = new Scene(rootLayout);
                            st.setScene(scene);
                            // Modal for the whole application and owned by the button's window.
                            // showAndWait blocks this notification until the window closes, and wd
                            // is cleared only afterwards.
                            st.initModality(Modality.APPLICATION_MODAL);
                            st.initOwner(((Node) event.getSource()).getScene().getWindow());
                            st.setResizable(true);
                            st.setMaximized(true);

                            st.showAndWait();

                        } catch (IOException ex) {
                            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                wd = null;

            });
            // The task only rereads the pickers into the dadata and adata fields, with the same
            // empty-end-date rule as the searches; any exception becomes the labelWord error.
            wd.exec("123", inputParam -> {
                try {
                    LocalDate dt = dtp_dadata.getValue();
                    dadata = "";
                    if (dt != null) {
                        dadata = dt.toString();
                    }
                    adata = "";
                    dt = dtp_adata.getValue();
                    if (dt != null) {
                        adata = dt.toString();
                    }
                    if (adata.equals("")) {
                        adata = LocalDate.now().toString();
                    }
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
                return 1;
            });
        }
    }

    /**
     * Clears every send flag. The label is set to the number of rows in the list, not to the
     * number of flagged rows.
     */
    @FXML
    void btnActionDeselezionaTutto(ActionEvent event) {

        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(false);
        }
        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + (lista.size()));
    }

    /**
     * Asks the server for the last progressive number registered at the date in dtp_datanum and
     * shows it in lbl_numerodata. Nothing is requested while the picker is empty. The same date is
     * sent as both range ends, followed by three empty fields.
     */
    @FXML
    void btnActionRicercaUltimoNumero(ActionEvent event) throws JSONException, IOException {

        wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // The number reaches the notification as labelWord "#@" plus the number; any other
            // non-empty labelWord is treated as an error and toasted.
            if (!wd.labelWord.equals("") && wd.labelWord.contains("#@")) {
                // substring(2) drops the two-character marker; example: labelWord "#@42" shows 42
                // in the label.
                lbl_numerodata.setText(wd.labelWord.substring(2, wd.labelWord.length()));
            } else if (!wd.labelWord.equals("")) {
                toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                LocalDate dt = dtp_datanum.getValue();
                if (dt != null) {
                    String data_oper = dt.toString();
                    String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "GetLastNumeratoreSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + GLOBAL_CODCOMM + "#@" + data_oper + "#@" + data_oper + "#@#@#@");
                    // A reply containing "#ERR" stores nothing and leaves labelWord untouched, so
                    // the notification shows nothing.
                    if (!data_select.contains("#ERR")) {
                        JSONObject obj = new JSONObject(data_select);
                        // A reply whose codice is "013" is not stored: its messaggio becomes the
                        // error text. Any other codice has its progressivo saved as a
                        // sian_send_counter row for this ICQRF and date.
                        if (!obj.get("codice").toString().equals("013")) {
                            // The call leaves its statement in sqlUtil's public lists, which the
                            // lines below copy into a one-statement batch; it must run before
                            // those copies are taken.
                            sqlUtil.insert_sian_send_counter(GLOBAL_ICQRF, obj.get("progressivo").toString(), data_oper);
                            wd.labelWord = "#@" + obj.get("progressivo").toString();
                            List<String> tipoSQLmx = new ArrayList<>();
                            List<String> strSQLmx = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
                            List<Boolean> lastIDmx = new ArrayList<>();
                            String tipo_insmx[][] = null;
                            String valoremx[][] = null;

                            int iterators = 0;
                            HashMap<Integer, String[]> ipos = new HashMap<>();
                            HashMap<Integer, String[]> alores = new HashMap<>();
                            strSQLmx.addAll(sqlUtil.strSQL);
                            tipoSQLmx.addAll(sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArraymx.addAll(sqlUtil.lengthSQL);
                            lastIDmx.addAll(sqlUtil.lastID);

                            // The statement's value types and values become row 0 of the
                            // two-dimensional arrays, through maps keyed by statement index that
                            // util converts.
                            ipos.put(iterators, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterators, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterators++;

                            tipo_insmx = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                            valoremx = util.HashMapBidimensionalTOArrayBidimensional(alores);

                            String strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);

                            // A failed write replaces the number in labelWord with the reply, so
                            // the label is not updated and the error is toasted instead.
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (data_select.contains("#ERR")) {
                                wd.labelWord = data_select;
                            }

                        } else {
                            wd.labelWord = obj.getString("messaggio");
                        }

                    } else {
                        lbl_numerodata.setText("");
                    }
                    String s = "";
                }

            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private boolean controlloOperazioniDuplicatiProgressivi() throws ParseException {
        boolean ret = true;
        int last_id = 0;

        Map<Date, Integer> hm = new IdentityHashMap<>();
        for (int i = 0; i < lista.size(); i++) {
            String string = lista.get(i).column_dataoper.getValue();
            Integer intt = lista.get(i).column_progressivo.getValue();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(string);

            hm.put(date, intt);
        }

        Map<Date, Integer> treeMap = new TreeMap<>(
                (Object o1, Object o2) -> ((Date) o2).compareTo((Date) o1));
        treeMap.putAll(hm);

        for (Map.Entry<Date, Integer> entry : hm.entrySet()) {
            Date key = entry.getKey();
            Integer value = entry.getValue();

        }

        return ret;
    }

    /**
     * Compares the products of the selected operation with the stock returned by the remote
     * service. A dialog offers TEST or REALE and one of the operation's product codes; OK starts
     * the comparison in the background and, when it ends, shows the rows gathered in listas in a
     * second dialog. Nothing happens without a selected row.
     */
    @FXML
    void btnControllaOperazione(ActionEvent event) {
        ColumnTableGeneraFileDRWEB dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE"));

            edit = new ComboBox<>();
            edit2 = new ComboBox<>();

            // TEST is preselected, so confirming without a choice compares against the TEST
            // listing.
            edit.getItems().add("TEST");
            edit.getItems().add("REALE");
            edit.getSelectionModel().select(0);
            
            
            //INSERISCO I PRODOTTI NELLA COMBO
            
            List<String> prods = this.getProdottiOperazione(dt.getColumn_id()+"");
            for(int i=0;i<prods.size();i++){
                edit2.getItems().add(prods.get(i));
            }
            edit2.getSelectionModel().select(0);
            
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER_LEFT);

            edit2.setCursor(Cursor.HAND);
            HBox lolo22 = new HBox();
            lolo22.getChildren().add(edit2);
            lolo22.setSpacing(5);
            lolo22.setAlignment(Pos.CENTER_LEFT);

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

            setter.getChildren().addAll(lolo2, lolo22);

            panes.setContent(setter);

            dialogLayout.setBody(panes);
            JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        
                        // Both selections are copied into fields here, before exec, so the
                        // background task works on fixed values even if the combos change.
                        tipoInvio = edit.getSelectionModel().getSelectedItem().trim();
                        codice_prodotto = edit2.getSelectionModel().getSelectedItem().trim();
                        
                        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                        // The result dialog opens in every case: a non-empty labelWord is only
                        // printed, and the success toast appears only when labelWord is empty.
                        wd.addTaskEndNotification(result -> {
                            try {
                                if (!wd.labelWord.equals("")) {
                                    System.out.println(wd.labelWord);
                                } else {
                                    FXMLDocumentController.toast.startToast("Operazioni inviate con successo", "SUCCESSO", "SUCCESSO");
                                }

                                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                                dialogLayout.setHeading(new Text(""));

                                dialogLayout.setBody(new Text(""));
                                JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
                                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                                JFXButton btn = new JFXButton("CHIUDI");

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
                                btn.setPadding(new Insets(5, 5, 5, 5));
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
                                // The heading repeats the chosen product code and the send target,
                                // taken from the fields set when OK was pressed.
                                lbl_soggetti.setText("Prodotto - " + codice_prodotto + " (" + tipoInvio + ")");
                                lbl_soggetti.setFont(Font.font(16));

                                setter.getChildren().add(lbl_soggetti);
                                // One column per DettaglioProdottoConfronto field.
                                // PropertyValueFactory finds each value through the property or
                                // getter named by its string, so these names must match the
                                // accessors of that class exactly or the column stays empty.
                                TableView<DettaglioProdottoConfronto> table_soggetti = new TableView();
                                TableColumn<DettaglioProdottoConfronto, String> column_codiceS = new TableColumn<>("CODICE");
                                TableColumn<DettaglioProdottoConfronto, String> column_categoriaS = new TableColumn<>("CATEGORIA");
                                TableColumn<DettaglioProdottoConfronto, String> column_attocertS = new TableColumn<>("ATTO CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_classificazione = new TableColumn<>("CLASSIFICAZIONE");
                                TableColumn<DettaglioProdottoConfronto, String> column_dopigpS = new TableColumn<>("COD.DOPIGP");
                                TableColumn<DettaglioProdottoConfronto, String> column_annataS = new TableColumn<>("ANNATA");
                                TableColumn<DettaglioProdottoConfronto, String> column_annata_percS = new TableColumn<>("ANNATA PERC.");
                                TableColumn<DettaglioProdottoConfronto, String> column_biologicoS = new TableColumn<>("BIOLOGICO");
                                TableColumn<DettaglioProdottoConfronto, String> column_cod_ebacchusS = new TableColumn<>("COD.EBACCHUS");
                                TableColumn<DettaglioProdottoConfronto, String> column_zonaViticolaS = new TableColumn<>("ZONA VITICOLA");
                                TableColumn<DettaglioProdottoConfronto, String> column_coloreS = new TableColumn<>("COLORE");
                                TableColumn<DettaglioProdottoConfronto, String> column_partitaS = new TableColumn<>("PARTITA");
                                TableColumn<DettaglioProdottoConfronto, String> column_sottozonaS = new TableColumn<>("SOTTO ZONA");
                                TableColumn<DettaglioProdottoConfronto, String> column_statoFisicoS = new TableColumn<>("STATO FISICO");
                                TableColumn<DettaglioProdottoConfronto, String> column_codVignaS = new TableColumn<>("COD.VIGNA");
                                TableColumn<DettaglioProdottoConfronto, String> column_dataCertS = new TableColumn<>("DATA CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_numCertS = new TableColumn<>("NUM CERT.");
                                TableColumn<DettaglioProdottoConfronto, String> column_origineUveS = new TableColumn<>("ORIGINE UVE");
                                TableColumn<DettaglioProdottoConfronto, String> column_provenienzaS = new TableColumn<>("PROVENIENZA");
                                TableColumn<DettaglioProdottoConfronto, String> column_altreVarietaS = new TableColumn<>("ALTRE VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_menzioniS = new TableColumn<>("MENZIONI");
                                TableColumn<DettaglioProdottoConfronto, String> column_praticheEnologicheS = new TableColumn<>("PRATICHE ENOLOGICHE");
                                TableColumn<DettaglioProdottoConfronto, String> column_paeseProvenienzaS = new TableColumn<>("PAESE PROVENIENZA");
                                TableColumn<DettaglioProdottoConfronto, String> column_massavolS = new TableColumn<>("MASSA VOL.");
                                TableColumn<DettaglioProdottoConfronto, String> column_codVarietaS = new TableColumn<>("COD.VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_percVarieta = new TableColumn<>("PERC.VARIETA");
                                TableColumn<DettaglioProdottoConfronto, String> column_qta = new TableColumn<>("QTA");

                                column_codiceS.setId("codice_sian");
                                column_codiceS.setMinWidth(150);
                                column_codiceS.setCellValueFactory(
                                        new PropertyValueFactory<>("codice_sian")
                                );

                                column_categoriaS.setId("categoria");
                                column_categoriaS.setMinWidth(150);
                                column_categoriaS.setCellValueFactory(
                                        new PropertyValueFactory<>("categoria")
                                );

                                column_attocertS.setId("attoCert");
                                column_attocertS.setMinWidth(150);
                                column_attocertS.setCellValueFactory(
                                        new PropertyValueFactory<>("attoCert")
                                );

                                column_classificazione.setId("classificazione");
                                column_classificazione.setMinWidth(150);
                                column_classificazione.setCellValueFactory(
                                        new PropertyValueFactory<>("classificazione")
                                );

                                column_dopigpS.setId("codDopIGP");
                                column_dopigpS.setMinWidth(150);
                                column_dopigpS.setCellValueFactory(
                                        new PropertyValueFactory<>("codDopIGP")
                                );

                                column_annataS.setId("annata");
                                column_annataS.setMinWidth(150);
                                column_annataS.setCellValueFactory(
                                        new PropertyValueFactory<>("annata")
                                );

                                column_annata_percS.setId("perc_annata");
                                column_annata_percS.setMinWidth(150);
                                column_annata_percS.setCellValueFactory(
                                        new PropertyValueFactory<>("perc_annata")
                                );

                                column_biologicoS.setId("biologico");
                                column_biologicoS.setMinWidth(150);
                                column_biologicoS.setCellValueFactory(
                                        new PropertyValueFactory<>("biologico")
                                );

                                column_cod_ebacchusS.setId("codEbacchus");
                                column_cod_ebacchusS.setMinWidth(150);
                                column_cod_ebacchusS.setCellValueFactory(
                                        new PropertyValueFactory<>("codEbacchus")
                                );

                                column_zonaViticolaS.setId("codZonaViticola");
                                column_zonaViticolaS.setMinWidth(150);
                                column_zonaViticolaS.setCellValueFactory(
                                        new PropertyValueFactory<>("codZonaViticola")
                                );

                                column_coloreS.setId("cod_colore");
                                column_coloreS.setMinWidth(150);
                                column_coloreS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_colore")
                                );

                                column_partitaS.setId("cod_partita");
                                column_partitaS.setMinWidth(150);
                                column_partitaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_partita")
                                );

                                column_sottozonaS.setId("cod_sottoZona");
                                column_sottozonaS.setMinWidth(150);
                                column_sottozonaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_sottoZona")
                                );

                                column_statoFisicoS.setId("cod_statofisico");
                                column_statoFisicoS.setMinWidth(150);
                                column_statoFisicoS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_statofisico")
                                );

                                column_codVignaS.setId("cod_vigna");
                                column_codVignaS.setMinWidth(150);
                                column_codVignaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_vigna")
                                );

                                column_dataCertS.setId("data_cert");
                                column_dataCertS.setMinWidth(150);
                                column_dataCertS.setCellValueFactory(
                                        new PropertyValueFactory<>("data_cert")
                                );

                                column_numCertS.setId("num_cert");
                                column_numCertS.setMinWidth(150);
                                column_numCertS.setCellValueFactory(
                                        new PropertyValueFactory<>("num_cert")
                                );

                                column_origineUveS.setId("origineUve");
                                column_origineUveS.setMinWidth(150);
                                column_origineUveS.setCellValueFactory(
                                        new PropertyValueFactory<>("origineUve")
                                );

                                column_provenienzaS.setId("provenienza");
                                column_provenienzaS.setMinWidth(150);
                                column_provenienzaS.setCellValueFactory(
                                        new PropertyValueFactory<>("provenienza")
                                );

                                column_altreVarietaS.setId("altre_varieta");
                                column_altreVarietaS.setMinWidth(150);
                                column_altreVarietaS.setCellValueFactory(
                                        new PropertyValueFactory<>("altre_varieta")
                                );

                                column_menzioniS.setId("menzioni");
                                column_menzioniS.setMinWidth(150);
                                column_menzioniS.setCellValueFactory(
                                        new PropertyValueFactory<>("menzioni")
                                );

                                column_praticheEnologicheS.setId("pratiche_enologiche");
                                column_praticheEnologicheS.setMinWidth(150);
                                column_praticheEnologicheS.setCellValueFactory(
                                        new PropertyValueFactory<>("pratiche_enologiche")
                                );

                                column_paeseProvenienzaS.setId("paesi_provenienza");
                                column_paeseProvenienzaS.setMinWidth(150);
                                column_paeseProvenienzaS.setCellValueFactory(
                                        new PropertyValueFactory<>("paesi_provenienza")
                                );

                                column_codVarietaS.setId("cod_varieta");
                                column_codVarietaS.setMinWidth(150);
                                column_codVarietaS.setCellValueFactory(
                                        new PropertyValueFactory<>("cod_varieta")
                                );

                                column_massavolS.setId("massa_vol");
                                column_massavolS.setMinWidth(150);
                                column_massavolS.setCellValueFactory(
                                        new PropertyValueFactory<>("massa_vol")
                                );

                                column_percVarieta.setId("perc_varieta");
                                column_percVarieta.setMinWidth(150);
                                column_percVarieta.setCellValueFactory(
                                        new PropertyValueFactory<>("perc_varieta")
                                );

                                column_qta.setId("qta");
                                column_qta.setMinWidth(150);
                                column_qta.setCellValueFactory(
                                        new PropertyValueFactory<>("qta")
                                );

                                // The order of this list is the display order: code and quantity
                                // first, then vintage, category and the remaining attributes.
                                table_soggetti.getColumns().addAll(column_codiceS, column_qta, column_annataS, column_annata_percS, column_categoriaS, column_statoFisicoS, column_attocertS, column_biologicoS, column_classificazione, column_codVarietaS, column_percVarieta, column_codVignaS, column_cod_ebacchusS, column_coloreS, column_dataCertS, column_dopigpS, column_massavolS, column_menzioniS, column_numCertS, column_origineUveS, column_paeseProvenienzaS, column_partitaS, column_praticheEnologicheS, column_provenienzaS, column_sottozonaS, column_zonaViticolaS, column_altreVarietaS);
                                table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

                                // Bound here, after the task, because the task replaced listas
                                // with a new list; binding earlier would show the list of the
                                // previous comparison.
                                table_soggetti.setItems(listas);
                                AnchorPane.setBottomAnchor(table_soggetti, 0.0);
                                AnchorPane.setLeftAnchor(table_soggetti, 0.0);
                                AnchorPane.setRightAnchor(table_soggetti, 0.0);
                                AnchorPane.setTopAnchor(table_soggetti, 0.0);

                                setter.getChildren().add(table_soggetti);

                                panes.setContent(setter);
                                dialogLayout.setBody(panes);
                                dialog.setDialogContainer(stack_file);
                                dialog.show();
                                wd = null;

                            } catch (Exception ex) {
                                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });
                        wd.exec("123", inputParam -> {
                            try {
                                
                                // A new list rather than clear(): the table of an earlier result
                                // dialog is bound to the old list, and the new one is filled off
                                // the FX thread before any table observes it.
                                listas = FXCollections.observableArrayList();
                                confrontaPerOperazioneProdotti(codice_prodotto,tipoInvio); 
                            } catch (Exception ex) {
                                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            return 1;
                        });
                        // The choice dialog closes at once; the comparison goes on under the work
                        // indicator.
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

            dialog.setDialogContainer(stack_file);
            dialog.show();
        }
    }

    // Compares each SIAN product with the first product of the selected operation:
    // differing fields are collected in mapo, identical products in list_equals.
    private void confrontaPerOperazioneProdotti(String cod_full_aggregazione, String tipo_invio){
        // The operation is taken from the current table selection, not from a parameter. listOne
        // is read from the local database and filtered by the chosen code; listSIAN holds the
        // service's stock at the operation's date, from the TEST or REALE listing.
        try {
            ColumnTableGeneraFileDRWEB dt = table.getSelectionModel().getSelectedItem();

            if (dt != null) {
                // If listOne is empty, the first listOne.get(0) below throws; the catch at the end
                // only logs it, so listas stays empty and the result dialog shows an empty table.
                List<DettaglioProdottoConfronto> listOne = getListaProdottiPerOperazioneWBS(dt.getColumn_id() + "", cod_full_aggregazione);
                List<DettaglioProdottoConfronto> listSIAN = getListaProdottiSian(tipo_invio, dt.getColumn_dataoper());

                // list_equals maps a service code to its quantity for products equal on every
                // compared field; mapo maps a service code to the map of differing fields, each
                // holding the service value. A code that repeats keeps only its last product in
                // either map.
                HashMap<String, String> list_equals = new HashMap<>();
                Map<String, Map<String, String>> mapo = new HashMap<>();

                Map<Integer, Integer> last_idx = new HashMap<>();
                for (int i = 0; i < listSIAN.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    List<Menzioni> menz = new ArrayList<>();
                    List<CodiceVarieta> cod_varieta = new ArrayList<>();
                    List<PraticheEnologiche> pratiche_enologiche = new ArrayList<>();
                    List<PaesiProvenienza> paesi_prov = new ArrayList<>();
                    List<Menzioni> menzOne = new ArrayList<>();
                    List<CodiceVarieta> cod_varietaOne = new ArrayList<>();
                    List<PraticheEnologiche> pratiche_enologicheOne = new ArrayList<>();
                    List<PaesiProvenienza> paesi_provOne = new ArrayList<>();

                    // Every field is trimmed before comparing, so leading or trailing spaces never
                    // count as a difference.
                    String qta = listSIAN.get(i).getQta().trim();
                    String categoria = listSIAN.get(i).getCategoria().trim();
                    String altre_varieta = listSIAN.get(i).getAltre_varieta().trim();
                    String annata = listSIAN.get(i).getAnnata().trim();
                    String attoCert = listSIAN.get(i).getAttoCert().trim();
                    String biologico = listSIAN.get(i).getBiologico().trim();
                    String classificazione = listSIAN.get(i).getClassificazione().trim();
                    String cod_dopigp = listSIAN.get(i).getCodDopIGP().trim();
                    String cod_ebacchus = listSIAN.get(i).getCodEbacchus().trim();
                    String zona_viticola = listSIAN.get(i).getCodZonaViticola().trim();
                    String colore = listSIAN.get(i).getCod_colore().trim();
                    String partita =listSIAN.get(i).getCod_partita().trim();
                    String sottoZona = listSIAN.get(i).getCod_sottoZona().trim();
                    String statoFisico = listSIAN.get(i).getCod_statofisico().trim();
                    String codVigna = listSIAN.get(i).getCod_vigna().trim();
                    String codice_sian = listSIAN.get(i).getCodice_sian().trim();
                    String dataCert =listSIAN.get(i).getData_cert().trim();
                    String massaVol = listSIAN.get(i).getMassa_vol().trim();
                    String numCert = listSIAN.get(i).getNum_cert().trim();
                    String origineUve = listSIAN.get(i).getOrigineUve().trim();
                    String percAnnata = listSIAN.get(i).getPerc_annata().trim();
                    String provenienza = listSIAN.get(i).getProvenienza().trim();

                    // Empty values are normalised on the service side only: an empty vintage or
                    // vintage percentage makes the percentage "0", and an empty density becomes
                    // "0". The local percentage and density are compared as they are, so an empty
                    // local value differs from the service's "0".
                    if(annata.equals("")){
                        percAnnata="0";
                    }
                    if(percAnnata.equals("")){
                        percAnnata="0";
                    }
                    if(massaVol.equals("")){
                        massaVol="0";
                    }

                    // Scalar fields are compared as trimmed text, so "12" and "12.0" count as
                    // different. A differing field is stored under its own key with the service
                    // value, never the local one.
                    if(!categoria.equals(listOne.get(0).getCategoria().trim())){
                        map.put("categoria", categoria);
                    }
                    if(!altre_varieta.equals(listOne.get(0).getAltre_varieta().trim())){
                        map.put("altre_varieta", altre_varieta);
                    }
                    // The WBS vintage gets the same empty-to-"0" rule, and an empty SIAN annata is
                    // compared as "0" too, so two empty vintages do not count as a difference.
                    String annatawbs = listOne.get(0).getAnnata().trim();
                    if(annatawbs.equals("")){
                        annatawbs="0";
                    }
                    if(!(annata.equals("") ? "0" : annata).equals(annatawbs)){
                        map.put("annata", annata);
                    }
                    if(!attoCert.equals(listOne.get(0).getAttoCert().trim())){
                        map.put("attoCert", attoCert);
                    }
                    if(!biologico.equals(listOne.get(0).getBiologico().trim())){
                        map.put("biologico", biologico);
                    }
                    if(!classificazione.equals(listOne.get(0).getClassificazione().trim())){
                        map.put("classificazione", classificazione);
                    }
                    if(!cod_dopigp.equals(listOne.get(0).getCodDopIGP().trim())){
                        map.put("cod_dopigp", cod_dopigp);
                    }
                    if(!cod_ebacchus.equals(listOne.get(0).getCodEbacchus().trim())){
                        map.put("cod_ebacchus", cod_ebacchus);
                    }
                    if(!zona_viticola.equals(listOne.get(0).getCodZonaViticola().trim())){
                        map.put("zona_viticola", zona_viticola);
                    }
                    if(!colore.equals(listOne.get(0).getCod_colore().trim())){
                        map.put("colore", colore);
                    }
                    if(!partita.equals(listOne.get(0).getCod_partita().trim())){
                        map.put("partita", partita);
                    }
                    if(!sottoZona.equals(listOne.get(0).getCod_sottoZona().trim())){
                        map.put("sottoZona", sottoZona);
                    }
                    if(!statoFisico.equals(listOne.get(0).getCod_statofisico().trim())){
                        map.put("statoFisico", statoFisico);
                    }
                    if(!codVigna.equals(listOne.get(0).getCod_vigna().trim())){
                        map.put("codVigna", codVigna);
                    }
                    if(!dataCert.equals(listOne.get(0).getData_cert().trim())){
                        map.put("dataCert", dataCert);
                    }
                    if(!massaVol.equals(listOne.get(0).getMassa_vol().trim())){
                        map.put("massaVol", massaVol);
                    }
                    if(!numCert.equals(listOne.get(0).getNum_cert().trim())){
                        map.put("numCert", numCert);
                    }
                    if(!origineUve.equals(listOne.get(0).getOrigineUve().trim())){
                        map.put("origineUve", origineUve);
                    }
                    if(!percAnnata.equals(listOne.get(0).getPerc_annata().trim())){
                        map.put("percAnnata", percAnnata);
                    }
                    if(!provenienza.equals(listOne.get(0).getProvenienza().trim())){
                        map.put("provenienza", provenienza);
                    }

                    // qta is always stored, which is why a map of size 1 later means that nothing
                    // differs.
                    map.put("qta", qta);


                    int o = 0;
                    int o1 = 0;
                    // Multi-valued fields arrive pipe-separated. split with limit -1 keeps empty
                    // parts, so "A||B" yields three entries. Variety codes and percentages are
                    // paired by position, so the percentage text needs at least as many parts as
                    // the code text.
                    if(!listSIAN.get(i).getCod_varieta().trim().equals("")) {
                        String[] var = listSIAN.get(i).getCod_varieta().trim().split("\\|", -1);
                        String[] var2 = listSIAN.get(i).getPerc_varieta().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            CodiceVarieta vard = new CodiceVarieta(var[j], var2[j]);
                            cod_varieta.add(vard);
                        }
                    }

                    if(!listSIAN.get(i).getPratiche_enologiche().trim().equals("")) {
                        String[] var = listSIAN.get(i).getPratiche_enologiche().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PraticheEnologiche vard = new PraticheEnologiche(var[j]);
                            pratiche_enologiche.add(vard);
                        }
                    }
                    if(!listSIAN.get(i).getMenzioni().trim().equals("")) {
                        String[] var = listSIAN.get(i).getMenzioni().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            Menzioni vard = new Menzioni(var[j]);
                            menz.add(vard);
                        }
                    }

                    if(!listSIAN.get(i).getPaesi_provenienza().trim().equals("")) {
                        String[] var = listSIAN.get(i).getPaesi_provenienza().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PaesiProvenienza vard = new PaesiProvenienza(var[j]);
                            paesi_prov.add(vard);
                        }
                    }

                    // The local side is split the same way, always from the first local product;
                    // the local lists are rebuilt for every service product.
                    if(!listOne.get(0).getCod_varieta().trim().equals("")) {
                        String[] var = listOne.get(0).getCod_varieta().trim().split("\\|", -1);
                        String[] var2 = listOne.get(0).getPerc_varieta().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            CodiceVarieta vard = new CodiceVarieta(var[j], var2[j]);
                            cod_varietaOne.add(vard);
                        }
                    }

                    if(!listOne.get(0).getPratiche_enologiche().trim().equals("")) {
                        String[] var = listOne.get(0).getPratiche_enologiche().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PraticheEnologiche vard = new PraticheEnologiche(var[j]);
                            pratiche_enologicheOne.add(vard);
                        }
                    }
                    if(!listOne.get(0).getMenzioni().trim().equals("")) {
                        String[] var = listOne.get(0).getMenzioni().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            Menzioni vard = new Menzioni(var[j]);
                            menzOne.add(vard);
                        }
                    }
                    if(!listOne.get(0).getPaesi_provenienza().trim().equals("")) {
                        String[] var = listOne.get(0).getPaesi_provenienza().trim().split("\\|", -1);
                        for (int j = 0; j < var.length; j++) {
                            PaesiProvenienza vard = new PaesiProvenienza(var[j]);
                            paesi_provOne.add(vard);
                        }
                    }

                    // Matching counts the pairs of equal codes across both lists, and the field is
                    // flagged whenever the count differs from the service list's size. Example:
                    // service [A, B] against local [A] counts 1, so flagged; service [A] against
                    // local [A, A] counts 2, so flagged too. An empty service list is never
                    // flagged, whatever the local one holds.
                    for (int j = 0; j < menz.size(); j++) {
                        for (int k = 0; k < menzOne.size(); k++) {
                            if (menzOne.get(k).getCodice().equals(menz.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    if(o1<menz.size() || o1>menz.size()){
                        String[] array = new String[menz.size()];
                        o=0;
                        for(Menzioni value : menz){
                            array[o]=value.getCodice();
                            o++;
                        }
                        // The flagged value is the service list printed by Arrays.toString, so
                        // codes A and B are stored as "[A, B]" rather than pipe-separated.
                        map.put("menzioni", Arrays.toString(array));
                    }

                    o1 = 0;
                    for (int j = 0; j < pratiche_enologiche.size(); j++) {
                        for (int k = 0; k < pratiche_enologicheOne.size(); k++) {
                            if (pratiche_enologicheOne.get(k).getCodice().equals(pratiche_enologiche.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    if(o1<pratiche_enologiche.size() || o1>pratiche_enologiche.size()){
                        String[] array = new String[pratiche_enologiche.size()];
                        o=0;
                        for(PraticheEnologiche value : pratiche_enologiche){
                            array[o]=value.getCodice();
                            o++;
                        }
                        map.put("pratiche_enologiche", Arrays.toString(array));
                    }
                    o1 = 0;
                    for (int j = 0; j < paesi_prov.size(); j++) {
                        for (int k = 0; k < paesi_provOne.size(); k++) {
                            if (paesi_provOne.get(k).getCodice().equals(paesi_prov.get(j).getCodice())){
                                o1++;
                            }
                        }
                    }
                    if(o1<paesi_prov.size() || o1>paesi_prov.size()){
                        String[] array = new String[paesi_prov.size()];
                        o=0;
                        for(PaesiProvenienza value : paesi_prov){
                            array[o]=value.getCodice();
                            o++;
                        }
                        map.put("paesi_prov", Arrays.toString(array));
                    }

                    o1 = 0;
                    // Varieties match only when code and percentage both agree. On a mismatch the
                    // codes and the percentages go under two separate keys, in the same positional
                    // order.
                    for (int j = 0; j < cod_varieta.size(); j++) {
                        for (int k = 0; k < cod_varietaOne.size(); k++) {
                            if (cod_varietaOne.get(k).getCodice().equals(cod_varieta.get(j).getCodice()) &&
                            cod_varietaOne.get(k).getPercentuale().equals(cod_varieta.get(j).getPercentuale())){
                                o1++;
                            }
                        }
                    }
                    if(o1<cod_varieta.size() || o1>cod_varieta.size()){
                        String[] array = new String[cod_varieta.size()];
                        String[] array2 = new String[cod_varieta.size()];
                        o=0;
                        for(CodiceVarieta value : cod_varieta){
                            array[o]=value.getCodice();
                            array2[o]=value.getPercentuale();
                            o++;
                        }
                        map.put("codice_varieta", Arrays.toString(array));
                        map.put("percVarieta", Arrays.toString(array2));
                    }

                    // Example: a product differing only in colour has map {colore, qta}, size 2,
                    // so it goes into mapo; a product with only {qta} goes into list_equals.
                    if (map.size() > 1) {
                        mapo.put(codice_sian, map);
                    } else {
                        list_equals.put(codice_sian, qta);
                    }
                }

                // This adds each WBS product of listOne once.
                for(int i =0;i<listOne.size();i++){
                    listas.add(listOne.get(i));
                }

                // Each matching service product becomes a row holding only its code and, in the
                // last slot, its quantity; every other column is empty.
                for (Map.Entry<String, String> entry : list_equals.entrySet()){
                    String key = entry.getKey();
                    String value = entry.getValue();
                    listas.add(new DettaglioProdottoConfronto(key, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", value));
                }


                // Differing products are listed only while listas holds fewer than two rows, that
                // is with at most one local product and no matching service product. Example: one
                // local product and no match leaves size 1, so every differing product is added; a
                // single match makes size 2 and the differing ones are left out.
                if(listas.size()<2) {
                    for (Map.Entry<String, Map<String, String>> entry : mapo.entrySet()) {
                        String key = entry.getKey();
                        Map<String, String> value = entry.getValue();
                        String valors = "";
                        String codice_sian = key;
                        String categoria = "";
                        String altre_varieta = "";
                        String annata = "";
                        String attoCert = "";
                        String biologico = "";
                        String classificazione = "";
                        String cod_dopigp = "";
                        String cod_ebacchus = "";
                        String zona_viticola = "";
                        String colore = "";
                        String partita ="";
                        String sottoZona = "";
                        String statoFisico = "";
                        String codVigna = "";
                        String dataCert = "";
                        String massaVol = "";
                        String numCert = "";
                        String origineUve = "";
                        String percAnnata = "";
                        String provenienza = "";
                        String paesi_prov = "";
                        String codice_varieta = "";
                        String pratiche_enologiche = "";
                        String percVarieta = "";
                        String qta = "";
                        String menzioni = "";
                        // Only the differing fields are copied into their variables; every other
                        // column of the added row stays empty, so a filled cell in the result
                        // marks a difference. valors collects the same pairs as text.
                        for (Map.Entry<String, String> entry1 : value.entrySet()) {
                            String key1 = entry1.getKey();
                            String value1 = entry1.getValue();

                            switch (key1) {
                                case "categoria":
                                    categoria=value1;
                                    break;
                                case "qta":
                                    qta=value1;
                                    break;
                                case "altre_varieta":
                                    altre_varieta=value1;
                                    break;
                                case "classificazione":
                                    classificazione=value1;
                                    break;
                                case "attoCert":
                                    attoCert=value1;
                                    break;
                                case "annata":
                                    annata=value1;
                                    break;
                                case "biologico":
                                    biologico=value1;
                                    break;
                                case "cod_ebacchus":
                                    cod_ebacchus=value1;
                                    break;
                                case "cod_dopigp":
                                    cod_dopigp=value1;
                                    break;
                                case "zona_viticola":
                                    zona_viticola=value1;
                                    break;
                                case "colore":
                                    colore=value1;
                                    break;
                                case "partita":
                                    partita=value1;
                                    break;
                                case "sottoZona":
                                    sottoZona=value1;
                                    break;
                                case "statoFisico":
                                    statoFisico=value1;
                                    break;
                                case "codVigna":
                                    codVigna=value1;
                                    break;
                                case "dataCert":
                                    dataCert=value1;
                                    break;
                                case "massaVol":
                                    massaVol=value1;
                                    break;
                                case "numCert":
                                    numCert=value1;
                                    break;
                                case "origineUve":
                                    origineUve=value1;
                                    break;
                                case "percAnnata":
                                    percAnnata=value1;
                                    break;
                                case "provenienza":
                                    provenienza=value1;
                                    break;
                                case "codice_varieta":
                                    codice_varieta=value1;
                                    break;
                                case "paesi_prov":
                                    paesi_prov=value1;
                                    break;
                                case "pratiche_enologiche":
                                    pratiche_enologiche=value1;
                                    break;
                                case "menzioni":
                                    menzioni=value1;
                                    break;
                                case "percVarieta":
                                    percVarieta=value1;
                                    break;
                            }
                            valors+=" "+key1+": "+value1;
                        }

                        // The argument order follows the constructor's parameters, as in
                        // getListaProdottiSian; the unit-of-measure slot is passed empty.
                        listas.add(new DettaglioProdottoConfronto(codice_sian, categoria, attoCert, statoFisico, classificazione, cod_dopigp, origineUve, cod_ebacchus, provenienza,zona_viticola,altre_varieta, sottoZona,codVigna, colore, biologico, partita, annata,percAnnata,massaVol, dataCert, numCert, "",paesi_prov,codice_varieta,menzioni,pratiche_enologiche,percVarieta,qta));


                    }

                }


            }


        } catch (Exception ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the product code of each grouped product row of operation id_oper, in query order,
     * or an empty list when the server answers with "#ERR:". A JSON parse error is logged and
     * returns the codes gathered so far. The query is the one of getListaProdottiPerOperazioneWBS
     * without the code filter.
     */
    private List<String> getProdottiOperazione(String id_oper) {
        List<String> codices = new ArrayList<>();
        try {
            String sql;
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            // Single statement, so a single lastID entry; no value rows are sent, because the id
            // is written into the SQL text itself.
            lastID.add(false);

            //Individuo tutti prodotti dell'operazione
            sql = "SET @cnt:=0; SET @tmp_key:='';  SELECT\n"
                + "a.codice, a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,a.invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,vaso,lotto,qta,a.perc_igp,IF(IFNULL(a.titolo_alcol_eff,0)='',0,IFNULL(a.titolo_alcol_eff,0)) AS titolo_alcol_eff,IF(IFNULL(a.titolo_alcol_pot,0)='',0,IFNULL(a.titolo_alcol_pot,0)) AS titolo_alcol_pot,IF(IFNULL(a.titolo_alcol_tot,0)='',0,IFNULL(a.titolo_alcol_tot,0)) AS titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,a.montegradi,a.grado_acidita,serie_fascette,da_fascette,a_fascette,qta_fascette,sian_volume_nominale,a.gg_invecchiamento,a.cod_esonero_deroga,a.note,a.pezzi \n"
                + " FROM(SELECT a.codice,a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,IF(a.invio_sian_data='0000-00-00','',a.invio_sian_data) AS invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali, "
                + " IF(a.vaso='','',IF(flg_vaso_sian,GROUP_CONCAT(CAST(a.vaso AS CHAR) SEPARATOR '|'),'')) AS vaso,"
                + "GROUP_CONCAT(CAST(a.lotto AS CHAR) SEPARATOR '|') AS lotto,qta,IF(pezzi>=0,GROUP_CONCAT(CAST(a.pezzi AS CHAR) SEPARATOR '|'),GROUP_CONCAT(CAST((a.pezzi*-1) AS CHAR) SEPARATOR '|') ) AS pezzi,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,IFNULL(a.data_doc_giustificativo,'') AS data_doc_giustificativo,a.montegradi,a.grado_acidita,GROUP_CONCAT(CAST(a.serie_fascette AS CHAR) SEPARATOR '|') AS serie_fascette,"
                + "GROUP_CONCAT(CAST(a.da_fascette AS CHAR) SEPARATOR '|') AS da_fascette ,"
                + "GROUP_CONCAT(CAST(a.a_fascette AS CHAR) SEPARATOR '|') AS a_fascette ,"
                + "GROUP_CONCAT(CAST(a.qta_fascette AS CHAR) SEPARATOR '|') AS qta_fascette ,"
                + "GROUP_CONCAT(CAST(a.sian_volume_nominale AS CHAR) SEPARATOR '|') AS sian_volume_nominale,"
                + "CONCAT( a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,TRIM(a.sian_pratiche_eno),a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.montegradi,a.grado_acidita) AS keycode,a.gg_invecchiamento,a.cod_esonero_deroga,a.note FROM("
                + " SELECT h.codice,c.prod_stato,IFNULL(a.tipo_oper,'')AS tipo_oper,c.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,c.id AS id_mov,a.data_oper,a.invio_sian_data ,b.sian_cod_oper,b.progressivo,c.cod_tipo_vino,c.num_prot_ido,IFNULL(c.data_ido,'') AS data_ido,h.sian_colore,h.sian_cod_stato_fisico,h.sian_cat_prodotto,h.sian_annata,h.sian_altre_varieta,h.sian_classificazione,h.sian_atto_certificato,h.sian_codice_dop_igp,IFNULL(h.sian_percentuale_igp,0) AS sian_percentuale_igp,h.sian_cod_ebac,h.sian_biologico,h.sian_origine_uve,h.sian_paese,h.sian_paese_provenienza,h.sian_cod_zona_viticola,h.sian_varieta,h.sian_perc_varieta,h.sian_cod_sottozona,h.sian_cod_vigna,h.sian_menzioni ,h.sian_pratiche_eno,IF(h.sian_massa_volumica>=99,0,h.sian_massa_volumica) AS sian_massa_volumica,h.sian_annata_percentuale,h.sian_cod_partita_gg_inv,IFNULL(a.cali,0) AS cali, IFNULL(ee.codice_vaso,'') AS vaso,e.flg_invio_sian AS flg_vaso_sian,IFNULL(d.cod_lotto,'') AS lotto,IFNULL(d.qta,0) AS pezzi,c.qta,c.perc_igp,c.titolo_alcol_eff,c.titolo_alcol_pot,c.titolo_alcol_tot,c.metodope,c.tenore_zucchero,IFNULL(c.trattamenti,'') AS trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,IFNULL(c.montegradi,0) AS montegradi,IFNULL(c.grado_acidita,0) AS grado_acidita,IFNULL(dc.serie,'') AS serie_fascette,IFNULL(dc.n_etic_mov_da ,0)AS da_fascette,IFNULL(dc.n_etic_mov_a,0) AS a_fascette,IFNULL(dc.qta_mov,0) AS qta_fascette,IFNULL(h.sian_volume_nominale,'') AS sian_volume_nominale,c.gg_invecchiamento,a.cod_esonero_deroga,IFNULL(a.note,'') AS note FROM"
                + " c_operazioni AS a"
                + " LEFT JOIN ( SELECT a.id,a.progressivo,a.sian_cod_oper  \n"
                + " FROM(\n"
                + " SELECT a.id,a.data_oper,c.sian_cod_oper,IF(invio_sian_id<>0,invio_sian_id,b.progressivo) AS progressivo  \n"
                + " FROM  c_operazioni AS a \n"
                + " LEFT JOIN  ( SELECT a.id,a.maxer+row2 AS progressivo    \n"
                + " FROM(SELECT row2,a.id,a.data_oper,a.id_order,IFNULL(maxer,0) AS maxer,invio_sian_id    \n"
                + " FROM(SELECT a.azienda,a.sotto_az,a.icqrf,IF(@tmp_key<>CAST(a.data_oper AS CHAR),(@cnt:=1) AND @tmp_key:=CAST(a.data_oper AS CHAR), (@cnt := @cnt+1)) AS row2,a.id,a.data_oper,a.id_order,a.invio_sian_id    \n"
                + " FROM ("
                + "     SELECT  a.azienda,a.sotto_az,a.icqrf,a.id,a.data_oper,b.sian_cod_oper,b.id_order ,a.invio_sian_id    FROM c_operazioni AS a    \n"
                + " LEFT JOIN gen_t_oper_sian AS b ON a.cod_oper=b.tipo_oper    WHERE   a.invio_sian_operazione=1 AND invio_sian_id=0   ";
            // The same id filter appears at three nesting levels of the query; each copy goes
            // through sqlLiteral, so the id is quoted and escaped as text.
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            // These levels compute the progressive: row2 restarts at 1 for each new date through
            // @cnt and @tmp_key, which the SET statements at the start reset, and the highest
            // sian_send_counter id for the same ICQRF and date is added. Example: highest counter
            // 7 and row2 1 give 8. An operation whose invio_sian_id is already non-zero keeps that
            // value instead.
            sql += "   GROUP BY a.id    ORDER BY a.data_oper,b.id_order) AS a    ) AS a    LEFT JOIN ( SELECT MAX(id) AS maxer,a.data AS data_oper,a.icqrf\n"
                + " FROM sian_send_counter AS a\n"
                + " GROUP BY a.icqrf,a.data) AS c \n"
                + " ON a.data_oper=c.data_oper AND  a.icqrf=c.icqrf    GROUP BY a.id ORDER BY a.data_oper,a.row2) AS a GROUP BY a.id ORDER BY a.data_oper,a.row2 ) AS b ON a.id=b.id    \n"
                + " LEFT JOIN gen_t_oper_sian AS c ON a.cod_oper=c.tipo_oper   \n"
                + " WHERE   a.invio_sian_operazione=1 ";
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            sql += "   GROUP BY a.id )AS a  ORDER BY a.data_oper,a.progressivo) AS b ON a.id=b.id "
                + "LEFT JOIN c_movimenti AS c ON a.id=c.id_oper "
                + "LEFT JOIN c_movimenti_lotti AS d ON c.id=d.id_mov "
                + "LEFT JOIN gen_vasi_vinari_mov AS e"
                + " ON c.id=e.id_mov "
                + "LEFT JOIN gen_vasi_vinari_ana AS ee ON e.id_vaso=ee.id "
                + "LEFT JOIN c_movimenti_etic AS dc ON c.id=dc.id_mov "
                + "LEFT JOIN gen_tipo_vino_ana AS h ON c.cod_tipo_vino=h.codice AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az AND c.icqrf=h.icqrf AND c.cod_committente=h.cod_committente  "
                + "    WHERE   a.invio_sian_operazione=1 ";
            sql += " AND (a.id=" + sqlLiteral(id_oper) + ") ";
            // The outer grouping by operation, product state and keycode, the concatenation of
            // every product attribute, merges movements of identical product into one row, joining
            // lots, pieces, vessels and label data with "|". Pieces are concatenated sign-flipped
            // when the grouped pezzi is negative, and vessels only when the vessel's send flag is
            // set.
            sql += "   GROUP BY a.id,c.id"
                + "    ORDER BY a.data_oper,b.progressivo"
                + "    ) AS a     GROUP BY a.id,a.prod_stato,keycode"
                + "    ORDER BY a.data_oper,a.progressivo) AS a  ";

            strSQL.add(sql);
            tipoSQL.add("selectRS");
            
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            // A reply containing "#ERR:" leaves the list empty; each record contributes its codice
            // as text, duplicates included.
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec =  arrayJson.getJSONObject(i);
                    codices.add(rec.get("codice").toString());
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
        return codices;
    }

    /**
     * Turns value into a quoted SQL string literal: backslashes and single quotes are doubled,
     * then the whole is wrapped in single quotes. Example: a'b becomes 'a''b'. null becomes the
     * bare keyword NULL, without quotes.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Loads from the local database the products of operation id_oper whose code equals codice,
     * one DettaglioProdottoConfronto per grouped row, with varieties, countries, mentions and
     * practices sorted and pipe-joined like the service side. Returns an empty list when no table
     * row is selected or id_oper is not a whole number, and on a server error, which is also put
     * in wd.labelWord.
     */
    private List<DettaglioProdottoConfronto> getListaProdottiPerOperazioneWBS(String id_oper, String codice){
        List<DettaglioProdottoConfronto> prodottoWBS = new ArrayList<>();
        try {
                        HashMap map = FXMLDocumentController.util.getParameters();
                        boolean MEXAL_INVIO_LOTTI_SCARICOflg = (boolean) map.get("MEXAL_INVIO_LOTTI_SCARICO"); 
                        int MEXAL_INVIO_LOTTI_SCARICO = 0; if (MEXAL_INVIO_LOTTI_SCARICOflg) MEXAL_INVIO_LOTTI_SCARICO = 1;
                        Boolean onevalue = false;
                        List<String> ids = new ArrayList<>();

                        // Products are loaded only while a table row is selected, but the id used
                        // below is still the id_oper parameter, not the selection.
                        if (table.getSelectionModel().getSelectedItem() != null){
                            onevalue = true;
                            ids.add(table.getSelectionModel().getSelectedItem().getColumn_id()+"");
                        }
                        // Both pickers must hold a date: toString on an empty one throws a
                        // NullPointerException, which is not among the exceptions this method
                        // catches.
                        dtp_dadata.getValue().toString();
                        dtp_adata.getValue().toString();
                        
                        if (onevalue) {
                        List<String> strSQL = new ArrayList<>();
                        List<String> tipoSQL = new ArrayList<>();
                        List<Boolean> lastID = new ArrayList<>();
                        lastID.add(false);

                        // The id is parsed and written back in numeric form before being
                        // concatenated into the SQL, so only a number reaches the query text;
                        // example: " 42 " becomes 42.
                        Long idOperazione = parseIdOperazione(id_oper);
                        if (idOperazione == null) return prodottoWBS;
                        id_oper = String.valueOf(idOperazione);

                        String str = "SET @cnt:=0; SET @tmp_key:='';  SELECT\n" +
                            "a.codice, a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,a.invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,vaso,lotto,qta,a.perc_igp,IF(IFNULL(a.titolo_alcol_eff,0)='',0,IFNULL(a.titolo_alcol_eff,0)) AS titolo_alcol_eff,IF(IFNULL(a.titolo_alcol_pot,0)='',0,IFNULL(a.titolo_alcol_pot,0)) AS titolo_alcol_pot,IF(IFNULL(a.titolo_alcol_tot,0)='',0,IFNULL(a.titolo_alcol_tot,0)) AS titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,a.montegradi,a.grado_acidita,serie_fascette,da_fascette,a_fascette,qta_fascette,sian_volume_nominale,a.gg_invecchiamento,a.cod_esonero_deroga,a.note,a.pezzi \n" +
                            " FROM(SELECT a.codice,a.prod_stato,a.tipo_oper,a.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,a.id_mov,a.data_oper,IF(a.invio_sian_data='0000-00-00','',a.invio_sian_data) AS invio_sian_data ,a.sian_cod_oper,a.progressivo,a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni ,a.sian_pratiche_eno,a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.cali,  IF(a.vaso='','',IF(flg_vaso_sian,GROUP_CONCAT(CAST(a.vaso AS CHAR) SEPARATOR '|'),'')) AS vaso,GROUP_CONCAT(CAST(a.lotto AS CHAR) SEPARATOR '|') AS lotto,qta,IF(pezzi>=0,GROUP_CONCAT(CAST(a.pezzi AS CHAR) SEPARATOR '|'),GROUP_CONCAT(CAST((a.pezzi*-1) AS CHAR) SEPARATOR '|') ) AS pezzi,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.numero_doc_giustificativo,IFNULL(a.data_doc_giustificativo,'') AS data_doc_giustificativo,a.montegradi,a.grado_acidita,GROUP_CONCAT(CAST(a.serie_fascette AS CHAR) SEPARATOR '|') AS serie_fascette,GROUP_CONCAT(CAST(a.da_fascette AS CHAR) SEPARATOR '|') AS da_fascette ,GROUP_CONCAT(CAST(a.a_fascette AS CHAR) SEPARATOR '|') AS a_fascette ,GROUP_CONCAT(CAST(a.qta_fascette AS CHAR) SEPARATOR '|') AS qta_fascette ,GROUP_CONCAT(CAST(a.sian_volume_nominale AS CHAR) SEPARATOR '|') AS sian_volume_nominale,CONCAT(" +
                            " a.num_prot_ido,a.data_ido,a.sian_colore,a.sian_cod_stato_fisico,a.sian_cat_prodotto,a.sian_annata,a.sian_altre_varieta,a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_percentuale_igp,a.sian_cod_ebac,a.sian_biologico,a.sian_origine_uve,a.sian_paese,a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,TRIM(a.sian_pratiche_eno),a.sian_massa_volumica,a.sian_annata_percentuale,a.sian_cod_partita_gg_inv,a.perc_igp,a.titolo_alcol_eff,a.titolo_alcol_pot,a.titolo_alcol_tot,a.metodope,a.tenore_zucchero,a.trattamenti,a.montegradi,a.grado_acidita) AS keycode,a.gg_invecchiamento,a.cod_esonero_deroga,a.note FROM(" +
                            " SELECT h.codice,c.prod_stato,IFNULL(a.tipo_oper,'')AS tipo_oper,c.tipo_mov,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.id,c.id AS id_mov,a.data_oper,a.invio_sian_data ,b.sian_cod_oper,b.progressivo,c.cod_tipo_vino,c.num_prot_ido,IFNULL(c.data_ido,'') AS data_ido,h.sian_colore,h.sian_cod_stato_fisico,h.sian_cat_prodotto,h.sian_annata,h.sian_altre_varieta,h.sian_classificazione,h.sian_atto_certificato,h.sian_codice_dop_igp,IFNULL(h.sian_percentuale_igp,0) AS sian_percentuale_igp,h.sian_cod_ebac,h.sian_biologico,h.sian_origine_uve,h.sian_paese,h.sian_paese_provenienza,h.sian_cod_zona_viticola,h.sian_varieta,h.sian_perc_varieta,h.sian_cod_sottozona,h.sian_cod_vigna,h.sian_menzioni ,h.sian_pratiche_eno,IF(h.sian_massa_volumica>=99,0,h.sian_massa_volumica) AS sian_massa_volumica,h.sian_annata_percentuale,h.sian_cod_partita_gg_inv,IFNULL(a.cali,0) AS cali, IFNULL(ee.codice_vaso,'') AS vaso,e.flg_invio_sian AS flg_vaso_sian,IFNULL(d.cod_lotto,'') AS lotto,IFNULL(d.qta,0) AS pezzi,c.qta,c.perc_igp,c.titolo_alcol_eff,c.titolo_alcol_pot,c.titolo_alcol_tot,c.metodope,c.tenore_zucchero,IFNULL(c.trattamenti,'') AS trattamenti,a.numero_doc_giustificativo,a.data_doc_giustificativo,IFNULL(c.montegradi,0) AS montegradi,IFNULL(c.grado_acidita,0) AS grado_acidita,IFNULL(dc.serie,'') AS serie_fascette,IFNULL(dc.n_etic_mov_da ,0)AS da_fascette,IFNULL(dc.n_etic_mov_a,0) AS a_fascette,IFNULL(dc.qta_mov,0) AS qta_fascette,IFNULL(h.sian_volume_nominale,'') AS sian_volume_nominale,c.gg_invecchiamento,a.cod_esonero_deroga,IFNULL(a.note,'') AS note FROM c_operazioni AS a LEFT JOIN (" +
                            " SELECT a.id,a.progressivo,a.sian_cod_oper  \n" +
                            " FROM(\n" +
                            " SELECT a.id,a.data_oper,c.sian_cod_oper,IF(invio_sian_id<>0,invio_sian_id,b.progressivo) AS progressivo  \n" +
                            " FROM  c_operazioni AS a \n" +
                            " LEFT JOIN  ( SELECT a.id,a.maxer+row2 AS progressivo    \n" +
                            " FROM(SELECT row2,a.id,a.data_oper,a.id_order,IFNULL(maxer,0) AS maxer,invio_sian_id    \n" +
                            " FROM(SELECT a.azienda,a.sotto_az,a.icqrf,IF(@tmp_key<>CAST(a.data_oper AS CHAR),(@cnt:=1) AND @tmp_key:=CAST(a.data_oper AS CHAR), (@cnt := @cnt+1)) AS row2,a.id,a.data_oper,a.id_order,a.invio_sian_id    \n" +
                            " FROM (     SELECT  a.azienda,a.sotto_az,a.icqrf,a.id,a.data_oper,b.sian_cod_oper,b.id_order ,a.invio_sian_id    FROM c_operazioni AS a    \n" +
                            " LEFT JOIN gen_t_oper_sian AS b ON a.cod_oper=b.tipo_oper    WHERE   a.invio_sian_operazione=1 AND invio_sian_id=0   ";

                        // id_oper now holds a plain number, so it is inserted without quotes; the
                        // three id filters repeat the structure of getProdottiOperazione.
                        str = str + " AND (a.id=" + id_oper + ") ";


                            str = str + "   GROUP BY a.id    ORDER BY a.data_oper,b.id_order) AS a    ) AS a    LEFT JOIN ( SELECT MAX(id) AS maxer,a.data AS data_oper,a.icqrf\n" +
                            " FROM sian_send_counter AS a\n" +
                            " GROUP BY a.icqrf,a.data) AS c \n" +
                            " ON a.data_oper=c.data_oper AND  a.icqrf=c.icqrf    GROUP BY a.id ORDER BY a.data_oper,a.row2) AS a GROUP BY a.id ORDER BY a.data_oper,a.row2 ) AS b ON a.id=b.id    \n" +
                            " LEFT JOIN gen_t_oper_sian AS c ON a.cod_oper=c.tipo_oper   \n" +
                            " WHERE   a.invio_sian_operazione=1 ";

                        str = str + " AND (a.id=" + id_oper + ") ";


                            str = str + "   GROUP BY a.id )AS a  ORDER BY a.data_oper,a.progressivo) AS b ON a.id=b.id LEFT JOIN c_movimenti AS c ON a.id=c.id_oper LEFT JOIN c_movimenti_lotti AS d ON c.id=d.id_mov LEFT JOIN gen_vasi_vinari_mov AS e ON c.id=e.id_mov LEFT JOIN gen_vasi_vinari_ana AS ee ON e.id_vaso=ee.id LEFT JOIN c_movimenti_etic AS dc ON c.id=dc.id_mov LEFT JOIN gen_tipo_vino_ana AS h ON c.cod_tipo_vino=h.codice AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az AND c.icqrf=h.icqrf AND c.cod_committente=h.cod_committente  ";

                        str = str + "   WHERE   a.invio_sian_operazione=1 ";

                        str = str + " AND (a.id=" + id_oper + ") ";
                            // codice is escaped because it is placed inside a quoted SQL literal
                            str = str + "   GROUP BY a.id,c.id    ORDER BY a.data_oper,b.progressivo    ) AS a     GROUP BY a.id,a.prod_stato,keycode    ORDER BY a.data_oper,a.progressivo) AS a   WHERE a.codice='" + (codice == null ? null : codice.replace("\\", "\\\\").replace("'", "''")) + "' ";

                        strSQL.add(str);
                        tipoSQL.add("selectRS");

                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null,(String[][]) null, lastID,null );
                            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                            if (!data_select.contains("#ERR:")) {

                                String numero_doc_giustificativo = "";
                                String data_doc_giustificativo = "";
                                String note = "";
                                String cod_committente = "";
                                String progressivo = "";
                                String data_oper = "";
                                String sian_cod_oper = "";
                                String esonero_deroga="";

                                String[][] tipo_insmx = null;
                                String[][] valoremx = null;
                                int iterators = 0;
                                HashMap<String, String[]> hashTokenDataToSend = new HashMap<>();
                                HashMap<String, String[]> hashTokenUUID = new HashMap<>();

                                List<Prodotto> prodotto1 = new ArrayList<>();
                                List<Prodotto> prodotto2 = new ArrayList<>();
                                List<Prodotto> prodotto3 = new ArrayList<>();
                                List<Prodotto> prodotto4 = new ArrayList<>();
                                List<Prodotto> prodotto5 = new ArrayList<>();

                                List<Lotti> lottis = new ArrayList<>();
                                List<Vasi> vasis = new ArrayList<>();
                                List<DettaglioProdottoConfronto> dettaglioProdottoConfrontos = new ArrayList<>();
                                
                                // Each record is one grouped product. The product lists are reset
                                // when the operation id changes; lots and vessels are reset for
                                // every record, so they only ever hold the current record's
                                // entries.
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for (int i=0; i < arrayJson.length(); i++) {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    String prod_stato = rec.get("prod_stato").toString();
                                    String id = rec.get("id").toString();
                                    String id_mov = rec.get("id_mov").toString();

                                    // The first record fixes id_oper; because the query is
                                    // filtered to one operation, later records normally keep the
                                    // same id.
                                    if (i==0) id_oper = id;

                                    if (!id_oper.equals(id)){
                                        prodotto1 = new ArrayList<>();
                                        prodotto2 = new ArrayList<>();
                                        prodotto3 = new ArrayList<>();
                                        prodotto4 = new ArrayList<>();
                                        prodotto5 = new ArrayList<>();
                                        lottis = new ArrayList<>();
                                        vasis = new ArrayList<>();
                                        id_oper = id;
                                    }
                                    else{
                                        
                                        lottis = new ArrayList<>();
                                        vasis = new ArrayList<>();
                                    }

                                    data_oper = rec.get("data_oper").toString();
                                    cod_committente = rec.get("cod_committente").toString();
                                    sian_cod_oper = rec.get("sian_cod_oper").toString();
                                    progressivo = rec.get("progressivo").toString();
                                    String num_prot_ido = rec.get("num_prot_ido").toString();
                                    String data_ido = rec.get("data_ido").toString();
                                    
                                    
                                    String sian_colore = rec.get("sian_colore").toString();

                                    String sian_cod_stato_fisico = rec.get("sian_cod_stato_fisico").toString();                                    
                                    
                                    String sian_cat_prodotto = rec.get("sian_cat_prodotto").toString();
                                    String sian_annata = rec.get("sian_annata").toString();
                                    String sian_altre_varieta = rec.get("sian_altre_varieta").toString();
                                    String sian_classificazione = rec.get("sian_classificazione").toString();
                                    String sian_atto_certificato = rec.get("sian_atto_certificato").toString();
                                    String sian_codice_dop_igp = rec.get("sian_codice_dop_igp").toString();
                                    note  = rec.get("note").toString();
                                    String sian_cod_ebac = rec.get("sian_cod_ebac").toString();

                                    String sian_biologico = rec.get("sian_biologico").toString();                                    
                                    
                                    String sian_origine_uve = rec.get("sian_origine_uve").toString();
                                    String sian_paese = rec.get("sian_paese").toString();
                                    String sian_paese_provenienza = rec.get("sian_paese_provenienza").toString();
                                    String sian_cod_zona_viticola = rec.get("sian_cod_zona_viticola").toString();
                                    String sian_varieta = rec.get("sian_varieta").toString();
                                    String sian_perc_varieta = rec.get("sian_perc_varieta").toString();
                                    String sian_cod_sottozona = rec.get("sian_cod_sottozona").toString();
                                    String sian_cod_vigna = rec.get("sian_cod_vigna").toString();
                                    String sian_menzioni = rec.get("sian_menzioni").toString();
                                    String sian_pratiche_eno = rec.get("sian_pratiche_eno").toString();
                                    
                                    String sian_massa_volumica = rec.get("sian_massa_volumica").toString();                                     

                                    String sian_annata_percentuale = rec.get("sian_annata_percentuale").toString();
                                    String sian_cod_partita_gg_inv = rec.get("sian_cod_partita_gg_inv").toString();
                                    String cali = rec.get("cali").toString();

                                    String vaso = rec.get("vaso").toString();
                                    String lotto = rec.get("lotto").toString();
                                    String qta = rec.get("qta").toString();
                                    String pezzi = rec.get("pezzi").toString();
                                    String perc_igp = rec.get("perc_igp").toString();
                                    
                                    esonero_deroga = rec.get("cod_esonero_deroga").toString();
                                    
                                    String titolo_alcol_eff = rec.get("titolo_alcol_eff").toString();

                                    String titolo_alcol_pot = rec.get("titolo_alcol_pot").toString();

                                    String titolo_alcol_tot = rec.get("titolo_alcol_tot").toString();
                                    
                                    String metodope = rec.get("metodope").toString();
                                    String tenore_zucchero = rec.get("tenore_zucchero").toString();
                                    String trattamenti = rec.get("trattamenti").toString();
                                    numero_doc_giustificativo = rec.get("numero_doc_giustificativo").toString();
                                    data_doc_giustificativo = rec.get("data_doc_giustificativo").toString();

                                    String montegradi = rec.get("montegradi").toString();
                                    
                                    String grado_acidita = rec.get("grado_acidita").toString();
                                    String serie_fascette = rec.get("serie_fascette").toString();
                                    String da_fascette = rec.get("da_fascette").toString();
                                    String a_fascette = rec.get("a_fascette").toString();
                                    
                                    String qta_fascette = rec.get("qta_fascette").toString();

                                    String sian_volume_nominale = rec.get("sian_volume_nominale").toString();
                                    String gg_invecchiamento = rec.get("gg_invecchiamento").toString();
                                    
                                    // Lot data is split into parallel arrays and matched by index:
                                    // part j of pezzi, da_fascette, a_fascette, serie_fascette and
                                    // sian_volume_nominale belongs to lot j, so each needs at
                                    // least as many parts as lotto or the loop throws.
                                    if (!lotto.equals("")){
                                        String[] temp1 = lotto.split("\\|",-1);
                                        String[] temp2 = (pezzi).split("\\|",-1);
                                        
                                        String[] temp3 = da_fascette.split("\\|",-1);
                                        String[] temp4 = a_fascette.split("\\|",-1);
                                        String[] temp5 = serie_fascette.split("\\|",-1);
                                        String[] temp6 = sian_volume_nominale.split("\\|",-1);

                                        for (int j=0; j<temp1.length; j++){
                                            Lotti lotti = new Lotti(temp1[j],temp2[j], temp3[j],temp4[j],temp5[j],temp6[j]);
                                            lottis.add(lotti);
                                        }
                                    }

                                    
                                    if (!vaso.equals("")){
                                        String[] temp1 = vaso.split("\\|",-1);
                                        for (int j=0; j<temp1.length; j++){
                                            Vasi vasi= new Vasi(temp1[j]);
                                            vasis.add(vasi);
                                        }
                                    }

                                   
                                    //VARIETA'
                                    JSONArray arVarieta = new JSONArray();
                                    // Variety codes and percentages are paired into objects before
                                    // sorting by code, so each percentage moves with its code;
                                    // both are then joined back into two pipe-separated strings in
                                    // the same order.
                                    if (!sian_varieta.equals("")) {
                                        String[] temp1 = sian_varieta.split("\\|",-1);
                                        String[] temp2 = ( sian_perc_varieta).split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("varieta",temp1[j]);
                                            obj.put("perc_varieta",temp2[j]);
                                            arVarieta.put(obj);
                                        }
                                    }

                                    String codvarieta="", percvarieta="";
                                    arVarieta = FXMLDocumentController.util.getSortedJSONArray(arVarieta, "varieta");
                                    for (int j=0; j < arVarieta.length(); j++) {
                                        JSONObject objs = arVarieta.getJSONObject(j);
                                        if (j==0) {
                                            // replace("null", "") blanks values that print as
                                            // null; it removes that substring wherever it appears
                                            // in the text.
                                            codvarieta = objs.get("varieta").toString().replace("null", "");
                                            percvarieta = objs.get("perc_varieta").toString().replace("null", "");
                                        }
                                        else {
                                            codvarieta = codvarieta + "|" + objs.get("varieta").toString().replace("null", "");
                                            percvarieta = percvarieta + "|" + objs.get("perc_varieta").toString().replace("null", "");
                                        }
                                    }


                                    //PAESI PROVENIENZA
                                    JSONArray arPaesiprov = new JSONArray();
                                    // Countries, mentions and practices follow the same split,
                                    // sort and join steps, keyed by codice, so the order of
                                    // entries no longer depends on how they were stored.
                                    if (!sian_paese_provenienza.equals("")) {
                                        String[] temp1 = sian_paese_provenienza.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arPaesiprov.put(obj);
                                        }
                                    }

                                    String paesiprov="";
                                    arPaesiprov = FXMLDocumentController.util.getSortedJSONArray(arPaesiprov, "codice");
                                    for (int j=0; j < arPaesiprov.length(); j++) {
                                        JSONObject objs = arPaesiprov.getJSONObject(j);
                                        if (j==0) {
                                            paesiprov = objs.get("codice").toString().replace("null", "");
                                        }
                                        else {
                                            paesiprov = paesiprov + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }




                                    //MENZIONI
                                    JSONArray arMenzioni = new JSONArray();
                                    if (!sian_menzioni.equals("")) {
                                        String[] temp1 = sian_menzioni.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arMenzioni.put(obj);
                                        }
                                    }

                                    String menzioni="";
                                    arMenzioni = FXMLDocumentController.util.getSortedJSONArray(arMenzioni, "codice");
                                    for (int j=0; j < arMenzioni.length(); j++) {
                                        JSONObject objs = arMenzioni.getJSONObject(j);
                                        if (j==0) {
                                            menzioni = objs.get("codice").toString().replace("null", "");
                                        } else {
                                            menzioni = menzioni + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }


                                    //PRATICHE ENOLOGICHE
                                    JSONArray arPraticheEnologiche = new JSONArray();
                                    if (!sian_pratiche_eno.equals("")) {
                                        String[] temp1 = sian_pratiche_eno.split("\\|",-1);
                                        
                                        for (int j=0; j<temp1.length; j++){
                                            JSONObject obj = new JSONObject();
                                            obj.put("codice",temp1[j]);
                                            arPraticheEnologiche.put(obj);
                                        }
                                    }

                                    String praticheeno="";
                                    arPraticheEnologiche = FXMLDocumentController.util.getSortedJSONArray(arPraticheEnologiche, "codice");
                                    for (int j=0; j < arPraticheEnologiche.length(); j++) {
                                        JSONObject objs = arPraticheEnologiche.getJSONObject(j);
                                        if (j==0) {
                                            praticheeno = objs.get("codice").toString().replace("null", "");
                                        }
                                        else {
                                            praticheeno = praticheeno + "|" + objs.get("codice").toString().replace("null", "");
                                        }
                                    }
                                    // The product is reported under the requested codice, with
                                    // data_ido and num_prot_ido as certificate date and number and
                                    // an empty unit of measure; the order of the arguments matches
                                    // the call in getListaProdottiSian.
                                    prodottoWBS.add(new DettaglioProdottoConfronto(codice, sian_cat_prodotto, sian_atto_certificato, sian_cod_stato_fisico, sian_classificazione, sian_codice_dop_igp, sian_origine_uve, sian_cod_ebac, sian_paese, sian_cod_zona_viticola, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna, sian_colore, sian_biologico, sian_cod_partita_gg_inv, sian_annata, sian_annata_percentuale, sian_massa_volumica, data_ido, num_prot_ido, "", paesiprov, codvarieta, menzioni, praticheeno, percvarieta, qta));
                                }

                            }
                            else{
                                // The error is handed to the running work indicator, so wd must be
                                // non-null, as it is while the comparison task runs.
                                wd.labelWord = data_select;
                            }
                        }
                        
                    } catch (IOException | URISyntaxException | JSONException ex) {
                        Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return prodottoWBS;
    }

    /**
     * Parses a trimmed id as a Long. null, empty or non-numeric input gives null, which the caller
     * turns into an empty product list. Example: " 15 " gives 15, "15a" gives null.
     */
    private static Long parseIdOperazione(String value) {
        if (value == null) return null;
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Fetches the stock listing at alladata from the remote service, with the TESTVisGiacSiRPV
     * command when tipo_invio is "TEST" in any letter case and VisGiacSiRPV otherwise, and turns
     * each entry of the reply's lista into a DettaglioProdottoConfronto. Multi-valued fields are
     * sorted and pipe-joined in the shape getListaProdottiPerOperazioneWBS builds, so both sides
     * split alike.
     */
    @SuppressWarnings("empty-statement")
    private List<DettaglioProdottoConfronto> getListaProdottiSian( String tipo_invio, String alladata) throws Exception {
        List<DettaglioProdottoConfronto>  prodotto = new ArrayList<>();
        String stringadapassare= ""; 
        if (tipo_invio.toUpperCase().equals("TEST")) {
            stringadapassare = "TESTVisGiacSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+alladata;
        } else {  
            stringadapassare = "VisGiacSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+alladata;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, stringadapassare);
        String rT = data_select;
        if (!rT.equals("#ERR:")) { 
            // The reply must be a JSON object with codice, messaggio and lista: getString throws a
            // JSONException when either of the first two is missing, and it propagates to the
            // caller.
            JSONObject onjtestata = new JSONObject(rT);
            onjtestata.getString("codice");
            onjtestata.getString("messaggio");
            // lista is turned into text and parsed again, which accepts both an embedded array and
            // an array sent as a string.
            JSONArray lista = new JSONArray(onjtestata.get("lista").toString());
            int si = lista.length();
            for(int i =0; i < si; i++) {
                JSONObject obj = lista.getJSONObject(i);
                // Each field goes through toString and replace("null", ""), so a JSON null becomes
                // empty. get throws when a key is absent, so committente and cod_primario must be
                // present although their values are not kept; cod_secondario becomes the product
                // code.
                String um = obj.get("um").toString().replace("null", "");
                String qta = obj.get("qta").toString().replace("null", "");
                obj.get("committente");
                obj.get("cod_primario");
                String cod_secondario = obj.get("cod_secondario").toString().replace("null", "");
                String altreVarieta = obj.get("altreVarieta").toString().replace("null", "");
                String attoCert = obj.get("attoCert").toString().replace("null", "");
                String biologico = obj.get("biologico").toString().replace("null", "");
                String codCategoria = obj.get("codCategoria").toString().replace("null", "");
                String codclassificazione = obj.get("codclassificazione").toString().replace("null", "");
                String codColore = obj.get("codColore").toString().replace("null", "");
                String codDopIGP = obj.get("codDopIGP").toString().replace("null", "");
                String ebacchus = obj.get("ebacchus").toString().replace("null", "");
                String codPartita = obj.get("codPartita").toString().replace("null", "");
                String codSottoZona = obj.get("codSottoZona").toString().replace("null", "");
                String codstatoFisico = obj.get("codstatoFisico").toString().replace("null", "");
                String codVigna = obj.get("codVigna").toString().replace("null", "");
                String codZonaViticola = obj.get("codZonaViticola").toString().replace("null", "");
                String numCertDop = obj.get("numCertDop").toString().replace("null", "");
                String origineUve = obj.get("origineUve").toString().replace("null", "");                
                String provenienza = obj.get("provenienza").toString().replace("null", "");
                String annata = obj.get("annata").toString().replace("null", "");
                String percAnnata = obj.get("percAnnata").toString().replace("null", "");
                String dataCertDop = obj.get("dataCertDop").toString().replace("null", "");
                String massaVol = obj.get("massaVol").toString().replace("null", "");
                
                String menzioni = "";
                // Each array field arrives as JSON text; it is sorted by its item key only when
                // non-empty, then joined with "|" in sorted order, so two mentions become one text
                // like "M1|M2".
                JSONArray ar = new JSONArray(obj.get("arrayMenzione").toString().replace("null", ""));
                if (ar!=null && ar.length()>0) {
                    ar = FXMLDocumentController.util.getSortedJSONArray(ar, "menzione");
                }
                for (int j =0 ; j < ar.length(); j++) {
                    JSONObject objs = ar.getJSONObject(j);
                    if (j==0){
                        menzioni = objs.get("menzione").toString().replace("null", "");
                    } else {
                        menzioni = menzioni +"|"+objs.get("menzione").toString().replace("null", "");
                    }
                    
                }
                
                String paesiprov = "";
                JSONArray ard = new JSONArray(obj.get("arrayPaesuProv").toString().replace("null", ""));
                if (ard!=null && ard.length()>0) {
                    ard = FXMLDocumentController.util.getSortedJSONArray(ard, "paeseprov");
                }
                for (int j =0 ; j < ard.length(); j++) {
                    JSONObject objs = ard.getJSONObject(j);
                    if (j==0){
                        paesiprov = objs.get("paeseprov").toString().replace("null", "");
                    } else {
                        paesiprov = paesiprov +"|"+objs.get("paeseprov").toString().replace("null", "");
                    }   
                }
                String praticheeno = "";
                JSONArray arrayPraticheEno = new JSONArray(obj.get("arrayPraticheEno").toString().replace("null", ""));
                if (arrayPraticheEno!=null && arrayPraticheEno.length()>0) {
                    arrayPraticheEno = FXMLDocumentController.util.getSortedJSONArray(arrayPraticheEno, "praticheeno");
                }
                for (int j =0 ; j < arrayPraticheEno.length(); j++) {
                    JSONObject objs = arrayPraticheEno.getJSONObject(j);
                    if (j==0){
                        praticheeno = objs.get("praticheeno").toString().replace("null", "");
                    }else {
                        praticheeno = praticheeno +"|"+objs.get("praticheeno").toString().replace("null", "");
                    }
                    
                }
                String codvarieta = "";
                String percvarieta = "";
                // Variety entries keep code and percentage in the same object during sorting, so
                // the two joined strings stay in step.
                JSONArray arrayVarieta =  new JSONArray(obj.get("arrayVarieta").toString().replace("null", ""));
                if (arrayVarieta!=null && arrayVarieta.length()>0) {
                    arrayVarieta = FXMLDocumentController.util.getSortedJSONArray(arrayVarieta, "varieta");
                }
                for (int j =0 ; j < arrayVarieta.length(); j++) {
                    JSONObject objs = arrayVarieta.getJSONObject(j);
                    if (j==0){
                        codvarieta = objs.get("varieta").toString().replace("null", "");
                        percvarieta = objs.get("perc_varieta").toString().replace("null", "");
                    } else {
                        codvarieta = codvarieta +"|"+objs.get("varieta").toString().replace("null", "");
                        percvarieta = percvarieta +"|"+objs.get("perc_varieta").toString().replace("null", "");
                    }
                }
                DettaglioProdottoConfronto prod = new DettaglioProdottoConfronto(
                        cod_secondario, codCategoria, attoCert, codstatoFisico, 
                        codclassificazione, codDopIGP, origineUve, ebacchus, provenienza, 
                        codZonaViticola, altreVarieta, codSottoZona, codVigna, codColore, 
                        biologico, codPartita, annata, percAnnata, massaVol, dataCertDop, 
                        numCertDop, um, paesiprov , codvarieta, menzioni, praticheeno, percvarieta, qta);
                prodotto.add(prod);
            }
        } else if (rT.contains("java.net.SocketTimeoutException: Read timed out")) {
        }
        return prodotto;
    }

        private void inviaOperazioniProva(String tipo_invio,String tipo_operazione, boolean generaProgressivi, boolean creaFile) throws ParseException {
        try {
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean MEXAL_INVIO_LOTTI_SCARICOflg = (Boolean)map.get("MEXAL_INVIO_LOTTI_SCARICO");
            int MEXAL_INVIO_LOTTI_SCARICO = 0;
            if (MEXAL_INVIO_LOTTI_SCARICOflg) {
                MEXAL_INVIO_LOTTI_SCARICO=1;
            }
            Boolean onevalue = false;
            List<String> ids = new ArrayList<>();
            List<OperElimina> ids_delete = new ArrayList<>();
            for (int i =0; i<lista.size(); i++) {
                // The row type is compared in upper case, so "i" and "c" are accepted as well; a
                // row must also be flagged to be included.
                if(lista.get(i).getColumn_inviosian() && lista.get(i).getColumn_tipooper().toUpperCase().equals("I")) {
                    onevalue = true;
                    ids.add(lista.get(i).getColumn_id()+"");
                } else if (lista.get(i).getColumn_inviosian() && lista.get(i).getColumn_tipooper().toUpperCase().equals("C")) {
                    ids_delete.add(new OperElimina(lista.get(i).getColumn_codoper(), lista.get(i).getColumn_dataoper(),lista.get(i).getColumn_progressivo()+""));
                }
            }
            
            // Both pickers must hold a date, or these calls throw before anything is sent; the
            // exception is not caught here and reaches the exec lambda of the caller.
            dtp_dadata.getValue().toString();
            dtp_adata.getValue().toString();
            if(generaProgressivi==false){
                if (ids_delete.size()>0) {
                    JSONObject hres = FXMLDocumentController.util.makeJSONSendCancOperazione(ids_delete);
                    // Example: two flagged C rows give one cancellation message with count "2";
                    // its transmission id is then checked before any insertion is sent.
                    String id_trasmissione = FXMLDocumentController.util.sendCancOperazioni(tipo_invio,tipo_operazione, "CancOperSiRPV",  hres,ids_delete.size()+"");
                    FXMLDocumentController.util.verificaTrasmissione( tipo_invio, id_trasmissione, "CancOperSiRPV");
                }

                if (ids.size()>0){
                    JSONObject okj = FXMLDocumentController.util.makeJSONOperIDS(ids);
                    String id_trasmissione = FXMLDocumentController.util.sendOperazioniProva(tipo_invio,tipo_operazione,"OperSiRPV",  okj,ids.size()+"",creaFile);
                    // On success the ids are recorded against the transmission id before the
                    // transmission is checked; an "#ERR" reply skips both and becomes the error
                    // the end notification shows.
                    if (!id_trasmissione.contains("#ERR")){
                        insertGenTInviiOpers(ids, id_trasmissione);                    
                        FXMLDocumentController.util.verificaTrasmissione( tipo_invio, id_trasmissione, "OperSiRPV");
                     } else {
                        wd.labelWord = id_trasmissione;
                     }
                }
            } else {
                if (ids.size()>0){
                    JSONObject okj = FXMLDocumentController.util.makeJSONOperIDS(ids);
                    // Numbering ignores the cancellation rows. labelWord is set to empty
                    // afterwards, so the caller's notification takes the success path.
                    FXMLDocumentController.util.generaNumeroProgressivo(okj,ids.size()+"");
                    wd.labelWord = "";
                }
            }
        } catch (IOException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
      * Records each sent id in gen_t_invii_opers under id_trasmissione, in batches. Up to 100 ids
      * accumulate; the 101st triggers a send of the gathered 100 and is then added to the new
      * batch; the last id is added and always sends what is pending. Example: 250 ids give three
      * requests of 100, 100 and 50.
      */
     private void insertGenTInviiOpers(List<String> ids, String id_trasmissione) throws JSONException {
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean>  lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String []> ipos = new HashMap<>();
        HashMap<Integer, String []> alores = new HashMap<>();
        int iterator = 0;
        for(int i=0; i < ids.size(); i++) {
            if(ids.size()-1==i) {
                //Insert in t_invii_opers
                FXMLDocumentController.sqlUtil.insert_gen_t_invii_opers(id_trasmissione, ids.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
                tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                ipos = new HashMap<>();
                alores = new HashMap<>();
                iterator =0;
            } else {
                // Branch for every id except the last one.
                if (iterator <100) {
                    //Insert in t_invii_opers
                    FXMLDocumentController.sqlUtil.insert_gen_t_invii_opers(id_trasmissione, ids.get(i));
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                } else {
                    tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    ipos = new HashMap<>();
                    alores = new HashMap<>();
                    tipo_ins = null;
                    valore = null;
                    strSQL.clear();
                    tipoSQL.clear();
                    lenghtBidimensionalArray.clear();
                    lastID.clear();
                    iterator =0;
                    // the current id has not been added yet: process it again in the new batch
                    i--;
                }
            }
        }
    }

    /**
     * Numbers the flagged insertion operations in the background, through inviaOperazioniProva
     * with generaProgressivi true and the tipoInvio and tipooperazione left by the last send
     * dialog. On success the count and search type are reset and the last sent date reloaded; a
     * message containing "#ERR:" is toasted. The list is cleared in both cases, so a new search is
     * needed.
     */
    @FXML
    void btnActionGeneraProgressivi(ActionEvent event) throws JSONException, ParseException {
        try {
            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                try {
                    if (!wd.labelWord.equals("")){
                        System.out.println(wd.labelWord);
                        if ( wd.labelWord.contains("#ERR:")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                        } 
                    } else {
                        lbl_countoperazioni.setText("N.Operazioni : 0");
                        tipo_generazione ="";
                        ultimadatagenerata();
                        FXMLDocumentController.toast.startToast("Progressivi scritti con successo","SUCCESSO","SUCCESSO");
                    }
                    lista.clear();
                    wd = null;
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            wd.exec("123", inputParam -> {
                try {
                    inviaOperazioniProva(tipoInvio,tipooperazione, true,false);
                } catch (Exception ex) {
                    wd.labelWord = "#ERR"+ex.toString();
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
            
            dialog.close();
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns datainvio of the latest gen_t_invii row with codice_errore "000" for this company,
     * sub-company and ICQRF, or an empty string when there is none. On a server error it shows an
     * alert and also returns empty, which lets the search proceed without asking.
     */
    private String getDataUltimoInvio() throws JSONException
    {
        String ret = "";
                
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        lastID.add(false);
        strSQL.add("SELECT * FROM gen_t_invii AS a \nWHERE codice_errore='000' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'\nORDER BY datainvio DESC\nLIMIT 1");
        tipoSQL.add("select");

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // With LIMIT 1 the loop runs at most once; getString throws when datainvio is absent
            // or JSON null.
            for(int i = 0;i<arrayJson.length();i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("datainvio").replace("null","");
            }
        }
        else
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);        
        
        return ret;
    }

    /**
     * Asks whether to send to TEST or REALE and whether to insert or update, then runs
     * inviaOperazioniProva in the background without numbering and without creating a file. On
     * success the count and search type are reset and the last sent date reloaded; the list is
     * cleared either way.
     */
    private void functionSend()
    {
         JFXDialogLayout dialogLayout = new JFXDialogLayout();
         dialogLayout.setHeading(new Text("TEST - REALE"));
         edit = new ComboBox<>();
         edit.getItems().add("TEST -INSERISCI");
         edit.getItems().add("REALE-INSERISCI");
         edit.getItems().add("TEST -AGGIORNA");
         edit.getItems().add("REALE-AGGIORNA");
         edit.setCursor(Cursor.HAND);
         
     
         HBox lolo2 = new HBox();
         lolo2.getChildren().add(edit);
         lolo2.setSpacing(5);
         lolo2.setAlignment(Pos.CENTER);
         dialogLayout.setBody(lolo2); 
         
        JFXDialog dialog =  new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);                
              
                
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                    
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public void handle(ActionEvent event) 
            {                    
                try 
                {    
                    // The combo texts are laid out so the first five characters name the target
                    // and the rest the kind. Example: "TEST -INSERISCI" gives tipoInvio "TEST" and
                    // "-INSERISCI", which contains IN, so "I"; "REALE-AGGIORNA" gives "REALE" and
                    // "A". With nothing selected this throws, the exception is logged and the
                    // dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0,5).trim();
                    tipooperazione = edit.getSelectionModel().getSelectedItem().substring(5,edit.getSelectionModel().getSelectedItem().length());    
                    if (tipooperazione.contains("IN"))
                        tipooperazione = "I";
                    else if (tipooperazione.contains("AG"))
                        tipooperazione = "A";    
                    wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification((result) ->
                    {
                        try {
                            if (!wd.labelWord.equals(""))
                            {
                                System.out.println(wd.labelWord);
                                // 503 is tested before 404 and both are plain substring tests, so
                                // any message containing either digit string gets its short toast;
                                // every other message opens an alert.
                                if (wd.labelWord.contains("503"))
                                    FXMLDocumentController.toast.startToast("Service Unavailable (MIPAAF-SIAN)","ERRORE","ERRORE");
                                            
                                else
                                if (wd.labelWord.contains("404"))
                                    FXMLDocumentController.toast.startToast("HTTP NOT FOUND (MIPAAF-SIAN)","ERRORE","ERRORE");
                                            
                                else
                                    FXMLDocumentController.util.alertWindow(stack_file, wd.labelWord, "ERRORE",  "ERRORE");
                            }
                            else
                            {
                                lbl_countoperazioni.setText("N.Operazioni : "+0);
                                tipo_generazione="";
                                // Recupero ultima data generata
                                ultimadatagenerata();
                                FXMLDocumentController.toast.startToast("Operazioni inviate con successo","SUCCESSO","SUCCESSO");
                            }
                            lista.clear();
                            wd = null;
                        } catch (Exception ex) {
                                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                            }                                
                    });
                    
                    wd.exec("123", inputParam -> {
                        try {
                            inviaOperazioniProva(tipoInvio,tipooperazione,false,false);                            
                        } catch (Exception ex) {
                            wd.labelWord ="#ERR"+ex.toString();
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                            return 1;
                    }); 
                    
                    // The choice dialog closes right after the task starts; the result is reported
                    // only by the end notification.
                    dialog.close();
                }
                catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });    
                
        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public void handle(ActionEvent event) {
                
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
        btn.setStyle(
                "-fx-background-color: #00A65A;"
                + "-fx-text-fill: #FFFFFF;"
                + "-fx-font-weight: bold;"
                + "-fx-font-size: 14px;");
        btn2.setStyle(
                "-fx-background-color: #ACACAC;"
            + "-fx-text-fill: #FFFFFF;"
            + "-fx-font-weight: bold;"
            + "-fx-font-size: 14px;");    
        
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);    
                    
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
            
        dialog.setDialogContainer(stack_file);
        dialog.show(); 
    }

    @FXML
    void btnActionMipaafSian(ActionEvent event)  throws JSONException, ParseException     
    {
        functionSend();
    }

    @FXML
    void btnActionAzzeraProgressivo(ActionEvent event)  throws JSONException, ParseException     
    {
        ColumnTableGeneraFileDRWEB item = table.getSelectionModel().getSelectedItem();;   
       
        if (item != null)
        {
            if (item.getColumn_inviosian())
            {
                int id = item.getColumn_id();
                int progressivo = item.getColumn_progressivo();
                String tipo_oper = item.getColumn_tipooper();
                // The table shows the service operation code, so it is mapped back to the local
                // code before being stored in the new row.
                String oper = FXMLDocumentController.ricerca.getCodOperFromSIANCOD(item.getColumn_codoper().trim());
                
                if (tipo_oper.toUpperCase().equals("I"))
                {
                    if (progressivo>0)
                    {
                        String data_oper = item.getColumn_dataoper().trim();
                        String cod_oper = item.getColumn_codoper().trim();    
                        
                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        dialogLayout.setHeading(new Text("Azzera Progressivo"));
                        Text body = new Text("Sicuro di azzerare il progressivo("+progressivo+") dell'operazione "+ cod_oper +", datata "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(item.getColumn_dataoper())+" selezionata ?");
                        dialogLayout.setBody(body); 

                        JFXDialog dialog =  new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);                

                        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                        JFXButton btn = new JFXButton("SI");
                            btn.setOnAction(new EventHandler<ActionEvent>(){

                            @Override
                            public void handle(ActionEvent event) {
                                try
                                {    
                                    List<String> strSQL = new ArrayList<>();
                                    List<String> tipoSQL = new ArrayList<>();
                                    List<Boolean> lastID = new ArrayList<>();

                                    // Row 0 only keeps the rows aligned with the statements: the
                                    // UPDATE has its id concatenated and binds nothing. Row 1
                                    // holds the fourteen values of the INSERT, and both length
                                    // entries are 14.
                                    String[][] tipo_ins = new String[2][14];               
                                    String[][] valore = new String[2][14];  

                                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                    int iterator = 1;                                                

                                    valore[0][0] = "";  
                                    tipo_ins[0][0] = "";

                                    // Azzero Progressivo
                                    lenghtBidimensionalArray.add(14);
                                    lastID.add(false); 
                                    strSQL.add("UPDATE c_operazioni SET invio_sian_data='0000-00-00',invio_sian_id=0  WHERE  id="+id);
                                    tipoSQL.add("update");

                                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    tipoSQL.add("insert");

                                    lenghtBidimensionalArray.add(14);
                                    lastID.add(false);

                                    tipo_ins[iterator][0] = "string";  tipo_ins[iterator][1] = "string"; tipo_ins[iterator][2] = "string"; tipo_ins[iterator][3] = "date"; tipo_ins[iterator][4] = "string"; tipo_ins[iterator][5] = "int"; tipo_ins[iterator][6] = "int"; tipo_ins[iterator][7] = "int";
                                    tipo_ins[iterator][8] = "string"; tipo_ins[iterator][9] = "int"; tipo_ins[iterator][10] = "string"; tipo_ins[iterator][11] = "string"; tipo_ins[iterator][12] = "string"; tipo_ins[iterator][13] = "int"; 

                                    // Document fields are blank or 0, tipo_oper is "C" and
                                    // company, ICQRF and committente come from the globals.
                                    // Example: progressive 12 produces a C row with invio_sian_id
                                    // 12 on the same date.
                                    valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA; valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;valore[iterator][2] = oper; valore[iterator][3] = data_oper; valore[iterator][4] =""; valore[iterator][5] = "0"; valore[iterator][6] = "0"; valore[iterator][7] = "0"; valore[iterator][8] = ""; valore[iterator][9] = "0"; valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF; valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM; valore[iterator][12] = "C"; 
                                    valore[iterator][13] = progressivo+"";

                                    String data = "";

                                    // Nuova operazione
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,tipo_ins, valore, lastID,lenghtBidimensionalArray);
                                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                                    // The table is refilled with the same search that filled it.
                                    // This runs on the FX thread, so either search has replaced
                                    // the rows before the count is set; without a start date the
                                    // table is left unchanged.
                                    if (!data_select.contains("#ERR:"))
                                    {
                                        // LEGGO DATA 
                                        LocalDate dt = dtp_dadata.getValue();
                                        String dadata= "";
                                        if (dt != null)
                                             dadata= dt.toString();

                                        dt = dtp_adata.getValue();
                                        String adata= "";
                                        if (dt != null)
                                            adata= dt.toString();    

                                        if (adata.equals(""))
                                            adata = LocalDate.now().toString(); 

                                        if (!dadata.equals(""))
                                        {                                                 
                                            if (tipo_generazione.equals("OPERAZIONI"))
                                                fillTable(dadata,adata);
                                            else
                                                fillTableGIIN(dadata,adata); 

                                            lbl_countoperazioni.setText("N.Operazioni : "+lista.size());
                                        }    
                                    }
                                    else
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                                    dialog.close();
                                }
                                catch (Exception ex)
                                {
                                    Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });                        
                        JFXButton btn2 = new JFXButton("NO");
                        btn2.setOnAction(new EventHandler<ActionEvent>(){

                            @Override
                            public void handle(ActionEvent event) {
                                dialog.close();
                            }
                        });
                        btn.setPadding(new Insets(5));
                        btn2.setPadding(new Insets(5));
                        btn.setStyle(
                                "-fx-background-color: #DD4B39;"
                                + "-fx-text-fill: #FFFFFF;"
                                + "-fx-font-weight: bold;"
                                + "-fx-font-size: 14px;");
                        btn2.setStyle(
                                "-fx-background-color: #00BFFF;"
                            + "-fx-text-fill: #FFFFFF;"
                            + "-fx-font-weight: bold;"
                            + "-fx-font-size: 14px;");    

                        HBox lolo = new HBox();
                        lolo.getChildren().add(btn);
                        lolo.getChildren().add(btn2);    
                        lolo.setSpacing(5);
                        dialogLayout.setActions(lolo);

                        dialog.setDialogContainer(stack_file);
                        dialog.show();  
                    }
                }    
            } 
        }
    }

    /**
     * Reads the date range into the dadata and adata fields and, when a start date is set, fills
     * the table in the background with fillTable, marking the search type as OPERAZIONI. A missing
     * end date becomes today.
     */
    private void ricercaOp() {
        LocalDate dt = dtp_dadata.getValue();
        dadata= "";
        if (dt != null)
             dadata= dt.toString();

        dt = dtp_adata.getValue();
        adata= "";
        if (dt != null)
            adata= dt.toString();    

        if (adata.equals(""))
            adata = LocalDate.now().toString(); 

        if (!dadata.equals("")) {
            wd = new WorkIndicatorDialog<String>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                System.out.println(result);
                wd = null;
            });

            wd.exec("123",  inputParam -> {
                try {
                    tipo_generazione = "OPERAZIONI";
                    fillTable(dadata,adata);
                    // The count is posted with runLater after fillTable has posted its own list
                    // update, and runLater keeps submission order, so the label reads the new list
                    // size.
                    Platform.runLater(new Runnable(){@Override public void run(){
                     try {   
                         lbl_countoperazioni.setText("N.Operazioni : "+lista.size());
                     } catch (Exception ex) {
                         Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                     }}});

                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return new Integer(1);
            });
        }    
    }

    /**
     * Starts the operations search after checking getDataUltimoInvio: when it returns a date, the
     * user must type PROCEDI exactly, surrounding spaces aside, to continue; any other answer or
     * cancel stops. With no such date the search starts at once.
     */
    @FXML
    void btnActionRicercaOperazioni(ActionEvent event) throws IOException, JSONException     
    {        
        String data_ultimoinvio = getDataUltimoInvio();
        if (!data_ultimoinvio.equals(""))
        {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("ATTENZIONE");
            dialogim.setHeaderText("Flusso ancora da verificare in data "+data_ultimoinvio+" , procedere comunque con la ricerca del nuovo flusso ? "); 
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() && (resultim.get().trim().equals("PROCEDI"))) 
            {  
                try {
                    ricercaOp();
                } catch (Exception ex) {
                    Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }    
        else
            ricercaOp();
    }

    /**
     * Flags every row; the label shows the list size, which now equals the number flagged.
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
     * Binds the columns to the row properties, installs the flag and progressive cells, the
     * context menus and the click behaviour, binds the table to lista, sets both pickers to today
     * and shows the last sent date. ultimadatagenerata runs before the progressive cells and the
     * row factory are installed, so an exception there leaves the table without them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            lbl_countoperazioni.setText("N.Operazioni : 0");
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codoper.setCellValueFactory(new PropertyValueFactory<>("column_codoper"));
            column_datadocgiust.setCellValueFactory(new PropertyValueFactory<>("column_datadocgiust"));
            column_dataoper.setCellValueFactory(new PropertyValueFactory<>("column_dataoper"));
            column_inviosian.setCellValueFactory(new PropertyValueFactory<>("column_inviosian"));
            column_numerodoc.setCellValueFactory(new PropertyValueFactory<>("column_numerodoc"));
            column_numerodocgiust.setCellValueFactory(new PropertyValueFactory<>("column_numerodocgiust"));
            column_numeroprodriga.setCellValueFactory(new PropertyValueFactory<>("column_numeroprodriga"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            column_sigladoc.setCellValueFactory(new PropertyValueFactory<>("column_sigladoc"));
            column_codclifordoc.setCellValueFactory(new PropertyValueFactory<>("column_codclifordoc"));
            column_codcomm.setCellValueFactory(new PropertyValueFactory<>("column_codcomm"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooper"));
            // This column reads the column_ragsoccodcomm property, not one named after the column.
            column_descrcomm.setCellValueFactory(new PropertyValueFactory<>("column_ragsoccodcomm"));

            Callback<TableColumn<ColumnTableGeneraFileDRWEB, Boolean>, TableCell<ColumnTableGeneraFileDRWEB, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableGeneraFileDRWEB, Boolean>, TableCell<ColumnTableGeneraFileDRWEB, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // EditingCellBoolean renders the send flag as an editable cell; its commit is handled
            // just below.
            column_inviosian.setCellFactory(invioflag);

            column_inviosian.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Boolean> t) {
                    // The commit writes the new flag straight into the edited row; setting
                    // onEditCommit replaces the column's default commit handling.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_inviosian((t.getNewValue()));

                }
            });

            // Each non-empty cell gets its own context menu that splits its row's operation, as
            // Sdoppia Operazione does.
            column_numeroprodriga.setCellFactory(column -> {
                return new TableCell<ColumnTableGeneraFileDRWEB, Integer>() {
                    @Override
                    protected void updateItem(Integer item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item == null || empty) {
                            setText(null);
                            setStyle("");
                        } else {

                            setText(item.toString());
                            setAlignment(Pos.CENTER);

                            ContextMenu cm = new ContextMenu();
                            MenuItem cmti3 = new MenuItem("Dettaglio articoli");
                            cmti3.setOnAction(e -> {
                                try {
                                    ColumnTableGeneraFileDRWEB doc = getTableView().getItems().get(getIndex());
                                    // Rows without an id are skipped. The row is selected and
                                    // handled as by Sdoppia Operazione, with its checks.
                                    if (doc.getColumn_id() != null) {
                                        getTableView().getSelectionModel().select(doc);
                                        btnSdoppiaOperazione(null);
                                    }
                                } catch (Exception ex) {
                                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            });
                            cm.getItems().add(cmti3);
                            setContextMenu(cm);

                        }
                    }
                };
            });

            table.setItems(lista);

            // Both pickers start at today, so a search right after opening covers a single day.
            dtp_adata.setValue(LocalDate.now());
            dtp_dadata.setValue(LocalDate.now());

            ultimadatagenerata();

            Callback<TableColumn<ColumnTableGeneraFileDRWEB, Integer>, TableCell<ColumnTableGeneraFileDRWEB, Integer>> spin
                    = new Callback<TableColumn<ColumnTableGeneraFileDRWEB, Integer>, TableCell<ColumnTableGeneraFileDRWEB, Integer>>() {
                @Override
                public TableCell call(TableColumn p) {
                    // Progressive values are edited with a spinner limited to 1 through 10000.
                    return new SpinnerTableCell<>(1, 10000);
                }
            };

            column_progressivo.setCellFactory(spin);

            // Setting onEditCommit replaces the default handler that would write the value into
            // the row, so the row keeps its old progressive; actionSpinnerInteger shows it in the
            // message and replaces it only after the server accepts the new one.
            column_progressivo.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Integer>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableGeneraFileDRWEB, Integer> t) {

                    try {

                        System.out.println(t.getNewValue());

                        ColumnTableGeneraFileDRWEB docs = t.getTableView().getItems().get(t.getTablePosition().getRow());
                        actionSpinnerInteger(docs, docs.getColumn_progressivo(), docs.getColumn_codoper(), docs.getColumn_dataoper(), t.getNewValue());

                    } catch (ParseException ex) {
                        Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Every row gets a context menu to invert the flag, flag from the selected row down,
            // clear all flags, or split the operation as Sdoppia Operazione does.
            table.setRowFactory(tv -> {
                TableRow<ColumnTableGeneraFileDRWEB> row = new TableRow<>();

                final ContextMenu rowMenu = new ContextMenu();
                MenuItem cmti1 = new MenuItem("Inverti scelta");
                cmti1.setOnAction(e -> {
                    // Flips the flag of the row that opened the menu; the count label is not
                    // changed.
                    row.getItem().setColumn_inviosian(!row.getItem().getColumn_inviosian());
                    tv.refresh();
                    tv.requestFocus();
                });

                MenuItem cmti3 = new MenuItem("Dettaglio articoli");
                cmti3.setOnAction(e -> {
                    try {

                        if (row.getItem().getColumn_id() != null) {
                            table.getSelectionModel().select(row.getItem());
                            btnSdoppiaOperazione(null);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });

                MenuItem cmti2 = new MenuItem("Seleziona questo e tutti quelli sotto");
                cmti2.setOnAction(e -> {
                    // Flags from the selected index to the end of the list; the label shows the
                    // list size, not the number flagged.
                    for (int i = table.getSelectionModel().getSelectedIndex(); i < lista.size(); i++) {
                        lista.get(i).setColumn_inviosian(true);
                    }
                    tv.refresh();
                    tv.requestFocus();
                    lbl_countoperazioni.setText("N.Operazioni : " + lista.size());

                });

                MenuItem cmti4 = new MenuItem("DE-Seleziona tutto");
                cmti4.setOnAction(e -> {
                    // Clears every flag without updating the count label.
                    for (int i = 0; i < lista.size(); i++) {
                        lista.get(i).setColumn_inviosian(false);

                    }
                    tv.refresh();
                    tv.requestFocus();
                });

                // add menu items to menu
                rowMenu.getItems().addAll(cmti1, cmti2, cmti4, cmti3);

                // only display context menu for non-null items:
                row.contextMenuProperty().bind(
                        Bindings.when(Bindings.isNotNull(row.itemProperty()))
                                .then(rowMenu)
                                .otherwise((ContextMenu) null));

                // A primary click on a non-empty row flips its flag, so selecting a row with the
                // mouse also changes whether it will be sent.
                row.setOnMouseClicked(e -> {
                    if (!row.isEmpty() && e.getButton() == MouseButton.PRIMARY) {

                        row.getItem().setColumn_inviosian(!row.getItem().getColumn_inviosian());
                        tv.refresh();
                        tv.requestFocus();

                    }

                });

                return row;
            });

        } catch (JSONException  | ParseException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Splits the selected operation when it is a USSD or CASD operation flagged for sending; other
     * codes get an alert, and an unflagged USSD or CASD row is ignored. The event may be null,
     * since the context menus call this directly.
     */
    @FXML
    void btnSdoppiaOperazione(ActionEvent event) throws JSONException, IOException {

        ColumnTableGeneraFileDRWEB doc = table.getSelectionModel().getSelectedItem();
        if (doc != null) {

            if (doc.getColumn_codoper().equals("USSD") || doc.getColumn_codoper().equals("CASD")) {

                if (doc.getColumn_inviosian() == true) {

                    // The id is copied before exec, so the background work acts on this row even
                    // if the selection changes meanwhile.
                    int ids = doc.getColumn_id();

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

                    wd.addTaskEndNotification((result) -> {

                        System.out.println(result);
                        // getArticoliSdoppia writes labelWord only on error, so a successful split
                        // shows no message, and the table is not reloaded here.
                        if (!wd.labelWord.equals("") && wd.labelWord.contains("#@")) {

                            lbl_numerodata.setText(wd.labelWord.substring(2, wd.labelWord.length()));

                        } else {

                            if (!wd.labelWord.equals("")) {

                                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");

                            }
                        }
                        wd = null;

                    });

                    // The work passed to the dialog rebuilds the operation of the captured id, moving
                    // its movements from the 16th on into a new operation. It always returns 1, and
                    // exceptions are only logged.
                    wd.exec("123", param -> {

                        try {

                            getArticoliSdoppia(ids);

                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });

                }

            } else {

                FXMLDocumentController.util.alertWindow(stack_file, "Operazione non eseguibile", "ERRORE", "ERRORE");

            }

        }

    }

    // Rebuilds the operation with the given id together with its movements, vessels, lots and labels,
    // then sends the whole batch of statements to the server in one request.
    private void getArticoliSdoppia(int id ) throws JSONException{
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID =new ArrayList<>();
        List<String> tipoSQLmx=new ArrayList<>();
        List<String> strSQLmx= new ArrayList<>();
        
        List<Integer> lenghtBidimensionalArraymx=new ArrayList<>();
        List<Boolean> lastIDmx=new ArrayList<>();
        
       String[][] tipo_insmx=null;
        
        String[] res=new String[1];
        String[][] valoremx=null;
        int iterators=0;
      
    HashMap<Integer,String[]> ipos=new HashMap<>();
    HashMap<Integer,String[]> alores=new HashMap<>();    
               
               // One row per movement of the operation; the LEFT JOIN still returns one row, with
               // empty movement fields, for an operation without movements.
               tipo.add("select");
               strSQL.add("SELECT prod_stato,cod_oper,data_oper,IFNULL(cali,0) AS cali,mx_id,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_cognome,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,"
                  + "mx_doc_cli_cod_istat,mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,IFNULL(tipo_oper,'') AS tipo_oper,"
                  +"\nCAST(IFNULL(invio_sian_data,'') AS CHAR) AS invio_sian_data,invio_sian_id,IFNULL(cod_esonero_deroga,'') AS cod_esonero_deroga,IFNULL(note,'') AS note,invio_sian_operazione,CAST(IFNULL(mx_doc_data,'') AS CHAR) AS mx_doc_data,"
                          + "numero_doc_giustificativo,CAST(IFNULL(data_doc_giustificativo,'') AS CHAR) AS data_doc_giustificativo,"
                          + "IFNULL(id_conferimento,0) AS id_conferimento,b.id,tipo_mov,cod_tipo_vino,num_prot_ido,ente_cert,CAST(IFNULL(data_ido,'') AS CHAR) AS data_ido,"
                          + "volume,qta,litri,cod_stato_fisico,confez,cod_prod_mx,IFNULL(gg_invecchiamento,0) AS gg_invecchiamento,IFNULL(perc_igp,0) AS perc_igp,IFNULL(titolo_alcol_tot,0) AS titolo_alcol_tot,"
                          + "IFNULL(titolo_alcol_pot,0) AS titolo_alcol_pot,IFNULL(titolo_alcol_eff,0) AS titolo_alcol_eff,IFNULL(tenore_zucchero,0) AS tenore_zucchero,IFNULL(montegradi,0) AS montegradi,IFNULL(grado_acidita,0) AS grado_acidita,"
                          + "IFNULL(metodope,'') AS metodope,IFNULL(trattamenti,'') AS trattamenti,IFNULL(altre_varieta,'') AS altre_varieta\n" +
                              "FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON a.id=b.id_oper WHERE a.id="+id);
                last_ID.add(false);
                String str= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo , strSQL ,null, null, last_ID,null);
                
                  
                String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
                // The lot, vessel and label queries run now, while the batch is being built, so
                // they read the original rows although the batch begins by deleting the operation.
                if(!data_select.contains("#ERR:")){
                       
                       JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                      
                            for (int i=0;i<arrayJson.length();i++){
                                      try{
                                      JSONObject rec=arrayJson.getJSONObject(i);
                                      String cod_oper=rec.get("cod_oper").toString();
                                      String data_oper=rec.get("data_oper").toString();
                                      String cali=rec.get("cali").toString();
                                      String mx_id=rec.get("mx_id").toString();
                                      String mx_doc_sigla=rec.get("mx_doc_sigla").toString();
                                      String mx_doc_ser=rec.get("mx_doc_ser").toString();
                                      String mx_doc_num=rec.get("mx_doc_num").toString();
                                      String mx_doc_causale=rec.get("mx_doc_causale").toString();
                                      String mx_doc_magazzino=rec.get("mx_doc_magazzino").toString();
                                      String mx_doc_clifor=rec.get("mx_doc_clifor").toString();
                                      String mx_doc_cli_cognome=rec.get("mx_doc_cli_cognome").toString();
                                      String mx_doc_cli_nome=rec.get("mx_doc_cli_nome").toString();
                                      String mx_doc_cli_ragsoc=rec.get("mx_doc_cli_ragsoc").toString();
                                      String mx_doc_cli_indirizzo=rec.get("mx_doc_cli_indirizzo").toString();
                                      String mx_doc_cli_cap=rec.get("mx_doc_cli_cap").toString();
                                      String mx_doc_cli_cod_istat=rec.get("mx_doc_cli_cod_istat").toString();
                                      String mx_doc_cli_cod_iso=rec.get("mx_doc_cli_cod_iso").toString();
                                      String mx_doc_cli_cod_fiscale=rec.get("mx_doc_cli_cod_fiscale").toString();
                                      String mx_doc_cli_piva=rec.get("mx_doc_cli_piva").toString();
                                      String mx_doc_cli_pers_giuridica=rec.get("mx_doc_cli_pers_giuridica").toString();
                                      String mx_doc_cli_note=rec.get("mx_doc_cli_note").toString();
                                      String mx_doc_cli_tipo=rec.get("mx_doc_cli_tipo").toString();
                                      String tipo_oper=rec.get("tipo_oper").toString();
                                      String invio_sian_data=rec.get("invio_sian_data").toString();
                                      String invio_sian_id=rec.get("invio_sian_id").toString();
                                      String cod_esonero_deroga=rec.get("cod_esonero_deroga").toString();
                                      String note=rec.get("note").toString();
                                      String invio_sian_operazione=rec.get("invio_sian_operazione").toString();
                                       String mx_doc_data=rec.get("mx_doc_data").toString();
                                      String numero_doc_giustificativo=rec.get("numero_doc_giustificativo").toString();
                                      String data_doc_giustificativo=rec.get("data_doc_giustificativo").toString();
                                      String id_conferimento =rec.get("id_conferimento").toString();
                                      String id_mov=rec.get("id").toString();
                                      String tipo_mov=rec.get("tipo_mov").toString();
                                      String cod_tipo_vino=rec.get("cod_tipo_vino").toString();
                                      String num_prot_ido=rec.get("num_prot_ido").toString();
                                      String ente_cert=rec.get("ente_cert").toString();
                                      String data_ido=rec.get("data_ido").toString();
                                      String volume=rec.get("volume").toString();
                                      String qta=rec.get("qta").toString();
                                      String litri=rec.get("litri").toString();
                                      String cod_stato_fisico=rec.get("cod_stato_fisico").toString();
                                      String confez=rec.get("confez").toString();
                                      String cod_prod_mx=rec.get("cod_prod_mx").toString();
                                      String gg_invecchiamento=rec.get("gg_invecchiamento").toString();
                                      String perc_igp=rec.get("perc_igp").toString();
                                      String titolo_alcol_tot=rec.get("titolo_alcol_tot").toString();
                                      String titolo_alcol_pot=rec.get("titolo_alcol_pot").toString();
                                      String titolo_alcol_eff=rec.get("titolo_alcol_eff").toString();
                                      String tenore_zucchero=rec.get("tenore_zucchero").toString();
                                      String montegradi=rec.get("montegradi").toString();
                                      String grado_acidita=rec.get("grado_acidita").toString();
                                      String metodope=rec.get("metodope").toString();
                                      String trattamenti=rec.get("trattamenti").toString();
                                      String altre_varieta=rec.get("altre_varieta").toString();
                                      String prod_stato=rec.get("prod_stato").toString();
                                      
                                      
                                      
                                      // The row index decides what each movement does: row 0
                                      // deletes the original operation and inserts a copy with its
                                      // first movement; row 15 inserts a second copy with that
                                      // movement; every other row adds its movement to the
                                      // operation created last. Example: 20 movements give a first
                                      // operation with rows 0 to 14, 15 movements, and a second
                                      // with rows 15 to 19.
                                      switch (i) {
                                        case 0:
                                        
                                            {
                                            
                                            
                                            // The id is an int, so concatenating it yields only
                                            // digits. The delete binds nothing: its length entry
                                            // is 0 and its value row is a placeholder.
                                            str="DELETE FROM c_operazioni WHERE id="+id;
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("delete");
                                            strSQLmx.add(str);
                                                                        
                                            lenghtBidimensionalArraymx.add(0);
                                            res[0]="";
                                            // ipos and alores gain one row per statement, keyed by
                                            // iterators, so the arrays built from them at the end
                                            // stay aligned with strSQLmx; res is a shared
                                            // one-element placeholder for statements that bind
                                            // nothing.
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            
                                            
                                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF , cod_oper, data_oper, cali, mx_doc_sigla,
                                                  mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, mx_doc_cli_cognome, mx_doc_cli_nome, mx_doc_cli_ragsoc, 
                                                  mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, 
                                                  mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo, tipo_oper, invio_sian_data, invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, cod_esonero_deroga, 
                                                  note,invio_sian_operazione,mx_doc_data,data_doc_giustificativo,numero_doc_giustificativo,mx_id,id_conferimento,"","","");
                                            
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;
                                            
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            // LAST_INSERT_ID is captured into @id_oper right after
                                            // the operation insert; the movement insert passes the
                                            // text "@id_oper" as its operation id, so it depends
                                            // on the server running the batch in this order.
                                            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);
                                            
                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;
                                            
                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            // @id_mov is captured the same way, and the vessel,
                                            // lot and label copies below refer to it.
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);
                                            
                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            // The physical state code of the wine type decides
                                            // what is copied: empty or "1" copies vessel
                                            // movements, "2" or "3" copies lots and label ranges,
                                            // and any other code copies neither.
                                            String codice_fisico=getstatoFisico(cod_tipo_vino);
                                            List<String> tipos = new ArrayList<>();
                                            List<String> strSQLs = new ArrayList<>();
                                            List<Boolean> last_IDs =new ArrayList<>();
                    switch (codice_fisico) {
                        case "":
                        case "1": {
                            
                            strSQLs.add("SELECT  id_vaso,a.tipo_mov,cod_oper,a.cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                           
                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String id_vaso=obj.get("id_vaso").toString();
                                       String tipo_movement=obj.get("tipo_mov").toString();
                                       String cod_opers=obj.get("cod_oper").toString();
                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                       String qta_mov=obj.get("qta_mov").toString();
                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                       // The copy keeps the vessel, operation code, wine type,
                                       // quantity and send flag of the original vessel movement
                                       // and attaches them to the new movement.
                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                       iterators++;

                                   }
                                 }
                        }   break;
                        case "2":
                        case "3": {
                            
                            tipos = new ArrayList<>();
                             strSQLs = new ArrayList<>();
                             last_IDs =new ArrayList<>();
                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String cod_lotto=obj.get("cod_lotto").toString();
                                       String qtas=obj.get("qta").toString();
                                       String mx_art=obj.get("mx_art").toString();

                                       // Each lot keeps its code, quantity and article and is
                                       // attached to the new movement.
                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                        iterators++;
                                   }
                                 }
                            
                            tipos = new ArrayList<>();
                             strSQLs = new ArrayList<>();
                             last_IDs =new ArrayList<>();
                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                            tipos.add("select");
                            last_IDs.add(false);
                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                            if(!data_selects.contains("#ERR:")){

                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                   for(int j=0;j<ar.length();j++){

                                       JSONObject obj=ar.getJSONObject(j);
                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                       String data_mov=obj.get("data_mov").toString();
                                       String serie=obj.get("serie").toString();
                                       String qta_mov=obj.get("qta_mov").toString();
                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                       String capacita=obj.get("capacita").toString();

                                       
                                       // Label rows with quantity "0", including the placeholder
                                       // row the LEFT JOIN yields when there are no labels, are
                                       // not copied.
                                       if(!qta_mov.equals("0")){
                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                           iterators++;
                                       }
                                   }
                            }
                        }   break;
                    }
                                            break;
                                            
                                            }
                                        // Starts the second operation: unlike row 0 nothing is
                                        // deleted, and @id_oper is repointed to the new copy, so
                                        // every later row attaches to it.
                                        case 15:
                                            {
                                            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF , cod_oper, data_oper, cali, mx_doc_sigla,
                                                  mx_doc_ser, mx_doc_num, mx_doc_causale, mx_doc_magazzino, mx_doc_clifor, mx_doc_cli_cognome, mx_doc_cli_nome, mx_doc_cli_ragsoc, 
                                                  mx_doc_cli_indirizzo, mx_doc_cli_cap, mx_doc_cli_cod_istat, mx_doc_cli_cod_iso, mx_doc_cli_cod_fiscale, mx_doc_cli_piva, 
                                                  mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo, tipo_oper, invio_sian_data, invio_sian_id, FXMLDocumentController.GLOBAL_CODCOMM, cod_esonero_deroga, 
                                                  note,invio_sian_operazione,mx_doc_data,data_doc_giustificativo,numero_doc_giustificativo,mx_id,id_conferimento,"","","");
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            
                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                             lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                            

                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                             String codice_fisico=getstatoFisico(cod_tipo_vino);
                                             List<String> tipos = new ArrayList<>();
                                             List<String> strSQLs = new ArrayList<>();
                                             List<Boolean> last_IDs =new ArrayList<>();
                                    switch (codice_fisico) {
                                        case "1":
                                        case "": {
                                         
                                            strSQLs.add("SELECT  id_vaso,tipo_mov,cod_oper,cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                           
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String id_vaso=obj.get("id_vaso").toString();
                                                       String tipo_movement=obj.get("tipo_mov").toString();
                                                       String cod_opers=obj.get("cod_oper").toString();
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                       iterators++;

                                                   }
                                                 }
                                        }   break;
                                        case "2":
                                        case "3": {
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_lotto=obj.get("cod_lotto").toString();
                                                       String qtas=obj.get("qta").toString();
                                                       String mx_art=obj.get("mx_art").toString();

                                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                        iterators++;
                                                   }
                                                 }
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                                       String data_mov=obj.get("data_mov").toString();
                                                       String serie=obj.get("serie").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                                       String capacita=obj.get("capacita").toString();

                                                       if(!qta_mov.equals("0")){
                                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                           iterators++;
                                                       }
                                                   }
                                            }
                                        }   break;
                                    }
                                            break;
                                            }
                                        // Any other row only adds its movement, with its own
                                        // vessels, lots or labels, under the current @id_oper,
                                        // which is the first copy up to row 14 and the second from
                                        // row 16 on.
                                        default:
                                        {
                                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_mov, 
                                                  cod_tipo_vino, num_prot_ido, ente_cert, data_ido,volume,
                                                  qta, litri, cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, prod_stato,
                                                  confez,FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx, gg_invecchiamento, perc_igp,
                                                  titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,
                                                  tenore_zucchero,grado_acidita, montegradi,metodope,trattamenti,
                                                  altre_varieta);
                                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                            ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                            alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                            iterators++;

                                            lastIDmx.add(false);
                                            tipoSQLmx.add("insert");
                                            strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");           
                                            lenghtBidimensionalArraymx.add(0);

                                            res[0]="";
                                            ipos.put(iterators,res );
                                            alores.put(iterators,res );
                                            iterators++;
                                            
                                           String codice_fisico=getstatoFisico(cod_tipo_vino);
                                            List<String> tipos = new ArrayList<>();
                                             List<String> strSQLs = new ArrayList<>();
                                             List<Boolean> last_IDs =new ArrayList<>();
                                    switch (codice_fisico) {
                                        case "1":
                                        case "": {
                                            
                                            strSQLs.add("SELECT  id_vaso,a.tipo_mov,cod_oper,a.cod_tipo_vino,qta_mov,flg_invio_sian FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                           
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String id_vaso=obj.get("id_vaso").toString();
                                                       String tipo_movement=obj.get("tipo_mov").toString();
                                                       String cod_opers=obj.get("cod_oper").toString();
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String flg_invio_sian=obj.get("flg_invio_sian").toString();

                                                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",cod_opers, cod_tipo_vinos, qta_mov, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio_sian);
                                                       strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                       tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                       lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                       lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                       ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                       alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                       iterators++;

                                                   }
                                                 }
                                        }   break;
                                        case "2":
                                        case "3": {
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  b.cod_lotto,b.qta,b.mx_art FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                            String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            String data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_lotto=obj.get("cod_lotto").toString();
                                                       String qtas=obj.get("qta").toString();
                                                       String mx_art=obj.get("mx_art").toString();

                                                       FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, cod_lotto,qtas,FXMLDocumentController.GLOBAL_ICQRF,mx_art, FXMLDocumentController.GLOBAL_CODCOMM);


                                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                        ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                        alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                        iterators++;
                                                   }
                                                 }
                                            
                                            tipos = new ArrayList<>();
                                             strSQLs = new ArrayList<>();
                                             last_IDs =new ArrayList<>();
                                            strSQLs.add("SELECT  a.cod_tipo_vino,IFNULL(b.cod_lotto,'') AS cod_lotto ,IFNULL(b.data_mov,'0000-00-00') AS data_mov,IFNULL(b.serie,'0') As serie,IFNULL(b.qta_mov,0) AS qta_mov,IFNULL(b.n_etic_mov_da,'0') AS n_etic_mov_da,IFNULL(b.n_etic_mov_a,'0') AS n_etic_mov_a,IFNULL(b.capacita,'0') AS capacita FROM c_movimenti AS a LEFT JOIN c_movimenti_etic AS b ON a.id=b.id_mov WHERE a.id="+id_mov);
                                            tipos.add("select");
                                            last_IDs.add(false);
                                             strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipos ,strSQLs ,null, null, last_IDs,null);

                                            data_selects=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strs);
                                            if(!data_selects.contains("#ERR:")){

                                                   JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_selects);
                                                   for(int j=0;j<ar.length();j++){

                                                       JSONObject obj=ar.getJSONObject(j);
                                                       String cod_tipo_vinos=obj.get("cod_tipo_vino").toString(); 
                                                       String cod_lotto=obj.get("cod_lotto").toString(); 
                                                       String data_mov=obj.get("data_mov").toString();
                                                       String serie=obj.get("serie").toString();
                                                       String qta_mov=obj.get("qta_mov").toString();
                                                       String n_etic_mov_a=obj.get("n_etic_mov_a").toString();
                                                       String n_etic_mov_da=obj.get("n_etic_mov_da").toString();
                                                       String capacita=obj.get("capacita").toString();

                                                       if(!qta_mov.equals("0")){
                                                           FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"0","@id_mov",cod_tipo_vinos,cod_lotto,data_mov,serie,qta_mov,n_etic_mov_da,n_etic_mov_a,FXMLDocumentController.GLOBAL_ICQRF,capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                                                           strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                                           tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                                           lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                                           lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);

                                                           ipos.put(iterators,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]) );
                                                           alores.put(iterators,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]) );
                                                           iterators++;
                                                       }
                                                   }
                                            }
                                        }   break;
                                    }
                                            break;
                                        }
                                        
                                            }
                                
                                  }catch (JSONException  ex) {
                                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                                 }
                              }
                    
                      // The whole split goes to the server as a single request; only a reply
                      // containing "#ERR" is reported, through labelWord.
                      tipo_insmx=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                      valoremx=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                      String strJson= FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx , strSQLmx ,tipo_insmx, valoremx, lastIDmx,lenghtBidimensionalArraymx);
                      data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                      if(data_select.contains("#ERR")){
                          wd.labelWord=data_select;
                        }
                  } 
        }

   /**
    * Returns sian_cod_stato_fisico of the last record that ricerca.getSianAnaProdotto gives for
    * wine type codice, or an empty string when there is none; the split treats empty like "1".
    */
   private String getstatoFisico(String codice) throws JSONException{
       
        String codi = "";
        String data_select = FXMLDocumentController.ricerca.getSianAnaProdotto(codice);
        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i = 0; i < arrayJson.length(); i++) {
            JSONObject obj = arrayJson.getJSONObject(i);
            codi = obj.get("sian_cod_stato_fisico").toString();
        }
        return codi;
    }

   /**
    * Shows in lbl_ultimadata the latest operation date among operations already sent for this
    * company, ICQRF and committente, those whose send date is neither empty nor zero, converted by
    * util.AnnoMeseGiornoTOGiornoMeseAnno. An empty label means nothing has been sent; a server
    * error opens an alert and leaves the label as it was.
    */
   private void ultimadatagenerata() throws JSONException, ParseException{
       

        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        
        strSQL.add("SELECT MAX(data_oper) AS data_oper FROM c_operazioni WHERE (invio_sian_data<>'0000-00-00' AND invio_sian_data<>'') "
                    + "AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        tipoSQL.add("select");
        
        String data = "";
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if (!data_select.contains("#ERR:")){  
    
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i = 0; i < arrayJson.length(); i++) {   
                JSONObject rec = arrayJson.getJSONObject(i);
                data = rec.getString("data_oper").replace("null", "");
        }
            if (!data.equals("")){
                data = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data);
            }
      
            lbl_ultimadata.setText(data);
            
        }else{
              //mostro messaggio di errore
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }         
       
         
        
   }

     /**
      * Escapes value for use inside a single-quoted SQL literal that the caller writes around it:
      * backslashes and single quotes are doubled. Example: a'b becomes a''b. null is returned as
      * null.
      */
     private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
     }

     /**
      * Loads into lista the operations dated from dadata to adata for this company and ICQRF,
      * through a batch of temporary tables and one final select. Rows are built off the FX thread
      * and installed with runOnFx, and a server error leaves the list empty. The
      * CONTROLLO_SOLO_SFIMEST parameter chooses how abil_sogg is computed.
      */
     private void fillTable(String dadata,String adata) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        
        HashMap lis = FXMLDocumentController.util.getParameters();    
        boolean CONTROLLO_SOLO_SFIMEST = (Boolean) lis.get("CONTROLLO_SOLO_SFIMEST");  
         
        List<String> tipo = new ArrayList<String>();      
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipo.add("selectRS");
     
        // tb_a holds one row per operation in range, with the service operation code and its
        // id_order from gen_t_oper_sian. The range limits go through escapeSqlLiteral because they
        // sit inside quoted literals.
        String str =  "DROP TEMPORARY TABLE IF EXISTS tb_a;\n" +
                      "CREATE TEMPORARY TABLE IF NOT EXISTS tb_a(\n" +
                      "tipo_oper VARCHAR(100),\n" +
                      "id_order BIGINT(21),\n" +
                      "id BIGINT(21),\n" +
                      "cod_oper VARCHAR(100),\n" +
                      "data_oper date,\n" +
                      "invio_sian_id BIGINT(21),\n" +
                      "mx_doc_sigla VARCHAR(5),\n" +
                      "mx_doc_ser INT(11),\n" +
                      "mx_doc_num INT(11),\n" +
                      "numero_doc_giustificativo VARCHAR(255),\n" +
                      "data_doc_giustificativo date,\n" +
                      "cod_committente VARCHAR(15),\n" +
                      "mx_doc_clifor varchar(255),\n" +
                      "azienda VARCHAR(10),\n" +
                      "sotto_az VARCHAR(15)\n" +
                      ");\n" +
                      "\n" +
                      "INSERT INTO tb_a(\n"+
                      " SELECT a.tipo_oper,k.id_order,a.id,k.sian_cod_oper AS cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, \n "+
                      "a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,a.azienda,a.sotto_az  \n " +
                      "FROM c_operazioni AS a  "+
                      "LEFT JOIN c_movimenti AS j ON a.id=j.id_oper  \n"+
                      " LEFT JOIN gen_t_oper_sian AS k ON a.cod_oper=k.tipo_oper  \n"+
                      " LEFT JOIN gen_tipo_vino_ana AS b ON j.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente \n" +
                      " WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  " +
                      "AND a.data_oper>='"+escapeSqlLiteral(dadata)+"' " + 
                      "AND a.data_oper<='"+escapeSqlLiteral(adata)+"'" +
                      " \n GROUP BY a.id\n" +
                      ");";
        
        // tb_b holds the same operations, a missing tipo_oper defaulting to I, ordered by date,
        // id_order and invio_sian_id.
        str = str +  "\n\nDROP TEMPORARY TABLE IF EXISTS tb_b;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_b(\n" +
                     "tipo_oper VARCHAR(100),\n" +
                     "id BIGINT(21),\n" +
                     "cod_oper VARCHAR(100),\n" +
                     "data_oper date,\n" +
                     "invio_sian_id BIGINT(21),\n" +
                     "mx_doc_sigla VARCHAR(5),\n" +
                     "mx_doc_ser INT(11),\n" +
                     "mx_doc_num INT(11),\n" +
                     "numero_doc_giustificativo VARCHAR(255),\n" +
                     "data_doc_giustificativo date,\n" +
                     "cod_committente VARCHAR(15),\n" +
                     "mx_doc_clifor varchar(255),\n" +
                     "azienda VARCHAR(10),\n" +
                     "sotto_az VARCHAR(15)\n"+
                     ");\n" +
                     "\n" +
                     "INSERT INTO tb_b(\n" +
                     "SELECT IFNULL(a.tipo_oper,'I') AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num,\n" +
                     " a.numero_doc_giustificativo,a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,a.azienda,a.sotto_az   \n" +
                     " FROM tb_a AS a \n" +
                     " ORDER BY a.data_oper,a.id_order,a.invio_sian_id\n" +
                     ");\n";
        
        // tb_c groups the company's movements by operation and by product attributes, so each
        // distinct product of an operation is one row.
        str = str +  "\n\nDROP TEMPORARY TABLE IF EXISTS tb_c;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_c(\n" +       
                     "id BIGINT(21),\n" +
                     "id_oper BIGINT(21),\n" +
                     "cod_tipo_vino VARCHAR(100),\n" +
                     "sian_cod_stato_fisico VARCHAR(255)\n" +
                     ");\n" +
                     "CREATE INDEX idx ON tb_c (id_oper);\n" +
                     "INSERt INTO tb_c(\n"+
                     " SELECT a.id,a.id_oper,a.cod_tipo_vino,b.sian_cod_stato_fisico\n" +
                     " FROM  c_movimenti AS a \n"+
                     " LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino=b.codice \n"+
                     " AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente \n" +
                     " WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'\n"+
                     " GROUP BY a.id_oper,b.sian_cat_prodotto,b.sian_classificazione,b.sian_atto_certificato,b.sian_cod_stato_fisico,\n"+
                     " b.sian_colore,b.sian_biologico,b.sian_codice_dop_igp,b.sian_cod_sottozona,b.sian_cod_vigna,b.sian_menzioni,a.num_prot_ido,a.data_ido,\n"+
                     " b.sian_cod_ebac,b.sian_annata,b.sian_annata_percentuale,b.sian_varieta,b.sian_perc_varieta,b.sian_origine_uve,b.sian_paese_provenienza,\n"+
                     " b.sian_paese,b.sian_cod_zona_viticola,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_massa_volumica \n"+
                     ");\n";
        // tb_d gives, per operation, counter, the number of distinct products, shown as the
        // product count column, and flg_sfuso, 1 when the grouped row's physical state is "1".
        str = str +  "\nDROP TEMPORARY TABLE IF EXISTS tb_d;\n" +
                     "CREATE TEMPORARY TABLE IF NOT EXISTS tb_d(\n" +  
                     "counter BIGINT(21),\n" +
                     "id_oper BIGINT(21),flg_sfuso INT(1)\n" +
                     ");\n"+
                     "INSERT INTO tb_d(\n"+
                     " SELECT COUNT(a.id_oper) AS counter,a.id_oper,IF(sian_cod_stato_fisico='1',1,0)    \n"+
                     " FROM tb_c AS a \n"+
                     " GROUP BY a.id_oper \n"+
                     ");\n";
        str = str +  "\n\nSELECT IF(a.tipo_oper='','I',a.tipo_oper) AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,\n" +
                     "a.data_doc_giustificativo,a.cod_committente,a.mx_doc_clifor,IFNULL(o.counter,0) AS counter,IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),\n" +
                     "IFNULL(clifor.rag_soc,'')) AS ragsoc_codcomm,\n";
        
        // abil_sogg is "x" or empty, derived from the document client's country and province
        // codes; codes of up to nine characters are looked up in gen_ana_clifor, longer ones in
        // gen_ana_indirizzi. When CONTROLLO_SOLO_SFIMEST is true, the full test applies only to
        // operations with flg_sfuso 1, and the others are marked from the country code alone.
        if (CONTROLLO_SOLO_SFIMEST == false){
            str = str +  "IF(\n" +
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(chj.paese_iso,'')='380' AND IFNULL(chj.cod_istat_prov_comume,'')='' ,'x',IF(IFNULL(chj.paese_iso,'')='' AND IFNULL(chj.cod_istat_prov_comume,'')='','x',IF(IFNULL(chj.paese_iso,'')='','',IF(IFNULL(chj.paese_iso,'')<>'380' AND IFNULL(chj.cod_istat_prov_comume,'')='','','x')) ))),\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(bhj.paese_iso,'')='380' AND IFNULL(bhj.istat_province,'')='' ,'x',IF(IFNULL(bhj.paese_iso,'')='' AND IFNULL(bhj.istat_province,'')='','x',IF(IFNULL(bhj.paese_iso,'')='','',IF(IFNULL(bhj.paese_iso,'')<>'380' AND IFNULL(bhj.istat_province,'')='','','x')))))\n" +
                       ") AS abil_sogg,o.flg_sfuso";
        }else{
            str = str +  "IF(\n" +
                       "o.flg_sfuso=1,\n" +
                       "IF(\n"+
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(chj.paese_iso,'')='380' AND IFNULL(chj.cod_istat_prov_comume,'')='' ,'x',IF(IFNULL(chj.paese_iso,'')='' AND IFNULL(chj.cod_istat_prov_comume,'')='','x','' ))),\n" +
                       "IF(mx_doc_clifor='','',IF(IFNULL(bhj.paese_iso,'')='380' AND IFNULL(bhj.istat_province,'')='' ,'x',IF(IFNULL(bhj.paese_iso,'')='' AND IFNULL(bhj.istat_province,'')='','x','' )))\n" +
                       "),\n" +
                       "IF(\n" +
                       "LENGTH(mx_doc_clifor)<=9,\n" +
                       "IF(IFNULL(chj.paese_iso,'')='','',IF(IFNULL(chj.paese_iso,'')='380','','x')),\n" +
                       "IF(IFNULL(bhj.paese_iso,'')='','',IF(IFNULL(bhj.paese_iso,'')='380','','x'))\n" +
                       ")\n" +
                       ") AS abil_sogg,o.flg_sfuso";
        }    
        str = str +  "\nFROM tb_b AS a \n"+
                     " LEFT JOIN tb_d AS o ON a.id=o.id_oper \n" +
                     " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az \n" +
                     " LEFT JOIN gen_ana_clifor AS chj ON a.mx_doc_clifor=chj.codice AND a.azienda=chj.azienda AND a.sotto_az=chj.sotto_az \n" +
                     " LEFT JOIN gen_ana_indirizzi AS bhj ON a.mx_doc_clifor=bhj.codice AND a.azienda=bhj.azienda AND a.sotto_az=bhj.sotto_az \n" +  
                     "WHERE a.cod_oper<>'AZZERAMENTO' AND a.cod_oper<>'GIACENZA31' \n" +
                     "GROUP BY a.id \n";


        // Ordering by date and then invio_sian_id puts equal progressives of the same date next to
        // each other, which the duplicate check below relies on.
        str = str + "ORDER BY a.data_oper,a.invio_sian_id ; ";

        strSQL.add(str);
        
        last_ID.add(false);
        
        String strs = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null); 

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strs);
        
        List<ColumnTableGeneraFileDRWEB> righe = new ArrayList<>();
        String back_data = "";
        String back_prog = ""; 
        
        if (!data_select.contains("#ERR:")){    

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                for(int i = 0; i < arrayJson.length(); i++) {   
                    try{
                        JSONObject rec = arrayJson.getJSONObject(i);
                        
                        String abil_sogg = rec.get("abil_sogg").toString();
                        
                        String num = (rec.get("mx_doc_ser").toString()+"/"+rec.get("mx_doc_num").toString());
                        // A missing invio_sian_id counts as progressive 0, which is never marked
                        // as a duplicate.
                        String prog = rec.get("invio_sian_id").toString().replace("null", "0");
                        String clifor = rec.get("mx_doc_clifor").toString().replace("null", "");
                        String tipo_oper = rec.get("tipo_oper").toString().replace("null", "");
                        String cod_committente = rec.get("cod_committente").toString().replace("null", "");
                        String ragsoc_codcomm  = rec.get("ragsoc_codcomm").toString().replace("null", "");
                        
                        // marks a row whose non-zero progressive repeats the previous one on the same date
                        boolean campo_dup = false;
                        String data_oper = rec.getString("data_oper");

                        if (i == 0){
                            back_data = data_oper;
                        }    
                        
                        // Example: on one date the progressives 3, 3, 4 mark the second 3 as
                        // duplicate; 0, 0 marks nothing; a new date restarts the comparison with
                        // its first progressive.
                        if(!data_oper.equals(back_data)){
                            //nuova data                                                                              
                            back_data=data_oper;
                            back_prog = prog;
                                        
                        }else{
                            String h = "";
                            if(prog.equals(back_prog) && !prog.equals("0")){
                                campo_dup = true; 
                            }else{
                                back_prog = prog;    
                            }           
                        }
                        
                          righe.add(new ColumnTableGeneraFileDRWEB(
                            rec.getInt("id"),
                            rec.getString("cod_oper"),
                            data_oper, //data
                            Integer.parseInt(prog),
                            rec.getString("mx_doc_sigla"),
                            num,
                            
                            rec.get("numero_doc_giustificativo").toString().replace("null", ""),
                            rec.get("data_doc_giustificativo").toString().replace("null", ""),    
                            Integer.parseInt(rec.get("counter").toString()),
                                false,
                                clifor,                                 
                                cod_committente,
                                tipo_oper,
                                campo_dup,
                                ragsoc_codcomm,
                                abil_sogg
                            )
                        );  
                        
                   } catch (JSONException ex) {
                       // Alerts go through runOnFx because this loop may run inside the background
                       // task; the bad record is skipped and the others are kept.
                       runOnFx(() -> FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  ex.toString()));
                   }
                }
        
        }
        
        // lista backs the table, so it is replaced on the FX thread with a single setAll.
        runOnFx(() -> {
            lista.setAll(righe);
            table.refresh();
        });
    }

    /**
     * Runs r at once when already on the FX application thread, otherwise queues it with
     * Platform.runLater; queued tasks run in submission order.
     */
    private void runOnFx(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    /**
     * Loads into lista the operations with local code GI for this company, ICQRF and committente
     * between dadata and adata, with their product counts. It changes lista directly, so it runs
     * on the FX thread, as both of its callers do. Rows get no duplicate mark, client name or
     * abil_sogg, and JSON errors open alerts.
     */
    private void fillTableGIIN(String dadata,String adata){
        try{
                List<String> tipo   = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Boolean> last_ID = new ArrayList<>();

                tipo.add("select");
                strSQL.add("SELECT IF(a.tipo_oper='','I',a.tipo_oper) AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,"
                        + "a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                        +"a.cod_committente,a.mx_doc_clifor,IFNULL(o.counter,0) AS counter   FROM("
                         +"SELECT IFNULL(a.tipo_oper,'I') AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                         +"a.cod_committente,a.mx_doc_clifor  FROM "
                         +"("
                         +"SELECT a.tipo_oper,k.id_order,a.id,k.sian_cod_oper AS cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                        +"a.cod_committente,a.mx_doc_clifor "
                        +"FROM c_operazioni AS a "  
                        +" LEFT JOIN c_movimenti AS j ON a.id=j.id_oper "
                        +" LEFT JOIN gen_t_oper_sian AS k ON a.cod_oper=k.tipo_oper "
                        +" LEFT JOIN gen_tipo_vino_ana AS b ON j.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf "
                     +"WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  "
                     + " AND a.data_oper>='"+dadata+"' AND a.data_oper<='"+adata+"' AND a.cod_oper='GI'  GROUP BY a.id)  AS a"
                     +" ORDER BY a.data_oper,a.id_order,a.invio_sian_id) AS a "+
                        "LEFT JOIN ("+
                            "   SELECT COUNT(a.id_oper) AS counter,a.id_oper "+
                                "FROM (SELECT a.id,a.id_oper,a.cod_tipo_vino "+
                                " FROM "+
                                " c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf "+
                                " GROUP BY a.id_oper,b.sian_cat_prodotto,b.sian_classificazione,b.sian_atto_certificato,b.sian_cod_stato_fisico,b.sian_colore,b.sian_biologico,"+
                                "  b.sian_codice_dop_igp,b.sian_cod_sottozona,b.sian_cod_vigna,b.sian_menzioni,a.num_prot_ido,a.data_ido,b.sian_cod_ebac,b.sian_annata,b.sian_annata_percentuale,"+
                                " b.sian_varieta,b.sian_perc_varieta,b.sian_origine_uve,b.sian_paese_provenienza,b.sian_paese,b.sian_cod_zona_viticola,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_massa_volumica "+
                                " ) a GROUP BY a.id_oper "+
                        " ) AS o ON a.id=o.id_oper"
                        +"");

                last_ID.add(false);
                String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                // The list is cleared before the reply is checked, so a server error leaves the
                // table empty.
                lista.clear();
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{ 
                            JSONObject rec = arrayJson.getJSONObject(i);

                            String num=rec.get("mx_doc_ser").toString()+"/"+rec.get("mx_doc_num").toString();

                            String prog=rec.get("invio_sian_id").toString().replace("null", "0");

                            String clifor=rec.get("mx_doc_clifor").toString().replace("null", "");

                            String tipo_oper=rec.get("tipo_oper").toString().replace("null", "");
                            lista.add(new ColumnTableGeneraFileDRWEB(rec.getInt("id"), rec.getString("cod_oper"),rec.getString("data_oper"), Integer.parseInt(prog),rec.getString("mx_doc_sigla"),num , rec.get("numero_doc_giustificativo").toString().replace("null", ""),rec.get("data_doc_giustificativo").toString().replace("null", ""), Integer.parseInt(rec.get("counter").toString()),false,clifor,rec.get("cod_committente").toString().replace("null", ""),tipo_oper,false,"","")); 
                        }catch(JSONException ex){
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()); 
                        }
                    }

            }
            table.refresh();
         }catch(JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    /**
     * Generates the file for the flagged operations through ProgressBarConfrontaSIAN; nothing
     * happens when no row is flagged. The worker receives the date range, the
     * MEXAL_INVIO_LOTTI_SCARICO flag as "0" or "1", the ids and tipo_generazione. A result
     * containing "#OK:" resets table, count and search type and reloads the last sent date;
     * anything else is shown as an error.
     */
    @FXML
    private void btnGeneraFile(ActionEvent event) {
       
        try {
            Boolean onevalue=false;
            List<String> ids=new ArrayList<>();
            for(int i=0;i<lista.size();i++){
                if(lista.get(i).getColumn_inviosian()){
                    onevalue=true;
                    ids.add(lista.get(i).getColumn_id()+"");
                }
            }
           
            if(onevalue){
                int MEXAL_INVIO_LOTTI_SCARICO=0;
                HashMap map=FXMLDocumentController.util.getParameters();
                Boolean MEXAL_INVIO_LOTTI_SCARICOflg=(Boolean)map.get("MEXAL_INVIO_LOTTI_SCARICO");
                if(MEXAL_INVIO_LOTTI_SCARICOflg)  MEXAL_INVIO_LOTTI_SCARICO=1;
                
                // Both pickers must hold a date here; an empty one throws, and the exception ends
                // up in the generic catch below, which only logs it.
                String dadata=dtp_dadata.getValue().toString();
                String adata=dtp_adata.getValue().toString();
                
           
        
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ProgressBarConfrontaSIAN.fxml"));
                Parent rootLayout = (Parent) loader.load() ;
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/office.png")));
                stage.setScene(scene);
                ProgressBarConfrontaSIAN controller = loader.getController();
                // The work is started before showAndWait; the result is read from the controller
                // only after the window has closed.
                controller.doWorkGeneraFile(dadata,adata,MEXAL_INVIO_LOTTI_SCARICO+"",ids,tipo_generazione);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initStyle(StageStyle.TRANSPARENT); 
                stage.showAndWait();
                String datsa=controller.getDataSelect();
                if(datsa.contains("#OK:")){
                    lista.clear();
                    table.refresh(); 
                    lbl_countoperazioni.setText("N.Operazioni : 0"); 
                    tipo_generazione="";
                    ultimadatagenerata();
                    FXMLDocumentController.util.alertWindow(stack_file,datsa.replace("#OK:",""),"SUCCESSO","SUCCESS");
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",datsa);
                }
                
            }
        } catch (JSONException | IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (Exception ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }

       
    }

      private TableRow buildRow(TableView tv) {
        final TableRow<ColumnTableGeneraFileDRWEB> row = new TableRow<ColumnTableGeneraFileDRWEB>();
        // double click toggles the row's selection for sending
        row.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableGeneraFileDRWEB rowData = row.getItem();
                    boolean selected=rowData.getColumn_inviosian();
                    
                    if(selected){ 
                        rowData.setColumn_inviosian(false);
                    }else{
                        rowData.setColumn_inviosian(true);
                    }
                    table.refresh();
                }
            }
        });
        return row;
    }

    private TableCell buildCell(TableColumn column) {
        TableCell<ColumnTableGeneraFileDRWEB,Integer> cell = new TableCell<ColumnTableGeneraFileDRWEB,Integer>() {
            
            @Override
            protected void updateItem(Integer item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? "" : getItem().toString());
                setGraphic(null);
                TableRow currentRow = getTableRow();
        
                if(!isEmpty()){
 
                    String rower=item.toString().replace("null", "");
                    if(rower.equals("")) rower="0";
                    if(currentRow.getItem()!=null){
    
                                    
                        if(Integer.parseInt(rower)>15){
            
                            currentRow.setStyle("-fx-background-color:#DD4B39;");
                            
                        }else{
                            if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_campodup()){
                                currentRow.setStyle("-fx-background-color:#DD4B39;");
                                
                            }else{
               
                                
                                if(Integer.parseInt(rower)>1 && ((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("AUCO")){
                                    currentRow.setStyle("-fx-background-color:#DD4B39;");
                                }else{
                                    if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_tipooper().toUpperCase().equals("C")){
                                        currentRow.setStyle("-fx-background-color:#F39C12;");
                                    }else{
                                        if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_abilsogg().equals("x") && (((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("USSD") || ((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("CASD"))){
                                            currentRow.setStyle("-fx-background-color:#6a839c;");
                                        }else{
                                            currentRow.setStyle("-fx-background-color:lightgreen");  
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        };
        return cell;
    }
}
