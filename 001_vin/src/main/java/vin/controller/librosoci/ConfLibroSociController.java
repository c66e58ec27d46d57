/*
 * Drives a JavaFX screen that lists, inserts, edits and deletes rows of the f_movimenti_libro
 * table for the current company, sub-company and icqrf held in FXMLDocumentController's globals.
 * Searches build a SELECT, send it through sk1Comm and refill lista_catastale, which the table
 * displays. Saves and deletes get their SQL and parameters from sqlUtil's shared lists and run
 * inside a WorkIndicatorDialog task, whose labelWord carries the outcome to its end notification.
 * Pressing modify copies the selected row into the form and sets flg_modifica and id, so the next
 * save updates that row instead of inserting. Resetting clears the form and both of those fields.
 */
package vin.controller.librosoci;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableConfLibroSoci;
import vin.Class.WorkIndicatorDialog;
import vin.controller.RicercaConferentiController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class ConfLibroSociController implements Initializable {

    @FXML
    private TableView<ColumnTableConfLibroSoci> table;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_articolo;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_id;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_socio;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_nvolume;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_npagina;
    @FXML
    private TableColumn<ColumnTableConfLibroSoci, String> column_importo;
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private StackPane stack;
    @FXML
    private JFXDatePicker dtp_dataoper;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXTextField editText_articolo;
    @FXML
    private JFXTextField editText_npagina;
    @FXML
    private JFXTextField editText_nvolume;
    @FXML
    private JFXTextField editText_importo;

    /**
     * Backing list of the table: refreshLista clears and refills it, and the table reads it
     * directly, so rows added here appear without calling setItems again.
     */
    public ObservableList<ColumnTableConfLibroSoci> lista_catastale = FXCollections.observableArrayList();
    @FXML
    private DatePicker dtp_dadataoper;
    @FXML
    private DatePicker dtp_adataoper;
    @FXML
    private TextField editText_codicesocio;
    @FXML
    private JFXButton btn_ricerca1;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each PropertyValueFactory looks up a property or getter on ColumnTableConfLibroSoci by
        // the given name, so these strings must match that class's accessors, such as getColumn_id
        // for "column_id".
        column_id.setCellValueFactory(
                new PropertyValueFactory<>("column_id"));
        column_articolo.setCellValueFactory(
                new PropertyValueFactory<>("column_articolo"));
        column_npagina.setCellValueFactory(
                new PropertyValueFactory<>("column_npagina"));
        column_nvolume.setCellValueFactory(
                new PropertyValueFactory<>("column_nvolume"));
        column_dataoper.setCellValueFactory(
                new PropertyValueFactory<>("column_dataoper"));
        column_importo.setCellValueFactory(
                new PropertyValueFactory<>("column_importo"));
        column_socio.setCellValueFactory(
                new PropertyValueFactory<>("column_socio"));
        table.setItems(lista_catastale);

    }

    /**
     * Empty strings mean "no filter" for every argument; the dates must be ISO yyyy-mm-dd text, as
     * LocalDate.toString produces, because they are compared to data_operazione as quoted
     * literals.
     */
    private void refreshLista(String codice_socio,String dadata_oper,String adata_oper) throws JSONException {

        // The list is cleared before the request, so a response containing "#ERR:" leaves the
        // table empty rather than showing stale rows.
        lista_catastale.clear();
        double tot_propr = 0;
        double tot_altro = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The company, sub-company and icqrf conditions are always applied, so rows of other
        // companies never appear whatever the user filters.
        String str2 = "SELECT id,codice_socio,n_pagina,n_volume,articolo,data_operazione,importo FROM f_movimenti_libro "
                + " WHERE azienda='" + GLOBAL_AZIENDA+ "' AND sotto_az='" +GLOBAL_SOTTOAZZ
                + "' AND icqrf='" +GLOBAL_ICQRF+ "' ";

        // the date range filter applies only when both ends are set
        if(!dadata_oper.equals("") && !adata_oper.equals("")){
            // Both bounds are inclusive, so choosing the same day as start and end returns that
            // day's movements.
            str2 += " AND data_operazione >='"+dadata_oper+"'  AND data_operazione<='"+adata_oper+"' ";
        }
        if(!codice_socio.equals(""))
        str2+=" AND codice_socio='"+codice_socio.replace("'", "''")+"' ";

        strSQL.add(str2);
        // Only the statement type and text are passed; the parameter-type and value arrays are
        // null because the query carries its values inline.
        String str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // A JSON null in data_operazione comes through as the text "null" and is turned
                // into an empty string here; btnModifica relies on that empty string to leave the
                // date picker unset.
                String data_operazione = rec.getString("data_operazione").replace("null", "");
                String id = rec.get("id").toString();
                String n_pagina = rec.get("n_pagina").toString();
                String n_volume = rec.get("n_volume").toString();
                String articolo = rec.get("articolo").toString();
                String importo = rec.get("importo").toString();
                String socio = rec.get("codice_socio").toString();
                // The constructor takes id, date, article, page, volume, member and amount in that
                // order, which differs from the SELECT column order.
                lista_catastale.add(new ColumnTableConfLibroSoci(id, data_operazione, articolo, n_pagina, n_volume, socio, importo));
            }
        }
        table.refresh();
    }

    /**
     * Shared by save and delete: each click replaces it with a new dialog, and both the task
     * lambdas and the end notifications read labelWord through this field.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private void btnSalvaMovimento(ActionEvent event) {
        // The end notification is registered before exec so that it is in place when the task
        // finishes.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        // The outcome is read only from labelWord: empty means success and clears the form, text
        // with "#INFORMATION" goes to a toast, and any other text opens an error window on the
        // stack pane.
        wd.addTaskEndNotification(result -> {
            if(wd!=null)
                if(wd.labelWord!=null) {
                    if (!wd.labelWord.equals("")) {
                        if (wd.labelWord.contains("#INFORMATION")) {
                            toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                        } else
                            util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");

                    } else {
                        resetta();
                    }
                }
        });

        // The form is read inside the task and handed to scriviOperazione; any exception,
        // including JSONException, is caught and its message stored as "#ERR:" text so the end
        // notification reports it.
        wd.exec("123", inputParam -> {
            try {
                String dataoper = "";
                String codice_conf = editText_conferente.getText().trim();
                String articolo = editText_articolo.getText().trim();
                String importo = editText_importo.getText().trim();
                String npagina = editText_npagina.getText().trim();
                String nvolume = editText_nvolume.getText().trim();

                LocalDate dtp = dtp_dataoper.getValue();
                // An empty date picker sends an empty string as dataoper rather than null.
                if(dtp!=null)
                    dataoper=dtp.toString();

                scriviOperazione(dataoper, codice_conf, articolo, importo, npagina, nvolume);

            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.getMessage();

            }
            return 1;
        });
    }

    // true while an existing movement (identified by id) is being edited
    boolean flg_modifica = false;
    /**
     * Row id of the movement loaded by btnModifica; it is used by scriviOperazione only while
     * flg_modifica is true, and resetta clears both together.
     */
    String id="";
    /**
     * Sends exactly one statement, an update or an insert chosen by flg_modifica, and reports the
     * result only by appending to wd.labelWord, so it must run while wd holds the current dialog.
     */
    private void scriviOperazione(String dataoper, String codice_conf, String articolo, String importo, String npagina, String nvolume) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();

        // The update passes the member code but not the company fields, so the row keeps its
        // existing company, sub-company and icqrf; the insert stamps the current globals instead.
        if(flg_modifica ) {
            sqlUtil.update_f_movimenti_libro(id,npagina,nvolume,articolo,dataoper,codice_conf,importo);
            // sqlUtil exposes its last-built statement through public lists, so they are copied
            // right after the builder call, before any other sqlUtil call can overwrite them.
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            // Parameter types and values are keyed by statement index, here always 0, and turned
            // into two-dimensional arrays for makeStringJsonDB.
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }else {
            sqlUtil.insert_f_movimenti_libro(codice_conf, npagina, nvolume, articolo, dataoper, importo, GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF);
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);


        // Success is detected only by "#OK" appearing in the reply; any other reply, error text
        // included, is appended to labelWord after an "#ERR:" prefix.
        if (!data_select.contains("#OK")) {
            wd.labelWord += "#ERR:"+data_select;
        } else {
            // Clearing here also sets flg_modifica back to false, so the next save inserts a new
            // row instead of updating the same id again.
            resetta();
            wd.labelWord+="";
        }

    }

    /**
     * Clears only the edit form and edit state; the search fields and the table rows are left as
     * they are.
     */
    private void resetta(){
        editText_conferente.setText("");
        editText_articolo.setText("");
        editText_importo.setText("");
        editText_npagina.setText("");
        editText_nvolume.setText("");
        dtp_dataoper.setValue(null);
        id="";
        flg_modifica=false;
    }

    @FXML
    private void btnModifica(ActionEvent event) {
        // Does nothing when no row is selected, so flg_modifica and id keep their previous values.
        ColumnTableConfLibroSoci oper = table.getSelectionModel().getSelectedItem();
        if(oper!=null) {
            id = oper.getColumn_id();
            String dataoper = oper.getColumn_dataoper();
            String codice_conf = oper.getColumn_socio();
            String articolo = oper.getColumn_articolo();
            String importo = oper.getColumn_importo();
            String npagina = oper.getColumn_npagina();
            String nvolume = oper.getColumn_nvolume();
            editText_articolo.setText(articolo);
            editText_conferente.setText(codice_conf);
            editText_importo.setText(importo);
            editText_npagina.setText(npagina);
            editText_nvolume.setText(nvolume);
            // LocalDate.parse accepts only ISO yyyy-mm-dd text and throws DateTimeParseException
            // on anything else; an empty date, which refreshLista produces from null, leaves the
            // picker empty.
            LocalDate dt = dataoper.isEmpty() ? null : LocalDate.parse(dataoper);
            dtp_dataoper.setValue(dt);
            // From here until resetta runs, a save updates the row with this id.
            flg_modifica=true;
        }
    }

    @FXML
    private void btnEliminaMovimento(ActionEvent event) {
        ColumnTableConfLibroSoci oper = table.getSelectionModel().getSelectedItem();
        // Deletes the selected table row at once with no confirmation step; with nothing selected
        // no dialog is created.
        if(oper!=null) {
            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

            wd.addTaskEndNotification(result -> {
                if(wd!=null)
                    if(wd.labelWord!=null) {
                        if (!wd.labelWord.equals("")) {
                            if (wd.labelWord.contains("#INFORMATION")) {
                                toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                            } else
                                util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");

                        } else {
                            resetta();
                        }
                    }
            });

            wd.exec("123", inputParam -> {
                try {

                    // The id comes from the selected row, not from the id field, so a delete
                    // removes the highlighted row even while a different row is loaded for
                    // editing.
                    String id = oper.getColumn_id();

                    List<String> tipoSQL = new ArrayList<>();
                    List<String> strSQL = new ArrayList<>();
                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                    List<Boolean> lastID = new ArrayList<>();
                    String[][] tipo_ins = null;
                    String[][] valore = null;
                    int iterator = 0;
                    HashMap<Integer, String[]> ipos = new HashMap<>();
                    HashMap<Integer, String[]> alores = new HashMap<>();
                    // Builds a single delete by id; its lists are copied out of sqlUtil exactly as
                    // in scriviOperazione.
                    sqlUtil.delete_f_movimenti_libro(id);

                    strSQL.addAll(sqlUtil.strSQL);
                    tipoSQL.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                    lastID.addAll(sqlUtil.lastID);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);

                    String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);


                    if (!data_select.contains("#OK")) {
                        wd.labelWord +="#ERR:"+ data_select;
                    } else {
                        // Clearing the form after a delete also leaves edit mode, so a save cannot
                        // target the removed id.
                        resetta();
                        wd.labelWord+="";
                    }

                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.getMessage();

                }
                return 1;
            });
        }
    }

    /**
     * showAndWait blocks until the modal search window closes, and only then is the chosen code
     * read; equals is called on getCodice's result, so it must return a non-null string.
     */
    @FXML
    private void btnCercaConferente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene(loader.load()));
        RicercaConferentiController controller = loader.getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String codice=controller.getCodice();
        // An empty code, as when the window is closed without a choice, keeps the member already
        // typed in the form.
        if(!codice.equals("")){
            editText_conferente.setText(codice);
        }
    }

    @FXML
    private void btnRCerca(ActionEvent event) {
        try {
            String dadata_oper = "";
            String adata_oper = "";
            String codice_socio = editText_codicesocio.getText();

            // An unset picker leaves its bound as an empty string, and refreshLista then drops the
            // date filter unless both bounds are set.
            LocalDate dtp_data = dtp_dadataoper.getValue();
            if (dtp_data != null)
                dadata_oper = dtp_data.toString();

            dtp_data = dtp_adataoper.getValue();
            if (dtp_data!= null)
                adata_oper = dtp_data.toString();

            refreshLista(codice_socio,dadata_oper,adata_oper);

        } catch (JSONException ex) {
            Logger.getLogger(ConfLibroSociController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Works like btnCercaConferente, but the chosen code fills the search filter instead of the
     * edit form.
     */
    @FXML
    private void btnCercaSocio(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene(loader.load()));
        RicercaConferentiController controller = loader.getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        if (!codice.equals("")) {
            editText_codicesocio.setText(codice);
        }
    }

    @FXML
    private void btnResetta(ActionEvent event) {
        resetta();
    }


}
