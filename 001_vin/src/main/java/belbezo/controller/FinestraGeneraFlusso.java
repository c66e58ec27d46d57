/*
 * Dialog controller that either creates a new flow for a date range or, once modificaNota has run,
 * edits only the note of an existing one. On load it asks the server for the latest end date among
 * qualifying header rows of the current company, sub-company and excise code, and disables every
 * earlier start day. btnSalva copies the form into the string fields, then runs the save inside a
 * WorkIndicatorDialog: with column_id still 0 it calls insertDB, otherwise the three note updates.
 * The end notification turns a "#ERR:" label into an error toast; otherwise it shows success and
 * closes the window.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraGeneraFlusso implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_nomeflusso;
    @FXML
    private DatePicker dtp_dadata;
    @FXML
    private DatePicker dtp_adata;
    @FXML
    private JFXButton btn_salva;
    /**
     * Progress dialog created fresh by each save; its labelWord carries the outcome from insertDB
     * to the end notification.
     */
    WorkIndicatorDialog wd = null;
    @FXML
    private JFXButton btn_salva1;
    @FXML
    private JFXTextArea editText_note;

    public AnchorPane getParent() {
        return parent;
    }

    public TextField getEditText_nomeflusso() {
        return editText_nomeflusso;
    }

    public void setEditText_nomeflusso(TextField editText_nomeflusso) {
        this.editText_nomeflusso = editText_nomeflusso;
    }

    public DatePicker getDtp_dadata() {
        return dtp_dadata;
    }

    public void setDtp_dadata(DatePicker dtp_dadata) {
        this.dtp_dadata = dtp_dadata;
    }

    public DatePicker getDtp_adata() {
        return dtp_adata;
    }

    public void setDtp_adata(DatePicker dtp_adata) {
        this.dtp_adata = dtp_adata;
    }

    public JFXTextArea getEditText_note() {
        return editText_note;
    }

    public void setEditText_note(JFXTextArea editText_note) {
        this.editText_note = editText_note;
    }

    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * Values of the last accepted save, assigned just before the save task runs and exposed
     * through the getters below; they stay empty until a save passes the date checks.
     */
    String nome_flusso = "";
    String data_da = "";
    String data_a = "";
    String note = "";
    /**
     * Id of the header row being edited; 0 means a new flow, and only modificaNota sets any other
     * value.
     */
    int column_id = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Fetched once, before the cell factory is installed, so every cell compares against
            // the same value instead of querying the server per cell.
            String data_inviata = getUltimaDataInviata();

            // Disable the days up to the last date already sent
            dtp_dadata.setDayCellFactory(picker -> new DateCell() {
                @Override
                public void updateItem(LocalDate date, boolean empty) {
                    LocalDate today;
                    try {
                        super.updateItem(date, empty);
                        today = LocalDate.now();
                        // With no earlier sent flow the string is empty and no day is disabled.
                        // Otherwise the first allowed day is the one after it: if the last sent
                        // end date is D, D is disabled and D+1 is selectable. An empty cell has a
                        // null date, so compareTo throws and the catch below leaves that cell as
                        // it is; an unparsable date string ends the same way.
                        if (!data_inviata.equals("")) {
                            today = LocalDate.parse(data_inviata).plusDays(1);
                            int comparation = date.compareTo(today);
                            setDisable(empty || comparation < 0);
                        }
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }

                }
            });

        } catch (JSONException ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Switches the dialog to edit mode: the name and both dates become read-only, so a later save
     * can only change the note. Both dates must be ISO yyyy-MM-dd strings, or LocalDate.parse
     * throws before column_id is set.
     */
    public void modificaNota(int id, String da_data, String a_data, String nome_flusso, String nota) {
        editText_nomeflusso.setText(nome_flusso);
        editText_nomeflusso.setEditable(false);
        dtp_dadata.setValue(LocalDate.parse(da_data));
        dtp_dadata.setDisable(true);
        dtp_adata.setValue(LocalDate.parse(a_data));
        dtp_adata.setDisable(true);
        column_id = id;
        editText_note.setText(nota);

    }

    /**
     * Returns the greatest adata, or "" when no row matches (IFNULL) or the reply contains
     * "#ERR:". Rows count when sent without errors, sent with errors and cancelled, or not sent
     * with no errors and not cancelled, all for the current global company, sub-company and excise
     * code.
     */
    public String getUltimaDataInviata() throws JSONException {
        String ret = "";

        String select = "SELECT IFNULL(MAX(adata),'') AS data_oper\n"
                + "FROM a_alcoav_testa\n"
                + "WHERE ((inviato=1 AND errori=0) || (inviato=1 AND errori=1 AND cancellato=1 || (inviato=0 AND errori=0 AND cancellato=0))) AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

        java.util.List<String> tipo = new ArrayList();
        java.util.List<String> strSQL = new ArrayList();
        tipo.add("select");
        strSQL.add(select);
        java.util.List<Boolean> last_ID = new ArrayList();
        last_ID.add(false);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The aggregate yields one row; if more came back, the last one would win.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret = rec.get("data_oper").toString();
                } catch (JSONException ex) {
                    System.out.println(ex.toString());
                }

            }
        }

        return ret;
    }

    public String getNome_flusso() {
        return nome_flusso;
    }

    public String getData_da() {
        return data_da;
    }

    public String getData_a() {
        return data_a;
    }

    public String getNote() {
        return note;
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        try {
            // Name and note are trimmed; an empty name is accepted, and only missing dates stop
            // the save.
            String nome_flussos = editText_nomeflusso.getText().trim();
            String data_das = "";
            String data_as = "";
            LocalDate dtp_dadata = this.dtp_dadata.getValue();
            LocalDate dtp_adata = this.dtp_adata.getValue();
            String notes = editText_note.getText().trim();

            if (dtp_adata != null) {
                data_as = dtp_adata.toString();
            }

            if (dtp_dadata != null) {
                data_das = dtp_dadata.toString();
            }

            // Either date missing ends the save silently: no message, no field change, and the
            // window stays open.
            if (data_as.equals("")) {
                return;
            } else if (data_das.equals("")) {
                return;
            }

            // The task below reads these fields rather than the locals, so they must be assigned
            // before exec.
            nome_flusso = nome_flussos;
            data_da = data_das;
            data_a = data_as;
            note = notes;

            wd = new WorkIndicatorDialog(editText_nomeflusso.getScene().getWindow(), "Caricamento in corso...");
            // Nothing is shown when labelWord is null; "#ERR:" anywhere inside it, not only at the
            // start, counts as failure.
            wd.addTaskEndNotification((result) -> {
                if (wd != null && wd.labelWord != null) {
                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else {
                        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                        Stage stage = (Stage) btn_close.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            // Exceptions thrown by the save are logged here and the task still returns 1, so the
            // end notification fires either way.
            wd.exec("123", inputParam -> {
                try {
                    if (column_id == 0) {
                        insertDB("ALCOAV", nome_flusso, data_da, data_a, note);
                    } else {
                        // Child rows in a_alcoav_c and a_alcoav_f are matched by id_testa, the
                        // header row by id; the server replies are not checked.
                        updateTestataRowC(column_id, note);
                        updateTestataRowF(column_id, note);
                        updateTestata(column_id, note);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(GenerazioneFlussiBelbezoController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        } catch (Exception ex) {
            Logger.getLogger(FinestraGeneraFlusso.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateTestata(int id, String note) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;

        String valore[][] = null;
        lastID.add(false);

        tipoSQL.add("update");
        // Backslashes are doubled and single quotes doubled so the note stays inside the SQL
        // literal; for example a'b\ becomes a''b\\.
        str = "UPDATE a_alcoav_testa SET note='" + note.replace("\\", "\\\\").replace("'", "''") + "' WHERE id=" + id;
        strSQL.add(str);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    }

    private void updateTestataRowC(int id, String note) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;

        String valore[][] = null;
        lastID.add(false);

        tipoSQL.add("update");
        str = "UPDATE a_alcoav_c SET note='" + note.replace("\\", "\\\\").replace("'", "''") + "' WHERE id_testa=" + id;
        strSQL.add(str);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

    }

    private void updateTestataRowF(int id, String note) throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;

        String valore[][] = null;
        lastID.add(false);

        tipoSQL.add("update");
        str = "UPDATE a_alcoav_f SET note='" + note.replace("\\", "\\\\").replace("'", "''") + "' WHERE id_testa=" + id;
        strSQL.add(str);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

    }

    /**
     * Only the "ALCOAV" type is handled; any other value leaves wd.labelWord as it was. The string
     * returned by creaOperazioniDAA_ALCOAV_file becomes labelWord, which the end notification
     * checks for "#ERR:".
     */
    private void insertDB(String tipo, String flusso, String dadata, String adata, String note) throws JSONException {
        switch (tipo) {
            case "ALCOAV":
                wd.labelWord = FXMLDocumentController.util.creaOperazioniDAA_ALCOAV_file("REALE", flusso, dadata, adata, note);
                break;
        }
    }
}
