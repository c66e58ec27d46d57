/*
 * Drives a JavaFX screen that lists the subjects, vineyards and vessels found in recorded
 * operations between the stored dates dadata and adata, and sends selected entries in TEST or
 * REALE mode through FXMLDocumentController.util. Each load button opens a WorkIndicatorDialog
 * whose task runs one setFillTable method. That method builds SQL text, wraps it with
 * util.makeStringJsonDB, sends it through sk1Comm with a "dbInteraction#@" prefix, and turns the
 * returned JSON array into rows of the observable lists bound to the tables in initialize. Sending
 * runs from a send button to a confirmation dialog with a mode combo box, then to a sender method
 * that parses the chosen text into mode and operation code. The shared wd field carries "#ERR"
 * text from the fill methods to the end notification, which shows it as a toast.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableGeneraFileDRWEBVasi;
import vin.Class.ColumnTableProdottiPerCliente;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

/**
 * Controller bound by FXML; the annotated fields are injected before initialize runs, and the date
 * fields must be set through the setters before any load button is pressed.
 */
public class UlterioriInformazioniController implements Initializable {

    @FXML
    private StackPane stack;

    @FXML
    private TableView<ColumnTableClienti> table_soggetti;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_idS;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_invioS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codiceS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_descrizioneS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_ragsocS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_nomeS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_cognomeS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_indirizzoS;

    @FXML
    private TableColumn<ColumnTableClienti, String> column_pivaS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codfiscS;

    @FXML
    private TableColumn<ColumnTableClienti, String> column_comuneS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_provinciaS;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_statoS;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_soggtestS;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_soggrealeS;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_trasptestS;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_trasprealeS;

//VASI
    @FXML
    private TableView<ColumnTableGeneraFileDRWEBVasi> table_vasi;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEBVasi, String> column_idVa;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEBVasi, String> column_codiceVa;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEBVasi, String> column_descrizioneVa;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEBVasi, String> column_tipoVa;
    @FXML
    private TableColumn<ColumnTableGeneraFileDRWEBVasi, String> column_capacitaVa;

//VIGNE
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table_vigne;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_idV;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_codiceV;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_descrizioneV;

    //PRODOTTI PER CLIENTI
    @FXML
    private TableView<ColumnTableProdottiPerCliente> table_prodcli;
    @FXML
    private TableColumn<ColumnTableProdottiPerCliente, String> column_codicePR;
    @FXML
    private TableColumn<ColumnTableProdottiPerCliente, String> column_prodottoSFPR;
    @FXML
    private TableColumn<ColumnTableProdottiPerCliente, String> column_prodottoIMPR;
    @FXML
    private TableColumn<ColumnTableProdottiPerCliente, String> column_prodottoSNPR;

    /**
     * Progress dialog of the operation currently running; each load or send method replaces it,
     * fill methods write error text into its labelWord, and its end notification sets it back to
     * null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Mode selector of whichever confirmation dialog was opened last; both dialogs assign a new
     * combo box here and their OK handlers read it back.
     */
    ComboBox<String> edit;
    ComboBox<String> edit2;
    /**
     * Send mode, operation code and subject kind chosen in the last confirmation dialog; both
     * dialogs reset them to empty strings on opening and only the OK handler fills them.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    String tipoOper = "";
    /**
     * Date bounds and kind passed to every query, compared as text against data_oper; they default
     * to empty strings until the setters are called.
     */
    String dadata = "";
    String adata = "";
    String tipo_ = "";
    /**
     * Backing lists for the four tables; initialize binds each to its TableView, so any change
     * here shows up in the table at once.
     */
    ObservableList<ColumnTableClienti> lista_soggetti = FXCollections.observableArrayList();
    ObservableList<ColumnTableProdottiPerCliente> lista_prodcli = FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_vigne = FXCollections.observableArrayList();
    ObservableList<ColumnTableGeneraFileDRWEBVasi> lista_vasi = FXCollections.observableArrayList();

    /**
     * Subject and carrier codes already present on the TEST and REALE sides, replaced on every
     * subject load and used to set the four status flags of each row.
     */
    List<String> soggtest = new ArrayList<String>();
    List<String> soggreale = new ArrayList<String>();
    List<String> trasptest = new ArrayList<String>();
    List<String> traspreale = new ArrayList<String>();

    //INVIA SOGGETTI,TRASP
    @FXML
    void btnInviaSogg(ActionEvent event) {

        // Only rows whose send flag is ticked are collected, so rows toggled by double-click or by
        // the check cell are the ones sent.
        List<ColumnTableClienti> cli = table_soggetti.getItems();
        List<ColumnTableClienti> cliinvio = new ArrayList<>();
        for (int i = 0; i < cli.size(); i++) {
            ColumnTableClienti oggetto = cli.get(i);
            if (oggetto.getColumn_invio()) {
                cliinvio.add(oggetto);
            }
        }
        // With no ticked row the button does nothing and no dialog opens.
        if (cliinvio != null && cliinvio.size() > 0) {
            alertDialogTESTREALE(cliinvio);
        }

    }

    //RIEMPE TABELLA PRODOTTI PER CLIENTE
    public void setFillTableProdottiPerSogg(String dadata, String adata, String codice_cli) {
        // Runs on the JavaFX thread when called from the single-click row handler in initialize,
        // which is why lista_prodcli is changed directly rather than through Platform.runLater.
        try {
            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            tipo.add("selectRS");
            // One row per customer and wine type: the GROUP BY collapses all movements of the same
            // wine for this customer in the date range, and IFNULL turns missing physical-state
            // data into empty strings so the getters below find a value.
            String strf = "SELECT a.mx_doc_clifor AS codice,b.cod_tipo_vino AS codice_vino,\n"
                    + "IFNULL(c.sian_cod_stato_fisico,'') AS stato_fisico,IFNULL(d.DESCRIZIONE,'') AS stato_descr \n"
                    + "FROM v01.c_operazioni AS a \n"
                    + "LEFT JOIN v01.c_movimenti  AS b ON a.id=b.id_oper\n"
                    + "LEFT JOIN v01.gen_tipo_vino_ana AS c ON b.cod_tipo_vino =c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente\n"
                    + "LEFT JOIN v01.sian_t_stato_fisico  AS d ON c.sian_cod_stato_fisico =d.CODICE \n"
                    + "WHERE a.mx_doc_clifor='" + escapeSql(codice_cli) + "' AND a.data_oper>='" + escapeSql(dadata) + "' AND a.data_oper<='" + escapeSql(adata) + "'"
                    + " AND a.azienda='" + escapeSql(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + escapeSql(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='" + escapeSql(FXMLDocumentController.GLOBAL_ICQRF) + "' AND a.cod_committente='" + escapeSql(FXMLDocumentController.GLOBAL_CODCOMM) + "' "
                    + " \n"
                    + "GROUP  BY a.mx_doc_clifor ,b.cod_tipo_vino ";
            strSQL.add(strf);
            last_ID.add(false);
            // Builds the request payload from one statement of kind "selectRS" with its last-ID
            // flag off; the lists must stay the same length because they are paired by position.
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // The list is emptied before the error check, so a failed query leaves the product
            // table blank instead of showing the previous customer.
            lista_prodcli.clear();
            // Any reply containing "#ERR:" is treated as a failure and produces no rows; no toast
            // is shown for this method.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        // A record that lacks one of the four keys is skipped silently and the
                        // loop goes on with the next one.
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String codice_vino = rec.get("codice_vino").toString();
                        String stato_fisico = rec.get("stato_fisico").toString();
                        String stato_descr = rec.get("stato_descr").toString();
                        lista_prodcli.add(new ColumnTableProdottiPerCliente(codice, codice_vino, stato_fisico, stato_descr));
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (JSONException ex) {
        }

    }

    /**
     * Sends the given vineyards through util.invioVigna, with the JSON built by
     * util.makeJSONVigne, inside a progress dialog.
     */
    private void senderVigna(List<ColumnTableCodiceDescrizione> lis, String tipooperazione, String tipoInvio) {
        wd = new WorkIndicatorDialog<Integer>(table_soggetti.getScene().getWindow(), "Caricamento in corso...");
        // Runs when the task ends; a labelWord containing "#ERR" becomes an error toast, and wd is
        // cleared afterwards in every case.
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The task body returns 1 even when sending throws; the exception is only logged, so no
        // toast follows unless labelWord was set elsewhere.
        wd.exec("123", inputParam -> {
            try {
                FXMLDocumentController.util.invioVigna(tipooperazione, FXMLDocumentController.util.makeJSONVigne(lis), tipoInvio);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    //METODO CREA E INVIA FILE
    private void senderTraspSogg(String tipoOper, List<ColumnTableClienti> lis, String tipooperazione, String tipoInvio) {
        // Picks the util call from tipoOper, compared in upper case: TRASP and SOGG insert or
        // update with util.makeJSONSoggTrasp, CANCSOGG and CANCTRASP delete with
        // util.makeJSONCancSoggTrasp and don't use tipooperazione. Any other value sends nothing.
        wd = new WorkIndicatorDialog<Integer>(table_soggetti.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                if (tipoOper.toUpperCase().equals("TRASP")) {
                    FXMLDocumentController.util.invioTrasp(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);
                } else if (tipoOper.toUpperCase().equals("SOGG")) {
                    FXMLDocumentController.util.invioSogg(tipooperazione, FXMLDocumentController.util.makeJSONSoggTrasp(lis), tipoInvio);
                    String s = "";
                } else if (tipoOper.toUpperCase().equals("CANCSOGG")) {
                    FXMLDocumentController.util.cancellaSogg(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);
                } else if (tipoOper.toUpperCase().equals("CANCTRASP")) {
                    FXMLDocumentController.util.cancellaTrasp(FXMLDocumentController.util.makeJSONCancSoggTrasp(lis), tipoInvio);
                }
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Opens a modal JFXDialog over the stack pane so the user can choose the mode for the selected
     * vineyards; the fields are reset first so an earlier choice can't leak into this send.
     */
    private void alertDialogTESTREALEVigne(List<ColumnTableCodiceDescrizione> sogg) {
        tipoInvio = "";
        tipooperazione = "";
        tipoOper = "";
        final JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        // Each entry has the form "MODE-OPERATION"; the OK handler splits on the hyphen, so a new
        // entry must keep exactly one hyphen.
        edit = new ComboBox<>();
        edit.getItems().add("TEST -INSERISCI");
        edit.getItems().add("REALE-INSERISCI");
        edit.getItems().add("TEST -AGGIORNA");
        edit.getItems().add("REALE-AGGIORNA");

        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

        final JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // With nothing selected, getSelectedItem gives null, the split throws
                    // NullPointerException, the catch logs it and the dialog stays open.
                    String strTipo = edit.getSelectionModel().getSelectedItem();//REALE-INSERISCI
                    // For example "TEST -AGGIORNA" splits into "TEST " and "AGGIORNA"; the limit
                    // -1 keeps trailing empty parts.
                    String[] tipos = strTipo.split("\\-", -1);
                    // This dialog lowercases the mode, so "TEST " becomes "test", while the
                    // subject dialog below passes "TEST" unchanged.
                    tipoInvio = tipos[0].trim().toLowerCase();
                    tipooperazione = tipos[1].trim();
                    // The operation word is reduced to its code by substring: "INSERISCI" contains
                    // "IN" and gives "I", "AGGIORNA" contains "AG" and gives "A".
                    if (tipooperazione.contains("IN")) {
                        tipooperazione = "I";
                    } else if (tipooperazione.contains("AG")) {
                        tipooperazione = "A";
                    } else if (tipooperazione.contains("CA")) {
                        tipooperazione = "C";
                    }
                    //C.CANCELLA - I:INSERISCI - A:AGGIORNA
                    senderVigna(sogg, tipooperazione, tipoInvio);
                    // The dialog closes only after the send has been started; if the sender
                    // throws, the catch skips the close.
                    dialog.close();

                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        final JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });

        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));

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

    /**
     * Same dialog as the vineyard one, but every choice also names the subject kind that
     * senderTraspSogg branches on.
     */
    private void alertDialogTESTREALE(List<ColumnTableClienti> sogg) {
        tipoInvio = "";
        tipooperazione = "";
        tipoOper = "";
        final JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        // Entries have the form "MODE-OPERATION - KIND" with exactly two hyphens, because the OK
        // handler reads the third part as the kind.
        edit = new ComboBox<>();
        edit.getItems().add("TEST -INSERISCI - SOGG");
        edit.getItems().add("REALE-INSERISCI - SOGG");
        edit.getItems().add("TEST -INSERISCI - TRASP");
        edit.getItems().add("REALE-INSERISCI - TRASP");
        edit.getItems().add("TEST -AGGIORNA - SOGG");
        edit.getItems().add("REALE-AGGIORNA - SOGG");
        edit.getItems().add("TEST -AGGIORNA - TRASP");
        edit.getItems().add("REALE-AGGIORNA - TRASP");
        edit.getItems().add("REALE-CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCTRASP");
        edit.getItems().add("REALE-CANCELLA - CANCTRASP");

        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

        final JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // With no selection the split throws NullPointerException, which is logged
                    // while the dialog stays open.
                    String strTipo = edit.getSelectionModel().getSelectedItem();//REALE-INSERISCI - SOGG
                    // "REALE-CANCELLA - CANCSOGG" splits into "REALE", "CANCELLA " and "
                    // CANCSOGG", which are trimmed below.
                    String[] tipos = strTipo.split("\\-", -1);
                    // The mode is kept as typed, for example "REALE" in upper case.
                    tipoInvio = tipos[0].trim();
                    tipooperazione = tipos[1].trim();
                    tipoOper = tipos[2].trim();
                    // "CANCELLA" contains neither "IN" nor "AG", so for cancel entries
                    // tipooperazione keeps the whole word; the cancel branches of senderTraspSogg
                    // don't read it.
                    if (tipooperazione.contains("IN")) {
                        tipooperazione = "I";
                    } else if (tipooperazione.contains("AG")) {
                        tipooperazione = "A";
                    }
                    // The list passed here is the set of ticked rows captured when the send button
                    // was pressed, not the table as it is when OK is clicked.
                    senderTraspSogg(tipoOper, sogg, tipooperazione, tipoInvio);
                    dialog.close();

                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        final JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });

        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));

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

    @FXML
    void btnLoad(ActionEvent event) {
        // Reloads the subject table in a progress dialog with the stored date range and kind; the
        // end handler turns "#ERR" text in labelWord into a toast.
        wd = new WorkIndicatorDialog<Integer>(table_soggetti.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {

            try {
                // setFillTableSoggetti posts every list change through Platform.runLater, so the
                // table is updated on the JavaFX thread whichever thread runs this task.
                setFillTableSoggetti(dadata, adata, tipo_);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });

    }

    @FXML
    void btnLoadVigne(ActionEvent event) {
        // Reloads the vineyard table; JSON errors inside setFillTableVigne land in wd.labelWord
        // and are shown by the end handler.
        wd = new WorkIndicatorDialog<Integer>(table_soggetti.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {

            try {
                setFillTableVigne(dadata, adata);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });

    }

    @FXML
    void btnLoadVasi(ActionEvent event) {
        // Reloads the vessel table the same way; only vessels whose movements carry
        // flg_invio_sian=1 are listed.
        wd = new WorkIndicatorDialog<Integer>(table_soggetti.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {

            try {
                setFillTableVasi(dadata, adata);
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });

    }

    /**
     * Getters and setters for the date range and kind that the load buttons read; a change takes
     * effect on the next load, not on the rows already shown.
     */
    public String getDadata() {
        return dadata;
    }

    public void setDadata(String dadata) {
        this.dadata = dadata;
    }

    public String getAdata() {
        return adata;
    }

    public void setAdata(String adata) {
        this.adata = adata;
    }

    public String getTipo_() {
        return tipo_;
    }

    public void setTipo_(String tipo_) {
        this.tipo_ = tipo_;
    }

//RIEMPE TABELLA SOGGETTI PER SIAN
    public void setFillTableSoggetti(String dadata, String adata, String tipo_) {
        try {

            // The four code lists are rebuilt on every load, so status flags reflect what util
            // reports now rather than a cached earlier state.
            soggtest = new ArrayList<String>();
            soggreale = new ArrayList<String>();

            trasptest = new ArrayList<String>();
            traspreale = new ArrayList<String>();

            // Each util call returns the codes already known on one side, for example soggreale
            // holding every subject code reported under "REALE".
            soggtest = FXMLDocumentController.util.getCodiciSoggSIAN("TEST");
            soggreale = FXMLDocumentController.util.getCodiciSoggSIAN("REALE");
            trasptest = FXMLDocumentController.util.getCodiciTraspSIAN("TEST");
            traspreale = FXMLDocumentController.util.getCodiciTraspSIAN("REALE");

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            tipo.add("selectRS");
            // A multi-statement script run as a single "selectRS" request. It fills temporary
            // tables of municipalities, keyed by province code plus municipality code ("001" and
            // "272" give "001272"), and of provinces padded by LPAD ("1" gives "001"). It joins
            // them into table_viewr, copies one row per customer code found in the date range into
            // clitemp, and finally selects customers with their province and municipality names.
            // IF(a.pers_fisica='N','G','F') gives 'F' for every other value, NULL included.
            String strf = "DROP TEMPORARY TABLE IF EXISTS table_comuni; \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_comuni(\n"
                    + "codice VARCHAR(20),\n"
                    + "CodiceProvincia VARCHAR(20),\n"
                    + "CodiceComune VARCHAR(20),\n"
                    + "descr_comune VARCHAR(255)\n"
                    + ");\n"
                    + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXd USING BTREE ON table_comuni (codice);\n"
                    + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXds USING BTREE ON table_comuni (CodiceProvincia);\n"
                    + "CREATE INDEX sian_t_istat_comuni_CodiceComune_IDXdsd USING BTREE ON table_comuni (CodiceComune);\n"
                    + "INSERT INTO table_comuni  \n"
                    + "(SELECT CONCAT(CodiceProvincia,'',CodiceComune) AS codice,CodiceProvincia,CodiceComune,Descrizione AS descr_comune \n"
                    + "FROM sian_t_istat_comuni);\n"
                    + "\n"
                    + "\n"
                    + "\n"
                    + "DROP TEMPORARY TABLE IF EXISTS table_comunidtm; \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_comunidtm(\n"
                    + "codice VARCHAR(20),\n"
                    + "descr_provincia VARCHAR(255)\n"
                    + ");\n"
                    + "INSERT INTO table_comunidtm(\n"
                    + "SELECT LPAD(CodiceProvincia,3,'0') AS CodiceProvincia,Descrizione AS descr_provincia\n"
                    + "FROM sian_t_istat_province);\n"
                    + "CREATE UNIQUE INDEX sian_t_istat_cxomuni_CodiceComune_IDXd  ON table_comunidtm (codice);\n"
                    + "\n"
                    + "DROP TEMPORARY TABLE IF EXISTS table_viewr;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_viewr(\n"
                    + "codice VARCHAR(20),\n"
                    + "codice_provincia VARCHAR(20),\n"
                    + "descr_provincia VARCHAR(255),\n"
                    + "codice_comune VARCHAR(20),\n"
                    + "descr_comune VARCHAR(255)\n"
                    + ");\n"
                    + "INSERT INTO table_viewr(\n"
                    + "SELECT a.codice,a.CodiceProvincia,b.descr_provincia,a.CodiceComune,a.descr_comune\n"
                    + "FROM table_comuni AS a \n"
                    + "LEFT JOIN table_comunidtm AS b ON a.CodiceProvincia=b.codice);\n"
                    + "CREATE UNIQUE INDEX sian_t_istat_scxomuni_CodiceComune_IDXd  ON table_viewr (codice);\n"
                    + "\n"
                    + "DROP TEMPORARY TABLE IF EXISTS clitemp;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS clitemp(\n"
                    + "istat VARCHAR(20),\n"
                    + "id BIGINT(20),\n"
                    + "codice VARCHAR(255),\n"
                    + "rag_soc VARCHAR(255),\n"
                    + "cognome VARCHAR(255),\n"
                    + "nome VARCHAR(255),\n"
                    + "p_iva VARCHAR(20),\n"
                    + "paese_iso VARCHAR(20),\n"
                    + "tipo VARCHAR(2),\n"
                    + "indirizzo VARCHAR(255),\n"
                    + "cap VARCHAR(20),\n"
                    + "stato VARCHAR(20),\n"
                    + "icqrfsogg VARCHAR(20),\n"
                    + "cod_fisc VARCHAR(20),\n"
                    + "cod_istat_prov_comume VARCHAR(6),\n"
                    + "pers_fisica VARCHAR(2)\n"
                    + ");\n"
                    + "INSERT INTO clitemp(\n"
                    + "SELECT IFNULL(d.name,'') AS istat,a.id,a.codice,rag_soc,cognome,nome,p_iva,IFNULL(paese_iso,'') AS paese_iso,\n"
                    + "tipo,indirizzo,cap,\n"
                    + "IFNULL(a.stato,'') AS stato,IFNULL(icqrfsogg,'') AS icqrfsogg,cod_fisc,\n"
                    + "IFNULL(cod_istat_prov_comume,'') AS cod_istat_prov_comume,IF(a.pers_fisica='N','G','F') AS pers_fisica \n"
                    + "FROM c_operazioni AS aa \n"
                    + "LEFT JOIN gen_ana_clifor AS a ON aa.mx_doc_clifor=a.codice AND aa.azienda=a.azienda AND aa.sotto_az=a.sotto_az \n"
                    + "LEFT JOIN sian_t_paesiiso AS d ON a.paese_iso=d.ISO3166_1_numeric \n"
                    + "WHERE aa.data_oper>='" + escapeSql(dadata) + "' AND aa.data_oper<='" + escapeSql(adata) + "' AND aa.azienda='" + escapeSql(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND aa.sotto_az='" + escapeSql(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND aa.icqrf='" + escapeSql(FXMLDocumentController.GLOBAL_ICQRF) + "'   AND aa.mx_doc_clifor<>'' GROUP BY aa.azienda,aa.sotto_az,aa.mx_doc_clifor\n"
                    + ");\n"
                    + "\n"
                    + "\n"
                    + "SELECT istat,IFNULL(lk.descr_provincia,'') AS descr_provincia,IFNULL(lk.descr_comune,'') AS descr_comune,id,\n"
                    + "a.codice,rag_soc,cognome,nome,p_iva,paese_iso,IFNULL(lk.codice_provincia,'') AS provincia,IFNULL(lk.codice_comune,'') AS comune,tipo,\n"
                    + "indirizzo,cap,stato,icqrfsogg,cod_fisc,cod_istat_prov_comume,pers_fisica \n"
                    + "FROM clitemp AS a\n"
                    + "LEFT JOIN table_viewr AS lk ON a.cod_istat_prov_comume=lk.codice\n"
                    + "GROUP BY a.codice ; ";
            strSQL.add(strf);
            last_ID.add(false);
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            // Sends the script to the database through the communication layer; the reply is
            // either a JSON array text or text containing "#ERR:".
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // Clearing is queued on the JavaFX thread before the new rows, so the old rows go away
            // first even when this method runs on a worker thread.
            Platform.runLater(lista_soggetti::clear);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        boolean b_soggreale = false;
                        boolean b_soggtest = false;
                        boolean b_traspreale = false;
                        boolean b_trasptest = false;
                        // Each flag turns true when the record's codice matches any entry of its
                        // list; for example code "C001" found only in soggreale and trasptest
                        // gives soggreale and trasptest true, the other two false.
                        for (int j = 0; j < soggreale.size(); j++) {
                            if (soggreale.get(j).equals(rec.getString("codice"))) {
                                b_soggreale = true;
                            }
                        }
                        for (int j = 0; j < soggtest.size(); j++) {
                            if (soggtest.get(j).equals(rec.getString("codice"))) {
                                b_soggtest = true;
                            }
                        }
                        for (int j = 0; j < traspreale.size(); j++) {
                            if (traspreale.get(j).equals(rec.getString("codice"))) {
                                b_traspreale = true;
                            }
                        }

                        for (int j = 0; j < trasptest.size(); j++) {
                            if (trasptest.get(j).equals(rec.getString("codice"))) {
                                b_trasptest = true;
                            }
                        }

                        // getInt or getString throws for a missing or mismatched key, and the
                        // catch below drops that record without a message.
                        int id = rec.getInt("id");
                        String codice = rec.getString("codice");
                        String rag_soc = rec.getString("rag_soc");

                        // Every new row starts with its send flag off and an empty description;
                        // the four flags computed above fill the status columns.
                        ColumnTableClienti riga = new ColumnTableClienti(false, id, codice, "", rag_soc, rec.getString("nome"), rec.getString("cognome"), rec.getString("p_iva"), rec.getString("cod_fisc"), rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"),
                                rec.getString("tipo"), rec.getString("indirizzo"), rec.getString("cap"), rec.getString("stato"), rec.getString("icqrfsogg"), b_soggtest, b_soggreale, b_trasptest, b_traspreale, rec.getString("descr_comune"), rec.getString("descr_provincia"), rec.getString("istat"), rec.getString("pers_fisica"), rec.getString("comune"), rec.getString("provincia"));
                        // riga is final per iteration, so each queued lambda adds its own row on
                        // the JavaFX thread.
                        Platform.runLater(() -> lista_soggetti.add(riga));
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (JSONException ex) {
        }

    }

    /**
     * Lists the vineyards linked, through movement wine types, to operations in the date range;
     * rows with an empty vineyard code are excluded and the GROUP BY gives one row per vineyard
     * code.
     */
    public void setFillTableVigne(String dadata, String adata) {
        try {
            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            tipo.add("select");
            strSQL.add("SELECT k.codice,k.descrizione FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper "
                    + "LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                    + "LEFT JOIN gen_vigneti_ana AS k ON c.sian_cod_vigna=k.codice AND c.azienda=k.azienda AND c.sotto_az=k.sotto_az AND c.icqrf=k.icqrf "
                    + "WHERE a.data_oper>='" + escapeSql(dadata) + "' AND a.data_oper<='" + escapeSql(adata) + "'  AND a.azienda='" + escapeSql(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + escapeSql(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='" + escapeSql(FXMLDocumentController.GLOBAL_ICQRF) + "'  AND c.sian_cod_vigna<>''  "
                    + "GROUP BY a.azienda,a.sotto_az,a.icqrf,k.codice");
            last_ID.add(false);
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            Platform.runLater(lista_vigne::clear);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // The row id is the position in the reply (0, 1, 2, ...), not a database
                        // key.
                        ColumnTableCodiceDescrizione riga = new ColumnTableCodiceDescrizione(i, rec.getString("codice"), rec.getString("descrizione"));
                        Platform.runLater(() -> lista_vigne.add(riga));
                    } catch (JSONException ex) {
                        // A bad record writes its error into the progress dialog and the loop
                        // continues, so only the last error text survives to the toast.
                        wd.labelWord = "#ERR:" + ex.toString();
                    }
                }
            }
        } catch (JSONException ex) {
            // An error reading the whole reply is reported the same way, through labelWord and the
            // end-of-task toast.
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    /**
     * Lists the vessels used by movements of operations in the date range for the current company
     * keys, one row per vessel code.
     */
    public void setFillTableVasi(String dadata, String adata) {
        try {
            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            tipo.add("select");

            // The vessel-type description comes from sian_t_tipo_vaso, and only vessel movements
            // flagged for sending (flg_invio_sian=1) count.
            strSQL.add("SELECT o.codice_vaso,o.descr_vaso,o.capacita,k.DESCRIZIONE  "
                    + "FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper "
                    + "LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov "
                    + "LEFT JOIN gen_vasi_vinari_ana AS o ON c.id_vaso=o.id "
                    + "LEFT JOIN sian_t_tipo_vaso AS k ON o.tipo_vaso=k.CODICE "
                    + "WHERE a.data_oper>='" + escapeSql(dadata) + "' AND a.data_oper<='" + escapeSql(adata) + "'  AND a.azienda='" + escapeSql(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + escapeSql(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='" + escapeSql(FXMLDocumentController.GLOBAL_ICQRF) + "'  AND a.cod_committente='" + escapeSql(FXMLDocumentController.GLOBAL_CODCOMM) + "'  "
                    + "AND c.flg_invio_sian=1 "
                    + "GROUP BY o.codice_vaso ");
            last_ID.add(false);
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            Platform.runLater(lista_vasi::clear);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // Capacity is read as a double and shown with its decimal part, so 1500
                        // becomes "1500.0".
                        ColumnTableGeneraFileDRWEBVasi riga = new ColumnTableGeneraFileDRWEBVasi(i, rec.getString("codice_vaso"), rec.getString("descr_vaso"), String.valueOf(rec.getDouble("capacita")), rec.getString("descrizione"));
                        Platform.runLater(() -> lista_vasi.add(riga));
                    } catch (JSONException ex) {
                        // As in the vineyard loader, a failing record is reported through
                        // labelWord while the remaining records are still read.
                        wd.labelWord = "#ERR:" + ex.toString();
                    }
                }
            }
        } catch (JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // PropertyValueFactory looks up each name on the row class, so "column_codice" reads
        // getColumn_codice() or column_codiceProperty(); renaming a row property means changing
        // these strings too.
        column_idS.setVisible(false);
        column_idS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_id"));
        column_invioS.setMinWidth(50);
        column_invioS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, Boolean>("column_invio"));
        column_codiceS.setMinWidth(150);
        column_codiceS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_codice"));
        column_descrizioneS.setMinWidth(150);
        column_descrizioneS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_descrizione"));
        column_ragsocS.setMinWidth(150);
        column_ragsocS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_ragsoc"));
        column_nomeS.setMinWidth(150);
        column_nomeS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_nome"));
        column_cognomeS.setMinWidth(150);
        column_cognomeS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_cognome"));
        column_indirizzoS.setMinWidth(150);
        column_indirizzoS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_indirizzo"));
        column_pivaS.setMinWidth(150);
        column_pivaS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_piva"));
        column_codfiscS.setMinWidth(150);
        column_codfiscS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_codfisc"));
        column_comuneS.setMinWidth(150);
        column_comuneS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_comune"));
        column_provinciaS.setMinWidth(150);
        column_provinciaS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_provincia"));
        column_statoS.setMinWidth(150);
        // The stato column shows the row's column_descrIstat value, not its stato field.
        column_statoS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, String>("column_descrIstat"));

        column_soggtestS.setMinWidth(150);
        column_soggtestS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, Boolean>("column_soggtest"));
        column_soggrealeS.setMinWidth(150);
        column_soggrealeS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, Boolean>("column_soggreale"));
        column_trasptestS.setMinWidth(150);
        column_trasptestS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, Boolean>("column_trasptest"));
        column_trasprealeS.setMinWidth(150);
        column_trasprealeS.setCellValueFactory(new PropertyValueFactory<ColumnTableClienti, Boolean>("column_traspreale"));

        // Every Boolean column shares one factory that creates an EditingCellBoolean for each
        // cell.
        Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>> invioflag
                = new Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>>() {
                    @Override
                    public TableCell call(TableColumn column) {
                        return new EditingCellBoolean();
                    }
                };

        column_invioS.setEditable(true);
        column_invioS.setCellFactory(invioflag);
        // A committed edit in the send column writes the new value back to the row whose index the
        // edit event reports.
        column_invioS.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                .setColumn_invio(t.getNewValue());
            }
        }
        );

        // doppio click: inverte il flag di invio; click singolo: carica i prodotti del soggetto
        table_soggetti.setRowFactory(tv -> {
            // JavaFX delivers a double-click as a click with count 1 followed by one with count 2,
            // so a double-click also reloads the products before the send flag is flipped.
            TableRow<ColumnTableClienti> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableClienti rowData = row.getItem();
                    if (rowData.getColumn_invio()) {
                        rowData.setColumn_invio(Boolean.FALSE);
                    } else {
                        rowData.setColumn_invio(Boolean.TRUE);
                    }
                    // The refresh redraws the check cells, since changing the flag through the
                    // setter does not by itself repaint the row.
                    table_soggetti.refresh();
                } else if (event.getClickCount() == 1 && (!row.isEmpty())) {
                    ColumnTableClienti rowData = row.getItem();
                    // Loads the products of the clicked subject with the controller's current date
                    // range, not the range used when the subject table was loaded.
                    setFillTableProdottiPerSogg(dadata, adata, rowData.getColumn_codice());

                }
            });
            return row;
        });
        // The constrained resize policy divides the table width among the visible columns, while
        // the minimum widths set above still apply.
        table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table_soggetti.setItems(lista_soggetti);

        // The four status columns use the same editable check cell as the send column.
        column_soggrealeS.setCellFactory(invioflag);
        column_soggrealeS.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                .setColumn_invio(t.getNewValue());
            }
        }
        );
        column_soggtestS.setCellFactory(invioflag);
        column_soggtestS.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                .setColumn_invio(t.getNewValue());
            }
        }
        );

        column_trasprealeS.setCellFactory(invioflag);
        column_trasprealeS.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                .setColumn_invio(t.getNewValue());
            }
        }
        );
        column_trasptestS.setCellFactory(invioflag);
        column_trasptestS.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTableClienti, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableClienti, Boolean> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow())
                .setColumn_invio(t.getNewValue());
            }
        }
        );

        // Vessel table: the id column is kept hidden and holds the reply position set by
        // setFillTableVasi.
        column_idVa.setVisible(false);
        column_codiceVa.setMinWidth(150);
        column_descrizioneVa.setMinWidth(150);
        column_capacitaVa.setMinWidth(150);
        column_idVa.setCellValueFactory(new PropertyValueFactory<ColumnTableGeneraFileDRWEBVasi, String>("column_id"));
        column_codiceVa.setCellValueFactory(new PropertyValueFactory<ColumnTableGeneraFileDRWEBVasi, String>("column_codice"));
        column_descrizioneVa.setCellValueFactory(new PropertyValueFactory<ColumnTableGeneraFileDRWEBVasi, String>("column_descrizione"));
        column_tipoVa.setCellValueFactory(new PropertyValueFactory<ColumnTableGeneraFileDRWEBVasi, String>("column_tipo"));
        column_capacitaVa.setCellValueFactory(new PropertyValueFactory<ColumnTableGeneraFileDRWEBVasi, String>("column_capacita"));
        table_vasi.setItems(lista_vasi);

        // Vineyard table, set up the same way with a hidden position column.
        column_idV.setVisible(false);
        column_codiceV.setMinWidth(150);
        column_descrizioneV.setMinWidth(150);

        column_idV.setCellValueFactory(new PropertyValueFactory<ColumnTableCodiceDescrizione, String>("column_id"));
        column_codiceV.setCellValueFactory(new PropertyValueFactory<ColumnTableCodiceDescrizione, String>("column_codice"));
        column_descrizioneV.setCellValueFactory(new PropertyValueFactory<ColumnTableCodiceDescrizione, String>("column_descrizione"));

        table_vigne.setItems(lista_vigne);

        // Product table columns; lista_prodcli is refilled by each single click on a subject row.
        column_codicePR.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottiPerCliente, String>("column_codicecli"));
        column_prodottoSFPR.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottiPerCliente, String>("column_prodottoSF"));
        column_prodottoIMPR.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottiPerCliente, String>("column_prodottoIM"));
        column_prodottoSNPR.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottiPerCliente, String>("column_prodottoSN"));

        table_prodcli.setItems(lista_prodcli);
    }

    /**
     * Turns any value into text for a single-quoted SQL literal: backslashes are doubled and each
     * quote becomes two quotes, so "O'Neil" becomes "O''Neil" and "a\b" becomes "a\\b". A null
     * value becomes the text "null".
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @FXML
    private void btnInviaVigna(ActionEvent event) {
        // Only the one highlighted vineyard is sent; with no selection nothing happens.
        ColumnTableCodiceDescrizione cli = table_vigne.getSelectionModel().getSelectedItem();
        if (cli != null) {
            List<ColumnTableCodiceDescrizione> lis = new ArrayList<>();
            lis.add(cli);
            alertDialogTESTREALEVigne(lis);
        }

    }

}
