/*
 * Edits one row of table a_alcoav_f: setModifica loads the row's five amounts and movement date
 * into the form, and btnSalva writes them back with an UPDATE. The row id must be set through
 * setModifica or setId_ before btnSalva runs. If the caller sets importo_disp to a positive value,
 * the saved available amount is recomputed from it and the entered figures instead of being taken
 * from its field. Afterwards, aggiornato tells the caller whether a save went through: it is set
 * when saving starts and cleared when the server answers with an error.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class GenerazioneFlussoInsideModificaFController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private StackPane stack; 
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private Label nome_flusso;
    @FXML
    private JFXDatePicker dtp_data;
    @FXML
    private JFXTextField editText_importodisp;
    @FXML
    private JFXTextField editText_importoimp;
    @FXML
    private JFXTextField editText_importoscaduto;
    @FXML
    private JFXTextField editText_importoversato;
    @FXML
    private JFXTextField editText_importorientro;

    public AnchorPane getParent() {
        return parent;
    }

    double xOffset = 0;
    double yOffset = 0;
    WorkIndicatorDialog wd = null;

    public void setParent(AnchorPane parent) {
        this.parent = parent;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Each amount field gets the shared numeric-only input rule from the main controller's
        // utility.
        FXMLDocumentController.util.addOnlyNumber(editText_importoimp);
        FXMLDocumentController.util.addOnlyNumber(editText_importodisp);
        FXMLDocumentController.util.addOnlyNumber(editText_importorientro);
        FXMLDocumentController.util.addOnlyNumber(editText_importoscaduto);
        FXMLDocumentController.util.addOnlyNumber(editText_importoversato);
    }

    String id_ = "";

    public String getId_() {
        return id_;
    }

    public void setId_(String id_) {
        this.id_ = id_;
    }

    /**
     * Stores the id for the later UPDATE, then runs one SELECT for that row and copies its values
     * into the fields; if no row matches, the form stays blank.
     */
    public void setModifica(String id) {
        id_ = id;
        try {
            java.util.List<String> tipoSQL = new ArrayList<>();
            java.util.List<String> strSQL = new ArrayList<>();
            java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            java.util.List<Boolean> lastID = new ArrayList<>();
            String str;
            String data_select = "";

            lastID.add(false);
            // The query keys on id alone; if several rows came back, the last one's values would
            // remain in the form.
            str = "SELECT importo_sped,importo_terzecopie,importo_provacc,importo_provvscaduti,importo_disponibile,data_mov \n"
                    + "FROM a_alcoav_f\n"
                    + "WHERE id=" + id + " ";
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject daa = arrayJson.getJSONObject(i);
                    String importo_sped = daa.get("importo_sped").toString();
                    String importo_terzecopie = daa.get("importo_terzecopie").toString();
                    String importo_provacc = daa.get("importo_provacc").toString();
                    String importo_provvscaduti = daa.get("importo_provvscaduti").toString();
                    String data_mov = daa.get("data_mov").toString();
                    String importo_disponibile = daa.get("importo_disponibile").toString();
                    // Field mapping: importo_sped goes to the impegnato field, importo_terzecopie
                    // to rientro, importo_provacc to versato and importo_provvscaduti to scaduto;
                    // btnSalva writes them back by the same mapping.
                    editText_importodisp.setText(importo_disponibile);
                    editText_importoimp.setText(importo_sped);
                    editText_importorientro.setText(importo_terzecopie);
                    editText_importoscaduto.setText(importo_provvscaduti);
                    editText_importoversato.setText(importo_provacc);

                    // data_mov must be ISO yyyy-MM-dd text; any other form makes LocalDate.parse
                    // throw DateTimeParseException, which the JSONException handler does not
                    // catch.
                    LocalDate parser = LocalDate.parse(data_mov);
                    dtp_data.setValue(parser);
                  
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussoInsideModificaFController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    /**
     * True after a save that got no "#ERR:" reply; it is set before saving and cleared on an error
     * reply.
     */
    boolean aggiornato = false;

    public boolean isAggiornato() {
        return aggiornato;
    }

    public void setAggiornato(boolean aggiornato) {
        this.aggiornato = aggiornato;
    }

    /**
     * Base for recomputing the available amount on save; the default of 0 keeps the typed value.
     */
    BigDecimal importo_disp = new BigDecimal(0);

    public BigDecimal getImporto_disp() {
        return importo_disp;
    }

    public void setImporto_disp(BigDecimal importo_disp) {
        this.importo_disp = importo_disp;
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        try {
            // Set first, and cleared only on an error reply.
            setAggiornato(true);
            String importo_disponibile = editText_importodisp.getText().trim();
            String importo_impegnato = editText_importoimp.getText().trim();
            String importo_scaduto = editText_importoscaduto.getText().trim();
            String importo_versato = editText_importoversato.getText().trim();
            String importo_rientro = editText_importorientro.getText().trim();

            LocalDate dtparse = dtp_data.getValue();
            String data_mov = "";
            // An empty date picker saves today's date.
            if (dtparse != null) {
                data_mov = dtparse.toString();
            } else {
                data_mov = LocalDate.now().toString();
            }
            // Blank amounts are saved as 0.
            if (importo_disponibile.equals("")) {
                importo_disponibile = "0";
            }
            if (importo_impegnato.equals("")) {
                importo_impegnato = "0";
            }

            if (importo_scaduto.equals("")) {
                importo_scaduto = "0";
            }
            if (importo_versato.equals("")) {
                importo_versato = "0";
            }
            if (importo_rientro.equals("")) {
                importo_rientro = "0";
            }
            // Normalises each amount through BigDecimal, so "1e2" becomes "100"; text that is not
            // a number makes the constructor throw NumberFormatException.
            importo_disponibile = new BigDecimal(importo_disponibile).toPlainString();
            importo_impegnato = new BigDecimal(importo_impegnato).toPlainString();
            importo_scaduto = new BigDecimal(importo_scaduto).toPlainString();
            importo_versato = new BigDecimal(importo_versato).toPlainString();
            importo_rientro = new BigDecimal(importo_rientro).toPlainString();
            // Recomputes only when the base is positive: base + versato + rientro - impegnato -
            // scaduto, rounded half-up to 2 places. Example: base 100, versato 20, rientro 5,
            // impegnato 30 and scaduto 10 give 85.00, which replaces the typed available amount.
            if (importo_disp.doubleValue() > 0) {
                BigDecimal imp = importo_disp.add(new BigDecimal(importo_versato)).add(new BigDecimal(importo_rientro)).subtract(new BigDecimal(importo_impegnato)).subtract(new BigDecimal(importo_scaduto));
                importo_disponibile = imp.setScale(2,RoundingMode.HALF_UP).toString();
            }
            // update della riga della tabella a_alcoav_f
            java.util.List<String> fieldname = new ArrayList<>();
            java.util.List<String> valore = new ArrayList<>();
            java.util.List<String> tipo_ins = new ArrayList<>();

            java.util.List<String> tipoSQLmx = new ArrayList<>();
            java.util.List<String> strSQLmx = new ArrayList<>();
            java.util.List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            java.util.List<Boolean> lastIDmx = new ArrayList<>();
            String[][] tipo_insmx = null;
            String[] res = new String[1];
            String[][] valoremx = null;

            int iterators = 0;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            String str = "";

            // The column mapping matches setModifica's, using the recomputed or typed available
            // amount and the chosen date.
            str = "UPDATE a_alcoav_f SET importo_disponibile='" + importo_disponibile + "',importo_provvscaduti='" + importo_scaduto + "',importo_provacc='" + importo_versato + "',importo_terzecopie='" + importo_rientro + "',importo_sped='" + importo_impegnato + "',data_mov='" + data_mov + "' "
                    + "WHERE id=" + id_;

            lastIDmx.add(false);
            tipoSQLmx.add("update");
            strSQLmx.add(str);
            lenghtBidimensionalArraymx.add(0);

            // One-row parameter arrays, both built from the same single-empty-string row, go with
            // the "ON" payload; the SELECT calls send null for these instead.
            res[0] = "";
            ipos.put(iterators, res);
            alores.put(iterators, res);
            iterators++;

            tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // On an error reply, the window stays open, aggiornato goes back to false and the
            // server text is shown in a toast.
            if (data_select.contains("#ERR:")) {
                setAggiornato(false);
                FXMLDocumentController.toast.startToast(data_select, "ERRORE", "ERRORE");
                return;
            }

            // The window closes only after a reply without "#ERR:".
            Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close();
        } catch (JSONException ex) {
            Logger.getLogger(GenerazioneFlussoInsideModificaFController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
