/*
 * Lists liquidation documents picked by filters and prints the checked ones, either as liquidation
 * reports or as assegni, through a remote report server. btnFiltra builds a SELECT from the date
 * range, conferente, serie, numero and tipo checkboxes, sends it to the server and fills
 * lista_tipo. lista_tipo is the table's item list, so the table always shows it and its check
 * flags decide which rows get printed. btnStampa runs stampa, and btnAssegni runs stampaAssegni
 * (which calls vedi), each inside a WorkIndicatorDialog. The shared field wd carries "#ERR" text
 * from that background work back to the end-of-task handler, so wd must exist before either print
 * method runs.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSearchDocumenti;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellStringDouble;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;

public class StampaDocumentoLiquidazioneController implements Initializable {

    /**
     * Rows shown in the table and the only input to both print paths. btnFiltra clears it before
     * each search, and stampa clears it again on the FX thread when it finishes. Only rows whose
     * column_check is true are printed.
     */
    private ObservableList<ColumnTableSearchDocumenti> lista_tipo = FXCollections.observableArrayList();
    /**
     * Single report-request builder shared by stampa and stampaAssegni. JSONjr turns a template
     * name and parallel key/value parameter lists into the string that is sent to the server.
     */
    JasperReport jasperReport = new JasperReport();

    @FXML
    private JFXDatePicker dtp_dalladata;
    @FXML
    private JFXDatePicker dtp_alladata;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXTextField editText_serie;
    @FXML
    private JFXTextField editText_numero;
    @FXML
    private JFXCheckBox chk_c1;
    @FXML
    private JFXCheckBox chk_c2;
    @FXML
    private JFXCheckBox chk_c3;
    @FXML
    private JFXCheckBox chk_c4;
    @FXML
    private JFXCheckBox chk_c5;
    @FXML
    private JFXCheckBox chk_c6;
    @FXML
    private JFXCheckBox chk_c7;
    @FXML
    private JFXCheckBox chk_c8;
    @FXML
    private JFXCheckBox chk_c9;
    @FXML
    private JFXCheckBox chk_c10;
    @FXML
    private JFXCheckBox chk_s;
    @FXML
    private TableView<ColumnTableSearchDocumenti> table;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, Boolean> column_check;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_data;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_sigla;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_serie;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_numero;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_importo;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_iva;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableSearchDocumenti, String> column_conferente;
    @FXML
    private StackPane stack;
    @FXML
    private JFXTextField editText_anno;
    /**
     * Set just before a background task starts and set back to null in that task's end
     * notification. stampaAssegni, vedi and stampa write failure text into wd.labelWord, so they
     * may only run while a dialog is active. The end handlers read it to show the error.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Counts two things over the whole list, not only the checked rows: o is the number of checked
     * rows and saldo is the number of rows whose tipo is "S" in any case. For example, three rows
     * all of tipo "s" with two checked give o=2 and saldo=3. When o is 0, nothing is shown.
     */
    @FXML
    void btnAssegni(ActionEvent event) {
        int o = 0;
        int saldo = 0;
        for (int i = 0; i < lista_tipo.size(); i++) {
            if (lista_tipo.get(i).getColumn_check()) {
                o++;
            }
            if ((lista_tipo.get(i).getColumn_tipo().toUpperCase().equals("S"))) {
                saldo++;
            }
        }
        if (o > 0) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Creare n." + o + " Assegni ?"));
            HBox lolo2 = new HBox();

            JFXCheckBox ch = new JFXCheckBox();
            ch.setText("Trattenuta Senza Acconti");
            ch.setSelected(false);
            JFXTextField tx = new JFXTextField();
            tx.setPromptText("N.Assegno/i");
            // Keeps only digits in the starting assegno number. Typing "12a" becomes "12". The
            // setText call fires the listener once more, but the new value then matches \d* and
            // the recursion stops.
            tx.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.matches("\\d*")) {
                        tx.setText(newValue.replaceAll("[^\\d]", ""));
                    }
                }
            });

            // The "Trattenuta Senza Acconti" checkbox is offered only when every listed row,
            // checked or not, is of tipo S. Otherwise the box stays hidden and unselected, so
            // stampaAssegni receives false.
            if (lista_tipo.size() == saldo) {
                lolo2.getChildren().addAll(tx, ch);
            } else {
                lolo2.getChildren().addAll(tx);
            }
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);

            dialogLayout.setBody(lolo2);
            // The dialog overlays the stack pane of this window. Both buttons close it.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    // Read on the FX thread when OK is pressed, before the background task is
                    // queued, so the task works with the text as it was at that moment.
                    String nrassegno = tx.getText().trim();

                    try {
                        wd = new WorkIndicatorDialog(stack.getScene().getWindow(), "Caricamento in corso...");
                        // Runs after the task with the value the exec lambda returned. A result of
                        // 0 shows labelWord in an error alert. Any other value shows a success
                        // toast and closes this whole window through the stage of editText_numero.
                        // In both cases wd is set back to null.
                        wd.addTaskEndNotification(result -> {
                            if ((int) result == 0) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                                System.out.println(result);
                                wd = null;
                            } else {
                                System.out.println(result);
                                wd = null;
                                FXMLDocumentController.toast.startToast("Operazione eseguita con successo", "SUCCESSO", "SUCCESSO");
                                Stage stage = (Stage) editText_numero.getScene().getWindow();
                                stage.close();
                            }
                        });
                        // The background body calls stampaAssegni, which reports most failures by
                        // writing "#ERR..." into wd.labelWord instead of throwing. So the return
                        // value is derived from labelWord: 0 if it contains "#ERR", otherwise 1.
                        // Any exception that does escape is also turned into an "#ERR:" label
                        // here.
                        wd.exec("123", inputParam -> {
                            try {
                                boolean assegni_senzaAcconti = false;
                                // The checkbox state is read inside the task. It only matters when
                                // the checkbox was added to the dialog at all.
                                assegni_senzaAcconti = ch.isSelected();
                                stampaAssegni(nrassegno, assegni_senzaAcconti);
                            } catch (Exception ex) {
                                Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " " + ex.getMessage());
                                wd.labelWord = "#ERR:" + ex.toString();
                            }
                            return wd.labelWord.contains("#ERR") ? 0 : 1;
                        });
                    } catch (Exception ex) {
                        Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                    }

                    // Closes the dialog right after starting the task, without waiting. Progress
                    // and outcome are then shown by the WorkIndicatorDialog and its end
                    // notification.
                    dialog.close();
                }
            });

            // ANNULLA only closes the dialog. No task is created and the list is left untouched.
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            // Button padding and colours only. OK and ANNULLA are placed side by side as the
            // dialog's actions.
            btn.setPadding(new Insets(5, 5, 5, 5));
            btn2.setPadding(new Insets(5, 5, 5, 5));
            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }

    /**
     * Opens the conferente search view as an application-modal window. showAndWait blocks until
     * the user closes it, then the chosen code is copied into editText_conferente. An empty code
     * clears the field. getController is only valid after loader.load(), which happens inside
     * setScene above. The returned code is expected to be non-null.
     */
    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");
        stage.setScene(new Scene(loader.load()));
        RicercaConferentiController controller = loader.<RicercaConferentiController>getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        if (!codice.equals("")) {
            editText_conferente.setText(codice);
        } else {
            editText_conferente.setText("");
        }
    }

    /**
     * Generates one assegno report per checked row, numbering them consecutively from nr_assegno.
     * An empty string or exactly "0" starts at 1, while "007" parses to 7 and "00" to 0. A digit
     * string too long for a long throws NumberFormatException, which is not caught here and
     * reaches the exec lambda's catch. Failures are written to wd.labelWord, and the loop then
     * moves on to the next row.
     */
    private void stampaAssegni(String nr_assegno, boolean assegni_senzaAcconti) {

        if (nr_assegno.equals("")) {
            nr_assegno = "1";
        }
        if (nr_assegno.equals("0")) {
            nr_assegno = "1";
        }
        long nr_ = Long.parseLong(nr_assegno);
        // nr_ advances only at the end of a row's try block. A row that throws JSONException or
        // IOException before that point does not use up a number. A row whose server reply
        // contains "#ERR" still does.
        for (int i = 0; i < lista_tipo.size(); i++) {
            if (lista_tipo.get(i).getColumn_check()) {

                try {
                    HashMap<String, String> map;
                    String trattenuta = "0";
                    String extra_acconto = "0";
                    // vedi returns an empty map when its query fails. The defaults of "0" then
                    // stay, so the amount is computed with no trattenuta and no extra_acconto.
                    // Only these two keys are read here; the "importo" entry of the map is
                    // ignored.
                    map = vedi(lista_tipo.get(i).getColumn_id(), lista_tipo.get(i).getColumn_tipo(), assegni_senzaAcconti);

                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        switch (key) {

                            case "trattenuta":
                                trattenuta = value;
                                break;
                            case "extra_acconto":
                                extra_acconto = value;
                                break;
                        }
                    }
                    // The empty-string checks matter because new BigDecimal("") throws
                    // NumberFormatException.
                    if (extra_acconto.equals("")) {
                        extra_acconto = "0";
                    }
                    if (trattenuta.equals("")) {
                        trattenuta = "0";
                    }
                    String conferente = lista_tipo.get(i).getColumn_conferente();
                    String descrconferente = lista_tipo.get(i).getColumn_descrconferente();
                    String importo = lista_tipo.get(i).getColumn_importo();
                    // The row's own column_importo is used, which may have been edited in the
                    // table, minus extra_acconto. VAT at column_iva percent is rounded HALF_UP to
                    // 2 decimals, then imp minus trattenuta is added. Example: importo 1000,
                    // extra_acconto 200, iva 10, trattenuta 50 give imp=800, VAT 80.00 and total
                    // 80.00+750=830.00.
                    BigDecimal imp = (new BigDecimal(importo).subtract(new BigDecimal(extra_acconto)));
                    BigDecimal importo2 = imp.multiply((new BigDecimal(lista_tipo.get(i).getColumn_iva()))).divide((new BigDecimal(100)), 2, BigDecimal.ROUND_HALF_UP).add((imp.subtract(new BigDecimal(trattenuta)))).setScale(2, RoundingMode.HALF_UP);
                    importo = importo2.toString();
                    // importo2 already has scale 2, so setScale(2) needs no rounding, and the
                    // split always yields a fractional part. The "00" fallback only covers a
                    // string without a dot. For 830.00 the parts are "830" and "00".
                    BigDecimal tot = (new BigDecimal(importo)).setScale(2);
                    String[] parti = String.valueOf(tot).split("\\.");
                    String hj = "";
                    if (parti.length > 1) {
                        hj = parti[1];
                    } else {
                        hj = "00";
                    }
                    // intValue truncates toward zero: 830.75 gives 830 and cents "75", so
                    // importo_lettere is the word form of 830 followed by "/75Cent". A value of
                    // -0.50 gives 0 and "50".
                    Integer rt = (tot.intValue());
                    String importo_lettere = FXMLDocumentController.util.convertNumberToString(rt, false) + "/" + hj + "Cent";
                    String importo_intero = String.valueOf(rt);
                    String importo_decimale = String.valueOf(hj);
                    // Always passed as an empty string. The name comes from the report's own query
                    // column conf_descr instead.
                    String conf_descr = "";
                    // The report server runs this query itself as the QUERY parameter for the
                    // single document id. GROUP BY a.id collapses the several rows that the OR
                    // join can produce when more than one f_movimenti row references the document.
                    // The computed amounts are not in the query; they travel as separate
                    // parameters.
                    String query = "SELECT IF(pers_fisica='S',CONCAT(kk.nome,' ',kk.cognome),kk.rag_soc) AS conf_descr,a.id,a.sigla,a.serie,a.data_doc,a.data_registrazione,a.numeropn,a.numerodoc,a.iva,a.cod_pagamento,a.tipo,a.importo,a.descrizione,b.conferente,'' AS importo_intero,'' importo_decimale,'' AS importo_lettere FROM f_movimenti_mx AS a "
                            + "LEFT JOIN f_movimenti AS b ON a.id=b.id_doc1 OR a.id=b.id_doc2 OR a.id=b.id_doc3 OR a.id=b.id_doc4 OR a.id=b.id_doc5 OR a.id=b.id_doc6 OR a.id=b.id_doc7 OR a.id=b.id_doc8 OR a.id=b.id_doc9 OR a.id=b.id_doc10  OR a.id=b.id_docS "
                            + "LEFT JOIN gen_ana_clifor  AS kk ON a.azienda=kk.azienda AND a.sotto_az=kk.sotto_az AND b.conferente=kk.codice "
                            + "WHERE a.id=" + lista_tipo.get(i).getColumn_id() + " GROUP BY a.id";

                    // key and value are matched by position, so each add to one list needs its
                    // partner at the same index in the other.
                    List<String> key = new ArrayList<>();
                    List<Object> value = new ArrayList<>();
                    key.add("AZIENDA");
                    key.add("SOTTO_AZ");
                    key.add("ICQRF");
                    key.add("QUERY");
                    key.add("IMPORTO_LETTERE");
                    key.add("IMPORTO_INTERO");
                    key.add("IMPORTO_DECIMALE");
                    key.add("CONF_DESCR");
                    value.add(GLOBAL_AZIENDA);
                    value.add(GLOBAL_SOTTOAZZ);
                    value.add(GLOBAL_ICQRF);
                    value.add(query);
                    value.add(importo_lettere);
                    value.add(importo_intero);
                    value.add(importo_decimale);
                    value.add(conf_descr);
                    // Builds the request for the assegnij.jrxml template from the parameter lists.
                    String resp = jasperReport.JSONjr("assegnij.jrxml", key, value, 1, "");

                    // The "JasperReport#@" prefix selects the command on the server. The reply is
                    // either a generated file name or text containing "#ERR".
                    String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);

                    if (!nomeFile.contains("#ERR")) {
                        // The local name is "ASSN", the assegno number, the conferente and the
                        // row's data with "/", "\", "-", "." and ":" removed. For example, number
                        // 5 and conferente C01 give "ASSN5C01" followed by the remaining data
                        // characters. Including the number keeps the files of different rows of
                        // the same conferente apart.
                        String nomefieltemp = "ASSN" + nr_ + lista_tipo.get(i).getColumn_conferente() + lista_tipo.get(i).getColumn_data().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace(":", "");
                        FXMLDocumentController.util.downloadFileTempLiquidazione(nomeFile, nomefieltemp.replace(".", ""));

                    } else {
                        // Later successful rows do not clear this text. So one failed row is
                        // enough for the task to return 0 and show the alert, even though the
                        // other files were downloaded.
                        wd.labelWord = nomeFile;
                    }
                    nr_++;
                } catch (JSONException | IOException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }

            }
        }
    }

    // Reads trattenuta, importo and extra_acconto of the document with the given id
    private HashMap<String, String> vedi(int id, String tipo, boolean assegniSenzaAcconti) throws JSONException {
        // Collects trattenuta, importo and extra_acconto. If the select returns several rows, the
        // last one overwrites earlier values. With no rows, or on a server error, the map is
        // empty.
        HashMap<String, String> map = new HashMap<>();
        // Four parallel lists, one entry each, describe a single "select" statement for
        // makeStringJsonDB. The same pattern appears in btnFiltra and stampa.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String query = "";

        // The test is case-sensitive: any tipo containing a lowercase "c" joins the document as b
        // through any of the eleven id_doc columns. Its trattenuta is importo*trattenuta/100 when
        // tipo_trattenuta is '%', otherwise the fixed value. All other tipi take the second query.
        if (tipo.contains("c")) {
            query = "SELECT IF(b.tipo_trattenuta='%',(b.importo*b.trattenuta)/100,b.trattenuta) AS trattenuta ,IF(b.tipo_trattenuta='%',ROUND(IFNULL(((b.importo)*b.trattenuta)/100,b.trattenuta),0),0) AS trattenuta_certaldo,b.extra_acconto,d.codice AS conferente,d.codice AS codice_conferente,d.pers_fisica,d.cognome,d.nome,d.cap,d.indirizzo,d.cod_fisc,d.localita,d.provincia,d.rag_soc,d.p_iva,d.p_iva AS piva,a.percmeno,a.percpiu,b.iva,conferente,SUBSTRING(CONCAT(h.codice,' - ',h.descrizione),1,39) AS prodotto,SUBSTRING(CONCAT(h.codice,' - ',h.descrizione),40,200) AS prodottoseguente,qta_netto,qta_lordo,tara,grado_babo,FORMAT(numeratore,0) AS numeratore,acc1,acc2,acc3,acc4,acc5,acc6,acc7,acc8,acc9,acc10,saldo,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,b.sigla,b.serie,b.numeropn,FORMAT(b.numerodoc,0) AS numerodoc,b.data_registrazione,b.data_doc,b.importo,c.descrizione AS pagamento,(acc1/qta_netto) AS val1,(acc2/qta_netto) AS val2,(acc3/qta_netto) AS val3,(acc4/qta_netto) AS val4,(acc5/qta_netto) AS val5,(acc6/qta_netto) AS val6,(acc7/qta_netto) AS val7,(acc8/qta_netto) AS val8,(acc9/qta_netto) AS val9,(acc10/qta_netto) AS val10,(saldo/qta_netto) AS vals,a.montegradi,j.cap AS cap_spett,j.nome AS nome_spett,j.cognome AS cognome_spett,j.rag_soc AS ragsoc_spett,j.localita AS localita_spett,j.provincia AS provincia_spett,j.indirizzo AS indirizzo_spett,j.p_iva AS piva_spett,j.cod_fisc AS codfisc_spett,j.cod_sdi,a.data_oper  FROM f_movimenti AS a "
                    + "LEFT JOIN f_movimenti_mx AS b ON a.id_doc1=b.id  OR a.id_doc2=b.id OR  a.id_doc3=b.id OR  a.id_doc4=b.id OR  a.id_doc5=b.id OR  a.id_doc6=b.id OR  a.id_doc7=b.id OR  a.id_doc8=b.id OR  a.id_doc9=b.id OR  a.id_doc10=b.id OR  a.id_docS=b.id "
                    + "LEFT JOIN gen_pagamenti AS c ON b.cod_pagamento=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az "
                    + "LEFT JOIN gen_ana_clifor AS d ON a.conferente=d.codice AND a.azienda=d.azienda AND a.icqrf=b.icqrf AND a.sotto_az=d.sotto_az "
                    + "LEFT JOIN gen_tipo_vino_ana AS h ON a.prodotto=h.codice AND a.icqrf=h.icqrf AND a.sotto_az=h.sotto_az AND a.azienda=h.azienda AND h.cod_committente=''"
                    + "LEFT JOIN (SELECT  a.azienda,a.sotto_az,b.codice,b.rag_soc,b.nome,b.cognome,b.cod_fisc,b.p_iva,b.cap,b.indirizzo,b.localita,b.provincia,b.cod_sdi FROM gen_ini AS a "
                    + "LEFT JOIN gen_ana_clifor AS b ON  a.valore=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.codice='CODICE_SPETT_LIQUIDAZIONE' ) AS j ON a.azienda=j.azienda AND a.sotto_az=j.sotto_az "
                    + "WHERE b.id='" + id + "' ";
        } else {
            // Here b is the document linked through id_docS, and c..n are the documents in
            // id_doc1..id_doc10. A percentage trattenuta applies to b.importo minus the other
            // documents' importi, while trattenuta_certaldo applies to the full b.importo, rounded
            // to 0 decimals. Example: b 1000, c 300, d 200, 5% gives trattenuta
            // (1000-500)*5/100=25 and trattenuta_certaldo 50.
            query = "SELECT a.conferente AS conferente,a.conferente AS codice_conferente,SUBSTRING(CONCAT(a.prodotto,' - ',tv.descrizione),1,39) AS prodotto,a.saldo,b.iva,(b.importo-IFNULL(c.importo,0)-IFNULL(d.importo,0)-IFNULL(e.importo,0)-IFNULL(f.importo,0)-IFNULL(g.importo,0)-IFNULL(h.importo,0)-IFNULL(i.importo,0)-IFNULL(l.importo,0)-IFNULL(m.importo,0)-IFNULL(n.importo,0)) AS imponibile_s,IF(b.tipo_trattenuta='%',((b.importo-IFNULL(c.importo,0)-IFNULL(d.importo,0)-IFNULL(e.importo,0)-IFNULL(f.importo,0)-IFNULL(g.importo,0)-IFNULL(h.importo,0)-IFNULL(i.importo,0)-IFNULL(l.importo,0)-IFNULL(m.importo,0)-IFNULL(n.importo,0))*b.trattenuta)/100,b.trattenuta) AS trattenuta,\n"
                    + "IF(b.tipo_trattenuta='%',ROUND(IFNULL(((b.importo)*b.trattenuta)/100,b.trattenuta),0),0) AS trattenuta_certaldo,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(c.numerodoc,0),' del ',DATE_FORMAT(c.data_doc,'%d-%m-%Y'),'  € ',c.importo),'') AS rif1,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(d.numerodoc,0),' del ',DATE_FORMAT(d.data_doc,'%d-%m-%Y'),'  € ',d.importo),'') AS rif2,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(e.numerodoc,0),' del ',DATE_FORMAT(e.data_doc,'%d-%m-%Y'),'  € ',e.importo),'') AS rif3,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(f.numerodoc,0),' del ',DATE_FORMAT(f.data_doc,'%d-%m-%Y'),'  € ',f.importo),'') AS rif4,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(g.numerodoc,0),' del ',DATE_FORMAT(g.data_doc,'%d-%m-%Y'),'  € ',g.importo),'') AS rif5,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(h.numerodoc,0),' del ',DATE_FORMAT(h.data_doc,'%d-%m-%Y'),'  € ',h.importo),'') AS rif6,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(i.numerodoc,0),' del ',DATE_FORMAT(i.data_doc,'%d-%m-%Y'),'  € ',i.importo),'') AS rif7,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(l.numerodoc,0),' del ',DATE_FORMAT(l.data_doc,'%d-%m-%Y'),'  € ',l.importo),'') AS rif8,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(m.numerodoc,0),' del ',DATE_FORMAT(m.data_doc,'%d-%m-%Y'),'  € ',m.importo),'') AS rif9,\n"
                    + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(n.numerodoc,0),' del ',DATE_FORMAT(n.data_doc,'%d-%m-%Y'),'  € ',n.importo),'') AS rif10,\n"
                    + "IFNULL(c.importo,0) AS importo1,\n"
                    + "IFNULL(d.importo,0) AS importo2,\n"
                    + "IFNULL(e.importo,0) AS importo3,\n"
                    + "IFNULL(f.importo,0) AS importo4,\n"
                    + "IFNULL(g.importo,0) AS importo5,\n"
                    + "IFNULL(h.importo,0) AS importo6,\n"
                    + "IFNULL(i.importo,0) AS importo7,\n"
                    + "IFNULL(l.importo,0) AS importo8,\n"
                    + "IFNULL(m.importo,0) AS importo9,\n"
                    + "IFNULL(n.importo,0) AS importo10,\n"
                    + "IFNULL(c.numerodoc,0) AS numerodoc1,IFNULL(DATE_FORMAT(c.data_doc,'%d-%m-%Y'),'') AS datadoc1,\n"
                    + "IFNULL(d.numerodoc,0) AS numerodoc2,IFNULL(DATE_FORMAT(d.data_doc,'%d-%m-%Y'),'') AS datadoc2,\n"
                    + "IFNULL(e.numerodoc,0) AS numerodoc3,IFNULL(DATE_FORMAT(e.data_doc,'%d-%m-%Y'),'') AS datadoc3,\n"
                    + "IFNULL(f.numerodoc,0) AS numerodoc4,IFNULL(DATE_FORMAT(f.data_doc,'%d-%m-%Y'),'') AS datadoc4,\n"
                    + "IFNULL(g.numerodoc,0) AS numerodoc5,IFNULL(DATE_FORMAT(g.data_doc,'%d-%m-%Y'),'') AS datadoc5,\n"
                    + "IFNULL(h.numerodoc,0) AS numerodoc6,IFNULL(DATE_FORMAT(h.data_doc,'%d-%m-%Y'),'') AS datadoc6,\n"
                    + "IFNULL(i.numerodoc,0) AS numerodoc7,IFNULL(DATE_FORMAT(i.data_doc,'%d-%m-%Y'),'') AS datadoc7,\n"
                    + "IFNULL(l.numerodoc,0) AS numerodoc8,IFNULL(DATE_FORMAT(l.data_doc,'%d-%m-%Y'),'') AS datadoc8,\n"
                    + "IFNULL(m.numerodoc,0) AS numerodoc9,IFNULL(DATE_FORMAT(m.data_doc,'%d-%m-%Y'),'') AS datadoc9,\n"
                    + "IFNULL(n.numerodoc,0) AS numerodoc10,IFNULL(DATE_FORMAT(n.data_doc,'%d-%m-%Y'),'') AS datadoc10,\n"
                    + "b.extra_acconto,tv.descrizione,ac.pers_fisica,ac.cognome,\n"
                    + "ac.nome,ac.cap,ac.indirizzo,ac.cod_fisc,ac.localita,ac.provincia,ac.rag_soc,\n"
                    + "ac.p_iva AS piva,a.percmeno,a.percpiu,qta_netto,qta_lordo,tara,grado_babo,numeratore,a.c1,a.c2,a.c3,a.c4,a.c5,a.c6,a.c7,a.c8,a.c9,a.c10,a.s,FORMAT(b.numerodoc,0) as numerodoc,b.data_doc,a.saldo AS importo,a.montegradi,p.descrizione AS pagamento,a.vals,ROUND(a.saldo/a.qta_netto,3) AS valsdorgali,b.sigla,b.serie,b.numeropn,b.data_registrazione, \n"
                    + "j.cap AS cap_spett,j.nome AS nome_spett,j.cognome AS cognome_spett,j.rag_soc AS ragsoc_spett,j.localita AS localita_spett,j.provincia AS provincia_spett,j.indirizzo AS indirizzo_spett,j.p_iva AS piva_spett,j.cod_fisc AS codfisc_spett,SUBSTRING(CONCAT(tv.codice,' - ',tv.descrizione),40,200) AS prodottoseguente,j.cod_sdi,a.data_oper  FROM f_movimenti As a\n"
                    + "LEFT JOIN f_movimenti_mx AS b ON a.id_docS=b.id\n"
                    + "LEFT JOIN f_movimenti_mx AS c ON a.id_doc1=c.id\n"
                    + "LEFT JOIN f_movimenti_mx AS d ON a.id_doc2=d.id\n"
                    + "LEFT JOIN f_movimenti_mx AS e ON a.id_doc3=e.id\n"
                    + "LEFT JOIN f_movimenti_mx AS f ON a.id_doc4=f.id\n"
                    + "LEFT JOIN f_movimenti_mx AS g ON a.id_doc5=g.id\n"
                    + "LEFT JOIN f_movimenti_mx AS h ON a.id_doc6=h.id\n"
                    + "LEFT JOIN f_movimenti_mx AS i ON a.id_doc7=i.id\n"
                    + "LEFT JOIN f_movimenti_mx AS l ON a.id_doc8=l.id\n"
                    + "LEFT JOIN f_movimenti_mx AS m ON a.id_doc9=m.id\n"
                    + "LEFT JOIN f_movimenti_mx AS n ON a.id_doc10=n.id\n"
                    + "LEFT JOIN gen_pagamenti AS p ON b.cod_pagamento=p.codice  \n"
                    + "LEFT JOIN gen_ana_clifor AS ac ON a.conferente=ac.codice AND a.azienda=ac.azienda AND a.sotto_az=ac.sotto_az  \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS tv ON a.prodotto=tv.codice AND a.azienda=tv.azienda AND a.icqrf=tv.icqrf AND a.sotto_az=tv.sotto_az AND tv.cod_committente=''\n"
                    + "LEFT JOIN ( SELECT  a.azienda,a.sotto_az,b.codice,b.rag_soc,b.nome,b.cognome,b.cod_fisc,b.p_iva,b.cap,b.indirizzo,b.localita,b.provincia,b.cod_sdi FROM gen_ini AS a LEFT JOIN gen_ana_clifor AS b ON  a.valore=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.codice='CODICE_SPETT_LIQUIDAZIONE' ) AS j ON a.azienda=j.azienda AND a.sotto_az=j.sotto_az "
                    + "WHERE b.id=" + id + " \n"
                    + "GROUP BY a.id";
        }
        lastID.add(false);
        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // Wraps the statement list as a JSON request. The "dbInteraction#@" prefix then tells the
        // server to run it against the database. Its reply is either a JSON array string or text
        // containing "#ERR:".
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On error, the server text goes into wd.labelWord and an empty map is returned, so
        // stampaAssegni still builds the assegno with zero deductions, but the task later reports
        // failure.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                final JSONObject obj = arrayJson.getJSONObject(i);
                // Both queries select all four keys. In the second query "importo" is a.saldo.
                // obj.get throws JSONException if a key is absent, and that exception reaches
                // stampaAssegni's per-row catch.
                String trattenuta = obj.get("trattenuta").toString();
                String trattenuta_certaldo = obj.get("trattenuta_certaldo").toString();
                String importo = obj.get("importo").toString();
                String extra_acconto = obj.get("extra_acconto").toString();
                // With the checkbox set, trattenuta_certaldo replaces trattenuta. For tipo S rows,
                // this means the deduction is computed on the full b.importo instead of the amount
                // after the other documents are subtracted.
                if (assegniSenzaAcconti) {
                    map.put("trattenuta", trattenuta_certaldo);
                } else {
                    map.put("trattenuta", trattenuta);
                }
                map.put("importo", importo);
                map.put("extra_acconto", extra_acconto);
            }
        } else {
            wd.labelWord = data_select;
        }
        return map;
    }

    @FXML
    void btnFiltra(ActionEvent event) {
        try {

            // Clearing first means a failed or empty search leaves an empty table rather than
            // stale rows that could be printed.
            lista_tipo.clear();
            List<ColumnTableSearchDocumenti> lista_tipo2 = new ArrayList<>();

            String serie = editText_serie.getText();
            String numero = editText_numero.getText();
            String conferente = editText_conferente.getText();
            String dadata = "";
            String adata = "";
            // LocalDate.toString gives ISO yyyy-MM-dd text, which the SQL compares against
            // a.data_doc.
            LocalDate dt = dtp_dalladata.getValue();
            if (dt != null) {
                dadata = dt.toString();
            }
            dt = dtp_alladata.getValue();
            if (dt != null) {
                adata = dt.toString();
            }

            boolean c1 = chk_c1.isSelected();
            boolean c2 = chk_c2.isSelected();
            boolean c3 = chk_c3.isSelected();
            boolean c4 = chk_c4.isSelected();
            boolean c5 = chk_c5.isSelected();
            boolean c6 = chk_c6.isSelected();
            boolean c7 = chk_c7.isSelected();
            boolean c8 = chk_c8.isSelected();
            boolean c9 = chk_c9.isSelected();
            boolean c10 = chk_c10.isSelected();
            boolean s = chk_s.isSelected();

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String data_select = "";
            String siglax = "";
            String seriex = "";
            String numerox = "";
            String data_docx = "";
            String tipox = "";
            String data_regx = "";
            String importox = "";
            String conferentex = "";
            String descrconferentex = "";
            String pagamentox = "";
            String numeropnx = "";
            String ivax = "";

            String type = "";
            int id = 0;
            String query = "";

            // The WHERE clause tests columns of b, so despite the LEFT JOIN, only documents linked
            // from an f_movimenti row of the current azienda, sotto_az and icqrf are returned.
            query = "SELECT IF(pers_fisica='S',CONCAT(kk.nome,' ',kk.cognome),kk.rag_soc) AS descr_conferente,a.id,a.sigla,a.serie,a.data_doc,a.data_registrazione,a.numeropn,a.numerodoc,a.iva,a.cod_pagamento,a.tipo,a.importo,a.descrizione,b.conferente FROM f_movimenti_mx AS a "
                    + "LEFT JOIN f_movimenti AS b ON a.id=b.id_doc1 OR a.id=b.id_doc2 OR a.id=b.id_doc3 OR a.id=b.id_doc4 OR a.id=b.id_doc5 OR a.id=b.id_doc6 OR a.id=b.id_doc7 OR a.id=b.id_doc8 OR a.id=b.id_doc9 OR a.id=b.id_doc10  OR a.id=b.id_docS "
                    + "LEFT JOIN gen_ana_clifor  AS kk ON a.azienda=kk.azienda AND a.sotto_az=kk.sotto_az AND b.conferente=kk.codice "
                    + "WHERE b.azienda='" + GLOBAL_AZIENDA + "' AND b.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + GLOBAL_ICQRF + "' ";

            // The date range is applied only when both pickers have a value. A single date on its
            // own is ignored.
            if (!dadata.equals("") && !adata.equals("")) {
                query += " AND (a.data_doc>='" + dadata + "' AND a.data_doc<='" + adata + "') ";
            }
            // user input is escaped before being put into the SQL literals
            if (!conferente.equals("")) {
                query += " AND b.conferente='" + conferente.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            if (!serie.equals("")) {
                query += " AND a.serie='" + serie.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            if (!numero.equals("")) {
                query += " AND a.numerodoc='" + numero.replace("\\", "\\\\").replace("'", "''") + "' ";
            }
            // Builds one parenthesised OR group from the checked tipi. The first match opens "AND
            // ( ", later ones append " OR ". For example, c1 and c3 checked give " AND (
            // a.tipo='c1'  OR a.tipo='c3'  )". With no box checked, every tipo passes.
            String hj = "";
            if (c1) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c1' ";
                } else {
                    hj += " OR a.tipo='c1' ";
                }
            }
            if (c2) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c2' ";
                } else {
                    hj += " OR a.tipo='c2' ";
                }
            }

            if (c3) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c3' ";
                } else {
                    hj += " OR a.tipo='c3' ";
                }
            }
            if (c4) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c4' ";
                } else {
                    hj += " OR tipo='c4' ";
                }
            }

            if (c5) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c5' ";
                } else {
                    hj += " OR a.tipo='c5' ";
                }
            }

            if (c6) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c6' ";
                } else {
                    hj += " OR a.tipo='c6' ";
                }
            }

            if (c7) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c7' ";
                } else {
                    hj += " OR a.tipo='c7' ";
                }
            }

            if (c8) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c8' ";
                } else {
                    hj += " OR a.tipo='c8' ";
                }
            }

            if (c9) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c9' ";
                } else {
                    hj += " OR a.tipo='c9' ";
                }
            }

            if (c10) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='c10' ";
                } else {
                    hj += " OR a.tipo='c10' ";
                }
            }

            if (s) {
                if (hj.equals("")) {
                    hj += " AND ( a.tipo='s' ";
                } else {
                    hj += " OR a.tipo='s' ";
                }
            }

            // The closing parenthesis is added only when a group was opened, so the SQL stays
            // balanced in both cases.
            if (!hj.equals("")) {
                hj += " )";
            }
            query += hj;
            // GROUP BY a.id removes duplicates that come from the multi-column OR join, and the
            // list is sorted by the conferente's display name.
            query += " GROUP BY a.id ORDER BY descr_conferente ASC ";
            lastID.add(false);
            strSQL.add(query);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            // A server error adds no rows and shows no message, so the table just stays empty.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                if (arrayJson.length() > 0) {
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        siglax = rec.getString("sigla");
                        id = rec.getInt("id");
                        seriex = rec.getString("serie");
                        numerox = rec.getString("numerodoc");
                        data_docx = rec.getString("data_doc");
                        data_regx = rec.getString("data_registrazione");
                        // getDouble turns the amount into text such as "1000.0". That text later
                        // passes through new BigDecimal in stampaAssegni without trouble.
                        importox = String.valueOf(rec.getDouble("importo"));
                        pagamentox = rec.getString("cod_pagamento");
                        conferentex = rec.getString("conferente");
                        descrconferentex = rec.getString("descr_conferente");
                        numeropnx = rec.getString("numeropn");
                        ivax = rec.getString("iva");
                        tipox = rec.getString("tipo");
                        // Every row starts unchecked. The user then checks rows individually, by
                        // double-click, or with btnSeleziona.
                        lista_tipo.add(new ColumnTableSearchDocumenti(false, id, data_docx, siglax, seriex, numerox, importox, ivax, tipox, conferentex, descrconferentex));
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(StampaDocumentoLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Marks every listed row for printing. table.refresh() redraws the cells so the new flags are
     * visible.
     */
    @FXML
    void btnSeleziona(ActionEvent event) throws JSONException, IOException {

        for (int i = 0; i < lista_tipo.size(); i++) {
            lista_tipo.get(i).setColumn_check(true);
        }

        table.refresh();
    }

    /**
     * Unmarks every row, so neither print path will process anything until rows are checked again.
     */
    @FXML
    void btnDeseleziona(ActionEvent event) throws JSONException, IOException {

        for (int i = 0; i < lista_tipo.size(); i++) {
            lista_tipo.get(i).setColumn_check(false);
        }

        table.refresh();
    }

    /**
     * Runs stampa in the background for all checked rows, passing the anno text as the ANNO report
     * parameter. It is read here on the FX thread before the task starts.
     */
    @FXML
    void btnStampa(ActionEvent event) throws JSONException, IOException {

        String anno = editText_anno.getText().trim();

        wd = new WorkIndicatorDialog(editText_serie.getScene().getWindow(), "Salvataggio in corso...");
        // Same outcome handling as in btnAssegni. A result of 0, whether from a server error or an
        // exception inside stampa, shows wd.labelWord, which may be empty if an exception was
        // thrown before anything was written to it.
        wd.addTaskEndNotification(result -> {
            if ((int) result == 0) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                System.out.println(result);
                wd = null;
            } else {
                System.out.println(result);
                wd = null;
                FXMLDocumentController.toast.startToast("Operazione eseguita con successo", "SUCCESSO", "SUCCESSO");
                Stage stage = (Stage) editText_numero.getScene().getWindow();
                stage.close();
            }
        });
        wd.exec("123", inputParam -> {
            int o = 0;
            try {
                // o stays 0 if stampa throws, so an exception is reported to the end handler as a
                // failure.
                o = stampa(false, anno);
            } catch (Exception ex) {
                Wbs.log.error("Class:ConfAccontoSaldoController - " + GLOBAL_UTENTE + " - contabilizza()" + ex.getMessage());
            }

            return o;
        });

    }

    /**
     * Prints one liquidation report per checked row and returns 1 only if every query and report
     * request succeeded. Any failure sets res to 0 and stores the server text in wd.labelWord,
     * then the loop continues. A row whose query returns no records is skipped without changing
     * res.
     */
    private int stampa(boolean senzaAcconti, String anno) throws JSONException, IOException {
        int res = 1;

        for (int i = 0; i < lista_tipo.size(); i++) {
            if (lista_tipo.get(i).getColumn_check()) {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                String query = "";
                String tipo = lista_tipo.get(i).getColumn_tipo();
                // Uses the same branch rule as vedi: a lowercase "c" in tipo selects the first
                // query. The query is run once here to check that records exist, and the same text
                // is then handed to the report as QUERY, so the report reads the same rows.
                if (tipo.contains("c")) {
                    query = "SELECT IF(b.tipo_trattenuta='%',(b.importo*b.trattenuta)/100,b.trattenuta) AS trattenuta ,b.extra_acconto,d.codice AS conferente,d.codice AS codice_conferente,d.pers_fisica,d.cognome,d.nome,d.cap,d.indirizzo,d.cod_fisc,d.localita,d.provincia,d.rag_soc,d.p_iva,d.p_iva AS piva,a.percmeno,a.percpiu,b.iva,conferente,SUBSTRING(CONCAT(h.codice,' - ',h.descrizione),1,39) AS prodotto,SUBSTRING(CONCAT(h.codice,' - ',h.descrizione),40,200) AS prodottoseguente,qta_netto,qta_lordo,tara,grado_babo,FORMAT(numeratore,0) AS numeratore,acc1,acc2,acc3,acc4,acc5,acc6,acc7,acc8,acc9,acc10,saldo,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,s,b.sigla,b.serie,b.numeropn,FORMAT(b.numerodoc,0) AS numerodoc,b.data_registrazione,b.data_doc,b.importo,c.descrizione AS pagamento,(acc1/qta_netto) AS val1,(acc2/qta_netto) AS val2,(acc3/qta_netto) AS val3,(acc4/qta_netto) AS val4,(acc5/qta_netto) AS val5,(acc6/qta_netto) AS val6,(acc7/qta_netto) AS val7,(acc8/qta_netto) AS val8,(acc9/qta_netto) AS val9,(acc10/qta_netto) AS val10,(saldo/qta_netto) AS vals,a.montegradi,j.cap AS cap_spett,j.nome AS nome_spett,j.cognome AS cognome_spett,j.rag_soc AS ragsoc_spett,j.localita AS localita_spett,j.provincia AS provincia_spett,j.indirizzo AS indirizzo_spett,j.p_iva AS piva_spett,j.cod_fisc AS codfisc_spett,j.cod_sdi,a.data_oper  FROM f_movimenti AS a "
                            + "LEFT JOIN f_movimenti_mx AS b ON a.id_doc1=b.id  OR a.id_doc2=b.id OR  a.id_doc3=b.id OR  a.id_doc4=b.id OR  a.id_doc5=b.id OR  a.id_doc6=b.id OR  a.id_doc7=b.id OR  a.id_doc8=b.id OR  a.id_doc9=b.id OR  a.id_doc10=b.id OR  a.id_docS=b.id "
                            + "LEFT JOIN gen_pagamenti AS c ON b.cod_pagamento=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az "
                            + "LEFT JOIN gen_ana_clifor AS d ON a.conferente=d.codice AND a.azienda=d.azienda AND a.icqrf=b.icqrf AND a.sotto_az=d.sotto_az "
                            + "LEFT JOIN gen_tipo_vino_ana AS h ON a.prodotto=h.codice AND a.icqrf=h.icqrf AND a.sotto_az=h.sotto_az AND a.azienda=h.azienda AND h.cod_committente='' "
                            + "LEFT JOIN (SELECT  a.azienda,a.sotto_az,b.codice,b.rag_soc,b.nome,b.cognome,b.cod_fisc,b.p_iva,b.cap,b.indirizzo,b.localita,b.provincia,b.cod_sdi FROM gen_ini AS a "
                            + "LEFT JOIN gen_ana_clifor AS b ON  a.valore=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.codice='CODICE_SPETT_LIQUIDAZIONE' ) AS j ON a.azienda=j.azienda AND a.sotto_az=j.sotto_az "
                            + "WHERE b.id='" + lista_tipo.get(i).getColumn_id() + "' ";
                } else {
                    query = "SELECT a.conferente AS conferente,a.conferente AS codice_conferente,SUBSTRING(CONCAT(a.prodotto,' - ',tv.descrizione),1,39) AS prodotto,a.saldo,b.iva,(b.importo-IFNULL(c.importo,0)-IFNULL(d.importo,0)-IFNULL(e.importo,0)-IFNULL(f.importo,0)-IFNULL(g.importo,0)-IFNULL(h.importo,0)-IFNULL(i.importo,0)-IFNULL(l.importo,0)-IFNULL(m.importo,0)-IFNULL(n.importo,0)) AS imponibile_s,IF(b.tipo_trattenuta='%',((b.importo-IFNULL(c.importo,0)-IFNULL(d.importo,0)-IFNULL(e.importo,0)-IFNULL(f.importo,0)-IFNULL(g.importo,0)-IFNULL(h.importo,0)-IFNULL(i.importo,0)-IFNULL(l.importo,0)-IFNULL(m.importo,0)-IFNULL(n.importo,0))*b.trattenuta)/100,b.trattenuta) AS trattenuta,\n"
                            + "IF(b.tipo_trattenuta='%',ROUND(IFNULL(((b.importo)*b.trattenuta)/100,b.trattenuta),0),0) AS trattenuta_certaldo,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(c.numerodoc,0),' del ',DATE_FORMAT(c.data_doc,'%d-%m-%Y'),'  € ',c.importo),'') AS rif1,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(d.numerodoc,0),' del ',DATE_FORMAT(d.data_doc,'%d-%m-%Y'),'  € ',d.importo),'') AS rif2,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(e.numerodoc,0),' del ',DATE_FORMAT(e.data_doc,'%d-%m-%Y'),'  € ',e.importo),'') AS rif3,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(f.numerodoc,0),' del ',DATE_FORMAT(f.data_doc,'%d-%m-%Y'),'  € ',f.importo),'') AS rif4,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(g.numerodoc,0),' del ',DATE_FORMAT(g.data_doc,'%d-%m-%Y'),'  € ',g.importo),'') AS rif5,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(h.numerodoc,0),' del ',DATE_FORMAT(h.data_doc,'%d-%m-%Y'),'  € ',h.importo),'') AS rif6,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(i.numerodoc,0),' del ',DATE_FORMAT(i.data_doc,'%d-%m-%Y'),'  € ',i.importo),'') AS rif7,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(l.numerodoc,0),' del ',DATE_FORMAT(l.data_doc,'%d-%m-%Y'),'  € ',l.importo),'') AS rif8,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(m.numerodoc,0),' del ',DATE_FORMAT(m.data_doc,'%d-%m-%Y'),'  € ',m.importo),'') AS rif9,\n"
                            + "IFNULL(GROUP_CONCAT('Rif. Acconto n.',FORMAT(n.numerodoc,0),' del ',DATE_FORMAT(n.data_doc,'%d-%m-%Y'),'  € ',n.importo),'') AS rif10,\n"
                            + "IFNULL(c.numerodoc,0) AS numerodoc1,IFNULL(DATE_FORMAT(c.data_doc,'%d-%m-%Y'),'') AS datadoc1,\n"
                            + "IFNULL(d.numerodoc,0) AS numerodoc2,IFNULL(DATE_FORMAT(d.data_doc,'%d-%m-%Y'),'') AS datadoc2,\n"
                            + "IFNULL(e.numerodoc,0) AS numerodoc3,IFNULL(DATE_FORMAT(e.data_doc,'%d-%m-%Y'),'') AS datadoc3,\n"
                            + "IFNULL(f.numerodoc,0) AS numerodoc4,IFNULL(DATE_FORMAT(f.data_doc,'%d-%m-%Y'),'') AS datadoc4,\n"
                            + "IFNULL(g.numerodoc,0) AS numerodoc5,IFNULL(DATE_FORMAT(g.data_doc,'%d-%m-%Y'),'') AS datadoc5,\n"
                            + "IFNULL(h.numerodoc,0) AS numerodoc6,IFNULL(DATE_FORMAT(h.data_doc,'%d-%m-%Y'),'') AS datadoc6,\n"
                            + "IFNULL(i.numerodoc,0) AS numerodoc7,IFNULL(DATE_FORMAT(i.data_doc,'%d-%m-%Y'),'') AS datadoc7,\n"
                            + "IFNULL(l.numerodoc,0) AS numerodoc8,IFNULL(DATE_FORMAT(l.data_doc,'%d-%m-%Y'),'') AS datadoc8,\n"
                            + "IFNULL(m.numerodoc,0) AS numerodoc9,IFNULL(DATE_FORMAT(m.data_doc,'%d-%m-%Y'),'') AS datadoc9,\n"
                            + "IFNULL(n.numerodoc,0) AS numerodoc10,IFNULL(DATE_FORMAT(n.data_doc,'%d-%m-%Y'),'') AS datadoc10,\n"
                            + "IFNULL(c.importo,0) AS importo1,\n"
                            + "IFNULL(d.importo,0) AS importo2,\n"
                            + "IFNULL(e.importo,0) AS importo3,\n"
                            + "IFNULL(f.importo,0) AS importo4,\n"
                            + "IFNULL(g.importo,0) AS importo5,\n"
                            + "IFNULL(h.importo,0) AS importo6,\n"
                            + "IFNULL(i.importo,0) AS importo7,\n"
                            + "IFNULL(l.importo,0) AS importo8,\n"
                            + "IFNULL(m.importo,0) AS importo9,\n"
                            + "IFNULL(n.importo,0) AS importo10,\n"
                            + "b.extra_acconto,tv.descrizione,ac.pers_fisica,ac.cognome,\n"
                            + "ac.nome,ac.cap,ac.indirizzo,ac.cod_fisc,ac.localita,ac.provincia,ac.rag_soc,\n"
                            + "ac.p_iva AS piva,a.percmeno,a.percpiu,qta_netto,qta_lordo,tara,grado_babo,numeratore,a.c1,a.c2,a.c3,a.c4,a.c5,a.c6,a.c7,a.c8,a.c9,a.c10,a.s,FORMAT(b.numerodoc,0) as numerodoc,b.data_doc,a.saldo AS importo,a.montegradi,p.descrizione AS pagamento,a.vals,ROUND(a.saldo/a.qta_netto,3) AS valsdorgali,b.sigla,b.serie,b.numeropn,b.data_registrazione, \n"
                            + "j.cap AS cap_spett,j.nome AS nome_spett,j.cognome AS cognome_spett,j.rag_soc AS ragsoc_spett,j.localita AS localita_spett,j.provincia AS provincia_spett,j.indirizzo AS indirizzo_spett,j.p_iva AS piva_spett,j.cod_fisc AS codfisc_spett,SUBSTRING(CONCAT(tv.codice,' - ',tv.descrizione),40,200) AS prodottoseguente,j.cod_sdi,a.data_oper  FROM f_movimenti As a\n"
                            + "LEFT JOIN f_movimenti_mx AS b ON a.id_docS=b.id\n"
                            + "LEFT JOIN f_movimenti_mx AS c ON a.id_doc1=c.id\n"
                            + "LEFT JOIN f_movimenti_mx AS d ON a.id_doc2=d.id\n"
                            + "LEFT JOIN f_movimenti_mx AS e ON a.id_doc3=e.id\n"
                            + "LEFT JOIN f_movimenti_mx AS f ON a.id_doc4=f.id\n"
                            + "LEFT JOIN f_movimenti_mx AS g ON a.id_doc5=g.id\n"
                            + "LEFT JOIN f_movimenti_mx AS h ON a.id_doc6=h.id\n"
                            + "LEFT JOIN f_movimenti_mx AS i ON a.id_doc7=i.id\n"
                            + "LEFT JOIN f_movimenti_mx AS l ON a.id_doc8=l.id\n"
                            + "LEFT JOIN f_movimenti_mx AS m ON a.id_doc9=m.id\n"
                            + "LEFT JOIN f_movimenti_mx AS n ON a.id_doc10=n.id\n"
                            + "LEFT JOIN gen_pagamenti AS p ON b.cod_pagamento=p.codice  \n"
                            + "LEFT JOIN gen_ana_clifor AS ac ON a.conferente=ac.codice AND a.azienda=ac.azienda AND a.sotto_az=ac.sotto_az  \n"
                            + "LEFT JOIN gen_tipo_vino_ana AS tv ON a.prodotto=tv.codice AND a.azienda=tv.azienda AND a.icqrf=tv.icqrf AND a.sotto_az=tv.sotto_az AND tv.cod_committente=''\n"
                            + "LEFT JOIN ( SELECT  a.azienda,a.sotto_az,b.codice,b.rag_soc,b.nome,b.cognome,b.cod_fisc,b.p_iva,b.cap,b.indirizzo,b.localita,b.provincia,b.cod_sdi FROM gen_ini AS a LEFT JOIN gen_ana_clifor AS b ON  a.valore=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.codice='CODICE_SPETT_LIQUIDAZIONE' ) AS j ON a.azienda=j.azienda AND a.sotto_az=j.sotto_az "
                            + "WHERE b.id=" + lista_tipo.get(i).getColumn_id() + " \n"
                            + "GROUP BY a.id";
                }
                lastID.add(false);
                strSQL.add(query);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    if (arrayJson.length() > 0) {
                        // The report parameters are QUERY, AZIENDA, SOTTO_AZ, ICQRF, TYPE (the
                        // row's tipo) and ANNO, in matching positions across key and value.
                        String strWHERE = query;
                        List<String> key = new ArrayList<>();
                        List<Object> value = new ArrayList<>();
                        key.add("QUERY");
                        key.add("AZIENDA");
                        key.add("SOTTO_AZ");
                        key.add("ICQRF");
                        key.add("TYPE");
                        key.add("ANNO");
                        value.add(strWHERE);
                        value.add(GLOBAL_AZIENDA);
                        value.add(GLOBAL_SOTTOAZZ);
                        value.add(GLOBAL_ICQRF);
                        value.add(lista_tipo.get(i).getColumn_tipo());
                        value.add(anno);

                        String resp = "";
                        // Chooses one of four templates from two tests: whether tipo contains "c",
                        // and whether getAutofatturaCliente is true for the row's conferente. For
                        // example, tipo "s" with autofattura false uses liquidazioneS.jrxml.
                        if (lista_tipo.get(i).getColumn_tipo().contains("c")) {
                            boolean autofattura = FXMLDocumentController.ricerca.getAutofatturaCliente(lista_tipo.get(i).getColumn_conferente(), GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ);
                            if (!autofattura) {
                                resp = jasperReport.JSONjr("liquidazione.jrxml", key, value, 1, "liquidazione");
                            } else {
                                resp = jasperReport.JSONjr("liquidazioneautofattura.jrxml", key, value, 1, "liquidazione");
                            }
                        } else {
                            boolean autofattura = FXMLDocumentController.ricerca.getAutofatturaCliente(lista_tipo.get(i).getColumn_conferente(), GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ);
                            if (!autofattura) {
                                resp = jasperReport.JSONjr("liquidazioneS.jrxml", key, value, 1, "liquidazione");
                            } else {
                                resp = jasperReport.JSONjr("liquidazioneautofatturaS.jrxml", key, value, 1, "liquidazione");
                            }
                        }

                        // This path uses the "JasperConfReport#@" command, while assegni use
                        // "JasperReport#@". The reply is a file name or text containing "#ERR".
                        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperConfReport#@" + resp);

                        if (!nomeFile.contains("#ERR")) {

                            // The local name joins conferente, sigla, serie, numero and data with
                            // dots and date separators removed. For example, conferente "C.01",
                            // sigla "FT", serie "A" and numero "12" give "C01FTA12" followed by
                            // the data characters.
                            String nomefieltemp = lista_tipo.get(i).getColumn_conferente().replace(".", "") + lista_tipo.get(i).getColumn_sigla() + lista_tipo.get(i).getColumn_serie().replace(".", "") + lista_tipo.get(i).getColumn_numero().replace(".", "") + lista_tipo.get(i).getColumn_data().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace(":", "");
                            FXMLDocumentController.util.downloadFileTempLiquidazione(nomeFile, nomefieltemp.replace(".", ""));

                            // stampa runs off the FX thread, so the form reset is queued with
                            // Platform.runLater. It is queued once per successful row, and running
                            // it repeatedly has the same effect.
                            Platform.runLater(this::resetta);
                        } else {
                            res = 0;
                            wd.labelWord = nomeFile;
                        }

                    }
                } else {
                    res = 0;
                    wd.labelWord = data_select;
                }
            }

        }

        // Queued on the FX thread after the loop, whatever the outcome, so the table empties even
        // when some rows failed. A new search is then needed before printing again.
        Platform.runLater(lista_tipo::clear);

        return res;
    }

    /**
     * Clears the conferente, numero and serie fields and every tipo checkbox. The date pickers and
     * editText_anno keep their values.
     */
    private void resetta() {
        editText_conferente.setText("");
        editText_numero.setText("");
        editText_serie.setText("");
        chk_c1.setSelected(false);
        chk_c2.setSelected(false);
        chk_c3.setSelected(false);
        chk_c4.setSelected(false);
        chk_c5.setSelected(false);
        chk_c6.setSelected(false);
        chk_c7.setSelected(false);
        chk_c8.setSelected(false);
        chk_c9.setSelected(false);
        chk_c10.setSelected(false);
        chk_s.setSelected(false);

    }

    /**
     * Binds each column to the row property of the same name through PropertyValueFactory,
     * installs editable cells for importo and the check flag, and makes lista_tipo the table's
     * items, so clear and add calls on that list show up in the table directly.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            column_check.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, Boolean>("column_check"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_data"));
            column_serie.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_serie"));
            column_numero.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_numero"));
            column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_sigla"));
            column_importo.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_importo"));
            Callback<TableColumn<ColumnTableSearchDocumenti, String>, TableCell<ColumnTableSearchDocumenti, String>> importoCellFactory
                    = new Callback<TableColumn<ColumnTableSearchDocumenti, String>, TableCell<ColumnTableSearchDocumenti, String>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellStringDouble();
                }
            };
            // Writes an edited amount back to the row at the edited index. stampaAssegni reads
            // column_importo, so the edit changes the assegno amount, while stampa's reports use
            // the database query instead.
            column_importo.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTableSearchDocumenti, String>>) event -> {
                (event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_importo(event.getNewValue());
            });
            column_importo.setCellFactory(importoCellFactory);
            column_iva.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_iva"));
            column_tipo.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_tipo"));
            column_conferente.setCellValueFactory(new PropertyValueFactory<ColumnTableSearchDocumenti, String>("column_conferente"));
            Callback<TableColumn<ColumnTableSearchDocumenti, Boolean>, TableCell<ColumnTableSearchDocumenti, Boolean>> checkCellFactory
                    = new Callback<TableColumn<ColumnTableSearchDocumenti, Boolean>, TableCell<ColumnTableSearchDocumenti, Boolean>>() {
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            // EditingCellBoolean renders the check column. Its commit handler stores the new value
            // on the row, which is the flag the print loops test.
            column_check.setCellFactory(checkCellFactory);
            column_check.setOnEditCommit((EventHandler<TableColumn.CellEditEvent<ColumnTableSearchDocumenti, Boolean>>) event -> {
                (event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_check(event.getNewValue());
            });

            // A double-click on a non-empty row toggles its check flag and redraws the table.
            // Single clicks and clicks on empty rows change nothing.
            table.setRowFactory(tv -> {
                TableRow<ColumnTableSearchDocumenti> row = new TableRow<>();
                row.setOnMouseClicked(e -> {
                    if (e.getClickCount() == 2 && !row.isEmpty()) {
                        try {
                            ColumnTableSearchDocumenti rowData = row.getItem();
                            if (rowData.getColumn_check()) {
                                rowData.setColumn_check(false);
                            } else {
                                rowData.setColumn_check(true);
                            }
                            table.refresh();

                        } catch (Exception ex) {
                            Wbs.log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                        }
                    }
                });
                return row;
            });
            table.setItems(lista_tipo);
        } catch (Exception ex) {
            Logger.getLogger(StampaDocumentoLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
