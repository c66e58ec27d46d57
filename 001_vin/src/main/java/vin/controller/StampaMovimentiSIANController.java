/*
 * Exports wine-movement records, fetched from the application server, to an Excel .xls file chosen
 * by the user. The print button checks the two dates and asks for a target file. SaveFile then
 * runs the export inside a WorkIndicatorDialog task and branches on the WBS-comparison option. One
 * branch writes a detailed sheet with one row per product. The other writes a sheet that sets
 * summed SIAN quantities beside WBS quantities for matching operations. Worker code reports
 * failure by writing an "#ERR" text into the shared wd.labelWord, which the task-end notification
 * reads to choose between an error alert and a success toast.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.stage.FileChooser;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

/**
 * JavaFX controller bound to its FXML view; initialize wires the radio buttons into toggle groups
 * before any button action can read them.
 */
public class StampaMovimentiSIANController implements Initializable {
    @FXML
    private Label label_dalladata;
    @FXML
    private Label label_alladata;
    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;
    /**
     * chk_test and chk_reale share groupTipo, so at most one is selected; btnActionStampa reads
     * only chk_test to choose between TEST and REALE.
     */
    @FXML
    JFXRadioButton chk_test;
    @FXML
    JFXRadioButton chk_reale;
    /**
     * chk_confrontawbs and chk_nonconfrontawbs share groupConfronto; only chk_confrontawbs decides
     * which export branch SaveFile runs.
     */
    @FXML
    JFXRadioButton chk_confrontawbs;
    @FXML
    JFXRadioButton chk_nonconfrontawbs;
    /**
     * Both date pickers start at today's date (set in initialize) and are required before an
     * export can start.
     */
    @FXML
    private DatePicker dtp_dalladata;
    @FXML
    private DatePicker dtp_alladata;
    JasperReport jasperReport = new JasperReport();
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    ToggleGroup groupConfronto = null;
    ToggleGroup groupTipo = null;
    /**
     * Progress dialog of the running export; its labelWord is the one channel the worker code uses
     * to report errors, and the task-end notification sets this field back to null.
     */
    WorkIndicatorDialog wd = null;
    ObservableList<CodiceDescrizioneComboBox> lista_table = FXCollections.observableArrayList();
    
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        List<String> lista_clienti = new ArrayList<String>();
        List<String> lista_selezionati = new ArrayList<String>();
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico = "";
        String nomeFileJRXML = "";
        String alladata = "";
        boolean bool_reale = chk_reale.isSelected();
        boolean bool_test = chk_test.isSelected();
        boolean bool_confronta = chk_confrontawbs.isSelected();
        boolean bool_nonconfronta = chk_nonconfrontawbs.isSelected();
        String tipo = "";
        // Any state other than chk_test selected, including neither button selected, maps to
        // REALE.
        if (bool_test) {
            tipo = "TEST";
        } else {
            tipo = "REALE";
        }
        boolean confronta = false;
        if (bool_confronta) {
            confronta = true;
        }
        // LocalDate.toString yields the ISO form yyyy-MM-dd, which is passed to the server
        // unchanged; an empty picker leaves the string empty.
        LocalDate endtime = dtp_alladata.getValue();
        if (endtime != null) {
            alladata = endtime.toString();
        }
        String dalladata = "";
        LocalDate endtime2 = dtp_dalladata.getValue();
        if (endtime2 != null) {
            dalladata = endtime2.toString();
        }
        // Alla Data is checked first, so when both pickers are empty only its toast is shown; the
        // two dates are not compared with each other.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if (dalladata.equals("")) {
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        // The filter offers only *.xls, matching the HSSF (binary Excel) workbook that the export
        // methods write.
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(dtp_alladata.getContextMenu());
        // A cancelled dialog returns null, so the method ends without starting any task.
        if (file != null) {
            SaveFile(file, dalladata, alladata, tipo, confronta);
        }
    }
    
    /**
     * Starts the export as a WorkIndicatorDialog task; tipo (TEST or REALE) selects the server
     * command and confrontoWBS selects which sheet layout is produced.
     */
    private void SaveFile(File file, String data_inizio, String data_fine, String tipo, boolean confrontoWBS) {
        try {
            // A fresh dialog is created for every export and stored in wd, because the export
            // methods write their error text through wd.labelWord.
            wd = new WorkIndicatorDialog<>(dtp_alladata.getScene().getWindow(), "Caricamento in corso...");
            // Registered before exec; when the task ends, the presence of "#ERR" in labelWord
            // decides between the error alert (showing that text) and the success toast.
            wd.addTaskEndNotification((Object result) -> {
                System.out.println(result);
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERROR", wd.labelWord);
                } else {
                    FXMLDocumentController.toast.startToast("File scritto con successo", "SUCCESSO", "SUCCESSO");
                }
                // Clearing wd after the outcome is shown means the next export always starts from
                // a new dialog with a fresh labelWord.
                wd = null;
            });
            // The task body always returns 1; success or failure is carried only by wd.labelWord,
            // not by the return value.
            wd.exec("123", (inputParam) -> {
                try {
                    // Opening the stream creates or truncates the chosen file before any server
                    // request is made.
                    FileOutputStream fileOut = new FileOutputStream(file);
                    String tipos = "";
                    // Exactly REALE selects the command without a prefix; any other tipo selects
                    // the TEST-prefixed command.
                    if (tipo.equals("REALE")) {
                        tipos = "VisOperSiRPV";
                    } else {
                        tipos = "TESTVisOperSiRPV";
                    }
                    // Both branches write the workbook into fileOut themselves and record their
                    // own failures in wd.labelWord instead of throwing JSON or I/O errors.
                    if (confrontoWBS) {
                        confrontaWBS(fileOut, data_inizio, data_fine, tipos);
                    } else {
                        nonconfrontaWBS(fileOut, data_inizio, data_fine, tipos);
                    }
                    // Reached only when the chosen export method returns normally; any exception
                    // skips flush and close and goes straight to the catch below.
                    fileOut.flush();
                    fileOut.close();
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiSIANController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR: " + ex.toString();
                }
                return 1;
            });
        } catch (Exception e) {
            // Catches failures while building or starting the dialog itself, outside the task
            // body.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }
    
    /**
     * Writes the detailed sheet. It makes one request for the SIAN operations and walks operation
     * → inner lista entry → product arrays prodotto1 to prodotto5 in that order. Each product with
     * a non-empty codice_secondario becomes one spreadsheet row via writeRow.
     */
    private void nonconfrontaWBS(FileOutputStream fileout, String data_inizio, String data_fine, String tipos) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
        // One shared style (solid light-blue fill, bold white font) is applied only to the header
        // cells; data rows are left unstyled.
        CellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Font font = workbook.createFont();
        font.setColor(HSSFColor.WHITE.index);
        font.setBold(true);
        style.setFont(font);
        // The header names columns 0–3 only, while writeRow fills columns 0–46 on each data row,
        // with qta in the last column.
        Row row1 = worksheet.createRow((short) 0);
        Cell cell = row1.createCell((short) 0);
        cell.setCellValue("DATA OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 1);
        cell.setCellValue("CODICE OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 2);
        cell.setCellValue("NUMERO OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 3);
        cell.setCellValue("QTA");
        cell.setCellStyle(style);
        // Fields are joined with "#@": command, company, sub-company, ICQRF code, client code,
        // start and end dates, then four separators with nothing between them.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, tipos + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + FXMLDocumentController.GLOBAL_CODCOMM + "#@" + data_inizio + "#@" + data_fine + "#@" + "#@" + "#@" + "#@");
        // Any response containing "#ERR:" is treated as a failure and copied into labelWord as it
        // is; no workbook is written in that case.
        if (!data_select.contains("#ERR:")) {
            // Row 0 holds the header, so data rows start at index 1.
            int counterrow = 1;
            try {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                // An empty codice means success; otherwise messaggio carries the server's error
                // text.
                if (codice.equals("")) {
                    // Each element of lista must hold codice_operazione, data_operazione,
                    // numero_operazione and an inner lista whose entries all carry the five arrays
                    // prodotto1 to prodotto5; a missing key throws JSONException, caught below
                    // before anything is written.
                    JSONArray arpo = rec.getJSONArray("lista");
                    for (int j = 0; j < arpo.length(); j++) {
                        JSONObject objk = arpo.getJSONObject(j);
                        String codice_operazione = objk.get("codice_operazione").toString();
                        String data_operazione = objk.get("data_operazione").toString();
                        String numero_operazione = objk.get("numero_operazione").toString();
                        JSONArray lista = objk.getJSONArray("lista");
                        for (int k = 0; k < lista.length(); k++) {
                            JSONObject objLista = lista.getJSONObject(k);
                            JSONArray prodotto1 = objLista.getJSONArray("prodotto1");
                            JSONArray prodotto2 = objLista.getJSONArray("prodotto2");
                            JSONArray prodotto3 = objLista.getJSONArray("prodotto3");
                            JSONArray prodotto4 = objLista.getJSONArray("prodotto4");
                            JSONArray prodotto5 = objLista.getJSONArray("prodotto5");
                            // The five product arrays are handled identically and in order, so
                            // rows of one inner entry appear grouped as prodotto1 rows, then
                            // prodotto2 rows, and so on.
                            for (int l = 0; l < prodotto1.length(); l++) {
                                JSONObject objProdotto = prodotto1.getJSONObject(l);
                                String codice_secondario = objProdotto.get("codice_secondario").toString();
                                if (!codice_secondario.equals("")) {
                                    // writeRow returns the index it used, and the increment moves
                                    // to the next free row; for example, two valid products
                                    // starting at index 1 occupy rows 1 and 2 and leave counterrow
                                    // at 3.
                                    counterrow = writeRow(worksheet, objProdotto, cell, data_operazione, codice_operazione, numero_operazione, counterrow);
                                    counterrow++;
                                }
                            }
                            for (int l = 0; l < prodotto2.length(); l++) {
                                JSONObject objProdotto = prodotto2.getJSONObject(l);
                                String codice_secondario = objProdotto.get("codice_secondario").toString();
                                if (!codice_secondario.equals("")) {
                                    counterrow = writeRow(worksheet, objProdotto, cell, data_operazione, codice_operazione, numero_operazione, counterrow);
                                    counterrow++;
                                }
                            }
                            for (int l = 0; l < prodotto3.length(); l++) {
                                JSONObject objProdotto = prodotto3.getJSONObject(l);
                                String codice_secondario = objProdotto.get("codice_secondario").toString();
                                if (!codice_secondario.equals("")) {
                                    counterrow = writeRow(worksheet, objProdotto, cell, data_operazione, codice_operazione, numero_operazione, counterrow);
                                    counterrow++;
                                }
                            }
                            for (int l = 0; l < prodotto4.length(); l++) {
                                JSONObject objProdotto = prodotto4.getJSONObject(l);
                                String codice_secondario = objProdotto.get("codice_secondario").toString();
                                if (!codice_secondario.equals("")) {
                                    counterrow = writeRow(worksheet, objProdotto, cell, data_operazione, codice_operazione, numero_operazione, counterrow);
                                    counterrow++;
                                }
                            }
                            for (int l = 0; l < prodotto5.length(); l++) {
                                JSONObject objProdotto = prodotto5.getJSONObject(l);
                                String codice_secondario = objProdotto.get("codice_secondario").toString();
                                if (!codice_secondario.equals("")) {
                                    counterrow = writeRow(worksheet, objProdotto, cell, data_operazione, codice_operazione, numero_operazione, counterrow);
                                    counterrow++;
                                }
                            }
                        }
                    }
                } else {
                    // The workbook is still written after this branch, so the file then holds only
                    // the header row while the task reports the error.
                    wd.labelWord = "#ERR: " + messaggio;
                }
                // Reached both on success and on a non-empty codice; a JSON error thrown earlier
                // skips writing, so the file stays empty.
                workbook.write(fileout);
            } catch (JSONException ex) {
                wd.labelWord = "#ERR: " + ex.toString();
            } catch (IOException ex) {
                wd.labelWord = "#ERR: " + ex.toString();
            }
        } else {
            // Server error strings already begin with "#ERR:", which the end notification
            // recognises.
            wd.labelWord = data_select;
        }
    }
    
    /**
     * Writes one product as a 47-cell data row at index counterrow. The operation's date, code and
     * number come first, then the product fields in a fixed order, ending with qta. It returns the
     * row index that the caller should treat as used.
     */
    private int writeRow(HSSFSheet worksheet, JSONObject objProdotto, Cell cell, String data_operazione, String codice_operazione, String numero_operazione, int counterrow) throws JSONException {
        // Every field is read before any cell is created, so a product lacking any one key throws
        // JSONException and leaves no partial row; a JSON null value comes out as the text null.
        String qta = objProdotto.get("qta").toString();
        String qta_perdita = objProdotto.get("qta_perdita").toString();
        String gg_inv = objProdotto.get("gg_inv").toString();
        String codice_partita_lotto = objProdotto.get("codice_partita_lotto").toString();
        String codice_partita_serie = objProdotto.get("codice_partita_serie").toString();
        String codice_partita_fa = objProdotto.get("codice_partita_fa").toString();
        String codice_partita_fda = objProdotto.get("codice_partita_fda").toString();
        String codice_partita_nconf = objProdotto.get("codice_partita_nconf").toString();
        String codice_partita_vnom = objProdotto.get("codice_partita_vnom").toString();
        String percigp = objProdotto.get("percigp").toString();
        String tit_eff = objProdotto.get("tit_eff").toString();
        String tit_pot = objProdotto.get("tit_pot").toString();
        String metodope = objProdotto.get("metodope").toString();
        String cod_tenore = objProdotto.get("cod_tenore").toString();
        String tit_tot = objProdotto.get("tit_tot").toString();
        String montegradi = objProdotto.get("montegradi").toString();
        String grado_acidita = objProdotto.get("grado_acidita").toString();
        String codice_recipiente = objProdotto.get("codice_recipiente").toString();
        String codice_secondario = objProdotto.get("codice_secondario").toString();
        String codice_categoria = objProdotto.get("codice_categoria").toString();
        String codice_classificazione = objProdotto.get("codice_classificazione").toString();
        String codice_atto_certificato = objProdotto.get("codice_atto_certificato").toString();
        String codice_biologico = objProdotto.get("codice_biologico").toString();
        String codice_colore = objProdotto.get("codice_colore").toString();
        String codice_dopigp = objProdotto.get("codice_dopigp").toString();
        String codice_partita = objProdotto.get("codice_partita").toString();
        String sotto_zona = objProdotto.get("sotto_zona").toString();
        String stato_fisico = objProdotto.get("stato_fisico").toString();
        String codice_vigna = objProdotto.get("codice_vigna").toString();
        String cod_zonaviticola = objProdotto.get("cod_zonaviticola").toString();
        String origine_uve = objProdotto.get("origine_uve").toString();
        String provenienza = objProdotto.get("provenienza").toString();
        String annata = objProdotto.get("annata").toString();
        String annata_perc = objProdotto.get("annata_perc").toString();
        String massa_vol = objProdotto.get("massa_vol").toString();
        String pratEno = objProdotto.get("pratEno").toString();
        String var = objProdotto.get("var").toString();
        String var_perc = objProdotto.get("var_perc").toString();
        String paesiprov = objProdotto.get("paesiprov").toString();
        String menzioni = objProdotto.get("menzioni").toString();
        String altre_varieta = objProdotto.get("altre_varieta").toString();
        String codice_ebacchus = objProdotto.get("codice_ebacchus").toString();
        String data_cert = objProdotto.get("data_cert").toString();
        String num_cert = objProdotto.get("num_cert").toString();
        // The callers already filter on codice_secondario; this check keeps the method consistent
        // when it is called without that filter.
        if (!codice_secondario.equals("")) {
            // The passed-in cell is only used as a local variable here; the caller's own reference
            // is not changed.
            Row row = worksheet.createRow((short) counterrow);
            // incre advances by one after each cell, so a field's column is set by its position in
            // this sequence: codice_secondario is column 3 and qta is column 46.
            int incre = 0;
            cell = row.createCell((short) incre);
            cell.setCellValue(data_operazione);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_operazione);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(numero_operazione);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_secondario);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_categoria);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(stato_fisico);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_classificazione);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_atto_certificato);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_dopigp);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_colore);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_biologico);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_ebacchus);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_vigna);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(sotto_zona);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(cod_zonaviticola);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(origine_uve);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(annata);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(annata_perc);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(massa_vol);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(provenienza);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(altre_varieta);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(data_cert);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(num_cert);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(pratEno);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(var);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(var_perc);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(menzioni);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(paesiprov);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(grado_acidita);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(montegradi);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(cod_tenore);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(metodope);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(gg_inv);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_serie);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_fda);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_fa);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_lotto);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_nconf);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_partita_vnom);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(percigp);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(tit_tot);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(tit_pot);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(tit_eff);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(codice_recipiente);
            incre++;
            cell = row.createCell((short) incre);
            cell.setCellValue(qta_perdita);
            incre++;
            cell = row.createCell((short) incre);
            // qta is written last, in column 46.
            cell.setCellValue(qta);
        } else {
            // Returning counterrow minus one cancels the caller's following increment, so a
            // skipped product leaves the next row index unchanged.
            counterrow--;
        }
        return counterrow;
    }
    
    /**
     * Builds the comparison sheet. It fetches the SIAN operations, then the WBS operations for the
     * same period, and passes both arrays to writeFileWBSSIAN. Any failure in either request stops
     * the export before a workbook is written.
     */
    private void confrontaWBS(FileOutputStream fileout, String data_inizio, String data_fine, String tipos) throws JSONException {
        JSONArray arraySIAN = null;
        JSONArray arrayWBS = null;
        // The client's SIAN code is looked up first; an empty result falls back to the global
        // client code, and only the SIAN request uses this value.
        String cod_comm = new Ricerca().getCodiceSianAnagraficaCliente(FXMLDocumentController.GLOBAL_CODCOMM);
        if (cod_comm.equals("")) {
            cod_comm = FXMLDocumentController.GLOBAL_CODCOMM;
        }
        // Same field layout as in nonconfrontaWBS, with cod_comm in the client-code position.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, tipos + "#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + cod_comm + "#@" + data_inizio + "#@" + data_fine + "#@" + "#@" + "#@" + "#@");
        if (!data_select.contains("#ERR:")) {
            try {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                // A non-empty codice aborts immediately with the server message, so no WBS request
                // is made.
                if (codice.equals("")) {
                    arraySIAN = rec.getJSONArray("lista");
                } else {
                    wd.labelWord = "#ERR: " + messaggio;
                    return;
                }
                //Ottieni le operazioni WBS
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "STAMPAWBSOPERAZIONI#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + FXMLDocumentController.GLOBAL_CODCOMM + "#@" + data_inizio + "#@" + data_fine);
                // The WBS request uses the global client code and has no trailing empty fields;
                // its response is not checked for a codice field, and only "#ERR:" marks an error.
                if (!data_select.contains("#ERR:")) {
                    JSONObject recd = new JSONObject(data_select);
                    arrayWBS = recd.getJSONArray("lista");
                } else {
                    wd.labelWord = data_select;
                    return;
                }
                // Both arrays are complete at this point; writeFileWBSSIAN also modifies arrayWBS
                // while matching.
                writeFileWBSSIAN(arraySIAN, arrayWBS, fileout);
            } catch (JSONException ex) {
                wd.labelWord = "#ERR: " + ex.toString();
            } catch (IOException ex) {
                wd.labelWord = "#ERR: " + ex.toString();
            }
        } else {
            wd.labelWord = data_select;
        }
    }
    
    /**
     * Writes the comparison sheet. There is one row per inner lista entry of each SIAN operation,
     * holding its summed quantity, and a WBS quantity is filled in when a WBS record has the same
     * operation code, date and number. WBS records left over after matching are appended at the
     * end with an empty SIAN quantity.
     */
    private void writeFileWBSSIAN(JSONArray arraySIAN, JSONArray arrayWBS, FileOutputStream fileOut) throws JSONException, IOException {
        int counterrow = 1;
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet worksheet = workbook.createSheet("POI Worksheet");
        CellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(HSSFColor.LIGHT_BLUE.index);
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Font font = workbook.createFont();
        font.setColor(HSSFColor.WHITE.index);
        font.setBold(true);
        style.setFont(font);
        // Six header columns: date, operation code, operation number, SIAN quantity, WBS quantity
        // and client.
        Row row1 = worksheet.createRow((short) 0);
        Cell cell = row1.createCell((short) 0);
        cell.setCellValue("DATA OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 1);
        cell.setCellValue("CODICE OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 2);
        cell.setCellValue("NUMERO OPERAZIONE");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 3);
        cell.setCellValue("QTA SIAN");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 4);
        cell.setCellValue("QTA WBS");
        cell.setCellStyle(style);
        cell = row1.createCell((short) 5);
        cell.setCellValue("COMMITTENTE");
        cell.setCellStyle(style);
        // Each SIAN operation must also carry cod_committente, which goes into column 5 of every
        // row it produces.
        for (int j = 0; j < arraySIAN.length(); j++) {
            JSONObject objk = arraySIAN.getJSONObject(j);
            String codice_operazione = objk.get("codice_operazione").toString();
            String data_operazione = objk.get("data_operazione").toString();
            String cod_committente = objk.get("cod_committente").toString();
            String numero_operazione = objk.get("numero_operazione").toString();
            JSONArray lista = objk.getJSONArray("lista");
            // Every inner entry gets its own row, so an operation with two inner entries yields
            // two rows sharing the same date, code and number.
            for (int k = 0; k < lista.length(); k++) {
                JSONObject objLista = lista.getJSONObject(k);
                JSONArray prodotto1 = objLista.getJSONArray("prodotto1");
                JSONArray prodotto2 = objLista.getJSONArray("prodotto2");
                JSONArray prodotto3 = objLista.getJSONArray("prodotto3");
                JSONArray prodotto4 = objLista.getJSONArray("prodotto4");
                JSONArray prodotto5 = objLista.getJSONArray("prodotto5");
                // BigDecimal keeps decimal quantities exact while they are summed; the total is
                // written as text.
                BigDecimal qtaTot = new BigDecimal(0);
                for (int l = 0; l < prodotto1.length(); l++) {
                    JSONObject objProdotto = prodotto1.getJSONObject(l);
                    // A JSON null comes out as "null" and is replaced by "0"; for example,
                    // quantities "10", "null" and "2.5" across the product arrays sum to 12.5.
                    String qta = objProdotto.get("qta").toString().replace("null", "0");
                    // Only non-zero values are added; a value that is not numeric throws
                    // NumberFormatException here.
                    if (Double.parseDouble(qta) > 0 || Double.parseDouble(qta) < 0) {
                        qtaTot = qtaTot.add(new BigDecimal(qta));
                    }
                }
                for (int l = 0; l < prodotto2.length(); l++) {
                    JSONObject objProdotto = prodotto2.getJSONObject(l);
                    String qta = objProdotto.get("qta").toString().replace("null", "0");
                    if (Double.parseDouble(qta) > 0 || Double.parseDouble(qta) < 0) {
                        qtaTot = qtaTot.add(new BigDecimal(qta));
                    }
                }
                for (int l = 0; l < prodotto3.length(); l++) {
                    JSONObject objProdotto = prodotto3.getJSONObject(l);
                    String qta = objProdotto.get("qta").toString().replace("null", "0");
                    if (Double.parseDouble(qta) > 0 || Double.parseDouble(qta) < 0) {
                        qtaTot = qtaTot.add(new BigDecimal(qta));
                    }
                }
                for (int l = 0; l < prodotto4.length(); l++) {
                    JSONObject objProdotto = prodotto4.getJSONObject(l);
                    String qta = objProdotto.get("qta").toString().replace("null", "0");
                    if (Double.parseDouble(qta) > 0 || Double.parseDouble(qta) < 0) {
                        qtaTot = qtaTot.add(new BigDecimal(qta));
                    }
                }
                for (int l = 0; l < prodotto5.length(); l++) {
                    JSONObject objProdotto = prodotto5.getJSONObject(l);
                    String qta = objProdotto.get("qta").toString().replace("null", "0");
                    if (Double.parseDouble(qta) > 0 || Double.parseDouble(qta) < 0) {
                        qtaTot = qtaTot.add(new BigDecimal(qta));
                    }
                }
                // Row indices continue from the previous entry; row 0 is the header.
                Row row = worksheet.createRow((short) counterrow);
                cell = row.createCell((short) 0);
                cell.setCellValue(data_operazione);
                cell = row.createCell((short) 1);
                cell.setCellValue(codice_operazione);
                cell = row.createCell((short) 2);
                cell.setCellValue(numero_operazione);
                cell = row.createCell((short) 3);
                cell.setCellValue(qtaTot.toString());
                cell = row.createCell((short) 4);
                // Column 4 is created empty first, so a row with no matching WBS record still has
                // a blank WBS cell.
                cell.setCellValue("");
                cell = row.createCell((short) 5);
                cell.setCellValue(cod_committente);
                // The client code is read but not used in the match, which compares only operation
                // code, date and number.
                for (int jj = 0; jj < arrayWBS.length(); jj++) {
                    JSONObject objWBS = arrayWBS.getJSONObject(jj);
                    String codice_operazioned = objWBS.get("codice_operazione").toString();
                    String data_operazioned = objWBS.get("data_operazione").toString();
                    String numero_operazioned = objWBS.get("numero_operazione").toString();
                    String cod_committentd = objWBS.get("cod_committente").toString();
                    String quantita = objWBS.get("quantita").toString();
                    // When a record matches, column 4 is recreated with its quantita; if several
                    // records match, the last one written remains.
                    if (codice_operazione.equals(codice_operazioned) && data_operazione.equals(data_operazioned) && numero_operazione.equals(numero_operazioned)) {
                        cell = row.createCell((short) 4);
                        cell.setCellValue(quantita);
                        // Removing the matched record keeps it out of arrayWBS, which is the array
                        // the loop below appends from.
                        arrayWBS.remove(jj);
                    }
                }
                counterrow++;
            }
        }
        // Whatever is still in arrayWBS after all SIAN rows is written below them, with the SIAN
        // quantity left empty; for example, a WBS operation with no SIAN counterpart shows only
        // its WBS quantity and client.
        for (int j = 0; j < arrayWBS.length(); j++) {
            JSONObject objk = arrayWBS.getJSONObject(j);
            String cod_committente = objk.get("cod_committente").toString();
            String codice_operazione = objk.get("codice_operazione").toString();
            String data_operazione = objk.get("data_operazione").toString();
            String numero_operazione = objk.get("numero_operazione").toString();
            String quantita = objk.get("quantita").toString();
            Row row = worksheet.createRow((short) counterrow);
            cell = row.createCell((short) 0);
            cell.setCellValue(data_operazione);
            cell = row.createCell((short) 1);
            cell.setCellValue(codice_operazione);
            cell = row.createCell((short) 2);
            cell.setCellValue(numero_operazione);
            cell = row.createCell((short) 3);
            cell.setCellValue("");
            cell = row.createCell((short) 4);
            cell.setCellValue(quantita);
            cell = row.createCell((short) 5);
            cell.setCellValue(cod_committente);
            counterrow++;
        }
        // The workbook is written once, after all rows; the caller (SaveFile) flushes and closes
        // the stream.
        workbook.write(fileOut);
    }
    
    /**
     * Puts each pair of radio buttons into its own toggle group so at most one of each pair is
     * selected, and sets the default choices and dates.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            groupTipoStampa = new ToggleGroup();
            this.chk_pdf.setToggleGroup(groupTipoStampa);
            this.chk_xls.setToggleGroup(groupTipoStampa);
            // XLS is the default print type.
            groupTipoStampa.selectToggle(this.chk_xls);
            // Both dates default to today, so an export without changes covers a single day.
            dtp_alladata.setValue(LocalDate.now());
            dtp_dalladata.setValue(LocalDate.now());
            groupTipo = new ToggleGroup();
            this.chk_test.setToggleGroup(groupTipo);
            this.chk_reale.setToggleGroup(groupTipo);
            // TEST is the default, so a real export requires selecting chk_reale explicitly.
            groupTipo.selectToggle(this.chk_test);
            groupConfronto = new ToggleGroup();
            this.chk_confrontawbs.setToggleGroup(groupConfronto);
            this.chk_nonconfrontawbs.setToggleGroup(groupConfronto);
            groupConfronto.selectToggle(this.chk_test);
        } catch (Exception ex) {
            Logger.getLogger(StampaMovimentiSIANController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
