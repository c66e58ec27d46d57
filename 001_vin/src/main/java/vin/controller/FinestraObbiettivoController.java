/*
 * Backs a modal form that creates or edits one row of f_ana_obbiettivi for the company,
 * sub-company and ICQRF keys held in FXMLDocumentController. initialize fills the colour and
 * classification combos from lookup tables and attaches numeric input filters. To edit an existing
 * row, a caller sets setId_mod and setFlg_modifica(true) and then calls setLoadField, which reads
 * that row back into the controls. btnSalva fills blank fields with zero and validates. It then
 * either inserts a new row after a duplicate check or, in edit mode, stamps the old row with
 * today's date and inserts a fresh copy. Every database call is sent through util.makeStringJsonDB
 * and sk1Comm, and a reply containing "#ERR:" is shown as an error alert.
 */
package vin.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextFormatter;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;

/**
 * FXML Controller class
 */
public class FinestraObbiettivoController implements Initializable {

    /**
     * Colour lookup filled from sian_t_colore by fillCombo; the code of the selected item is saved
     * as the categoria value.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_categoria;
    /**
     * Classification lookup filled from sian_t_classificazione; an empty selection saves an empty
     * classification code.
     */
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXTextField editText_kgceppo;
    @FXML
    private JFXTextField editText_gradomin;
    /**
     * Hidden and unmanaged in initialize, like editText_percmeno, so the user never types here;
     * btnSalva therefore sends "0.0" for both.
     */
    @FXML
    private JFXTextField editText_percpiu;
    @FXML
    private JFXTextField editText_percmeno;
    /**
     * Chooses the save path in btnSalva: false (the default) inserts a new row after a duplicate
     * check, true runs update on the row named by id_mod.
     */
    boolean flg_modifica = false;
    /**
     * Id of the row being edited. It is concatenated unquoted into the WHERE clauses of
     * setLoadField and update, so it must be set before either of them runs.
     */
    String id_mod = "";
    @FXML
    private JFXTextField editText_supperc;
    /**
     * Free numeric field; setLoadField fills it from the nullable suppercdisc column, and a blank
     * value is saved as "0.0".
     */
    @FXML
    private JFXTextField editText_suppercdisc;
    @FXML
    private JFXTextField editText_prezzo;
    /**
     * Objective value and key of the duplicate check; setLoadField makes it read-only, so an edit
     * keeps the same objective.
     */
    @FXML
    private JFXTextField editText_obbiettivo;
    /**
     * btnCerca writes the picked variety code here and btnRemove clears it; a blank value is saved
     * as an empty string.
     */
    @FXML
    private JFXTextField editText_varieta;

    /**
     * Opens the variety picker on sian_t_varieta. setTable is called before showAndWait, and
     * showAndWait blocks until the picker closes, so getCodice reads the final choice.
     */
    @FXML
    void btnCerca(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();

        stage.setTitle("Varietà");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController) loader.getController();

        controller.setTable("sian_t_varieta");
        // Application-modal: the rest of the application takes no input until the picker is
        // closed.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descr = controller.getDescrizione();

        // An empty code leaves the current variety text as it was.
        if (!codice.equals("")) {
            editText_varieta.setText(codice);
        }
    }

    @FXML
    void btnRemove(ActionEvent event) {
        editText_varieta.setText("");
    }

    /**
     * Save handler: reads and trims the fields, fills blanks with defaults, collects blocking
     * validation messages, then inserts or updates depending on flg_modifica.
     */
    @FXML
    void btnSalva(ActionEvent event) throws JSONException {

        String obbiettivo = editText_obbiettivo.getText().trim();
        String varieta = editText_varieta.getText().trim();
        // The number of vines is not on this form, so it is always sent as "0".
        String nrceppi = "0";
        String percmeno = editText_percmeno.getText().trim();
        String percpiu = editText_percpiu.getText().trim();
        String prezzo = editText_prezzo.getText().trim();
        String supperc = editText_supperc.getText().trim();
        String suppercdisc = editText_suppercdisc.getText().trim();
        String classificazione = "";
        String categoria = "";
        // A null selection, including the leading null item added by fillCombo, leaves categoria
        // empty, and the validation below rejects it.
        if (cmbx_categoria.getSelectionModel().getSelectedItem() != null) {
            categoria = cmbx_categoria.getSelectionModel().getSelectedItem().getCodice();
        }
        if (cmbx_classificazione.getSelectionModel().getSelectedItem() != null) {
            classificazione = cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice();
        }
        String kgceppo = editText_kgceppo.getText().trim();
        String gradomin = editText_gradomin.getText().trim();

        // Blank fields fall back to zero so that the parseDouble calls below never see empty text;
        // for example, an empty kg/ceppo becomes "0.0" and parses to 0.0.
        if (obbiettivo.equals("")) {
            obbiettivo = "0";
        }

        if (percmeno.equals("")) {
            percmeno = "0.0";
        }

        if (percpiu.equals("")) {
            percpiu = "0.0";
        }

        if (prezzo.equals("")) {
            prezzo = "0.0";
        }

        if (supperc.equals("")) {
            supperc = "0.0";
        }
        if (suppercdisc.equals("")) {
            suppercdisc = "0.0";
        }
        if (kgceppo.equals("")) {
            kgceppo = "0.0";
        }
        if (gradomin.equals("")) {
            gradomin = "0.0";
        }

        // Holds the blocking messages. At most four can be added here, filled from slot 0 upward.
        String[] campi_vuoti = new String[30];
        int count = 0;

        if (categoria.equals("")) {
            //begin Verifica se uno dei campi è vuoto

            campi_vuoti[count] = "(Colore) Campo bloccante";
            count++;
        }
        // Tests the raw field rather than obbiettivo, because obbiettivo was already defaulted to
        // "0" above and would never be empty.
        if (editText_obbiettivo.getText().trim().equals("")) {

            campi_vuoti[count] = "(Obbiettivo) Campo bloccante";
            count++;
        }
        // Zero counts as missing, so a blank field and typed "0" or "0.0" are both blocked. The
        // formatter keeps the text to digits with an optional dot, so "5." parses as 5.0 and
        // passes.
        if (Double.parseDouble(kgceppo) == 0) {

            campi_vuoti[count] = "(Kg/Ceppo) Campo bloccante";
            count++;
        }

        if (Double.parseDouble(gradomin) == (double) 0) {

            campi_vuoti[count] = "(Grado Min) Campo bloccante";
            count++;
        }

        //end Verifica se uno dei campi è vuoto 
        if (campi_vuoti[0] != null) {

            StringBuilder builder = new StringBuilder();
            // Skips unused null slots, so the alert shows one message per CRLF-terminated line.
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "VALIDAZIONE", builder.toString());
        } else {

            String h = "";
            // Insert mode: a new row is written only if no current row with the same objective
            // exists.
            if (!flg_modifica) {
                //CONTROLLO SE ESISTE

                boolean rt = getIfObbiettivoEsiste(obbiettivo);
                // When a duplicate is found, the alert is shown and execution then falls through
                // to the window close below.
                if (rt) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "VALIDAZIONE", "Obbiettivo già presente per l'anno inserito");
                } else {

                    // An empty data_mod inserts the row without a modification date, which is what
                    // getIfObbiettivoEsiste treats as a current row.
                    boolean res = insert(obbiettivo, categoria, gradomin, kgceppo, percpiu, percmeno, supperc, prezzo, "", nrceppi, varieta, classificazione, suppercdisc);
                    if (res == false) {
                        // insert has already shown the server error; returning skips the close, so
                        // the form stays open.
                        return;
                    }
                    //creo senza data_mod
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                }

            } else {
                // LocalDate.toString gives an ISO yyyy-MM-dd text, which update writes into
                // data_mod of the edited row.
                String data_mod = LocalDate.now().toString();

                // Edit mode: a single request dates the old row and inserts the new values as a
                // fresh row with no data_mod.
                boolean res = update(obbiettivo, categoria, gradomin, kgceppo, percpiu, percmeno, supperc, prezzo, data_mod, nrceppi, varieta, classificazione, suppercdisc);
                if (res == false) {
                    return;
                }
                FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            }

            //chiudo
            Stage stage = (Stage) editText_gradomin.getScene().getWindow();
            stage.close();

        }
    }

    /**
     * Reads the row whose id is id_mod, limited to the current company keys, and copies it into
     * the controls. initialize must already have run so the fields and combos exist, and setId_mod
     * must have been called first.
     */
    public void setLoadField() throws JSONException {

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        lastID.add(false);
        int anno = Calendar.getInstance().get(Calendar.YEAR);

        // The LEFT JOINs keep the row when its colour or classification code has no lookup match;
        // the joined description columns then come back null.
        String str = "SELECT a.suppercdisc,c.codice AS codice_class,c.descrizione AS descr_class,a.varieta,a.nr_ceppi,b.descrizione,a.id,a.obbiettivo,a.colore,a.kg_ceppo,a.grado_min,a.perc_piu,a.perc_meno,a.sup_perc,a.prezzo,a.data_mod "
                + "FROM f_ana_obbiettivi AS a "
                + "LEFT JOIN sian_t_colore AS b ON a.colore=b.codice "
                + "LEFT JOIN sian_t_classificazione AS c ON a.classificazione=c.codice "
                + "WHERE  a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND a.id=" + id_mod;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // Filtered by id, so normally one row; if there were several, each would overwrite the
            // controls and the last one would win.
            for (int i = 0; i < arrayJson.length(); i++) // scorre i risultati
            {
                try {
                    //estrazione dei valori dal recordset
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String obb = rec.getString("obbiettivo");

                    String categoria = rec.getString("colore");
                    String descr_uva = rec.getString("descrizione");

                    // A nullable joined column arrives as JSON null, whose toString is "null"; the
                    // replace turns it into "". For example, a row without classification gives
                    // codice_class "".
                    String codice_class = rec.get("codice_class").toString().replace("null", "");
                    String descr_class = rec.get("descr_class").toString().replace("null", "");

                    String varieta = rec.getString("varieta");

                    Double kgceppo = rec.getDouble("kg_ceppo");
                    Double gradomin = rec.getDouble("grado_min");
                    // Same null-to-empty handling for suppercdisc, with surrounding spaces
                    // trimmed.
                    String we = rec.get("suppercdisc").toString().trim().replace("null", "");
                    editText_suppercdisc.setText(we);

                    // The percentages are not read from the row; both hidden fields are reset to
                    // 0.0.
                    Double percpiu = 0.0;
                    Double percmeno = 0.0;

                    Double supperc = rec.getDouble("sup_perc");
                    Double prezzo = rec.getDouble("prezzo");

                    Double nrceppi = rec.getDouble("nr_ceppi");

                    editText_obbiettivo.setText(obb);
                    // String.valueOf on a Double always shows a decimal part, for example 12
                    // becomes "12.0", which still matches the field's formatter.
                    editText_kgceppo.setText(String.valueOf(kgceppo));
                    editText_percmeno.setText(String.valueOf(percmeno));
                    editText_percpiu.setText(String.valueOf(percpiu));
                    editText_gradomin.setText(String.valueOf(gradomin));
                    editText_prezzo.setText(String.valueOf(prezzo));

                    editText_supperc.setText(String.valueOf(supperc));

                    editText_varieta.setText(varieta);
                    // The combo is asked to select a new item built from the row's code and
                    // description, not an instance taken from its own list.
                    CodiceDescrizioneComboBox er = new CodiceDescrizioneComboBox(categoria, descr_uva);
                    if (er != null) {
                        cmbx_categoria.getSelectionModel().select(er);
                    } else {
                        cmbx_categoria.getSelectionModel().selectFirst();
                    }
                    er = new CodiceDescrizioneComboBox(codice_class, descr_class);
                    if (er != null) {
                        cmbx_classificazione.getSelectionModel().select(er);
                    } else {
                        cmbx_classificazione.getSelectionModel().selectFirst();
                    }
                    // Locks the objective in edit mode, so the row re-inserted by update carries
                    // the same objective.
                    editText_obbiettivo.setEditable(false);
                } // fine del try
                catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }  // fine del catch

            }  // fine del for        
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }

    }

    public boolean isFlg_modifica() {
        return flg_modifica;
    }

    /**
     * Must be called before btnSalva; setLoadField does not change it.
     */
    public void setFlg_modifica(boolean flg_modifica) {
        this.flg_modifica = flg_modifica;
    }

    public void setId_mod(String id_mod) {
        this.id_mod = id_mod;
    }

    /**
     * Builds one request with two statements: first an UPDATE that sets data_mod on row id_mod,
     * then an insert of the form values with an empty data_mod. The old row is kept with its date,
     * and the new one becomes the current row. Returns true unless the reply contains "#ERR:".
     */
    private boolean update(String obbiettivo, String categoria, String gradomin, String kgceppo, String percpiu, String percmeno, String supperc, String prezzo, String data_mod, String nrceppi, String varieta, String classificazione, String suppercdisc) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        int num_righe;
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        num_righe = 2;
        // One parameter row per statement; each has 35 slots at first. Row 1 is replaced below by
        // the builder's arrays, so its length follows those lists.
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];

        String strSQLstringa = "UPDATE  f_ana_obbiettivi  SET data_mod='" + data_mod + "'  WHERE  id=" + id_mod;
        strSQL.add(strSQLstringa);
        // The UPDATE is typed "delete" and takes no parameters. Row 0 of tipo_ins and valore gets
        // empty placeholders so parameter rows stay aligned with statement positions.
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        lastID.add(false);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        // insert_f_ana_obbiettivi fills lists held on sqlUtil, which are copied right after the
        // call. The call must therefore come first, and the copy reflects only what that call left
        // there.
        FXMLDocumentController.sqlUtil.insert_f_ana_obbiettivi(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, obbiettivo, categoria, gradomin, kgceppo, percpiu, percmeno, supperc, prezzo, "", nrceppi, varieta, classificazione, suppercdisc);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

      
        // Statements, types and parameters go together in one JSON payload, prefixed with
        // "dbInteraction#@" for the server.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }
        return ret;
    }

    /**
     * Same flow as update, but with only the insert statement built by sqlUtil, so a single
     * parameter row is needed. Returns true unless the reply contains "#ERR:", in which case it
     * alerts.
     */
    private boolean insert(String obbiettivo, String categoria, String gradomin, String kgceppo, String percpiu, String percmeno, String supperc, String prezzo, String data_mod, String nrceppi, String varieta, String classificazione, String suppercdisc) throws JSONException {

        int iterator = 0;
        boolean rt = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        int num_righe;
        String[][] tipo_ins = null;
        String[][] valore = null;

        num_righe = 1;
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];

        // data_mod is passed through as given; btnSalva supplies "".
        FXMLDocumentController.sqlUtil.insert_f_ana_obbiettivi(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, obbiettivo, categoria, gradomin, kgceppo, percpiu, percmeno, supperc, prezzo, data_mod, nrceppi, varieta, classificazione, suppercdisc);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        // Parameter types and values for the single statement go in row 0, aligned with its
        // position in strSQL.
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

     
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            rt = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }

        return rt;
    }

    /**
     * Returns true when a row with this objective and a null data_mod exists for the current
     * company keys. On a server error it alerts and returns false, so btnSalva goes on to insert.
     */
    private boolean getIfObbiettivoEsiste(String obbiettivo) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        lastID.add(false);

        // escape del valore inserito dall'utente prima di metterlo nella query
        String obbiettivoSql = obbiettivo.replace("\\", "\\\\").replace("'", "''");
        str = "SELECT id FROM f_ana_obbiettivi WHERE ISNULL(data_mod) AND obbiettivo='" + obbiettivoSql + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // Any returned row counts as a duplicate, whatever its id.
            if (arrayJson.length() > 0) {
                ret = true;
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }

        return ret;
    }

    @FXML
    void btnAnnulla(ActionEvent event) {
        // Closes the form without saving; the Stage is reached through a control's scene.
        Stage stage = (Stage) editText_gradomin.getScene().getWindow();
        stage.close();
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // fillCombo runs before fillComboClassificazione. If either throws JSONException, the
        // catch only logs it and every step after it is skipped, including attaching the
        // formatters.
        try {
            fillCombo();
            fillComboClassificazione();
                //FORMATTO CAMPO PREZZO
            Pattern pattern = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern.matcher(change.getControlNewText()).matches() ? change : null);
            //FORMATTO CAMPO GRADOMIN
            Pattern pattern2 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter2 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern2.matcher(change.getControlNewText()).matches() ? change : null);
            //FORMATTO CAMPO KG CEPPO
            Pattern pattern3 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter3 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern3.matcher(change.getControlNewText()).matches() ? change : null);
            //FORMATTO CAMPO PERCENTUALE MENO
            Pattern pattern4 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter4 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern4.matcher(change.getControlNewText()).matches() ? change : null);
            //FORMATTO CAMPO PERCENTUALE PIU
            Pattern pattern5 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter5 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern5.matcher(change.getControlNewText()).matches() ? change : null);
            //FORMATTO SUPERFICIE PER CENTOUALE
            Pattern pattern6 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter6 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern6.matcher(change.getControlNewText()).matches() ? change : null);
            // Seventh formatter, for the suppercdisc field; the objective and variety fields get
            // none.
            Pattern pattern7 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter7 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change
                    -> pattern7.matcher(change.getControlNewText()).matches() ? change : null);
           
            editText_prezzo.setTextFormatter(formatter);
            editText_gradomin.setTextFormatter(formatter2);
            editText_kgceppo.setTextFormatter(formatter3);
            editText_percmeno.setTextFormatter(formatter4);
            editText_percpiu.setTextFormatter(formatter5);
            // setManaged(false) also removes the hidden fields from layout, so they take no space.
            editText_percpiu.setVisible(false);
            editText_percmeno.setVisible(false);
            editText_percpiu.setManaged(false);
            editText_percmeno.setManaged(false);
            editText_supperc.setTextFormatter(formatter6);
            editText_suppercdisc.setTextFormatter(formatter7);

        } catch (JSONException ex) {
            Logger.getLogger(FinestraObbiettivoController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads the colour codes and descriptions into cmbx_categoria, with a null first item so no
     * colour can be selected. A row that fails to parse is skipped with an alert.
     */
    private void fillCombo() throws JSONException {
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        lastID.add(false);
        String str = "SELECT CODICE,DESCRIZIONE FROM sian_t_colore ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            // The null item is added only when the query succeeds; after a server error the combo
            // receives an empty list.
            lista.add(null);
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) // scorre i risultati
            {
                try {
                    //estrazione dei valori dal recordset
                    JSONObject rec = arrayJson.getJSONObject(i);

                    lista.add(new vin.Class.CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));

                } // fine del try
                catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }  // fine del catch

            }  // fine del for        
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }

        // setItems replaces any earlier list, so calling this again reloads the combo rather than
        // appending.
        cmbx_categoria.setItems(lista);

    }

    /**
     * Loads the classification codes into cmbx_classificazione the same way: a null first item,
     * one entry per row, and an alert for each row that fails.
     */
    private void fillComboClassificazione() throws JSONException {
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        lastID.add(false);
        String str = "SELECT CODICE,DESCRIZIONE FROM sian_t_classificazione ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            // As in fillCombo, the null first item is present only when the query succeeds.
            lista.add(null);
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) // scorre i risultati
            {
                try {
                    //estrazione dei valori dal recordset
                    JSONObject rec = arrayJson.getJSONObject(i);

                    lista.add(new vin.Class.CodiceDescrizioneComboBox(rec.getString("codice"), rec.getString("descrizione")));

                } // fine del try
                catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }  // fine del catch

            }  // fine del for        
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

        }

        // Replaces the classification items; setLoadField's selection depends on this list already
        // being set.
        cmbx_classificazione.setItems(lista);

    }
}
