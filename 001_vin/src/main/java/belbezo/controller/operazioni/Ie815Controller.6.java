package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableArticoliImportMX;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImportDocMexal;
import belbezo.classi.ColumnTableOperazioniBelbezo;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;

    @FXML
    private TextField editText_importogarsped;
    @FXML
    private TextField editText_importogardest;
    @FXML
    private TextField editText_importogartrasp;
    @FXML
    private TextField editText_importogarprop;

    ObservableList<CodiceDescrizioneComboBox> lista_unitamisuratrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_modalitatrasp = FXCollections.observableArrayList();

    /**
     * Loads the transport mode codes in the background. When it ends it binds the list to the
     * combo and then starts loading the shipper types, so the loaders run one after another, each
     * replacing wd.
     */
    private void fillComboBoxCodiceModalitaTrasp() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            cmbx_codicemodtrasp.setItems(lista_modalitatrasp);
            fillComboBoxTipologiaSpeditore();
        });
        wd.exec("123", inputParams -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                // The list is cleared and given a leading null so the combo offers an empty
                // choice. Its rows are added from the worker thread before the list is bound to
                // the combo.
                lista_modalitatrasp.clear();
                lista_modalitatrasp.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_008 ORDER BY descrizione ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing #ERR: leaves the list with only the null entry, and no
                // message is shown. Only exceptions reach labelWord and the toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // codice is read with get().toString() so that numeric codes are also
                        // accepted. descrizione must be a string, or getString throws and the rest
                        // of the rows are lost.
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_modalitatrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });

    }

    /**
     * Same pattern for the transport units (belbezo_t_002). Its end handler starts the loading of
     * the transport responsibility list.
     */
    private void fillComboBoxUnitaMisuraTrasp() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }

            cmbx_unitatrasporto.setItems(lista_unitamisuratrasp);
            fillComboBoxResponsabilitaTrasp();
        });
        wd.exec("123", inputParams -> {
            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                lista_unitamisuratrasp.clear();
                lista_unitamisuratrasp.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_002 ORDER BY descrizione ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_unitamisuratrasp.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    ObservableList<CodiceDescrizioneComboBox> lista_tipologiagarante = FXCollections.observableArrayList();

    /**
     * Same pattern for the guarantor types (belbezo_t_007), sorted by code rather than by
     * description. It is the last in its chain and starts no further loader.
     */
    private void fillComboBoxTipologiaGarante() {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            cmbx_tipologiagaranti.setItems(lista_tipologiagarante);
        });
        wd.exec("123", inputParams -> {
            try {

                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                String strJson = "";
                String data_select = "";

                lastID.add(false);

                lista_tipologiagarante.clear();
                lista_tipologiagarante.add(null);

                //Stringa select
                String sqlQuery = "SELECT codice,descrizione FROM belbezo_t_007 ORDER BY codice ASC";

                strSQL.add(sqlQuery);

                tipoSQL.add("select");

                lenghtBidimensionalArray.add(0);

                //Costruisco la stringa JSON da inviare al server
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); ++i) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_tipologiagarante.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();

    boolean flg_modifica = false;
    boolean CALCOLO_R_ACCISA_4 = false; // SE TRUE USA PRECISIONE 4 SU ARITMETICHE

    String arc = "";
    /**
     * Shared by all background loaders and by the save. Each call replaces it, and the end
     * handlers read the current value, so two tasks must not overlap.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;

    /**
     * Runs when the save task ends. If errors were collected, it shows them all in one alert,
     * skipping null entries. Otherwise it updates the temporary import table once for each article
     * row of each imported document, then resets and reloads the form on the FX thread and shows
     * the success toast.
     */
    private void mostraErrori() {
        if (errori.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) {
                String s = errori.get(i);
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
        } else {
            if (operazioniOCMexal != null) {
                for (int i = 0; i < operazioniOCMexal.size(); i++) {
                    String sigla = operazioniOCMexal.get(i).getColumn_sigla();
                    String serie = operazioniOCMexal.get(i).getColumn_serie();
                    String numero = operazioniOCMexal.get(i).getColumn_numero();
                    String data = operazioniOCMexal.get(i).getColumn_data();
                    String cod_clifor = operazioniOCMexal.get(i).getColumn_codclifor();

                    for (int j = 0; j < operazioniOCMexal.get(i).getColumn_articoli().size(); j++) {
                        String num_crea_riga = String.valueOf(((ColumnTableArticoliImportMX) operazioniOCMexal.get(i).getColumn_articoli().get(j)).getNum_creariga());
                        // The value "1" is passed for every row of every imported document, with
                        // the row number taken from the article's num_creariga.
                        aggiornaTabellaTMPImportDoc(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_UTENTE, sigla, serie, numero, data, cod_clifor, "1", num_crea_riga);
                    }
                }
            }

            // The reset and reload are queued on the FX application thread. The success toast
            // below is shown before they run.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        resetta();
                        refreshList("");
                        selectAziendaSpeditore();
                        fillCampiLoadParametri(vin.controller.FXMLDocumentController.GLOBAL_AZIENDA, vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ, vin.controller.FXMLDocumentController.GLOBAL_ICQRF);
                    } catch (JSONException ex) {
                        Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            FXMLDocumentController.toast.startToast("Operazione copletata con successo", "SUCCESSO", "SUCCESSO");
        }
    }

    /**
     * Returns the total excise of the detail rows rounded to 2 decimals. Without a selected
     * country it sums the excise already on each row. With a country it recomputes each row from
     * that country's tables and writes the result back into the row. Any exception is swallowed
     * and the partial total reached so far is returned unrounded.
     */
    private BigDecimal controlloSalvaAccisa() {
        BigDecimal importo_accisa = new BigDecimal(0);
        try {

            if (nazione_accisa.equals("")) {

                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String accisa = lista_dettdaa.get(i).getColumn_accisa();
                    // An empty excise field counts as zero, so rows without excise do not break
                    // the BigDecimal parse.
                    if (accisa.equals("")) {
                        accisa = "0";
                    }
                    // Each row is first rounded to 4 decimals, then to 2 unless CALCOLO_R_ACCISA_4
                    // is set. With 2 decimals, 1.23456 becomes 1.2346 and then 1.23, so the total
                    // is the sum of rows already rounded.
                    BigDecimal imp = new BigDecimal(accisa).setScale(4, RoundingMode.HALF_UP);
                    if (!CALCOLO_R_ACCISA_4) {
                        imp = imp.setScale(2, RoundingMode.HALF_UP);
                    }
                    importo_accisa = imp.add(importo_accisa);
                }
            } else {
                //QUANDO VIENE SELEZIONATO UNO STATO ALLORA CALCOLO ACCISA CON TABELLE VALORI DI QUELLO STATO
                //===============================================================================================
                for (int i = 0; i < lista_dettdaa.size(); i++) {
                    String cpa = lista_dettdaa.get(i).getColumn_cpa();
                    String grado_alcolico = lista_dettdaa.get(i).getColumn_gradoalcolico();
                    String grado_plato = lista_dettdaa.get(i).getColumn_gradoplato();
                    String qta = lista_dettdaa.get(i).getColumn_quantita();

                    BigDecimal accisa = new BigDecimal(0);

                    // For B000 the rate is applied to the Plato degrees, for every other product
                    // code to the alcoholic strength.
                    if (cpa.equals("B000")) {
                        //PASSO I GRADI PLATO CALCOLANDO L'ACCISA IN BASE AI GRADI PLATO
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_plato, new BigDecimal(qta));
                    } else {
                        accisa = calcolaAccisaNazione(nazione_accisa, cpa, grado_alcolico, new BigDecimal(qta));
                    }
                    lista_dettdaa.get(i).setColumn_accisa(accisa.toString());
                    // Zero or negative results are written on the row but left out of the total.
                    if (accisa.doubleValue() > 0) {
                        importo_accisa = accisa.add(importo_accisa);
                    }
                }

            }

            // The total is always returned with scale 2, even when the rows were kept at 4
            // decimals.
            importo_accisa = importo_accisa.setScale(2, RoundingMode.HALF_UP);

        } catch (Exception e) {
        }

        return importo_accisa;
    }

    @FXML
    private void btnSalva(ActionEvent event) {
        // The excise is recalculated before the amounts are read, so on the country branch the
        // rows already show the new values when the comparison below runs.
        BigDecimal importoricalcolato = controlloSalvaAccisa();

        // Commas become dots so that an amount typed as 12,50 parses as 12.50. Empty fields become
        // zero below; any other text that is not a number throws NumberFormatException out of this
        // handler.
        String spedgarac_importocau = editText_importogarsped.getText().trim().replace(",", ".");
        String destgarac_importocau = editText_importogardest.getText().trim().replace(",", ".");
        String traspgarac_importocau = editText_importogartrasp.getText().trim().replace(",", ".");
        String propgarac_importocau = editText_importogarprop.getText().trim().replace(",", ".");

        if (spedgarac_importocau.equals("")) {
            spedgarac_importocau = "0";
        }
        if (destgarac_importocau.equals("")) {
            destgarac_importocau = "0";
        }
        if (traspgarac_importocau.equals("")) {
            traspgarac_importocau = "0";
        }
        if (propgarac_importocau.equals("")) {
            propgarac_importocau = "0";
        }

        BigDecimal imprttotcal = new BigDecimal(0);
        // Only positive amounts enter the total, so a negative guarantee amount is ignored rather
        // than subtracted.
        if (new BigDecimal(spedgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(spedgarac_importocau));
        }
        if (new BigDecimal(destgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(destgarac_importocau));
        }
        if (new BigDecimal(traspgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(traspgarac_importocau));
        }
        if (new BigDecimal(propgarac_importocau).doubleValue() > 0) {
            imprttotcal = imprttotcal.add(new BigDecimal(propgarac_importocau));
        }

        boolean importook = true;
        // Any difference, up or down, between the recalculated excise and the sum of the positive
        // guarantee amounts counts as a mismatch. Equality is tested on double values, so 10.50
        // and 10.5 are equal and no confirmation is asked.
        if (importoricalcolato.doubleValue() > imprttotcal.doubleValue() || importoricalcolato.doubleValue() < imprttotcal.doubleValue()) {
            importook = false;
        }

        if (!importook) {
            //Importo diverso da quello calcolato: serve la conferma con password
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Importo calcolato da programma " + importoricalcolato.doubleValue() + " \nImporto presente sull'EAD " + imprttotcal.doubleValue() + " \nConfermare il salvataggio dati?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Only the exact word PROCEDI, after trimming, lets the save go on, and then the save
            // is marked as forced. Cancelling or typing anything else leaves the method without
            // saving and without a message.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                launchgo(true);
            }
        } else {
            launchgo(false);
        }
    }

    @FXML
    private StackPane stack;

    boolean flg_docmexaloc = false;
    String nazione_accisa = "";
    ComboBox<String> edit = null;
    TextField edit_serie;
    String sigla_doc_import = "";
    List<String> errori = new ArrayList<>();
    List<ColumnTableImportDocMexal> operazioniOCMexal = null;

    /**
     * Chooses how the document is written. Imported BC or FT documents, edits, and setups without
     * the MEXAL_COLLEGAMENTO link write directly with an empty type and series 1.0. A new document
     * with the link enabled first asks for the document type and series.
     */
    private void launchgo(boolean forzata_accisa) {
        try {
            if ((flg_docmexaloc && sigla_doc_import.equals("BC")) || (flg_docmexaloc && sigla_doc_import.equals("FT"))) {
                scriviDocumento("", "1.0", forzata_accisa);
            } else {
                if (!flg_modifica) {
                    HashMap lis = FXMLDocumentController.util.getParameters();
                    // The parameter must be present; a missing key throws NullPointerException
                    // here, and that exception is not one of the types caught below.
                    boolean scriviMexal = Boolean.parseBoolean(lis.get("MEXAL_COLLEGAMENTO").toString());
                    if (scriviMexal) {
                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        dialogLayout.setHeading(new Text("Quale tipo di Documento si vuole creare su Mexal ?"));

                        // The combo is stored in a field so that the OK handler reads the current
                        // dialog's selection. With no selection, the type passed on is null.
                        edit = new ComboBox<>();
                        edit.getItems().addAll("BC", "FT");
                        edit.setCursor(Cursor.HAND);

                        edit_serie = new TextField();
                        edit_serie.setText("1");

                        Label lbl = new Label("Serie:");

                        HBox lolo2 = new HBox();
                        lolo2.getChildren().addAll(edit, lbl, edit_serie);
                        lolo2.setSpacing(5);
                        lolo2.setAlignment(Pos.CENTER);

                        dialogLayout.setBody(lolo2);
                        // The dialog is hosted on the stack pane and closes only through OK or
                        // ANNULLA. OK writes the document first and then closes.
                        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                        JFXButton btn = new JFXButton("OK");
                        btn.setCursor(Cursor.HAND);
                        btn.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                String tipo = edit.getSelectionModel().getSelectedItem();
                                String serie = edit_serie.getText().trim();
                                scriviDocumento(tipo, serie, forzata_accisa);

                                dialog.close();
                            }
                        });

                        JFXButton btn2 = new JFXButton("ANNULLA");
                        btn2.setCursor(Cursor.HAND);
                        btn2.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                dialog.close();
                            }
                        });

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
                    } else {
                        scriviDocumento("", "1.0", forzata_accisa);
                    }
                } else {
                    scriviDocumento("", "1.0", forzata_accisa);
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Runs the save in the background with a work indicator. Errors are reported through
     * wd.labelWord, which the end handler routes: text containing OK, or an empty message, goes to
     * mostraErrori; text containing #INFORMATION becomes a toast; anything else becomes an error
     * alert.
     */
    private void scriviDocumento(String tipo_documento, String serie_documento, boolean forzata_accisa) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // If labelWord is null the end handler does nothing, so neither the errors nor the
            // success message are shown.
            if (wd != null) {
                if (wd.labelWord != null) {
                    if (!wd.labelWord.equals("")) {
                        if (wd.labelWord.contains("OK")) {
                            mostraErrori();
                        } else {
                            if (wd.labelWord.contains("#INFORMATION")) {
                                FXMLDocumentController.toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                            } else {
                                FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                            }
                        }
                    } else {
                        mostraErrori();
                    }
                }
            }
        }
        );
        wd.exec("123", inputParams -> {
            try {
                // The save runs only while arc is empty; otherwise the task ends without saving.
                if (arc.equals("")) {
                    salva(tipo_documento, serie_documento, forzata_accisa);
                }

            } catch (Exception ex) {
                // The #ERR: prefix keeps exception messages out of the OK and #INFORMATION
                // branches, unless the message itself contains one of those words.
                wd.labelWord = "#ERR:" + ex.getMessage();
            }

            return 1;
        }
        );
    }

}
