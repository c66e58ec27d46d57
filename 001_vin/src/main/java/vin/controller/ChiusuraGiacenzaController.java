package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableSian;
import vin.Class.WorkIndicatorDialog;

/**
 * Controller for a view that sets SIAN stock figures against stock computed in the program, row by
 * row. initialize binds each column to a ColumnTableSian property and binds table1 to lista_table
 * once. btnRefresh opens a TEST/REALE chooser, and its OK button calls refresh, which checks the
 * date picker and runs doWork inside a WorkIndicatorDialog. doWork makes one server request, turns
 * the JSON reply into rows, then fills in the computed stock and the difference column.
 * btnChiudiCampagna and btnStatoCampagna show the same chooser and run a WorkIndicatorDialog whose
 * task body only returns 1.
 */
public class ChiusuraGiacenzaController implements Initializable {

    @FXML
    private TableView<ColumnTableSian> table1;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codsian;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codwbs;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codcategoria;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codstatofisico;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codattocert;
    @FXML
    private TableColumn<ColumnTableSian, String> column_differenze;
    @FXML
    private TableColumn<ColumnTableSian, String> column_annata;
    @FXML
    private TableColumn<ColumnTableSian, String> column_percannata;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codbiologico;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codclassificazione;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codcolore;
    @FXML
    private TableColumn<ColumnTableSian, String> column_coddopigp;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codebacchus;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpartita;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codsottozona;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codvigna;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codzonaviticola;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codnumcertdop;
    @FXML
    private TableColumn<ColumnTableSian, String> column_coddatacertdop;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codmassavolumica;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codmenzioni;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codorigineuve;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpaesiprovenienza;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codpraticheenologiche;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codprovenienza;
    @FXML
    private TableColumn<ColumnTableSian, String> column_codvarieta;
    /**
     * Declared as Double, but initialize binds it to the property spelled column_giacenzaSian, so
     * that spelling must match the getter on ColumnTableSian.
     */
    @FXML
    private TableColumn<ColumnTableSian, Double> column_giacenzaSIAN;
    @FXML
    private TableColumn<ColumnTableSian, String> column_button;
    /**
     * initialize binds this column to the property column_esactly, not to a name built from the
     * field, so a rename has to change both places.
     */
    @FXML
    private TableColumn<ColumnTableSian, String> column_punti;
    @FXML
    private TableColumn<ColumnTableSian, Double> column_giacenzaWBS;
    FilteredList<ColumnTableSian> filteredData = null;
    /**
     * Shared by every handler: each action replaces it with a new dialog, and each end
     * notification reads labelWord from it before setting it back to null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private JFXDatePicker dtp_data;
    /**
     * Created again by each handler that opens a chooser dialog; the OK handler of that same
     * dialog reads the current selection from it.
     */
    ComboBox<String> edit;
    /**
     * Holds the first five characters of the chosen item, trimmed: "TEST " gives "TEST" and
     * "REALE" gives "REALE". The trailing space in "TEST " is what keeps substring(0, 5) in range.
     */
    String tipoInvio = "";
    String tipooperazione = "";
    /**
     * Container injected from FXML; every JFXDialog in this class is laid over it.
     */
    @FXML
    StackPane stack;

    /**
     * Two steps. A plain text dialog must first return the fixed confirmation word, and only then
     * does the TEST/REALE chooser open on stack.
     */
    @FXML
    void btnChiudiCampagna(ActionEvent event) {

        TextInputDialog dialogim = new TextInputDialog("");

        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Chiudere la campagna precedente ? ");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter = 0;
        // An empty Optional (the dialog was cancelled) or any other text ends the method with
        // nothing shown; spaces around the word are accepted because of trim.
        if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("TEST - REALE Chiudere la campagna di quest'anno ?"));
            edit = new ComboBox<>();
            edit.getItems().add("TEST ");
            edit.getItems().add("REALE");

            edit.setCursor(Cursor.HAND);

            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);

            dialogLayout.setBody(lolo2);
            final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {

                    try {
                        // If nothing is selected, getSelectedItem returns null, so this throws
                        // before the work dialog is created; the catch logs it and the dialog
                        // stays open.
                        tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                        // The owner window comes from table1's scene, so this only works while the
                        // table is in a scene that has a window.
                        wd = new WorkIndicatorDialog<>(table1.getScene().getWindow(), "Caricamento in corso...");
                        // After the task ends, a non-empty labelWord on the dialog is shown as an
                        // error toast with the result text; wd is then cleared so the next action
                        // starts fresh.
                        wd.addTaskEndNotification(result -> {
                            System.out.println(result);
                            if (!wd.labelWord.equals("")) {
                                FXMLDocumentController.toast.startToast(result.toString(), "ERRORE", "ERRORE");
                            }
                            wd = null;
                        });
                        wd.exec("123", inputParam -> {
                            String data_select = "";
                            return 1;
                        }
                        );
                        // Reached only if nothing above threw; on an exception the chooser stays
                        // open and the error is logged.
                        dialog.close();

                    } catch (Exception ex) {
                        // Failures, including an empty selection, are only logged at SEVERE and
                        // are not shown to the user.
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            // Cancel only closes the overlay; tipoInvio and wd are left as they were.
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5.0));
            btn2.setPadding(new Insets(5.0));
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
     * Same chooser as btnChiudiCampagna, without the confirmation step. The end notification shows
     * an error alert with labelWord when that is non-empty, and a success toast otherwise.
     */
    @FXML
    void btnStatoCampagna(ActionEvent event) {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        edit = new ComboBox<>();
        edit.getItems().add("TEST ");
        edit.getItems().add("REALE");

        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);
        final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                try {
                    // Same five-character trim as in btnChiudiCampagna; with no selection this
                    // throws, the error is logged and the dialog stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                    wd = new WorkIndicatorDialog<>(table1.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        // labelWord is read before wd is set to null, so this check must stay
                        // ahead of the assignment below.
                        if (!wd.labelWord.equals("")) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", wd.labelWord);
                        } else {
                            FXMLDocumentController.toast.startToast(
                                    "Invio operazione con successo", "SUCCESSO", "SUCCESSO");
                        }
                        wd = null;
                    });
                    wd.exec("123", inputParam -> {
                        String data_select = "";
                        return 1;
                    }
                    );
                    dialog.close();

                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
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
        btn.setPadding(new Insets(5.0));
        btn2.setPadding(new Insets(5.0));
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
     * Set by refresh to the ISO text of the picked date and passed into doWork; the doWork
     * parameter of the same name hides this field inside that method.
     */
    String alladata = "";
    /**
     * Bound to table1 once in initialize; doWork clears and refills this same instance, so the
     * table follows without being bound again.
     */
    ObservableList<ColumnTableSian> lista_table = FXCollections.observableArrayList();

    /**
     * Runs inside the work dialog's task. It builds the request, sends it synchronously, then
     * makes three passes over the reply: parse into rows, compute program-side stock, compute
     * differences. A server error leaves the existing rows unchanged.
     */
    private void doWork(String alladata, String variabile) throws Exception {

        String dadata = "";
        // LocalDate.parse throws on null or malformed text, and refresh only prints that
        // exception, so the table is then left as it was.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());

        if (endtime2 != null) {
            // For the one fixed start date the stored value is used as is; for any other value the
            // range begins the day after the stored start.
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();
            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }

        // Fields joined by "#@" in a fixed order: command, company, sub-company, ICQRF, commission
        // code, TEST/REALE, end date, four empty fields, commission code again, start date and the
        // literal true. The server reads them by position, so order and count must be kept.
        String stringadapassare = "WebServiceconfrontaSIANCatalogo#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + FXMLDocumentController.GLOBAL_CODCOMM + "#@" + variabile + "#@" + alladata + "#@#@#@#@#@" + FXMLDocumentController.GLOBAL_CODCOMM + "#@" + dadata + "#@true";

        // Blocking call to the configured host and port; the reply is either a JSON array or error
        // text.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, stringadapassare);

        String rT = data_select;

        // Errors are recognised only by the "#ERR:" marker in the reply; the list is cleared only
        // on a good reply, so a failed request keeps the previous rows on screen.
        if (!rT.contains("#ERR:")) {
            lista_table.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(rT);

            for (int i = 0; i < arrayJson.length(); i++) {

                try {

                    JSONObject rec = arrayJson.getJSONObject(i);

                    // The text "null" is removed wherever it appears and an empty result becomes
                    // "0", so a missing quantity loads as 0.0 rather than failing parseDouble.
                    String q = rec.getString("qta").replace("null", "");
                    if (q.equals("")) {
                        q = "0";
                    }
                    // Arguments are positional and must follow the ColumnTableSian constructor.
                    // The percentage uses get().toString(), so a numeric JSON value is accepted;
                    // getString is used for every other text field. The program-side stock starts
                    // at 0.0 and is set in the next pass.
                    lista_table.add(new ColumnTableSian(
                            rec.getString("codice"),
                            rec.getString("codice_prod"),
                            rec.getString("sian_cat_prodotto"),
                            rec.getString("sian_cod_stato_fisico"),
                            rec.getString("sian_atto_certificato"),
                            rec.getString("sian_annata"),
                            rec.get("sian_annata_percentuale").toString(),
                            rec.getString("sian_biologico"),
                            rec.getString("sian_classificazione"),
                            rec.getString("sian_colore"),
                            rec.getString("sian_codice_dop_igp"),
                            rec.getString("sian_cod_ebac"),
                            rec.getString("sian_cod_partita_gg_inv"),
                            rec.getString("sian_cod_sottozona"),
                            rec.getString("sian_cod_vigna"),
                            rec.getString("sian_cod_zona_viticola"),
                            rec.getString("num_ido"),
                            rec.getString("data_ido"),
                            rec.getString("sian_massa_volumica"),
                            rec.getString("sian_menzioni"),
                            rec.getString("sian_origine_uve"),
                            rec.getString("sian_paese_provenienza"),
                            rec.getString("sian_pratiche_eno"),
                            rec.getString("sian_paese"),
                            rec.getString("sian_varieta"),
                            rec.getString("sian_perc_varieta"),
                            "",
                            Double.parseDouble(q),
                            0.0,
                            "",
                            "",
                            ""));

                } catch (NumberFormatException | JSONException ex) {
                    // A missing key or an unparsable quantity stops the whole load after one
                    // alert; rows added before it stay in the list and the stock and difference
                    // passes are skipped.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            // Second pass: program-side stock for each row, looked up for each product code and
            // summed.
            for (int i = 0; i < lista_table.size(); i++) {

                String cods = lista_table.get(i).getColumn_codwbs().trim();
                String data_ido = lista_table.get(i).getColumn_coddatacertdop();
                String num_prot = lista_table.get(i).getColumn_codnumcertdop();

                // Rows with no code, or with only the separator, keep the 0.0 stock given at parse
                // time.
                if (!cods.equals("") && !(cods.equals("|"))) {

                    // a row may map to several product codes separated by '|'
                    String[] splitter = cods.split("\\|");

                    // String.split drops trailing empty strings, so "A|B|" gives two lookups,
                    // while a leading separator produces an empty code that is also looked up.
                    Double giacenza = 0.0;

                    for (String string : splitter) {

                        // A row with no certification number uses the plain stock lookup up to
                        // alladata. Otherwise the certified lookup also gets the start date, the
                        // certification number and its date.
                        if (num_prot.trim().equals("")) {
                            giacenza = giacenza + FXMLDocumentController.util.getGiacenzaProdotto(
                                    string, alladata);
                        } else {
                            giacenza = giacenza + FXMLDocumentController.util.getGiacenzaProdottoCertificazione(dadata,
                                    string, alladata, num_prot, data_ido);
                        }
                    }
                    // new BigDecimal(double) keeps the exact binary value, and setScale then
                    // rounds HALF_UP to three decimals, so 12.34567 is stored as 12.346.
                    BigDecimal drt = new BigDecimal(giacenza);

                    lista_table.get(i).setColumn_giacenzaWBS(
                            drt.setScale(3, RoundingMode.HALF_UP).doubleValue());

                }
            }

            // Third pass: the difference is SIAN minus program-side stock, but only when both
            // codes are non-empty and the SIAN quantity is above zero; in every other case it
            // stays 0.0 and is shown as "0.000".
            for (int i = 0; i < lista_table.size(); i++) {
                String cods = lista_table.get(i).getColumn_codsian().trim();
                String codwbs = lista_table.get(i).getColumn_codwbs().trim();
                double qtasian = lista_table.get(i).getColumn_giacenzaSian();
                double diff = 0.0;
                if (!cods.equals("") && !codwbs.equals("")) {
                    if (qtasian > 0.0) {
                        diff = qtasian - lista_table.get(i).getColumn_giacenzaWBS();
                    }
                }
                // Example: SIAN 100.0 and program-side 98.765 give about 1.2349999, which rounds
                // HALF_UP at three decimals to the string "1.235".
                BigDecimal drt = new BigDecimal(diff);
                lista_table.get(i).setColumn_differenze(
                        drt.setScale(3, RoundingMode.HALF_UP).toString());
            }

        } else {
            // A read timeout in the reply is shown as a short communication message; any other
            // error text is shown to the user as received.
            if (rT.contains("java.net.SocketTimeoutException: Read timed out")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Errore di comunicazione con il SIAN");
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", rT);
            }
        }
    }

    /**
     * Checks that a date is picked, then runs doWork in a work dialog. Exceptions inside the task
     * are only printed, so a failed load shows no alert unless doWork raised one itself.
     */
    private void refresh(String tipo_invio) throws JSONException, Exception {

        // Reset first so a date from an earlier call is never reused when the picker is now empty.
        alladata = "";

        LocalDate dt = dtp_data.getValue();

        if (dt != null) {
            alladata = dt.toString();
        }

        // With no date, only a toast is shown and no request is sent.
        if (alladata.equals("")) {
            FXMLDocumentController.toast.startToast(
                    "(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }

        wd = new WorkIndicatorDialog<>(table1.getScene().getWindow(), "Caricamento in corso...");
        // table1.refresh redraws the rows whose values doWork changed in place through the
        // setters; wd is cleared so a later refresh builds a new dialog.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
            table1.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                doWork(alladata, tipo_invio);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return 1;
        }
        );

    }

    /**
     * Opens the TEST/REALE chooser over stack; OK loads the table for the chosen mode and the
     * picked date.
     */
    @FXML
    void btnRefresh(ActionEvent event) throws Exception {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        edit = new ComboBox<>();
        edit.getItems().add("TEST ");
        edit.getItems().add("REALE");

        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);
        final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                try {
                    // With no selection this throws before refresh is called; the error is logged
                    // and the chooser stays open.
                    tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();

                    refresh(tipoInvio);

                    // Also reached when refresh returned early because no date was picked, since
                    // that path shows a toast and does not throw.
                    dialog.close();

                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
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
        btn.setPadding(new Insets(5.0));
        btn2.setPadding(new Insets(5.0));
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
     * Each PropertyValueFactory name must match a getter on ColumnTableSian; a name that does not
     * match leaves that column's cells empty instead of failing here.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        try {

            column_codwbs.setCellValueFactory(new PropertyValueFactory("column_codwbs"));
            column_codcategoria.setCellValueFactory(new PropertyValueFactory("column_codcategoria"));
            column_codstatofisico.setCellValueFactory(new PropertyValueFactory("column_codstatofisico"));
            column_annata.setCellValueFactory(new PropertyValueFactory("column_annata"));
            column_codattocert.setCellValueFactory(new PropertyValueFactory("column_codattocert"));
            column_codbiologico.setCellValueFactory(new PropertyValueFactory("column_codbiologico"));
            column_codclassificazione.setCellValueFactory(new PropertyValueFactory("column_codclassificazione"));
            column_codcolore.setCellValueFactory(new PropertyValueFactory("column_codcolore"));
            column_coddatacertdop.setCellValueFactory(new PropertyValueFactory("column_coddatacertdop"));

            column_coddopigp.setCellValueFactory(new PropertyValueFactory("column_coddopigp"));
            column_codebacchus.setCellValueFactory(new PropertyValueFactory("column_codebacchus"));
            column_codmassavolumica.setCellValueFactory(new PropertyValueFactory("column_codmassavolumica"));
            column_codmenzioni.setCellValueFactory(new PropertyValueFactory("column_codmenzioni"));
            column_codnumcertdop.setCellValueFactory(new PropertyValueFactory("column_codnumcertdop"));
            column_codorigineuve.setCellValueFactory(new PropertyValueFactory("column_codorigineuve"));
            column_codpaesiprovenienza.setCellValueFactory(new PropertyValueFactory("column_codpaesiprovenienza"));
            column_codpartita.setCellValueFactory(new PropertyValueFactory("column_codpartita"));
            column_codpraticheenologiche.setCellValueFactory(new PropertyValueFactory("column_codpraticheenologiche"));
            column_codprovenienza.setCellValueFactory(new PropertyValueFactory("column_codprovenienza"));
            column_codsian.setCellValueFactory(new PropertyValueFactory("column_codsian"));

            column_codsottozona.setCellValueFactory(new PropertyValueFactory("column_codsottozona"));
            column_codvarieta.setCellValueFactory(new PropertyValueFactory("column_codvarieta"));
            column_codvigna.setCellValueFactory(new PropertyValueFactory("column_codvigna"));
            column_codzonaviticola.setCellValueFactory(new PropertyValueFactory("column_codzonaviticola"));
            column_percannata.setCellValueFactory(new PropertyValueFactory("column_percannata"));

            column_differenze.setCellValueFactory(new PropertyValueFactory("column_differenze"));
            column_punti.setCellValueFactory(new PropertyValueFactory("column_esactly"));
            column_giacenzaSIAN.setCellValueFactory(new PropertyValueFactory("column_giacenzaSian"));
            column_giacenzaWBS.setCellValueFactory(new PropertyValueFactory("column_giacenzaWBS"));

            // The list is bound once here; later clear and add calls in doWork show up in the
            // table through this binding.
            table1.setItems(lista_table);

        } catch (Exception ex) {
            Logger.getLogger(ChiusuraGiacenzaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
