package vin.mvv;

import admin.Admin_utentiController;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEBSoggetti;
import vin.Class.ColumnTableMVVSpeditore;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaMovimentiController;

public class MVV_SpeditoreController implements Initializable {

    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private StackPane stack_file;
    @FXML
    private TableView<ColumnTableMVVSpeditore> table;
    @FXML
    private JFXComboBox<String> cmbx_stato;

    ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();

    @FXML
    private Label lbl_countoperazioni;

    String tipo_generazione = "";

    /**
     * Prints the MVV selected in the table, using the real or the test number and request
     * depending on tipoINVIO; does nothing when no row is selected.
     */
    private void PrnMVVPDF(String tipoINVIO) throws JSONException, IOException {
        ColumnTableMVVSpeditore res = table.getSelectionModel().getSelectedItem();
        if (res != null) {
            String idMVV = "";
            String data_select = "";

            if (tipoINVIO.toUpperCase().equals("REALE")) {
                idMVV = res.getColumn_numeromvvreale();
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "PrnMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + idMVV);
            } else {
                idMVV = res.getColumn_numeromvvtest();
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTPrnMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + idMVV);
            }
            // A reply containing "#ERR:" is a transport or server error string, not JSON, so it is
            // shown as-is instead of being parsed.
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();

                // An empty code or "012" is treated as success and the "pdf" field is read; any
                // other code only shows the server message in the work dialog.
                if (codice.equals("") || codice.equals("012")) {
                    byte[] pdf = rec.get("pdf").toString().getBytes(StandardCharsets.UTF_8);
                    downloadPDF(pdf, idMVV);
                    String s = "";
                } else {
                    // wd is set only while a search task runs and is reset to null when that task
                    // ends, so this assignment depends on wd being non-null at the time.
                    wd.labelWord = messaggio;
                }
            } else {
                wd.labelWord = data_select;

            }

        }
    }

    private void downloadPDF(byte[] pdf, String idMVV) throws IOException {
        // The server returns the PDF as Base64 text; the bytes passed in are that text in UTF-8
        // and are decoded here to the raw PDF content.
        byte[] valueDecoded = Base64.decodeBase64(pdf);
        String nomeFile = idMVV + ".pdf";
        boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        String br = "";
        if (isWindows) {
            br = "\\";
        } else {
            br = "/";
        }
        String workingDir = System.getProperty("user.dir");
        // The PDF is written under "temp" in the process working directory, named after the MVV
        // number, so a second print of the same MVV overwrites the earlier file.
        String pathToSave = workingDir + br + "temp" + br + nomeFile;
        File f = new File(pathToSave);
        if (!f.exists()) {
            // creates the whole path as directories, then replaces the last one with an empty file
            f.mkdirs();
            // mkdirs just created a directory at this exact path, so createNewFile fails here;
            // deleting the empty directory first lets the second createNewFile produce the file.
            if (!f.createNewFile()) {
                f.delete();
                f.createNewFile();
            }
        }
        OutputStream out = new FileOutputStream(pathToSave);
        out.write(valueDecoded);
        out.close();
        if (Desktop.isDesktopSupported()) {
            try {
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            } catch (IOException ex) {
            }
        }
    }

    @FXML
    void btnActionDeselezionaTutto(ActionEvent event) {
        // Only the send flag of every row changes; the count label shows the total number of rows,
        // not the number of flagged rows.
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(false);
        }
        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
    }
    WorkIndicatorDialog wd = null;
    String dadata = "";
    String adata = "";
    
    List<String> docsMX = new ArrayList<>();
    ComboBox<String> edit;

    @FXML
    void btnActionRicercaOperazioni(ActionEvent event) {
        LocalDate dt = dtp_dadata.getValue();
        dadata = "";
        if (dt != null) {
            dadata = dt.toString() + " 00:00:00";
        }

        adata = "";
        dt = dtp_adata.getValue();
        if (dt != null) {
            // The end bound uses 23:00:00, not 23:59:59, so operations after 23:00 on the last day
            // fall outside the range.
            adata = dt.toString() + " 23:00:00";
        }
        // With no end date chosen, the range ends at 23:00 today.
        if (adata.equals("")) {
            adata = LocalDate.now().toString() + " 23:00:00";
        }

        // The search runs only when a start date is set; without one the button does nothing.
        if ((!dadata.equals(""))) {
            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                System.out.println(result);
                wd = null;
            });
            // fillTable runs inside the work-indicator task; any exception is only logged, and the
            // task always returns 1.
            wd.exec("123", inputParam -> {

                try {

                    String stato = "";
                    if (cmbx_stato.getSelectionModel().getSelectedItem() != null) {
                        stato = cmbx_stato.getSelectionModel().getSelectedItem().trim();
                    }
                    // Set before fillTable so later steps know the table was loaded by an
                    // operations search.
                    tipo_generazione = "OPERAZIONI";
                    fillTable(dadata, adata, stato);
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }

    }

    @FXML
    void btnActionDettaglio(ActionEvent event) throws JSONException {
        alertDialogTESTREALE("DETTAGLIO");
    }

    /**
     * Shows, in a dialog, the per-subject error rows that the selected MVV has in gen_t_inviisogg
     * plus the tipoInvio suffix.
     */
    private void dettaglio(String tipoInvio) throws JSONException {
        ColumnTableMVVSpeditore res = table.getSelectionModel().getSelectedItem();
        if (res != null) {

            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text(""));
            dialogLayout.setBody(new Text(""));
            JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);

            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("CHIUDI");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        dialog.close();
                    } catch (Exception ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            btn.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            ScrollPane panes = new ScrollPane();
            AnchorPane.setBottomAnchor(panes, 0.0);
            AnchorPane.setLeftAnchor(panes, 0.0);
            AnchorPane.setRightAnchor(panes, 0.0);
            AnchorPane.setTopAnchor(panes, 0.0);

            VBox setter = new VBox();
            setter.setSpacing(5);
            AnchorPane.setBottomAnchor(setter, 0.0);
            AnchorPane.setLeftAnchor(setter, 0.0);
            AnchorPane.setRightAnchor(setter, 0.0);
            AnchorPane.setTopAnchor(setter, 0.0);

            Label lbl_soggetti = new Label();
            lbl_soggetti.setText("CLIENTI/FORNITORI/TRASPORTATORI");
            lbl_soggetti.setFont(Font.font(16));
            setter.getChildren().add(lbl_soggetti);

            TableView<ColumnTableGeneraFileDRWEBSoggetti> table_soggetti = new TableView();
            table_soggetti.setMinHeight(250);
            table_soggetti.setMinWidth(600);
            table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_codicesoggetto = new TableColumn("SOGGETTO");
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_codiceerrore = new TableColumn("CODICE ERRORE");
            TableColumn<ColumnTableGeneraFileDRWEBSoggetti, String> column_messaggioerrore = new TableColumn("MESSAGGIO ERRORE");

            column_codicesoggetto.setId("column_codicesoggetto");
            column_codicesoggetto.setMinWidth(150);
            column_codicesoggetto.setCellValueFactory(new PropertyValueFactory<>("column_codice"));

            column_codiceerrore.setId("column_codiceerrore");
            column_codiceerrore.setMinWidth(100);
            // The property names do not match the header text; they match the order of the
            // constructor arguments used when rows are built below.
            column_codiceerrore.setCellValueFactory(new PropertyValueFactory<>("column_codfisc"));

            column_messaggioerrore.setId("column_messaggioerrore");
            column_messaggioerrore.setMinWidth(150);
            column_messaggioerrore.setMaxWidth(50000);
            column_messaggioerrore.setCellValueFactory(new PropertyValueFactory<>("column_codiceistat"));

            table_soggetti.getColumns().addAll(column_codicesoggetto, column_codiceerrore, column_messaggioerrore);
            table_soggetti.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

            List<String> tipo = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> last_ID = new ArrayList<>();
            String strd;
            String data_select;
            ObservableList<ColumnTableGeneraFileDRWEBSoggetti> lista_soggetti = FXCollections.observableArrayList();
            List<String> lista_trasportatori_unici = new ArrayList<>();

            tipo.add("select");

            // tipoInvio is appended to the table name, so it must be exactly the suffix that table
            // uses.
            String str = "SELECT   codice_errore,codice_soggetto,messaggio_errore  FROM gen_t_inviisogg" + tipoInvio + " WHERE id_mvv=" + res.getColumn_id() + "";
            strSQL.add(str);
            last_ID.add(false);
            strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrays = new JSONArray(data_select);
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject obj = arrays.getJSONObject(i);
                    // replace("null","") clears JSON nulls but also removes "null" found inside
                    // real text.
                    String codice_errore = obj.get("codice_errore").toString().replace("null", "");
                    String codice_soggetto = obj.get("codice_soggetto").toString().replace("null", "");
                    String messaggio_errore = obj.get("messaggio_errore").toString().replace("null", "");
                    // The row class is reused: codice_soggetto, codice_errore and messaggio_errore
                    // go into the fields that the columns read as column_codice, column_codfisc
                    // and column_codiceistat.
                    lista_soggetti.add(new ColumnTableGeneraFileDRWEBSoggetti(i, codice_soggetto, codice_errore, messaggio_errore, "", "", "", "", "", "", ""));
                }

            }
            table_soggetti.setItems(lista_soggetti);

            AnchorPane.setBottomAnchor(table_soggetti, 0.0);
            AnchorPane.setLeftAnchor(table_soggetti, 0.0);
            AnchorPane.setRightAnchor(table_soggetti, 0.0);
            AnchorPane.setTopAnchor(table_soggetti, 0.0);
            setter.getChildren().add(table_soggetti);

            panes.setContent(setter);
            dialogLayout.setBody(panes);
            dialog.setDialogContainer(stack_file);
            dialog.show();
        }
    }

    @FXML
    void btnActionSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_inviosian(true);
        }
        table.refresh();
        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
    }

    @FXML
    void btnActionInvia(ActionEvent event) {
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Inviare l' Mvv selezionato ? ");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        // The typed word must be exactly "PROCEDI" after trimming; cancelling the dialog leaves
        // the Optional empty and nothing is sent.
        if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
            ColumnTableMVVSpeditore oper = table.getSelectionModel().getSelectedItem();
            if (oper != null) {
                // The operation date is cut at the first '.', dropping the fractional seconds so
                // the "yyyy-MM-dd HH:mm:ss" pattern can parse it; a value with no '.' makes
                // indexOf return -1 and substring throw.
                String datat = oper.getColumn_dataoper().substring(0, oper.getColumn_dataoper().indexOf("."));

                long quarantotto = 48;
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime oggipiudue = LocalDateTime.now().plusHours(quarantotto);
                LocalDateTime datdoc = LocalDateTime.parse(datat, formatter);

                // Dates more than 48 hours ahead need a second PROCEDI confirmation. For example,
                // now 2024-05-10 10:00 gives a limit of 2024-05-12 10:00, so an operation dated
                // 2024-05-13 asks twice.
                if (oggipiudue.isBefore(datdoc)) {
                    dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("ATTENZIONE CAMBIO DI DATA!! L'MVV selezionato ha una data superiore a 2 giorni da oggi, confermare l'invio ? \n(il programma modificaherà la data, con la data di oggi + 2 giorni) ");

                    dialogim.setContentText("Password (PROCEDI):");
                    resultim = dialogim.showAndWait();
                    if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
                        alertDialogTESTREALE("INVIA-MODIFICA");
                    }

                } else {
                    alertDialogTESTREALE("INVIA-MODIFICA");
                }
            }
        }
    }

    @FXML
    void btnActionAnnulla(ActionEvent event) {
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Annullare l'MVV selezionato ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter = 0;
        if (resultim.isPresent() && (resultim.get()).trim().equals("PROCEDI")) {
            alertDialogTESTREALE("ANNULLA");
        }
    }

    /**
     * Cancels only when the current state for the chosen environment is not already ANNULLATO; a
     * tipoInvio other than REALE or TEST does nothing.
     */
    private void annulla(String tipoInvio) {
        ColumnTableMVVSpeditore dt = table.getSelectionModel().getSelectedItem();
        if (dt != null) {
            int id = dt.getColumn_id();
            if (tipoInvio.toUpperCase().equals("REALE")) {
                if (!dt.getColumn_statooperreale().equals("ANNULLATO")) {
                    annull(dt, tipoInvio, id);
                }
            } else {
                if (tipoInvio.toUpperCase().equals("TEST")) {
                    if (!dt.getColumn_statoopertest().equals("ANNULLATO")) {
                        annull(dt, tipoInvio, id);
                    }
                }
            }
        }
    }

    /**
     * Sends the cancel request for the real or test MVV number, then records the server code and
     * message with the state "IN FASE DI ANNULLAMENTO".
     */
    private void annull(ColumnTableMVVSpeditore dt, String tipoInvio, int id) {
        try {

            String numeromvv = "";
            String data_select = "";
            String string = "";

            if (tipoInvio.toUpperCase().equals("REALE")) {
                numeromvv = dt.getColumn_numeromvvreale();
                string = "AnnMvvSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + numeromvv;
            } else {
                numeromvv = dt.getColumn_numeromvvtest();
                string = "TESTAnnMvvSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + numeromvv;
            }
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            // On an "#ERR:" reply no state update happens and the row keeps its previous state.
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                updateMVVStatoMvv(codice, messaggio, id, "IN FASE DI ANNULLAMENTO", tipoInvio);
            }

        } catch (Exception ex) {
            // Any failure, including a JSON parse error, is reported only through the work dialog
            // text.
            wd.labelWord = ex.getMessage();
        }
    }

}
