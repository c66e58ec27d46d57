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

public class GeneraFileDRWEBController implements Initializable{
   @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private Label lbl_ultimadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private StackPane stack_file;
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


    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
    ObservableList<ColumnTableClienti> lista_soggetti = FXCollections.observableArrayList();
    ObservableList<ColumnTableProdottiPerCliente> lista_prodcli = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_vigne = FXCollections.observableArrayList();
    ObservableList<ColumnTableGeneraFileDRWEBVasi> lista_vasi = FXCollections.observableArrayList();



    @FXML
    private Label lbl_countoperazioni;
    String tipo_generazione = "";
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEB, String> column_descrcomm;

    String tipoOper  ="";

    List<String> soggtest = new ArrayList<>();
    List<String> soggreale = new ArrayList<>();
    List<String> trasptest = new ArrayList<>();
    List<String> traspreale = new ArrayList<>();

    JFXDialogLayout dialogLayout = new JFXDialogLayout();
    JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);

    @FXML
    private JFXDatePicker dtp_datanum;
    @FXML
    private Label lbl_numerodata;
   
    List<Integer> s= new ArrayList<>();
    String codice_prodotto = "";
    ObservableList<DettaglioProdottoConfronto> listas = FXCollections.observableArrayList();
    ComboBox<String> edit;
    ComboBox<String> edit2;
    String tipoInvio = "";
    String tipooperazione = "";
    WorkIndicatorDialog wd = null;


    String dadata = "";
    String adata="";

    /**
     * Asks for confirmation, then moves the operation to a new progressive number and makes
     * prog_nuovo the only counter stored for the ICQRF and operation date.
     */
    private void actionSpinnerInteger(ColumnTableGeneraFileDRWEB docs,Integer progressivo,String cod_oper,String data_oper,Integer prog_nuovo) throws ParseException {
        // A local layout and dialog are built on each call, so every confirmation has its own
        // buttons and closes only itself.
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
                    wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
                    // Runs when the background task ends: a non-empty labelWord is shown as an
                    // error toast, and the confirmation closes either way.
                    wd.addTaskEndNotification(result -> {
                        if (!wd.labelWord.equals("")) {
                            toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                        dialog.close();
                        // Clearing wd lets the next action build a new indicator.
                        wd = null;
                    });
                    wd.exec("123", inputParam -> {

                        // The three statements go to the server in one dbInteraction request, in
                        // this order: update the operation, delete the other counter rows, insert
                        // the new counter row.
                        try {
                            List<String> strSQL = new ArrayList<>();
                            List<String> tipoSQL = new ArrayList<>();
                            List<Boolean> lastID = new ArrayList<>();
                            // Each row of tipo_ins and valore holds one statement's parameters,
                            // with at most 3 per statement. lenghtBidimensionalArray gives how
                            // many slots of each row are used, here 2, 3 and 3.
                            String tipo_ins[][] = new String[3][3];
                            String valore[][] = new String[3][3];

                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();

                            // Row 0 is filled directly below, so the next statement starts at
                            // index 1.
                            int iterator = 1;
                            // The parameter order must match the placeholders: the new value for
                            // invio_sian_id first, then the row id.
                            valore[0][0] = String.valueOf(prog_nuovo);
                            valore[0][1] = String.valueOf(docs.getColumn_id());
                            tipo_ins[0][0] = "int";
                            tipo_ins[0][1] = "int";
                            lenghtBidimensionalArray.add(2);
                            lastID.add(false);
                            strSQL.add("UPDATE c_operazioni SET invio_sian_id=?  WHERE  id=?");
                            tipoSQL.add("update");

                            // The counter row whose id equals this maximum is kept, and every
                            // other row for the same ICQRF and date is deleted.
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
                            iterator++;
                            // The values follow the column order of the INSERT: icqrf, data, id.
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

                            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // The table cell changes only when the reply has no "#ERR:" marker, so
                            // on failure the row keeps its old progressive.
                            if (!data_select.contains("#ERR:")) {
                                docs.setColumn_progressivo(prog_nuovo);
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // The task always returns 1. Failures are only logged here and do not set
                        // labelWord, so no error toast appears for them.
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
     * Loads the stock operations for the chosen range. Without a start date nothing is searched
     * and the table is left as it was.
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
        // An empty end date means up to today.
        if (adata.equals("")) {
            adata = LocalDate.now().toString();
        }

        if (!dadata.equals("")) {
            // Setting tipo_generazione is what enables btnActionUlterioriInformazioni.
            tipo_generazione = "GIACENZA";

            fillTableGIIN(dadata, adata);

            // The label counts every loaded row, selected or not.
            lbl_countoperazioni.setText("N.Operazioni : " + (lista.size()));
        }

    }

    @FXML
    void btnActionUlterioriInformazioni(ActionEvent event) {
        // Does nothing until a search has set tipo_generazione.
        if (!tipo_generazione.equals("")) {
            wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // The window opens only when labelWord is non-null and empty, which means the task
                // finished without an error.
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
                            // adata. The locals computed inside the task below are separate
                            // variables and do not change them.
                            controller.setAdata(adata);
                            controller.setDadata(dadata);
                            controller.setTipo_(tipo_generazione);

                            Scene scene = new Scene(rootLayout);
                            st.setScene(scene);
                            // The window is modal and owned by the calling window, so showAndWait
                            // blocks this screen until it is closed.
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
            wd.exec("123", inputParam -> {
                try {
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
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
                return 1;
            });
        }
    }

    @FXML
    void btnActionDeselezionaTutto(ActionEvent event) {

        // Clears the selection flag on every row. refresh() redraws the check boxes to match the
        // new values.
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(false);
        }
        table.refresh();
        // Shows the total row count, not the number of selected rows.
        lbl_countoperazioni.setText("N.Operazioni : " + (lista.size()));
    }

    @FXML
    void btnActionRicercaUltimoNumero(ActionEvent event) throws JSONException, IOException {

        // Asks the server for the last progressive number on the chosen date, stores it as the
        // local counter, and shows it in lbl_numerodata.
        wd = new WorkIndicatorDialog<Integer>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // A successful result comes back in labelWord with a "#@" prefix, and substring(2)
            // removes it. For example, "#@57" is shown as "57". Any other non-empty text is
            // treated as an error.
            if (!wd.labelWord.equals("") && wd.labelWord.contains("#@")) {
                lbl_numerodata.setText(wd.labelWord.substring(2, wd.labelWord.length()));
            } else if (!wd.labelWord.equals("")) {
                toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                LocalDate dt = dtp_datanum.getValue();
                // Without a date the task does nothing and labelWord stays as it is.
                if (dt != null) {
                    String data_oper = dt.toString();
                    // The same date is sent as both the start and the end of the range, and the
                    // three trailing fields are left empty.
                    String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "GetLastNumeratoreSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + GLOBAL_CODCOMM + "#@" + data_oper + "#@" + data_oper + "#@#@#@");
                    if (!data_select.contains("#ERR")) {
                        JSONObject obj = new JSONObject(data_select);
                        // A reply with codice "013" is not stored. Its messaggio field is shown as
                        // the error instead.
                        if (!obj.get("codice").toString().equals("013")) {
                            // This call fills the statement lists of sqlUtil, which are copied
                            // into the request built below.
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

                            // All the parameters from sqlUtil form one row, with index 0, of the
                            // two-dimensional arrays.
                            ipos.put(iterators, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterators, sqlUtil.valoreSQL.toArray(new String[0]));
                            iterators++;

                            tipo_insmx = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                            valoremx = util.HashMapBidimensionalTOArrayBidimensional(alores);

                            String strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);

                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // A server error replaces the "#@" result, so the number is shown as
                            // an error instead.
                            if (data_select.contains("#ERR")) {
                                wd.labelWord = data_select;
                            }

                        } else {
                            wd.labelWord = obj.getString("messaggio");
                        }

                    } else {
                        // When the first request replies "#ERR", the label is cleared and no toast
                        // is shown.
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

    /**
     * Reads every row's operation date ("yyyy-MM-dd") and progressive number, and sorts them by
     * date. A date that does not parse throws ParseException.
     */
    private boolean controlloOperazioniDuplicatiProgressivi() throws ParseException {
        boolean ret = true;
        int last_id = 0;

        // The map compares keys by identity. Each parse makes a new Date, so rows with the same
        // date stay as separate entries here.
        Map<Date, Integer> hm = new IdentityHashMap<>();
        for (int i = 0; i < lista.size(); i++) {
            String string = lista.get(i).column_dataoper.getValue();
            Integer intt = lista.get(i).column_progressivo.getValue();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(string);

            hm.put(date, intt);
        }

        // The comparator orders newest first. putAll then merges entries with equal dates, so only
        // one progressive per date remains in treeMap.
        Map<Date, Integer> treeMap = new TreeMap<>(
                (Object o1, Object o2) -> ((Date) o2).compareTo((Date) o1));
        treeMap.putAll(hm);

        for (Map.Entry<Date, Integer> entry : hm.entrySet()) {
            Date key = entry.getKey();
            Integer value = entry.getValue();

        }

        // ret starts as true and nothing shown assigns to it, so this returns true.
        return ret;
    }
}
