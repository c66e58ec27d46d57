/*
 * Edits one existing record of the a_alcoav_c table in a JavaFX dialog and writes the changes back
 * through the shared server connection held by FXMLDocumentController. initialize binds six lookup
 * lists to their combo boxes, and setModifica(id) then fills those lists from their lookup tables,
 * reads the record and copies its values into the controls on the FX thread. Saving runs salva
 * inside a WorkIndicatorDialog, which builds a single UPDATE from the controls and sends it.
 * Failures are reported back as text starting with "#ERR:" stored in wd.labelWord, which the
 * task-end callback reads to choose between a toast and closing the window. setModifica must run
 * before a save, because salva targets the id it stores in id_.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Every database call in this controller follows the same pattern: build parallel request lists,
 * turn them into JSON with makeStringJsonDB, and send it with the "dbInteraction#@" prefix. A
 * reply containing "#ERR:" is treated as a failure.
 */
public class GenerazioneFlussoInsideModificaCController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private StackPane stack;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private Label nome_flusso;
    @FXML
    private JFXDatePicker dtp_datamov;
    @FXML
    private JFXTextField editText_numprog;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_codiceprod;
    @FXML
    private JFXTextField editText_qtakg;
    @FXML
    private JFXTextField editText_qtaanidri;
    @FXML
    private JFXTextField editText_qtaidrati;
    @FXML
    private JFXTextField editText_gradoalcolico;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipostoccaggio;
    @FXML
    private JFXTextField editText_volumenominale;
    @FXML
    private JFXTextField editText_numeroconfez;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipodoc;
    @FXML
    private JFXTextField editText_numerodoc;
    @FXML
    private JFXDatePicker dtp_datadoc;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provenienza;
    @FXML
    private JFXTextField editText_mittente;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipomov;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_causalemov;
    @FXML
    private JFXTextField editText_note;
    @FXML
    private JFXTextField editText_annoreg;
    @FXML
    private JFXTextField editText_numprot;

    double xOffset = 0;
    double yOffset = 0;
    /**
     * Replaced on every click of the save button; salva writes its error text into labelWord so
     * the end notification can read it.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by setModifica and used in the WHERE clause of the UPDATE built by salva, so it stays
     * empty until a record has been loaded.
     */
    String id_ = "";
    /**
     * These six lists are bound to their combo boxes once in initialize; the fill methods only
     * clear and refill them, so the combos update without being rebound.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_ta20 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta16 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta05 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta06 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta07 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta21 = FXCollections.observableArrayList();

    public AnchorPane getParent() {
        return parent;
    }

    public void setParent(AnchorPane parent) {
        this.parent = parent;
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Binding happens before any fill method runs, which lets setModifica load items later
        // while the combos already point at the lists.
        cmbx_causalemov.setItems(lista_ta21);
        cmbx_codiceprod.setItems(lista_ta20);
        cmbx_provenienza.setItems(lista_ta06);
        cmbx_tipodoc.setItems(lista_ta05);
        cmbx_tipomov.setItems(lista_ta07);
        cmbx_tipostoccaggio.setItems(lista_ta16);
        
        FXMLDocumentController.util.addOnlyNumber(editText_volumenominale);
        // Number of packages = hydrated litres / nominal volume
        editText_volumenominale.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // The listener recomputes the package count from whatever is in the hydrated-litres
            // field at the moment the nominal volume changes; edits to the litres field alone do
            // not trigger it.
            if (newValue != null) {
                String valueL = editText_qtaidrati.getText().trim();
                // Empty text counts as zero so BigDecimal can parse both operands.
                if (valueL.equals("")) {
                    valueL = "0";
                }

                String volumeText = (String) newValue;
                if (volumeText.equals("")) {
                    volumeText = "0";
                }

                BigDecimal qta_litri = new BigDecimal(valueL);
                BigDecimal volumeNominale = new BigDecimal(volumeText);
                // Keeps one decimal with half-up rounding, e.g. 7.5 litres / 0.75 gives 10.0 and 1
                // / 0.75 = 1.333… gives 1.3.
                BigDecimal tot = qta_litri.divide(volumeNominale, 1, RoundingMode.HALF_UP);
                editText_numeroconfez.setText(tot.toString());
            }
        });
    }

    /**
     * Runs its requests synchronously on the calling thread: the six lookups first, then the
     * record itself. Control updates are posted with Platform.runLater, while the fill methods
     * change the bound lists directly.
     */
    public void setModifica(String id) {
        try {
            id_ = id;
            // The lookups are filled before the record query so their items exist when the
            // record's codes are selected further down.
            fillTA20();
            fillTA16();
            fillTA06();
            fillTA05();
            fillTA07();
            fillTA21();

            // Parallel lists with one entry per statement in the request; here there is a single
            // select, so each list holds exactly one element.
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String strJson = "";
            String data_select = "";
            lastID.add(Boolean.valueOf(false));

            // LPAD pads the cause code to three characters with leading zeros (5 becomes '005') so
            // it can join the codes of both cause tables. descr_caumov takes the description from
            // the first table when it is non-empty, otherwise from the second, and otherwise an
            // empty string.
            String str = "SELECT id,id_testa,a.azienda , a.sotto_az , a.cod_accisa,a.data_mov,tipo_record,tipo_richiesta,a.tipo_registro,a.codice_ufficio,a.anno_protocollo, a.numero_protocollo, numero_record,\n"
                    + "a.codice_prodotto,qta_kg,qta_anidri_lt,qta_idrati_lt,\n"
                    + "grado_alcolico,volume_nominale, numero_confezioni,tipo_documento,a.numero_documento,\n"
                    + " data_doc,dest_siglainiziale,dest_codiceidentificativo,tipo_mov,\n"
                    + "LPAD(causale_mov,3,'0') AS causale_mov,note,numero_progarc,numero_identificatodraft,progressivo_dettdaa,tipo_stoccaggio,b.descrizione As descr_stoccaggio,c.descrizione AS descr_tipodoc ,d.descrizione AS descr_destsigla,\n"
                    + "e.descrizione AS descr_tipomov,IF(IFNULL(cc.descrizione,'')='',IFNULL(ss.descrizione,''),IFNULL(cc.descrizione,'')) AS descr_caumov\n"
                    + "FROM a_alcoav_c AS a \n"
                    + "left join belbezo_t_a16 AS b ON a.tipo_stoccaggio=b.codice \n"
                    + "LEFT JOIN belbezo_t_a05 AS c ON a.tipo_documento=c.codice \n"
                    + "LEFT JOIN belbezo_t_a06 AS d ON a.dest_siglainiziale=d.codice \n"
                    + "LEFT JOIN belbezo_t_a07 AS e ON a.tipo_mov=e.codice \n"
                    + "LEFT JOIN belbezo_t_a21c AS cc ON LPAD(causale_mov,3,'0')=cc.codice\n"
                    + "LEFT JOIN belbezo_t_a21s AS ss ON LPAD(causale_mov,3,'0')=ss.codice \n"
                    + "WHERE id=" + id + " ";
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            // Select requests pass "OFF" and no typed-value arrays, unlike the update in salva,
            // which passes "ON" with arrays.
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // On an error reply nothing is copied into the form and no message is shown; the
            // combos still hold the lookups loaded above.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // Each returned row posts its own runLater task, so if more than one row came back
                // the controls would end up holding the last row's values.
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject daa = arrayJson.getJSONObject(i);
                    // JSONObject.get throws JSONException when a key is absent; that ends the loop
                    // and is logged by the handler at the bottom of the method.
                    String id_testa = daa.get("id_testa").toString();
                    String cod_accisa = daa.get("cod_accisa").toString();
                    String data_mov = daa.get("data_mov").toString();
                    String tipo_record = daa.get("tipo_record").toString();
                    String tipo_richiesta = daa.get("tipo_richiesta").toString();
                    String tipo_registro = daa.get("tipo_registro").toString();
                    String codice_ufficio = daa.get("codice_ufficio").toString();
                    String anno_protocollo = daa.get("anno_protocollo").toString();
                    String numero_protocollo = daa.get("numero_protocollo").toString();
                    String numero_record = daa.get("numero_record").toString();
                    String codice_prodotto = daa.get("codice_prodotto").toString();
                    String qta_kg = daa.get("qta_kg").toString();
                    String qta_anidri_lt = daa.get("qta_anidri_lt").toString();
                    String qta_idrati_lt = daa.get("qta_idrati_lt").toString();
                    String grado_alcolico = daa.get("grado_alcolico").toString();
                    String volume_nominale = daa.get("volume_nominale").toString();
                    String numero_confezioni = daa.get("numero_confezioni").toString();
                    String tipo_documento = daa.get("tipo_documento").toString();
                    String numero_documento = daa.get("numero_documento").toString();
                    String data_doc = daa.get("data_doc").toString();
                    String dest_siglainiziale = daa.get("dest_siglainiziale").toString();
                    String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                    String tipo_mov = daa.get("tipo_mov").toString();
                    String causale_mov = daa.get("causale_mov").toString();
                    String note = daa.get("note").toString();
                    String numero_progarc = daa.get("numero_progarc").toString();
                    String numero_identificatodraft = daa.get("numero_identificatodraft").toString();
                    String progressivo_dettdaa = daa.get("progressivo_dettdaa").toString();
                    String tipo_stoccaggio = daa.get("tipo_stoccaggio").toString();
                    String descr_caumov = daa.get("descr_caumov").toString();
                    String descr_tipomov = daa.get("descr_tipomov").toString();
                    String descr_destsigla = daa.get("descr_destsigla").toString();
                    String descr_tipodoc = daa.get("descr_tipodoc").toString();
                    String descr_stoccaggio = daa.get("descr_stoccaggio").toString();

                    // The captured strings are effectively final locals, which is what lets the
                    // anonymous Runnable read them on the FX thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // An empty date is skipped and the picker keeps its current value; a
                            // non-empty one must be in ISO-8601 year-month-day form, or
                            // LocalDate.parse throws inside this Runnable.
                            if (!data_mov.equals("")) {
                                LocalDate parser = LocalDate.parse(data_mov);
                                dtp_datamov.setValue(parser);
                            }

                            if (!data_doc.equals("")) {
                                LocalDate parser = LocalDate.parse(data_doc);
                                dtp_datadoc.setValue(parser);
                            }

                            editText_annoreg.setText(anno_protocollo);
                            editText_numprot.setText(numero_protocollo);
                            editText_note.setText(note);

                            // A new object built from the stored code and its joined description
                            // is handed to the selection model, so finding the matching list entry
                            // depends on how CodiceDescrizioneComboBox compares items. An empty
                            // description means the lookup join found no row, and the first entry,
                            // the blank placeholder, is selected instead.
                            if (!descr_tipomov.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(tipo_mov, descr_tipomov);
                                cmbx_tipomov.getSelectionModel().select(des);
                            } else {
                                cmbx_tipomov.getSelectionModel().selectFirst();
                            }

                            if (!descr_destsigla.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(dest_siglainiziale, descr_destsigla);
                                cmbx_provenienza.getSelectionModel().select(des);
                            } else {
                                cmbx_provenienza.getSelectionModel().selectFirst();
                            }

                            if (!descr_tipodoc.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(tipo_documento, descr_tipodoc);
                                cmbx_tipodoc.getSelectionModel().select(des);
                            } else {
                                cmbx_tipodoc.getSelectionModel().selectFirst();
                            }

                            if (!descr_stoccaggio.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(tipo_stoccaggio, descr_stoccaggio);
                                cmbx_tipostoccaggio.getSelectionModel().select(des);
                            } else {
                                cmbx_tipostoccaggio.getSelectionModel().selectFirst();
                            }

                            // The product code is used as both code and description because
                            // fillTA20 builds both columns from the same concatenation.
                            if (!codice_prodotto.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(codice_prodotto, codice_prodotto);
                                cmbx_codiceprod.getSelectionModel().select(des);
                            } else {
                                cmbx_codiceprod.getSelectionModel().selectFirst();
                            }

                            // The padded cause code is trimmed so it lines up with the trimmed
                            // form of the padded codes coming from the cause tables.
                            if (!descr_caumov.equals("")) {
                                CodiceDescrizioneComboBox des = new CodiceDescrizioneComboBox(causale_mov.trim(), descr_caumov);
                                cmbx_causalemov.getSelectionModel().select(des);
                            } else {
                                cmbx_causalemov.getSelectionModel().selectFirst();
                            }

                            editText_gradoalcolico.setText(grado_alcolico);
                            editText_mittente.setText(dest_codiceidentificativo);
                            editText_numeroconfez.setText(numero_confezioni);
                            editText_numerodoc.setText(numero_documento);
                            editText_numprog.setText(numero_record);
                            editText_qtaanidri.setText(qta_anidri_lt);
                            editText_qtaidrati.setText(qta_idrati_lt);
                            editText_qtakg.setText(qta_kg);
                            // Setting this text fires the nominal-volume listener. Whenever the
                            // text actually changes, numero confezioni is recomputed from the
                            // hydrated litres set just above, and that computed value replaces the
                            // stored count written a few lines earlier.
                            editText_volumenominale.setText(volume_nominale);
                        }
                    });
                }
            }
        } catch (JSONException ex) {
            // JSON failures are only logged; any controls already filled keep their values and no
            // message reaches the user.
            Logger.getLogger(GenerazioneFlussoInsideModificaCController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Product lookup: both code and description are the four code columns joined into one string,
     * trimmed, in whatever order the server returns since the query has no ORDER BY.
     */
    private void fillTA20() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        // Clearing first makes repeated calls replace the list instead of appending duplicates.
        lista_ta20.clear();
        // The blank placeholder is always index 0, so selectFirst in setModifica picks an empty
        // choice, and an error reply leaves the placeholder as the only item.
        lista_ta20.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT CONCAT(cpa,nc,taric,cadd) AS codice,CONCAT(cpa,nc,taric,cadd) AS descrizione FROM belbezo_t_a20 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice").trim();
                String descrizione = rec.getString("descrizione").trim();
                lista_ta20.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Movement-type lookup, loaded without sorting or trimming, so codes and descriptions keep any
     * padding stored in the table.
     */
    private void fillTA07() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        lista_ta07.clear();
        lista_ta07.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT codice,descrizione FROM belbezo_t_a07 ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta07.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Storage-type lookup, sorted by description so the combo lists entries alphabetically after
     * the blank placeholder.
     */
    private void fillTA16() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        lista_ta16.clear();
        lista_ta16.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT codice,descrizione FROM belbezo_t_a16 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta16.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Document-type lookup, filled the same way and sorted by description.
     */
    private void fillTA05() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        lista_ta05.clear();
        lista_ta05.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT codice,descrizione FROM belbezo_t_a05 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta05.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Origin lookup for the provenance combo, sorted by description; its code ends up in
     * dest_siglainiziale on save.
     */
    private void fillTA06() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        lista_ta06.clear();
        lista_ta06.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT codice,descrizione FROM belbezo_t_a06 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta06.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * The UNION merges both cause tables and drops rows that are identical in code and
     * description; a code present in both tables with different descriptions still appears twice.
     * The result is ordered by code.
     */
    private void fillTA21() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String strJson = "";
        String data_select = "";
        lastID.add(Boolean.valueOf(false));
        lista_ta21.clear();
        lista_ta21.add(new CodiceDescrizioneComboBox("", ""));
        String str = "SELECT codice,descrizione FROM ( SELECT codice,descrizione FROM belbezo_t_a21s UNION SELECT codice,descrizione FROM belbezo_t_a21c ) AS a ORDER BY codice ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta21.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    @FXML
    private void btnClose(MouseEvent event) {
        // Closes the window that hosts the close icon, discarding unsaved edits.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        // A fresh indicator is created on every click, and the save task and its end notification
        // both refer to this instance through the field.
        wd = new WorkIndicatorDialog(btn_close.getScene().getWindow(), "Caricamento in corso...");
        // After the task ends, text containing "#ERR:" shows a toast and keeps the dialog open so
        // the user can correct it. Any other non-null text closes the window, while a null
        // labelWord leaves it open.
        wd.addTaskEndNotification((result) -> {
            if (wd != null && wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                } else {
                    Stage stage = (Stage) btn_close.getScene().getWindow();
                    stage.close();
                }
            }
        });

        // Any exception from salva, including runtime ones, is turned into "#ERR:" text so the end
        // notification sees it the same way as a server error.
        wd.exec("123", inputParam -> {
            try {
                salva(id_);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });
    }

    // Escapes a text value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled and single quotes doubled, e.g. a'b\c becomes a''b\\c, so the
        // value stays inside its quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads every control, escapes the free-text values and takes the selected codes from the
     * combos. It then sends a single UPDATE for the row in id_ and reports failures only through
     * wd.labelWord.
     */
    private void salva(String id) {
        try {
            // Date and combo values start as empty strings, so an empty picker or missing
            // selection is written as '' in the UPDATE.
            String data_mov = "";
            String numero_record = escapeSql(editText_numprog.getText());
            String codice_prodotto = "";
            String qta_kg = escapeSql(editText_qtakg.getText());
            String qta_anidri_lt = escapeSql(editText_qtaanidri.getText());
            String qta_idrati_lt = escapeSql(editText_qtaidrati.getText());
            String grado_alcolico = escapeSql(editText_gradoalcolico.getText());
            String volume_nominale = escapeSql(editText_volumenominale.getText());
            String numero_confezioni = escapeSql(editText_numeroconfez.getText());
            String tipo_documento = "";
            String numero_documento = escapeSql(editText_numerodoc.getText());
            String data_doc = "";
            String dest_siglainiziale = "";
            String dest_codiceidentificativo = escapeSql(editText_mittente.getText());
            String tipo_mov = "";
            String causale_mov = "";
            String tipo_stoccaggio = "";
            // Only the note is trimmed before escaping; the other text fields are stored as typed.
            String note = escapeSql(editText_note.getText().trim());
            String anno_proto = escapeSql(editText_annoreg.getText());
            String num_proto = escapeSql(editText_numprot.getText());

            LocalDate dtp_datamov = this.dtp_datamov.getValue();
            LocalDate dtp_datadoc = this.dtp_datadoc.getValue();
            CodiceDescrizioneComboBox codice_prod = cmbx_codiceprod.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox tipo_doc = cmbx_tipodoc.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox dest_sigl = cmbx_provenienza.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox tipo_mo = cmbx_tipomov.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox tipo_stoc = cmbx_tipostoccaggio.getSelectionModel().getSelectedItem();
            CodiceDescrizioneComboBox cau_mo = cmbx_causalemov.getSelectionModel().getSelectedItem();

            // LocalDate.toString yields the ISO year-month-day text that setModifica parses back
            // when the record is loaded again.
            if (dtp_datadoc != null) {
                data_doc = dtp_datadoc.toString();
            }
            if (dtp_datamov != null) {
                data_mov = dtp_datamov.toString();
            }

            if (codice_prod != null) {
                codice_prodotto = codice_prod.getCodice();
            }
            if (tipo_doc != null) {
                tipo_documento = tipo_doc.getCodice();
            }
            if (dest_sigl != null) {
                dest_siglainiziale = dest_sigl.getCodice();
            }
            if (tipo_mo != null) {
                tipo_mov = tipo_mo.getCodice();
            }
            if (tipo_stoc != null) {
                tipo_stoccaggio = tipo_stoc.getCodice();
            }
            if (cau_mo != null) {
                causale_mov = cau_mo.getCodice();
            }

            // An unset cause, including the blank placeholder whose code is "", is stored as "0".
            if (causale_mov.equals("")) {
                causale_mov = "0";
            }

            List<String> res2 = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();

            java.util.List<String> tipoSQLmx = new java.util.ArrayList<>();
            java.util.List<String> strSQLmx = new java.util.ArrayList<>();
            java.util.List<Integer> lenghtBidimensionalArraymx = new java.util.ArrayList<>();
            java.util.List<Boolean> lastIDmx = new java.util.ArrayList<>();
            String strJsonmx = "";
            String data_selectmx = "";

            // ipos and alores map each statement index to its row of typed values and are
            // converted into the two-dimensional arrays the JSON builder expects.
            String[][] tipo_insmx = null;
            String res[] = new String[1];
            String[][] valoremx = null;
            int iterators = 0;

            java.util.HashMap<Integer, String[]> ipos = new java.util.HashMap<>();
            java.util.HashMap<Integer, String[]> alores = new java.util.HashMap<>();
            String str = "";

            str = "UPDATE a_alcoav_c SET data_mov='" + data_mov + "',"
                    + "numero_record='" + numero_record + "',"
                    + "codice_prodotto='" + codice_prodotto + "',"
                    + "qta_kg='" + qta_kg + "',"
                    + "qta_anidri_lt='" + qta_anidri_lt + "',"
                    + "qta_idrati_lt='" + qta_idrati_lt + "',"
                    + "grado_alcolico='" + grado_alcolico + "',"
                    + "volume_nominale='" + volume_nominale + "',"
                    + "numero_confezioni='" + numero_confezioni + "',"
                    + "tipo_documento='" + tipo_documento + "',"
                    + "numero_documento='" + numero_documento + "',"
                    + "data_doc='" + data_doc + "',"
                    + "dest_siglainiziale='" + dest_siglainiziale + "',"
                    + "dest_codiceidentificativo='" + dest_codiceidentificativo + "',"
                    + "tipo_mov='" + tipo_mov + "',"
                    + "causale_mov='" + causale_mov + "',"
                    + "tipo_stoccaggio='" + tipo_stoccaggio + "',"
                    + "note='" + note + "',"
                    + "anno_protocollo='" + anno_proto + "',"
                    + " numero_protocollo='" + num_proto + "' WHERE id=" + id_;
            // One entry per list for the single statement, keeping the four lists and the two maps
            // aligned at index 0.
            lastIDmx.add(Boolean.valueOf(false));
            tipoSQLmx.add("update");
            strSQLmx.add(str);
            lenghtBidimensionalArraymx.add(0);
            // The update carries no separate typed values, so one array holding a single empty
            // string is stored under key 0 in both maps.
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators++;

            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Unlike the lookups, this request passes "ON" together with the typed-value arrays
            // built just above.
            strJsonmx = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
            data_selectmx = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJsonmx);
            // Only error replies are recorded; leaving labelWord untouched on success is what lets
            // the end notification close the dialog.
            if (data_selectmx.contains("#ERR:")) {
                wd.labelWord = data_selectmx;
            }
        } catch (JSONException ex) {
            // JSON failures while building the request are reported the same way as server errors,
            // with the "#ERR:" prefix that the end notification checks.
            wd.labelWord = "#ERR:" + ex.toString();
        }

    }
}
