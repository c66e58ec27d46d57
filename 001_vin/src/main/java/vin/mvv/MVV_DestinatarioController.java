/*
 * Backs a JavaFX screen that searches MVV records addressed to the current company, shows them in
 * a table, and lets the user send a validation state or open a CASD window for the selected row.
 * Every server call goes through sk1Comm.ServerEsecuteRequest, with a command name and its fields
 * joined by "#@", and any reply containing "#ERR:" is treated as a failure. The search, status and
 * CASD actions each run their request through a WorkIndicatorDialog held in wd. The work lambda
 * passes its outcome to the end handler through wd.labelWord, and the end handler reports it,
 * refreshes the table and clears wd. initialize must run first, because it binds the columns and
 * fills the two filter combos that later searches and the status dialog read.
 */
package vin.mvv;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableTestataDestinatarioMVV;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaMovimentiController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class MVV_DestinatarioController implements Initializable {

    /**
     * ********************* List selezionate *************************
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_causaletrasporto = FXCollections.observableArrayList();
    /**
     * Validation state codes shown in the search filter and, narrowed to codes 6, 7 and 8, in the
     * status dialog; setListaStatoVal loads them after a blank first entry.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_statoval = FXCollections.observableArrayList();

    /**
     * Rows of the table; initialize binds this list with table.setItems, so replacing its contents
     * in refreshList updates the view without rebinding.
     */
    private ObservableList<ColumnTableTestataDestinatarioMVV> lista
            = FXCollections.observableArrayList();
    @FXML
    private StackPane stack_file;
    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private JFXTextField editText_numeromvv;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_statoval;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_causaletrasp;
    @FXML
    private JFXTextField editText_icqrfsped;
    @FXML
    private JFXTextField editText_cuaasped;
    @FXML
    private JFXCheckBox chk_societa;
    @FXML
    private TableView<ColumnTableTestataDestinatarioMVV> table;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, Boolean> column_inviosian;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_numeromvv;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_data;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_stato;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_cuaasped;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_icqrfsped;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_codiceesito;
    @FXML
    private TableColumn<ColumnTableTestataDestinatarioMVV, String> column_messaggioesito;

    JFXComboBox<String> cmbxtipo = null;
    String tipoInvio = "";
    String tipooperazione = "";
    ComboBox<String> edit;

    //WorkIndicatorDialog
    WorkIndicatorDialog wd = null;
    //-------------------------------------------------
    //Utili
    //-------------------------------------------------
    int idRowSelected = 0;

    boolean flag_modifica = false;

    List<String> docsMX = new ArrayList<>();

    //Parametri azienda
    boolean GESTIONE_VASCHE = false;
    /**
     * Company flags read once in initialize by unboxing the values returned from
     * util.getParameters.
     */
    boolean KG_ROUNDUP = false;

    @FXML
    void btnActionDeselezionaTutto(ActionEvent event) {
        // Sets the send flag on every loaded row; table.refresh() redraws the check cells so they
        // show the new flags.
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(false);
        }
        table.refresh();
    }

    @FXML
    void btnActionInvia(ActionEvent event) {
        // Asks for a confirmation word before anything is sent: only the text "PROCEDI", after
        // trimming spaces, lets the flow continue; Cancel, an empty answer or any other text ends
        // it without a message.
        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Inviare lo stato dell'MVV selezionato ? ");
        dialogim.setContentText(("Password (PROCEDI):"));
        Optional<String> resultim = dialogim.showAndWait();
        if (resultim.isPresent()) {
            if (resultim.get().trim().equals("PROCEDI")) {
                // Works on the single selected row, not on the rows ticked in the send column;
                // with no selection nothing happens.
                ColumnTableTestataDestinatarioMVV dest = table.getSelectionModel().getSelectedItem();
                if (dest != null) {
                    String numeromvv = dest.getColumn_numeromvv();
                    String codicestato = dest.getColumn_codicestato();
                    // The dialog opens only for a row whose state code is empty; a row that
                    // already has a state is skipped without a message.
                    if (codicestato.equals("")) {
                        ObservableList<CodiceDescrizioneComboBox> df = FXCollections.observableArrayList();
                        // Offers only codes 6, 7 and 8 from the loaded state list, so the blank
                        // entry and code 3 are never choices here.
                        for (int i = 0; i < lista_statoval.size(); i++) {
                            if (lista_statoval.get(i).getCodice().equals("6") || lista_statoval.get(i).getCodice().equals("7") || lista_statoval.get(i).getCodice().equals("8")) {
                                df.add(lista_statoval.get(i));
                            }
                        }
                        alert(df, numeromvv);
                    }
                }
            }
        }
    }

    /**
     * Builds an in-page JFXDialog over stack_file with a state combo, a note field and a date
     * picker; OK sends the choice for numeromvv through richiestaStato.
     */
    private void alert(ObservableList<CodiceDescrizioneComboBox> list, String numeromvv) {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Stato Validazione"));

        JFXComboBox cmbx = new JFXComboBox<CodiceDescrizioneComboBox>(list);
        cmbx.setPromptText("Stato Val");
        cmbx.setCursor(Cursor.HAND);

        JFXTextField field1 = new JFXTextField();
        field1.setPromptText("Note");

        JFXDatePicker field2 = new JFXDatePicker();
        field2.setPromptText("Data");
        field2.setCursor(Cursor.HAND);

        VBox boxd = new VBox();
        boxd.setSpacing(5);
        boxd.getChildren().addAll(cmbx, field1, field2);
        dialogLayout.setBody(boxd);

        JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(251,254,0,0.5);");

        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setButtonType(JFXButton.ButtonType.RAISED);
        btn.setStyle("-fx-font-weight: bold;-fx-background-color:white;");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String codicescelto = "";
                // With no state chosen the code stays empty and pressing OK does nothing, leaving
                // the dialog open so the user can pick one.
                if (cmbx.getSelectionModel().getSelectedItem() != null) {
                    CodiceDescrizioneComboBox df = (CodiceDescrizioneComboBox) cmbx.getSelectionModel().getSelectedItem();
                    codicescelto = df.getCodice();
                }
                String note = field1.getText().trim();
                String dataricez = "";
                // The date is sent as LocalDate.toString, which is ISO year-month-day form, or as
                // an empty string when no date is picked.
                if (field2.getValue() != null) {
                    dataricez = field2.getValue().toString();
                }
                String tipooper = "REALE";
                if (!codicescelto.equals("")) {
                    // The code goes through util.padLeftZeros with width 2 before sending, and the
                    // dialog is closed before the request starts.
                    codicescelto = util.padLeftZeros(codicescelto, 2);

                    dialog.close();
                    richiestaStato(numeromvv, dataricez, codicescelto, note, tipooper);
                    dialog.close();
                }
            }
        });
        btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node) event.getSource()).setCursor(Cursor.HAND);
            }
        });
        btn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node) event.getSource()).setCursor(Cursor.DEFAULT);
            }
        });
        dialogLayout.setActions(btn);
        dialog.setDialogContainer(stack_file);
        dialog.show();
    }

    /**
     * Sends the chosen validation state for one MVV to the server, then reloads the list using
     * tipooper as the search mode.
     */
    private void richiestaStato(String numeromvv, String dataricez, String codicescelto, String note, String tipooper) {

        wd = new WorkIndicatorDialog<>(dtp_dadata.getScene().getWindow(), "Caricamento in corso...");
        // Any non-empty labelWord produces an error toast; the work lambda fills it either from
        // the reply's codice and messaggio or with the raw "#ERR:" reply.
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            if (!wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            } else {
                FXMLDocumentController.toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
            }
            // wd is cleared before refreshList runs because refreshList stores its own new dialog
            // in wd; in the reverse order the new dialog's reference would be wiped out.
            wd = null;
            refreshList(tipooper);
        });

        wd.exec("123", inputParam -> {
            JSONObject ret;
            String data_select = "";
            try {
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "InsRicMVVSiRPV#@" + GLOBAL_AZIENDA + "#@"
                        + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + codicescelto + "#@" + numeromvv + "#@" + note + "#@"
                        + dataricez);

                if (!data_select.contains("#ERR:")) {
                    ret = new JSONObject(data_select);
                    // get(...).toString() gives "null" for a JSON null, and replace("null","")
                    // turns that into an empty string; it also removes the letters "null" from
                    // inside any real value. For example, {"codice":null} gives codice "".
                    String codice = ret.get("codice").toString().replace("null", ""), messaggio = ret.get("messaggio").toString().replace("null", "");

                    // A non-empty codice in the reply means the server refused the state, and
                    // "codice - messaggio" goes into labelWord; for example, codice "12" and
                    // messaggio "x" give "12 - x".
                    if (!codice.equals("")) {
                        wd.labelWord = codice + " - " + messaggio;
                    } else {
                        String f = "";
                        if (!codicescelto.equals("7") && !codicescelto.equals("5")) {
                            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "VisDettMVVDestSiRPV#@"
                                    + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + numeromvv);
                            if (!data_select.contains("#ERR:")) {
                                JSONObject obj = new JSONObject(data_select);
                                codice = obj.get("codice").toString();
                                messaggio = obj.get("messaggio").toString();
                            }
                        }
                    }
                } else {
                    wd.labelWord = data_select;
                }
            } catch (JSONException | NumberFormatException ex) {
                // Parse failures are logged and the lambda still returns 1, so the end handler
                // runs as it does for any other outcome.
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void alertDialogTESTREALE() {
        refreshList("REALE");
    }

    /**
     * Shows a modal choice among choices and returns the chosen item, or "" when the dialog yields
     * no result. The converter's strings only decide whether a result is present: OK, Cancel and
     * Help all give a non-null string, so for those buttons the method returns
     * choice.getSelectedItem() itself. Any other button, or a null button type, maps to null,
     * which gives an empty Optional and the "" return.
     */
    public String choiceInputDialog(String title, String headerText, String contentText, List choices) {
        Callback<ButtonType, String> resultCallback;
        ChoiceDialog<String> choice = new ChoiceDialog<String>(null, choices);

        resultCallback = buttonType -> {
            ButtonBar.ButtonData data = buttonType == null ? null : buttonType.getButtonData();
            if (data == ButtonBar.ButtonData.HELP) {
                return "DEBUG@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.OK_DONE) {
                return "OK@" + choice.getSelectedItem().toString();
            } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
                return "#ERR@" + "Campo vuoto";
            }
            return null;
        };

        choice.setResultConverter(resultCallback);
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<String> result = choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        } else {
            return "";
        }
    }

    @FXML
    void btnActionRicerca(ActionEvent event) {
        // The search always asks for live data: alertDialogTESTREALE passes "REALE", which
        // contains no "TEST", so refreshList sends VisMVVDestSiRPV.
        alertDialogTESTREALE();

    }

    /**
     * Runs the search with the current filter values and replaces the table rows with the reply's
     * listdest entries; a tipoString containing "TEST" switches to the TESTVisMVVDestSiRPV command
     * with the same fields.
     */
    private void refreshList(String tipoString) {

        wd = new WorkIndicatorDialog<>(stack_file.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // Only a labelWord containing "#ERR" raises the alert window, which shows the text
            // from "#ERR:" onward; other messages only lead to the table refresh below.
            if (wd.labelWord.contains("#ERR")) {
                util.alertWindow(stack_file, wd.labelWord.substring(wd.labelWord.indexOf("#ERR:"), wd.labelWord.length()), "ERRORE", "ERRORE");
            }
            table.refresh();
            wd = null;
        });

        wd.exec("123", inputParam -> {
            JSONObject obj;
            String data_select = "";
            try {
                String icqrfsped = editText_icqrfsped.getText().trim();
                String cuaasped = editText_cuaasped.getText().trim();
                String numeromvv = editText_numeromvv.getText().trim();
                // The sender type is "F" by default and "G" when the company check box is ticked.
                String tiposped = "F";
                if (chk_societa.selectedProperty().getValue()) {
                    tiposped = "G";
                }
                // An empty state or cause selection, including the blank first combo entry, sends
                // an empty field in that position of the request.
                String statoval = "";
                if (cmbx_statoval.getSelectionModel().getSelectedItem() != null) {
                    statoval = cmbx_statoval.getSelectionModel().getSelectedItem().getCodice();
                }
                String causaletrasp = "";

                if (cmbx_causaletrasp.getSelectionModel().getSelectedItem() != null) {
                    causaletrasp = cmbx_causaletrasp.getSelectionModel().getSelectedItem().getCodice();
                }
                String dadata = "", adata = "";
                if (dtp_adata.getValue() != null) {
                    adata = dtp_adata.getValue().toString();
                }
                if (dtp_dadata.getValue() != null) {
                    dadata = dtp_dadata.getValue().toString();
                }
                // Dates must be given as a pair: if exactly one is filled in, the search stops
                // before any request and the table stays as it was; if both are empty, two empty
                // date fields are sent.
                if ((!dadata.equals("") && adata.equals("")) || (dadata.equals("") && !adata.equals(""))) {
                    wd.labelWord = "Inserire entrambe le date";
                    return 1;
                }

                // After the three company values, the fields follow in this order: icqrfsped,
                // cuaasped, tiposped, statoval, causaletrasp, dadata, adata and numeromvv.
                if (tipoString.contains("TEST")) {
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "TESTVisMVVDestSiRPV#@" + GLOBAL_AZIENDA + "#@"
                            + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + icqrfsped + "#@" + cuaasped + "#@"
                            + tiposped + "#@" + statoval + "#@" + causaletrasp + "#@" + dadata + "#@"
                            + adata + "#@" + numeromvv);
                } else {
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "VisMVVDestSiRPV#@" + GLOBAL_AZIENDA + "#@"
                            + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + icqrfsped + "#@" + cuaasped + "#@"
                            + tiposped + "#@" + statoval + "#@" + causaletrasp + "#@" + dadata + "#@"
                            + adata + "#@" + numeromvv);
                }

                if (!data_select.contains("#ERR:")) {
                    obj = new JSONObject(data_select);
                    // The list is replaced, on the FX thread, only after a reply without "#ERR:"
                    // has arrived, so a failed request leaves the old rows on screen.
                    List<ColumnTableTestataDestinatarioMVV> righe = new ArrayList<>();
                    // An empty reply object adds no rows, so the setAll below clears the table.
                    if (obj.length() > 0) {
                        // The reply's top-level codice and messaggio are copied into every row as
                        // its outcome columns.
                        String codice = obj.get("codice").toString().replace("null", ""), messaggio = obj.get("messaggio").toString().replace("null", "");

                        JSONArray ar = obj.getJSONArray("listdest");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject objk = ar.getJSONObject(i);
                            String descrstatoval = "";
                            String codicestatoval = objk.get("statoval").toString().replace("null", "");
                            String cuasped = objk.get("cuasped").toString().replace("null", "");
                            String data_val = objk.get("data_val").toString().replace("null", "");
                            String icqrfspedv = objk.get("icqrfsped").toString().replace("null", "");
                            String numeromvvv = objk.get("numeromvv").toString().replace("null", "");
                            // The state description is looked up from its code through ricerca; a
                            // row with no state code gets an empty description.
                            if (!codicestatoval.equals("")) {
                                descrstatoval = ricerca.getDescrizioneFromCodiceStatoVal(codicestatoval);
                            }

                            // The row id is the position i in listdest, starting at 0, and each
                            // row starts with its send flag off.
                            righe.add(new ColumnTableTestataDestinatarioMVV(
                                    i, false, descrstatoval, numeromvvv, data_val, cuasped, icqrfspedv, codice, messaggio, codicestatoval));
                        }
                        // An empty listdest still clears the table and reports codice and
                        // messaggio as an error; for example, codice "5" and messaggio "x" give
                        // "#ERR: Codice: 5- x".
                        if (!(ar.length() > 0)) {
                            wd.labelWord = "#ERR: Codice: " + codice + "- " + messaggio;
                        }
                    }
                    Platform.runLater(() -> lista.setAll(righe));
                }
            } catch (JSONException | NumberFormatException ex) {
                // JSON and number errors are logged; because setAll is the last step in the try
                // block, a failure while reading rows leaves the old rows in place.
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });

    }

    @FXML
    void btnActionSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(true);
        }
        table.refresh();
    }

    //Initialize legge i parametri azienda, imposta la tabella e carica le liste delle combo
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // Company parameters come from util.getParameters and are unboxed into the two flags.
            HashMap lis = util.getParameters();
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");

            //Initialize fill table column
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_inviosian.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_codiceesito.setCellValueFactory(new PropertyValueFactory<>("column_codiceesito"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_dataval"));
            column_cuaasped.setCellValueFactory(new PropertyValueFactory<>("column_cuaasped"));
            column_icqrfsped.setCellValueFactory(new PropertyValueFactory<>("column_icqrfsped"));
            column_messaggioesito.setCellValueFactory(new PropertyValueFactory<>("column_messaggioesito"));
            column_numeromvv.setCellValueFactory(new PropertyValueFactory<>("column_numeromvv"));
            column_stato.setCellValueFactory(new PropertyValueFactory<>("column_statoval"));

            setColumnTables();
            // The combos are bound to the observable lists before those lists are filled, so the
            // entries appear in the combos as they are added.
            cmbx_causaletrasp.setItems(lista_causaletrasporto);
            cmbx_statoval.setItems(lista_statoval);

            // Both lists are fetched with blocking server calls during setup; a JSONException
            // thrown here skips the rest of the block, including table.setItems(lista).
            setListaStatoVal();
            setListaCausaleMezzo();

            table.setItems(lista);
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(MVV_DestinatarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The send column shows an EditingCellBoolean in each row, and the commit handler writes the
     * new value into the row at the edited index. A flag changed in a cell therefore ends up on
     * the same row object that select-all and deselect-all set.
     */
    private void setColumnTables() throws JSONException {

        Callback<TableColumn<ColumnTableTestataDestinatarioMVV, Boolean>, TableCell<ColumnTableTestataDestinatarioMVV, Boolean>> invioflag = new Callback<TableColumn<ColumnTableTestataDestinatarioMVV, Boolean>, TableCell<ColumnTableTestataDestinatarioMVV, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        column_inviosian.setCellFactory(invioflag);
        column_inviosian.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableTestataDestinatarioMVV, Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTableTestataDestinatarioMVV, Boolean> t) {
                (t.getTableView()
                        .getItems().get(t.getTablePosition()
                        .getRow())).setColumn_invio(t.getNewValue());
            }
        }
        );
    }

    /**
     * Rebuilds the state list with a blank entry first, then codes 3, 6, 7 and 8 from
     * mvv_statovalidazione, read as codice and descrizione pairs through a dbInteraction request.
     */
    private void setListaStatoVal() throws JSONException {
        lista_statoval.clear();
        lista_statoval.add(new CodiceDescrizioneComboBox("", ""));
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> returnSTR = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        lastID.add(Boolean.FALSE);

        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_statovalidazione WHERE codice='3' OR codice='6' OR codice='7' OR codice='8' ");
        String str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
        // On a "#ERR:" reply the list keeps only the blank entry.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_statoval.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        }
    }

    /**
     * Follows the same pattern for transport causes, adding every row of mvv_causalemt after the
     * blank entry; an error reply leaves only the blank entry.
     */
    private void setListaCausaleMezzo() throws JSONException {
        lista_causaletrasporto.clear();
        lista_causaletrasporto.add(new CodiceDescrizioneComboBox("", ""));
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> returnSTR = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        lastID.add(Boolean.FALSE);

        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_causalemt ");
        String str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_causaletrasporto.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        }
    }

    @FXML
    private void btnCASD(ActionEvent event) {
        // Works on the selected row only; with no row selected no request is made.
        ColumnTableTestataDestinatarioMVV mvv = table.getSelectionModel().getSelectedItem();
        if (mvv == null) {
            return;
        }
        String icqrfdest = mvv.getColumn_icqrfsped();
        String numeroMVV = mvv.getColumn_numeromvv();
        String dataMVV = mvv.getColumn_dataval();
        wd = new WorkIndicatorDialog<>(stack_file.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            // A reply containing "#ERR" is shown from "#ERR:" onward. Any other reply is expected
            // to be a JSON array; text that does not parse as one is logged and opens no window.
            if (wd.labelWord.contains("#ERR")) {
                util.alertWindow(stack_file, wd.labelWord.substring(wd.labelWord.indexOf("#ERR:"), wd.labelWord.length()), "ERRORE", "ERRORE");

            } else if (!wd.labelWord.contains("#ERR:")) {
                JSONArray ret;
                try {
                    ret = new JSONArray(wd.labelWord);

                    if (ret!=null) {
                        // The CASD window is modal to the whole application and owned by the
                        // window of the pressed button. showAndWait blocks here until it closes,
                        // so the table refresh and wd = null below run only after that.
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/mvv/FinestraCASDMVV.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("CASD MVV");
                        stage.setScene(new Scene(loader.load()));
                        FinestraCASDMVVController controller = loader.getController();
                        controller.setNumeroMVV(numeroMVV);
                        // Each "/" in the row date becomes "-" before it reaches the CASD
                        // controller, so text in dd/MM/yyyy form arrives as dd-MM-yyyy.
                        controller.setData_docMVV(dataMVV.replace("/", "-"));
                        controller.setRefreshList(ret);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.initOwner((((Node) event.getTarget()).getScene().getWindow()));
                        stage.showAndWait();
                    }
                } catch (JSONException | IOException ex) {
                    Logger.getLogger(MVV_DestinatarioController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            table.refresh();
            wd = null;

        });

        wd.exec("123", inputParam -> {

            try {
                // The raw reply, error or not, is stored in labelWord for the end handler; the
                // fields are company, sub-company, ICQRF code, the row's icqrfsped, the MVV
                // number, the user and GLOBAL_CODCOMM.
                wd.labelWord = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "MVVProdottiCaricoToCASD#@"
                        + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + icqrfdest + "#@"
                        + numeroMVV + "#@" + GLOBAL_UTENTE + "#@" + GLOBAL_CODCOMM);
            } catch (Exception ex) {
                // Any exception from the request is logged and the lambda still returns 1, so the
                // end handler runs with whatever labelWord holds at that point.
                Logger.getLogger(MVV_DestinatarioController.class.getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });
    }
}
