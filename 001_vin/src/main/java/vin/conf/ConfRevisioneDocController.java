/*
 * Lets the user revise the series, number, date, advance and withholding of one f_movimenti_mx
 * record, then write the values back with a single UPDATE. setId loads the record into the fields
 * and stores its id, which salva later uses in its WHERE clause, so setId has to run before a
 * save. Both the read and the write send a JSON request, built by util.makeStringJsonDB and
 * prefixed with "dbInteraction#@", through sk1Comm. Any reply containing "#ERR:" counts as a
 * failure. btnSalva runs salva as a WorkIndicatorDialog task, and salva's 1 or 0 decides whether
 * the window closes with a toast or stays open with an error alert.
 */
package vin.conf;

import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;

import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class ConfRevisioneDocController implements Initializable {
    JasperReport jasperReport = new JasperReport();

    @FXML
    private TextField editText_acconto;
    List<String> docsMX = new ArrayList<>();
    String[] res = new String[1];
    HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
    HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
    @FXML
    private Label label_revisionedoc;
    @FXML
    private TextField editText_serie;
    @FXML
    private TextField editText_numero;
    @FXML
    private DatePicker dtp_datadoc;
    
    public void setTitle(String title) {
        this.label_revisionedoc.setText(title);
    }
    /**
     * Also fills the form from the server reply. If the reply holds several rows, each row
     * overwrites the fields, so the last row wins. An empty array leaves the fields at their
     * initialize defaults.
     */
    public void setId(String id) throws JSONException, ParseException {
        this.id_doc=id;
    
        String type = "select", select = " SELECT numerodoc,data_registrazione,data_doc,iva,tipo,extra_acconto,serie,tipo_trattenuta,trattenuta FROM f_movimenti_mx WHERE id=" + id_doc;
        List<String> tipoSQLi = new ArrayList<>();
        List<String> strSQLi = new ArrayList<>();
        List<Integer> lenghtBidimensionalArrayi = new ArrayList<>();
        List<Boolean> lastIDi = new ArrayList();
        lastIDi.add(false);
        strSQLi.add(select);
        tipoSQLi.add(type);
        lenghtBidimensionalArrayi.add(0);

        String strJson = util.makeStringJsonDB("ON", tipoSQLi, strSQLi, null, null, lastIDi, lenghtBidimensionalArrayi);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJsons = jsonUtil.strJsonToJSONArray(data_select);
            for (int k = 0; k < arrayJsons.length(); k++) {
                JSONObject recs = arrayJsons.getJSONObject(k);
                String serie = recs.get("serie").toString();
                String numerodoc = recs.get("numerodoc").toString();
                String data_doc = recs.get("data_doc").toString();
                String extra_acconto = recs.get("extra_acconto").toString();
                String tipo_trattenuta = recs.get("tipo_trattenuta").toString();
                String trattenuta = recs.get("trattenuta").toString();
                // numerodoc arrives as text that may carry decimals, so it goes through Double and
                // intValue, and "12.0" shows as "12" in the number field.
                Double numeroDocValue = Double.parseDouble(numerodoc);

                editText_acconto.setText(extra_acconto);
                editText_numero.setText(String.valueOf(numeroDocValue.intValue()));
                editText_serie.setText(serie);
                // LocalDate.parse accepts only the ISO yyyy-MM-dd form, so a date in another shape
                // throws DateTimeParseException out of setId.
                dtp_datadoc.setValue(LocalDate.parse(data_doc));
                editText_trattenuta.setText(trattenuta);
                cmbx_trattenuta.getSelectionModel().select(tipo_trattenuta);
                // The title takes the raw numerodoc string rather than the integer shown in the
                // field.
                setTitle("Revisione Doc.N. "+numerodoc+"/"+serie+" del "+util.AnnoMeseGiornoTOGiornoMeseAnno(data_doc));
            }
            
        }
    }

    String labelString = "";
    String id_doc="";
      ObservableList<String> lista_tipo = FXCollections.observableArrayList();
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
        try {
             // Accepts an empty string, digits only, or digits with one dot and optional decimals:
             // "", "12", "12." and "12.5" pass, while ".5" and "1.2.3" fail. A failing edit
             // returns null, which rejects the change, so the field keeps its previous text.
             Pattern numericPattern = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter<String> accontoFormatter = new TextFormatter<>(change ->
                numericPattern.matcher(change.getControlNewText()).matches() ? change : null);

            // Each field gets its own formatter instance, because JavaFX lets a TextFormatter
            // belong to only one control.
            TextFormatter<String> numeroFormatter = new TextFormatter<>(change ->
                numericPattern.matcher(change.getControlNewText()).matches() ? change : null);

            
             TextFormatter<String> trattenutaFormatter = new TextFormatter<>(change ->
                numericPattern.matcher(change.getControlNewText()).matches() ? change : null);

            editText_acconto.setTextFormatter(accontoFormatter);
            editText_numero.setTextFormatter(numeroFormatter);
             editText_trattenuta.setTextFormatter(trattenutaFormatter);
            // These two entries are the only withholding types on offer. The first, "%", is the
            // default until setId selects the stored type.
            lista_tipo.add("%");
            lista_tipo.add("$");
            
            cmbx_trattenuta.setItems(lista_tipo);
            cmbx_trattenuta.getSelectionModel().selectFirst();

        } catch (Exception ex) {
            Logger.getLogger(ConfRevisioneDocController.class.getName()).log(Level.SEVERE, null, ex);
        }



    }

    @FXML
    void btnSalva(ActionEvent event) {
         // wd is a field so the end-notification lambda can read labelWord, the text shown in the
         // error alert, before releasing the dialog.
         wd = new WorkIndicatorDialog<>(editText_serie.getScene().getWindow(), "Salvataggio in corso...");
        wd.addTaskEndNotification(result -> {
            // Zero is salva's failure value, including the validation rejects. Any other value
            // counts as success, which closes the stage.
            if (((Integer) result) == 0) {
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                System.out.println(result);
                labelString = wd.labelWord;
                wd = null;

            } else {
                System.out.println(result);
                labelString = wd.labelWord;
                   wd = null;
                toast.startToast("Operazione completata con successo", "SUCCESSO", "SUCCESSO");
                Stage stage = (Stage) editText_numero.getScene().getWindow();
              
                stage.close();
            }
          
           
        });

        wd.exec("123", inputParam -> {

            // res starts at 0, so an exception thrown by salva is logged and still reaches the
            // error branch.
            int res = 0;
            try {
                res = salva();
            } catch (Exception ex) {
                Wbs.log.error("Class:ConfAccontoSaldoController - " + GLOBAL_UTENTE + " - contabilizza()"+ ex.getMessage());
            }
            return res;
        });
    }
 WorkIndicatorDialog wd = null;

    List<String> tipoSQLmx = new ArrayList<>();
    List<String> strSQLmx = new ArrayList<>();
    List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
    List<Boolean> lastIDmx = new ArrayList<>();
    String[][] tipo_insmx = null;
    String[][] valoremx = null;
    Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
    Map<Integer, List<String>> map2 = new HashMap<Integer, List<String>>();
    int iterators = 0;
    /**
     * Returns 1 on success and 0 on failure. Blank advance, number and withholding default to "0".
     * A blank series or an unset date returns 0 before anything is sent. Because a blank number
     * becomes "0", it is then rejected by the zero-number check as well.
     */
    private int salva() throws JSONException {

        int res = 1;
        String serie = editText_serie.getText().trim();
        String numero = editText_numero.getText().trim();
        String extra_acconto = editText_acconto.getText().trim();
            String data = "";
            String trattenuta = editText_trattenuta.getText().trim();
            String tipo_trattenuta = cmbx_trattenuta.getSelectionModel().getSelectedItem();
            if(trattenuta.equals("")){
                trattenuta="0";
            }
        LocalDate dt = dtp_datadoc.getValue();
        if (dt != null) {
            data = dt.toString();
        }

       
        if (extra_acconto.equals("")) {
            extra_acconto = "0";
        }

       
        if (numero.equals("")) {
            numero = "0";
        }

        
        if (serie.equals("")) {
            return 0;
        }

       
        if (data.equals("")) {
            return 0;
        }

       
        // Example: an empty number field becomes "0", parseInt gives 0, and the method returns 0
        // without contacting the server.
        if (Integer.parseInt(numero) == 0) {
            return 0;
        }

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList();

        String str = "", sql = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        // Both 1x65 arrays are handed to makeStringJsonDB, but only their first cell gets a value,
        // an empty string.
        tipo_ins = new String[1][65];
        valore = new String[1][65];

        // escape the free-text series before embedding it in the SQL literal
        String serieSql = serie.replace("\\", "\\\\").replace("'", "''");
            lastID.add(false);
            tipoSQL.add("update");
            // numero, extra_acconto and trattenuta go into the statement unquoted as numbers, and
            // the text formatters limit them to digits and one dot. serieSql is already escaped:
            // for example, O'Neil becomes O''Neil.
            sql = "UPDATE  f_movimenti_mx SET serie='" + serieSql + "',numerodoc=" + numero + ",data_doc='" + data + "',extra_acconto=" + extra_acconto + ",tipo_trattenuta='"+tipo_trattenuta+"',trattenuta="+trattenuta+" WHERE id=" + id_doc;
            strSQL.add(sql);
            lenghtBidimensionalArray.add(0);

            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            
    

        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Only an "#ERR:" marker turns the result into 0. Any other reply keeps res at 1.
        if (data_select.contains("#ERR:")) {
            res = 0;
        }
      

        return res;
    }

    @FXML
    private ComboBox<String> cmbx_trattenuta;

    @FXML
    private TextField editText_trattenuta;
}
