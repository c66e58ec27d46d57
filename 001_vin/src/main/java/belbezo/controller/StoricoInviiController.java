/*
 * JavaFX controller for a screen that searches and lists past operation submissions. A search
 * turns the form's filters into extra SQL conditions and sends one SELECT to a remote server
 * through FXMLDocumentController's shared utilities, while a WorkIndicatorDialog is shown. Each
 * JSON row returned becomes a ColumnTableStoricoInvii in the observable list bound to the table,
 * and its Base64 file content is decoded to bytes. For the selected row, the user can save those
 * bytes to disk or view its esito text in an alert.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableInvioOperazioni;
import belbezo.classi.ColumnTableStoricoInvii;
import belbezo.classi.RicercaClassiOperazioni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Holds the current search results in lista and the running load's dialog in wd; both are shared
 * between the button handlers and the load task.
 */
public class StoricoInviiController implements Initializable {

    @FXML
    private TableView<ColumnTableStoricoInvii> table;

    @FXML
    private TableColumn<ColumnTableStoricoInvii, String> column_id;
    @FXML
    private TableColumn<ColumnTableStoricoInvii, Boolean> column_invio;
    @FXML
    private TableColumn<ColumnTableStoricoInvii, String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableStoricoInvii, String> column_nomefile;
    @FXML
    private TableColumn<ColumnTableStoricoInvii, String> column_esito;
    @FXML
    private TableColumn<ColumnTableStoricoInvii, String> column_tipo;
    /**
     * Bound to the table in initialize; the load task changes it only through Platform.runLater,
     * so each change happens on the JavaFX thread.
     */
    ObservableList<ColumnTableStoricoInvii> lista = FXCollections.observableArrayList();

    /**
     * Set by refreshList for each load and reset to null by that load's end notification.
     */
    WorkIndicatorDialog wd = null;
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();

    @FXML
    private StackPane stack;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // PropertyValueFactory finds values by these names on the row class; a name with no
        // matching accessor leaves its column empty rather than raising an error.
        column_dataoper.setCellValueFactory(new PropertyValueFactory<>("column_data_invio"));
        column_codicemessaggio.setCellValueFactory(new PropertyValueFactory<>("column_tipo_oper"));
        
        
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_esito.setCellValueFactory(new PropertyValueFactory<>("column_esito"));
        column_nomefile.setCellValueFactory(new PropertyValueFactory<>("column_nomefile"));
        column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_tipo"));
        table.setItems(lista);

        // The leading empty entry means "no filter": refresh adds a condition only when the
        // selected value is not "".
        cmbx_codicemessaggio.getItems().addAll("", "IE810", "IE813", "IE815", "IE818", "IE819");
        cmbx_tipo.getItems().addAll("", "TEST", "REALE");

        // Selecting the first entry here means getSelectedItem in refresh returns "" rather than
        // null when the user has picked nothing.
        cmbx_tipo.getSelectionModel().selectFirst();
        cmbx_codicemessaggio.getSelectionModel().selectFirst();


    }

    @FXML
    private ComboBox<String> cmbx_tipo;
    @FXML
    private ComboBox<String> cmbx_codicemessaggio;

    @FXML
    private DatePicker dtp_dadataoper;
    @FXML
    private DatePicker dtp_adataoper;

    @FXML
    private TextField editText_nomefile;

    @FXML
    private void btnRicerca(ActionEvent event) {
        refresh();
    }

    /**
     * Collects the form filters into ander, where every non-empty filter adds one " AND ..."
     * clause. For example, tipo TEST and code IE815 with the other fields empty give " AND
     * tipo='TEST'  AND tipo_oper='IE815' ".
     */
    private void refresh() {
        String dadata = "";
        String adata = "";

        String nome_file = editText_nomefile.getText().trim();
        String tipo = cmbx_tipo.getSelectionModel().getSelectedItem().toString();

        String codice_messaggio = cmbx_codicemessaggio.getSelectionModel().getSelectedItem().toString();

        // LocalDate.toString yields ISO text (year-month-day); the from and to dates both act as
        // inclusive bounds on data_invio.
        LocalDate dtp = dtp_dadataoper.getValue();
        if (dtp != null) {
            dadata = dtp.toString();
        }
        dtp = dtp_adataoper.getValue();
        if (dtp != null) {
            adata = dtp.toString();
        }

        // Each clause starts with AND because the base query in refreshList already has a WHERE
        // with fixed conditions.
        String ander = "";

        if (!dadata.equals("")) {
            ander += " AND data_invio>='" + dadata + "' ";
        }
        if (!adata.equals("")) {
            ander += " AND data_invio<='" + adata + "' ";
        }

        if (!nome_file.equals("")) {
            // escape backslashes and quotes so the typed text stays inside the literal
            ander += " AND nome_file LIKE '%" + nome_file.replace("\\", "\\\\").replace("'", "''") + "%' ";
        }

        if (!tipo.equals("")) {
            ander += " AND tipo='" + tipo + "' ";
        }

        if (!codice_messaggio.equals("")) {
            ander += " AND tipo_oper='" + codice_messaggio + "' ";
        }

        refreshList(ander);

    }

    /**
     * Opens the loading dialog, registers what runs when the task ends, then passes exec the work
     * that queries the server and fills lista.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // A non-empty labelWord means the work lambda caught an exception; its message is shown as
        // an error toast before wd is cleared and the table is redrawn.
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });

        wd.exec("123", inputParam -> {
            try {
                // Cleared at the start so an error left from an earlier load does not show again.
                wd.labelWord = "";

                List<String> tipoSQL = new ArrayList<String>();
                List<String> strSQL = new ArrayList<String>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
                List<Boolean> lastID = new ArrayList<Boolean>();
                String data_select = "";
                // The four lists run in parallel, with one entry each for the single SELECT sent
                // in this request.
                lastID.add(false);
                // Posted before any row is added; runLater runs tasks in the order they are
                // posted, so old rows are gone before new ones appear.
                Platform.runLater(lista::clear);

                // Results are always limited to the company, sub-company and excise code held in
                // FXMLDocumentController's global fields.
                String str = "SELECT id,esito,file_operazione,tipo,id_oper,tipo_oper,data_invio,time,CONCAT(data_invio,' ',time) AS data_oper,nome_file "
                        + "FROM belbezo_invii_operazioni "
                        + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                        + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

                if (!ander.equals("")) {
                    str += ander;
                }

                str += " ORDER BY CONCAT(data_invio,' ',TIME) DESC "; // dal più recente al meno recente

                strSQL.add(str);

                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                // The JSON request is sent with a "dbInteraction#@" prefix. The reply is parsed as
                // an array with one object per row.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // get throws if a key is missing; the catch below turns that into the error
                    // toast, and rows already posted stay in the list.
                    String id = rec.get("id").toString();
                    String esito = rec.get("esito").toString();
                    String file_operazione_bytes = rec.get("file_operazione").toString();
                    // file_operazione arrives as Base64 text, and the decoded bytes are stored in
                    // the row for btnDownload.
                    byte[] file = Base64.decodeBase64(file_operazione_bytes);
                    String tipo = rec.get("tipo").toString();
                    String id_oper = rec.get("id_oper").toString();
                    String tipo_oper = rec.get("tipo_oper").toString();
                    String data_oper = rec.get("data_oper").toString();
                    String nome_file = rec.get("nome_file").toString();
                    Platform.runLater(() -> lista.add(new ColumnTableStoricoInvii(id, esito, nome_file, tipo, id_oper, tipo_oper, data_oper, file)));
                }

            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }

            // The end notification above does not read this return value.
            return 1;
        });

    }
    @FXML
    private TableColumn<ColumnTableInvioOperazioni, String> column_codicemessaggio;

    @FXML
    private void btnDownload(ActionEvent event) {
        // Does nothing when no row is selected.
        ColumnTableStoricoInvii oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            String nome_file = oper.getColumn_nomefile();
            byte[] myByteArray = oper.getColumn_file();
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Salva");
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("All Files", "*.*"));
            fileChooser.setInitialFileName(nome_file);
            File file = fileChooser.showSaveDialog(table.getContextMenu());

            // A null file means the user cancelled the dialog.
            if (file != null) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // FileOutputStream replaces any existing content of the chosen file. Errors
                    // are only printed to standard output, and the user sees no message.
                    fos.write(myByteArray);
                    //fos buffer will be autoclosed
                } catch (FileNotFoundException ex) {
                    System.out.println(ex.toString());
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
            }

        }
    }

    @FXML
    private void btnEsito(ActionEvent event) {
        // Shows the selected row's esito text in an information alert over the stack pane; it does
        // nothing without a selection.
        ColumnTableStoricoInvii oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            FXMLDocumentController.util.alertWindow(stack, oper.getColumn_esito(), "VISUALIZZATORE", "information");
        }
    }

}
