/*
 * Exports SIAN catalogue data for the current company to an .xls file. btnActionStampa asks for a
 * target file and then for a TEST or REALE mode in an in-window dialog. OK runs doWork inside a
 * WorkIndicatorDialog. doWork sends a "#@"-delimited request to the server, turns the JSON reply
 * into ColumnTableSian rows in lista_table, and calls SaveFile to write them with Apache POI. The
 * fields alladata, edit and wd carry state from the dialog into the background work, and
 * wd.labelWord carries error text back to the end-of-task handler. Two helpers fill the DOP/IGP
 * code and product fields from modal search windows.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSian;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class StampaSIANgrealeController implements Initializable  {

    @FXML
    private Label label_dalladata, label_alladata, label_prodotto, label_annata,
    label_codoper, label_coddopigp;
    @FXML
    private JFXRadioButton chk_imbo, chk_sfuso, chk_tutto;
    @FXML
    JFXRadioButton chk_standard, chk_estesa, chk_pdf, chk_xls;
    @FXML
    private DatePicker dtp_dalladata, dtp_alladata;
    @FXML
    private JFXTextField editText_prodotto, editText_annata, editText_codoper;
    @FXML
    private HBox box_dopigp;
    @FXML
    private JFXTextField editText_coddopigp;

    JasperReport jasperReport = new JasperReport();
    /**
     * Each of the three groups stays null until initialize creates it, attaches its radio buttons
     * and picks a default toggle.
     */
    ToggleGroup groupTipoVino=null;
    ToggleGroup groupTipoStampa=null;
    ToggleGroup groupTipoStampa2=null;
    @FXML
    StackPane stack_;


    @FXML
    void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
    }

    /**
     * Opens the shared code/description search window on the sian_t_dopigp table and copies the
     * chosen code into the DOP/IGP field.
     */
    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();

        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
        final SearchTableCodiceDescrizioneController controller = loader.getController();
        controller.setTable("sian_t_dopigp");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        // showAndWait blocks until the modal window closes, so the getters below read the user's
        // final choice.
        stage.showAndWait();

        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        // An empty code means nothing was picked, and the field keeps its previous text instead of
        // being cleared.
        if(!codice.equals(""))
        {
            editText_coddopigp.setText(codice);
        }
    }

    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException {

    }

    /**
     * Set when OK is pressed and reset to null by the end-of-task handler. doWork writes its error
     * text into wd.labelWord, so it needs wd to be set while the task runs.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Kept as a field so the background lambda in the OK handler can read the TEST/REALE selection
     * after the dialog is built.
     */
    ComboBox <String> edit;
    ComboBox <String> edit2;
    /**
     * Keeps the previous value when the picker is empty. It is "" until a date has been read once.
     */
    String alladata = "";
    /**
     * Runs in three stages: choose the output file, choose TEST or REALE in an overlay dialog,
     * then start doWork under a progress indicator. Nothing is written until OK is pressed.
     */
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        try {
            FileChooser fileChooser = new FileChooser();
            //Set extension filter
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
            fileChooser.getExtensionFilters().add(extFilter);

            // Returns null when the user cancels the chooser, and then no dialog is shown and no
            // work starts.
            File file = fileChooser.showSaveDialog(dtp_alladata.getContextMenu());
            if (file != null) {
                LocalDate dtpo = dtp_alladata.getValue();
                // The date is turned into ISO text, for example 2024-03-31, which doWork places in
                // the request string.
                if (dtpo != null) {
                    alladata = dtpo.toString();
                }
                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                dialogLayout.setHeading(new Text("TEST - REALE"));
                edit = new ComboBox<String>();
                // The trailing space makes both items five characters long, so substring(0, 5)
                // followed by trim gives "TEST" or "REALE".
                edit.getItems().add("TEST ");
                edit.getItems().add("REALE");
                edit.setCursor(Cursor.HAND);
                HBox lolo2 = new HBox();
                lolo2.getChildren().add(edit);
                lolo2.setSpacing(5);
                lolo2.setAlignment(Pos.CENTER);
                dialogLayout.setBody(lolo2);
                // The dialog is layered over stack_ rather than opened in a new window, so it
                // stays inside the current scene.
                JFXDialog dialog = new JFXDialog(stack_, dialogLayout, JFXDialog.DialogTransition.CENTER);
                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                JFXButton btn = new JFXButton("OK");
                btn.setCursor(Cursor.HAND);
                btn.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // A new indicator is created on every OK press, owned by the window that
                        // holds stack_.
                        wd = new WorkIndicatorDialog(stack_.getScene().getWindow(), "Caricamento in corso...");
                        // Runs after the task finishes. Any text that doWork put into labelWord
                        // containing "#ERR" is shown as an error alert, and the choice dialog is
                        // then closed.
                        wd.addTaskEndNotification(result -> {
                            System.out.println(result);
                            if (wd.labelWord.contains("#ERR")) {
                                util.alertWindow(Alert.AlertType.ERROR, wd.labelWord, "ERRORE", "ERRORE");
                            }
                            // Clearing wd here means the next OK press starts from a fresh
                            // indicator.
                            wd = null;
                            dialog.close();
                        });
                        // The second argument is the work itself. Its return value is always 1,
                        // whether or not doWork succeeded, so success or failure is reported only
                        // through labelWord.
                        wd.exec("123", inputParam -> {
                            try {
                                // For example, "REALE".substring(0, 5) gives "REALE", and "TEST
                                // ".substring(0, 5).trim() gives "TEST". If no item is selected,
                                // getSelectedItem gives null and the call throws into the catch
                                // below.
                                String tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                                if (!tipoInvio.equals("")) {
                                    doWork(alladata, tipoInvio, file);
                                }
                            }catch(Exception ex){
                                // Exceptions from doWork are only printed here. They do not set
                                // labelWord, so the end handler shows no alert for them.
                                System.out.println(ex.toString());
                            };
                            return 1;
                        });
                    }
                });
                // ANNULLA closes the dialog without creating an indicator, so no request is sent.
                JFXButton btn2 = new JFXButton("ANNULLA");
                btn2.setCursor(Cursor.HAND);
                btn2.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        dialog.close();
                    }
                });
                btn.setPadding(new Insets(5));
                btn2.setPadding(new Insets(5));
                btn.setStyle("-fx-background-color: #00A65A;" +
                        "-fx-text-fill: #FFFFFF;" +
                        "-fx-font-weight: bold;" +
                        "-fx-font-size: 14px;");
                btn2.setStyle("-fx-background-color: #ACACAC;" +
                        "-fx-text-fill: #FFFFFF;" +
                        "-fx-font-weight: bold;" +
                        "-fx-font-size: 14px;");
                HBox lolo = new HBox();
                lolo.getChildren().add(btn);
                lolo.getChildren().add(btn2);
                lolo.setSpacing(5);
                dialogLayout.setActions(lolo);
                // Sets stack_ as the container again before show, matching the container passed to
                // the constructor.
                dialog.setDialogContainer(stack_);
                dialog.show();
            }
        }catch(Exception e){

        }
    }

    /**
     * Writes lista_table to an HSSF (.xls) workbook: one styled header row, then one row per entry
     * in list order. It must be called after doWork has filled the list.
     */
    private void SaveFile(File file)
    {
        try {
            // Opening the stream creates or truncates the file before any workbook content exists.
            FileOutputStream fileOut = new FileOutputStream(file);
            //Create blank workbook      //Create a blank sheet
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
            // This style (light blue fill, bold white font) is applied only to the header cells,
            // and data cells keep the default style.
            CellStyle style = workbook.createCellStyle();
            style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
            style.setFillPattern(CellStyle.SOLID_FOREGROUND);
            Font font = workbook.createFont();
            font.setColor(HSSFColor.WHITE.index);
            font.setBold(true);
            style.setFont(font);
            //Create row object
            Row row1 = worksheet.createRow((short) 0);

            //Now column values of the rows

            Cell cell = row1.createCell((short) 0);
            // The header titles run from column 0 to 25 in the same order as the getter calls in
            // the data loop below. Adding or moving a column means changing both places.
            cell.setCellValue("GIACENZA SIAN");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 1);
            cell.setCellValue("CODICE SIAN");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 2);
            cell.setCellValue("CODICE CATEGORIA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 3);
            cell.setCellValue("CODICE STATO FISICO");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 4);
            cell.setCellValue("ATTO CERTIFICATO");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 5);
            cell.setCellValue("ANNATA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 6);
            cell.setCellValue("%ANNATA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 7);
            cell.setCellValue("BIOLOGICO");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 8);
            cell.setCellValue("CODICE CLASSIFICAZIONE");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 9);
            cell.setCellValue("CODICE COLORE");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 10);
            cell.setCellValue("CODICE DOP/IGP");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 11);
            cell.setCellValue("CODICE EBACCHUS");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 12);
            cell.setCellValue("CODICE PARTITA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 13);
            cell.setCellValue("CODICE SOTTOZONA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 14);
            cell.setCellValue("CODICE VIGNA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 15);
            cell.setCellValue("CODICE ZONA VITICOLA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 16);
            cell.setCellValue("NUM.CERT.DOP");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 17);
            cell.setCellValue("DATA CERTIFICAZIONE");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 18);
            cell.setCellValue("MASSA VOLUMICA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 19);
            cell.setCellValue("MENZIONI");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 20);
            cell.setCellValue("ORIGINE UVE");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 21);
            cell.setCellValue("PAESI PROVENIENZA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 22);
            cell.setCellValue("PRATICHE ENOLOGICHE");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 23);
            cell.setCellValue("PROVENIENZA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 24);
            cell.setCellValue("VARIETA");
            cell.setCellStyle(style);
            cell = row1.createCell((short) 25);
            cell.setCellValue("PERC_VARIETA");
            cell.setCellStyle(style);
            // Data rows start at index 1, directly under the header row at index 0.
            int y = 1;
            for (int i = 0; i < lista_table.size(); i++) {
                // The row index goes through a short cast, which holds values only up to 32767.
                Row row = worksheet.createRow((short) y);

                cell = row.createCell((short) 0);
                cell.setCellValue(lista_table.get(i).getColumn_giacenzaSian());
                cell = row.createCell((short) 1);
                cell.setCellValue(lista_table.get(i).getColumn_codsian());
                cell = row.createCell((short) 2);
                cell.setCellValue(lista_table.get(i).getColumn_codcategoria());
                cell = row.createCell((short) 3);
                cell.setCellValue(lista_table.get(i).getColumn_codstatofisico());
                cell = row.createCell((short) 4);
                cell.setCellValue(lista_table.get(i).getColumn_codattocert());
                cell = row.createCell((short) 5);
                cell.setCellValue(lista_table.get(i).getColumn_annata());
                cell = row.createCell((short) 6);
                cell.setCellValue(lista_table.get(i).getColumn_percannata());
                cell = row.createCell((short) 7);
                cell.setCellValue(lista_table.get(i).getColumn_codbiologico());
                cell = row.createCell((short) 8);
                cell.setCellValue(lista_table.get(i).getColumn_codclassificazione());
                cell = row.createCell((short) 9);
                cell.setCellValue(lista_table.get(i).getColumn_codcolore());
                cell = row.createCell((short) 10);
                cell.setCellValue(lista_table.get(i).getColumn_coddopigp());
                cell = row.createCell((short) 11);
                cell.setCellValue(lista_table.get(i).getColumn_codebacchus());
                cell = row.createCell((short) 12);
                cell.setCellValue(lista_table.get(i).getColumn_codpartita());
                cell = row.createCell((short) 13);
                cell.setCellValue(lista_table.get(i).getColumn_codsottozona());
                cell = row.createCell((short) 14);
                cell.setCellValue(lista_table.get(i).getColumn_codvigna());
                cell = row.createCell((short) 15);
                cell.setCellValue(lista_table.get(i).getColumn_codzonaviticola());
                cell = row.createCell((short) 16);
                cell.setCellValue(lista_table.get(i).getColumn_codnumcertdop());
                cell = row.createCell((short) 17);
                cell.setCellValue(lista_table.get(i).getColumn_coddatacertdop());
                cell = row.createCell((short) 18);
                cell.setCellValue(lista_table.get(i).getColumn_codmassavolumica());
                cell = row.createCell((short) 19);
                cell.setCellValue(lista_table.get(i).getColumn_codmenzioni());
                cell = row.createCell((short) 20);
                cell.setCellValue(lista_table.get(i).getColumn_codorigineuve());
                cell = row.createCell((short) 21);
                cell.setCellValue(lista_table.get(i).getColumn_codpaesiprovenienza());
                cell = row.createCell((short) 22);
                cell.setCellValue(lista_table.get(i).getColumn_codpraticheenologiche());
                cell = row.createCell((short) 23);
                cell.setCellValue(lista_table.get(i).getColumn_codprovenienza());
                cell = row.createCell((short) 24);
                cell.setCellValue(lista_table.get(i).getColumn_codvarieta());
                cell = row.createCell((short) 25);
                cell.setCellValue(lista_table.get(i).getColumn_codpercvarieta());
                y++;
            }
            //Write workbook to file
            workbook.write(fileOut);
            //Flush data from memory to file
            fileOut.flush();
            //Close file
            fileOut.close();

        }catch(FileNotFoundException e){
            // Open and write failures are shown in an error alert, and the method returns without
            // rethrowing.
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }catch (IOException e){
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());

        }
    }



    /**
     * Shared between doWork, which clears and fills it, and SaveFile, which reads it. Its contents
     * are those of the last request.
     */
    List <ColumnTableSian> lista_table = new ArrayList<ColumnTableSian>();

    /**
     * Builds and sends one catalogue request, converts each JSON record into a ColumnTableSian,
     * and saves the file only if every record converts. Server errors are reported through
     * wd.labelWord rather than thrown.
     */
    private void doWork(String  alladata,String variabile,File file) throws Exception {

        // Cleared at the start so that a failed request cannot leave rows from an earlier export
        // in the list.
        lista_table.clear();
        String dadata = "";
        // The start date comes from the shared ricerca helper. It is sent one day later, so
        // "2018-12-31" becomes "2019-01-01", except for the fixed 2017-01-01 base date, which is
        // sent unchanged.
        LocalDate endtime2 = LocalDate.parse(ricerca.getDallaDataInizioAnno());
        if (endtime2!=null) {
            if (endtime2.toString().equals("2017-01-01"))
            {
                dadata = endtime2.toString();
            }
            else
            {
                dadata = endtime2.plusDays(1).toString();
            }
        }
        // The fields are joined with "#@": the command name, company, sub-company, ICQRF code,
        // client code, TEST/REALE mode and end date, then four empty fields, the client code
        // again, the start date and "true". Field position matters to the receiver.
        String stringadapassare = "WebServiceSIANCatalogo"+"#@"+GLOBAL_AZIENDA+"#@"+GLOBAL_SOTTOAZZ+"#@"+GLOBAL_ICQRF+"#@"+GLOBAL_CODCOMM+"#@"+variabile+"#@"+alladata+"#@#@#@#@#@"+GLOBAL_CODCOMM+"#@"+dadata+"#@true";

        // A blocking network call. Because doWork runs inside the indicator task, this waits
        // without the OK handler itself blocking.
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, stringadapassare);

        String rT = data_select;
        // Any reply containing "#ERR:" is treated as a failure, and the whole reply text is used
        // for the message in the else branch.
        if (!rT.contains("#ERR:"))
        {

            lista_table.clear();
            // On success the reply is expected to be a JSON array with one object per catalogue
            // entry.
            JSONArray arrayJson =  jsonUtil.strJsonToJSONArray(rT);
            for(int i=0;i<arrayJson.length();i++){
                try
                {
                    // Any exception for a record is caught below, whether from getJSONObject, a
                    // missing key or an unparsable number.
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // A missing quantity comes back as the literal text "null" and is blanked out.
                    // The "0" fallback in q is what qta_sian below is parsed from, so a missing
                    // quantity is exported as zero.
                    String q = rec.get("qta_sian").toString().replace("null","");
                    if (q.equals(""))  {  q="0";  }
                    // org.json's getString throws when a key is absent, so every key listed here
                    // must be present in each record.
                    String codice_sian = rec.getString("codice_sian");
                    String codice_wbs = rec.getString("codice_wbs");
                    String sian_cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                    String sian_cat_prodotto = rec.getString("sian_cat_prodotto");
                    String sian_atto_certificato = rec.getString("sian_atto_certificato");
                    String sian_annata = rec.getString("sian_annata");
                    String sian_annata_percentuale = rec.getString("sian_annata_percentuale");
                    String sian_biologico = rec.getString("sian_biologico");
                    String sian_classificazione = rec.getString("sian_classificazione");
                    String sian_colore = rec.getString("sian_colore");
                    String sian_codice_dop_igp = rec.getString("sian_codice_dop_igp");
                    String sian_cod_ebac = rec.getString("sian_cod_ebac");
                    String sian_cod_partita_gg_inv = rec.getString("sian_cod_partita_gg_inv");
                    String sian_cod_sottozona = rec.getString("sian_cod_sottozona");
                    String sian_cod_vigna = rec.getString("sian_cod_vigna");
                    String sian_cod_zona_viticola = rec.getString("sian_cod_zona_viticola");
                    String num_ido = rec.getString("num_ido");
                    String data_ido = rec.getString("data_ido");
                    String sian_massa_volumica = rec.getString("sian_massa_volumica");
                    String sian_menzioni = rec.getString("sian_menzioni");
                    String sian_origine_uve = rec.getString("sian_origine_uve");
                    String sian_paese_provenienza= rec.getString("sian_paese_provenienza");
                    String sian_pratiche_eno = rec.getString("sian_pratiche_eno");
                    String sian_paese = rec.getString("sian_paese");
                    String sian_varieta = rec.getString("sian_varieta");
                    String sian_perc_varieta= rec.getString("sian_perc_varieta");
                    // Because of the "0" fallback above, this parse fails only on non-numeric
                    // text.
                    Double qta_sian = Double.parseDouble(q);
                    // Unlike qta_sian, qta_wbs has no fallback. A "null" or non-numeric value
                    // makes parseDouble throw, which ends the loop through the catch below.
                    Double qta_wbs = Double.parseDouble(rec.get("qta_wbs").toString());
                    String qta_diff = rec.get("qta_diff").toString();
                    String sian_altre_varieta = rec.getString("sian_altre_varieta");
                    String committente = rec.getString("committente");

                    String descr_catprod = rec.getString("descr_catprod");
                    String descr_classificazione = rec.getString("descr_classificazione");
                    String descr_attocertificato = rec.getString("descr_attocertificato");
                    String descr_codstatofisico = rec.getString("descr_codstatofisico");
                    String descr_colore = rec.getString("descr_colore");
                    String descr_biologico = rec.getString("descr_biologico");
                    String descr_dopigp = rec.getString("descr_dopigp");
                    String descr_sottozona = rec.getString("descr_sottozona");
                    String descr_menzioni = rec.getString("descr_menzioni");
                    String descr_ebacchus = rec.getString("descr_ebacchus");
                    String descr_paeseprov = rec.getString("descr_paeseprov");
                    String descr_zonavit = rec.getString("descr_zonavit");
                    String descr_vigna = rec.getString("descr_vigna");


                    // The limit -1 keeps empty trailing parts. "A|B" becomes the description of A
                    // plus "|" plus the description of B plus "|". An empty string still gives one
                    // element, so the result is the description of "" followed by "|".
                    String prtnlo[] = sian_pratiche_eno.split("\\|",-1);
                    sian_pratiche_eno="";
                    if (prtnlo!=null && prtnlo.length>0) {
                        for (int j = 0; j < prtnlo.length; j++) {
                            sian_pratiche_eno = sian_pratiche_eno + ricerca.getDescrizionePraticheEnologiche(prtnlo[j])+"|";
                        }
                    }
                    // The same code-to-description expansion, using the country-of-origin lookup.
                    prtnlo = sian_paese_provenienza.split("\\|",-1);
                    sian_paese_provenienza="";
                    if (prtnlo!=null && prtnlo.length>0) {
                        for (int j = 0; j < prtnlo.length; j++) {
                            sian_paese_provenienza = sian_paese_provenienza + ricerca.getDescrizionePaeseProv(prtnlo[j])+"|";
                        }
                    }
                    // The same expansion again, using the grape-variety lookup.
                    prtnlo = sian_varieta.split("\\|",-1);
                    sian_varieta = "";
                    if (prtnlo!=null && prtnlo.length>0) {
                        for (int j = 0; j < prtnlo.length; j++) {
                            sian_varieta = sian_varieta + ricerca.getDescrizioneVarieta(prtnlo[j])+"|";
                        }
                    }


                    // Arguments are positional, so their order must match the ColumnTableSian
                    // constructor whose getters SaveFile reads back.
                    lista_table.add(new ColumnTableSian(codice_sian,codice_wbs,descr_catprod,descr_codstatofisico,descr_attocertificato,sian_annata,sian_annata_percentuale,descr_biologico,descr_classificazione,descr_colore,descr_dopigp,descr_ebacchus,sian_cod_partita_gg_inv,descr_sottozona,descr_vigna,descr_zonavit,num_ido,data_ido,sian_massa_volumica,descr_menzioni,sian_origine_uve,sian_paese_provenienza,sian_pratiche_eno,descr_paeseprov,sian_varieta,sian_perc_varieta,"",qta_sian,qta_wbs,qta_diff,sian_altre_varieta,committente));



                } catch(Exception ex) {
                    // The first bad record shows an alert and ends doWork, so no file is written
                    // and lista_table keeps only the rows converted before it.
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                    return;
                }

            }


            // Reached only after every record has been converted.
            SaveFile(file);

        }
        else
        {
            // A read timeout gets a fixed communication message. Any other error keeps the server
            // text after the "#ERR:" prefix, which the end-of-task handler then detects.
            if (rT.contains("java.net.SocketTimeoutException: Read timed out"))
                wd.labelWord = "#ERR:Errore di comunicazione con il SIAN";
            else

                wd.labelWord = "#ERR:"+rT;
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Binds each set of radio buttons into its own ToggleGroup so only one option per set can
        // be active, then chooses the defaults: all wine types, standard layout and xls output.
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        groupTipoVino.selectToggle(chk_tutto);
        groupTipoStampa = new ToggleGroup();
        chk_pdf.setToggleGroup(groupTipoStampa);
        chk_xls.setToggleGroup(groupTipoStampa);
        groupTipoStampa2 = new ToggleGroup();
        chk_estesa.setToggleGroup(groupTipoStampa2);
        chk_standard.setToggleGroup(groupTipoStampa2);
        groupTipoStampa2.selectToggle(chk_standard);

        groupTipoStampa.selectToggle(chk_xls);
        // The end date defaults to today and the start date to 2017-01-01.
        dtp_alladata.setValue(LocalDate.now());
        dtp_dalladata.setValue(LocalDate.of(2017,Month.JANUARY,1));
        // Typing the first character into the product field opens the product search, pre-filled
        // with that character.
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            String codprod = "";
            try {
                // The search opens only when the text is exactly one character long. The setText
                // calls further down fire this listener again, but do not reopen the search unless
                // the chosen code is itself one character long.
                if (!newValue.equals("") && newValue.length()==1) {
                    codprod = editText_prodotto.getText().trim();
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene(loader.load()));
                    final SearchProdottoPool controller = loader.getController();
                    // The search controller gets the typed character and two fixed filter values
                    // before the window is shown.
                    controller.setSearch(newValue," ","");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice = controller.getCodice();
                    String descrizione = controller.getDesString();
                    String attocert = controller.getAttoCert();
                    String annata = controller.getAnno();
                    String percent = controller.getCapacita();
                    String ID = controller.getID();
                    // The field is replaced with the selected code, or cleared when nothing was
                    // chosen, so no single typed character is left behind.
                    if(!codice.equals(""))
                    {
                        editText_prodotto.setText(codice);
                    }
                    else
                    {
                        editText_prodotto.setText("");
                    }
                    stage.close();
                }
            }catch(Exception ex){
                // Load or search errors are shown in an alert, and the field is left as it was.
                util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
            }

        });
    }



}
