/*
 * A JavaFX screen that lists the vessel records stored for the current company, sub-company and
 * ICQRF code, lets the user tick rows, and sends the ticked rows to a remote service as a TEST or
 * REALE insert, update or delete. initialize chains lista through a FilteredList and a SortedList
 * into the table, hooks up three text filters and the checkbox columns, and then calls
 * onCreateForm to load rows through a "dbInteraction" request on FXMLDocumentController.sk1Comm.
 * The send button opens a dialog whose OK handler runs the work inside a WorkIndicatorDialog. That
 * work parses the chosen option into tipoInvio and tipooperazione, builds VasoVinario objects for
 * the ticked rows and hands them to FXMLDocumentController.util. When the work ends, any text in
 * wd.labelWord is shown as a toast and the table is reloaded. The helper methods write server
 * errors into wd.labelWord, so they depend on wd, which is assigned in the OK handler and set back
 * to null when the task ends.
 */
package vin.controller;

import classi.sianwbs.VasoVinario;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableGridVasiVinari;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

public class GeneraFileVascheController implements Initializable {

    /**
     * Backing list of all loaded rows. The filtered and sorted views wrap it, the select-all
     * buttons loop over it, and onCreateForm clears and refills this same instance so the views
     * stay bound to it.
     */
    ObservableList<ColumnTableGridVasiVinari> lista = null;

    /**
     * View over lista. Each filter listener replaces its predicate. It starts with a predicate
     * that accepts every row.
     */
    FilteredList<ColumnTableGridVasiVinari> filteredData = null;

    @FXML
    private StackPane stack_filev;

    @FXML
    private TableView<ColumnTableGridVasiVinari> table;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Integer> column_id;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Boolean> column_invio;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_codicevaso;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_tipovaso;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_descrizione;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Double> column_capacita;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_codicemessaggiotest;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_messaggiotest;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_codicemessaggioreale;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, String> column_messaggioreale;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Boolean> column_cancellatotest;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Boolean> column_cancellatoreale;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Boolean> column_inviatotest;

    @FXML
    private TableColumn<ColumnTableGridVasiVinari, Boolean> column_inviatoreale;

    @FXML
    private TextField editText_codicevaso;

    @FXML
    private TextField editText_tipovaso;

    @FXML
    private TextField editText_descrizione;

    /**
     * Created again each time the send dialog opens. The OK task reads its selected item and
     * splits it by character position, so the item must be one of the options added in
     * alertDialogTESTREALE.
     */
    ComboBox<String> edit;

    /**
     * Assigned when OK is pressed and reset to null by the task-end notification. Helpers store
     * server error text in its labelWord field, and a non-empty labelWord is shown to the user
     * when the task ends.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Filled by the OK task from the first five characters of the chosen option, trimmed, giving
     * "TEST" or "REALE".
     */
    String tipoInvio = "";
    /**
     * The OK task reduces this to a single letter, "I", "A" or "C", before choosing between the
     * send and delete paths.
     */
    String tipooperazione = "";


    /**
     * Ticks the send flag on every row in lista, including rows hidden by the current filters, and
     * then refreshes the table so the checkbox cells redraw.
     */
    @FXML
    void btnSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(true);
        }
        table.refresh();
    }

    /**
     * Clears the send flag on every row in lista, hidden rows included. The refresh redraws the
     * checkboxes.
     */
    @FXML
    void btnDeSelezionaTutto(ActionEvent event) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setColumn_invio(false);
        }
        table.refresh();
    }

    /**
     * Only opens the mode and operation dialog. Nothing is sent until the user presses OK there.
     */
    @FXML
    void btnInviaModifica(ActionEvent event) throws JSONException {
        alertDialogTESTREALE();
    }

    /**
     * Builds a modal JFXDialog over stack_filev that holds a combo box of six mode/operation
     * choices. OK runs the whole send inside a WorkIndicatorDialog and then closes the dialog;
     * ANNULLA only closes it.
     */
    private void alertDialogTESTREALE() {
        final JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        edit = new ComboBox<>();
        // Each option carries its mode in the first five characters and its operation after that.
        // The space in "TEST -" makes both mode prefixes five characters long, so one fixed split
        // works for every option.
        edit.getItems().add("TEST -INSERISCI");
        edit.getItems().add("REALE-INSERISCI");
        edit.getItems().add("TEST -AGGIORNA");
        edit.getItems().add("REALE-AGGIORNA");
        edit.getItems().add("TEST -CANCELLA");
        edit.getItems().add("REALE-CANCELLA");
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);

        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        // The dialog is attached to stack_filev, the pane from this screen's FXML, so stack_filev
        // must be in a scene before the button is pressed.
        final JFXDialog dialog = new JFXDialog(stack_filev, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // wd is assigned before the notification and the work are registered, because both
                // lambdas read wd.labelWord.
                wd = new WorkIndicatorDialog<>(stack_filev.getScene().getWindow(), "Caricamento in corso...");
                // Runs once the work is done: it reports any stored error, reloads the rows from
                // the database whatever the outcome, clears wd and redraws the table.
                wd.addTaskEndNotification((Object result) -> {
                    try {
                        System.out.println(result);
                        if (!wd.labelWord.equals("")) {
                            RicercaStampaOperazioneController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                        }
                        // Reloading replaces every row, so the ticks the user made are replaced by
                        // the freshly loaded rows.
                        onCreateForm();
                        wd = null;
                        table.refresh();

                    } catch (JSONException ex) {
                        // A JSONException thrown by the reload is only logged. The table then
                        // keeps whatever onCreateForm had added before the exception.
                        Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                // The work body. Any exception it throws is caught and turned into wd.labelWord,
                // so failures reach the user through the toast in the end notification.
                wd.exec("123", inputParam -> {
                    try {
                        // the first five characters hold TEST/REALE, the rest the operation
                        tipoInvio = edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
                        // Worked example: "REALE-AGGIORNA" gives tipoInvio "REALE" and the
                        // remainder "-AGGIORNA". "TEST -CANCELLA" gives "TEST" and "-CANCELLA". If
                        // nothing is selected, getSelectedItem() returns null and this line
                        // throws, which the catch below records.
                        tipooperazione = edit.getSelectionModel().getSelectedItem().substring(5, edit.getSelectionModel().getSelectedItem().length());
                        // "IN" is checked before "AG". "-INSERISCI" maps to "I" and "-AGGIORNA"
                        // maps to "A". "-CANCELLA" contains neither, so it falls to "C".
                        if (tipooperazione.contains("IN")) {
                            tipooperazione = "I";
                        } else if (tipooperazione.contains("AG")) {
                            tipooperazione = "A";
                        } else {
                            tipooperazione = "C";
                        }
                        // Collects only the ticked rows, in lista order, which is load order and
                        // not the table's sorted or filtered order.
                        List<VasoVinario> vasi = new ArrayList<>();
                        for (int i = 0; i < lista.size(); i++) {
                            // Capacity is sent as the text of the double, so 1500 becomes
                            // "1500.0".
                            String vol = lista.get(i).getColumn_capacita() + "";
                            String codice = lista.get(i).getColumn_codicevaso();
                            // The type lookup runs for every row before the tick check, so each
                            // row costs one database request. A failed lookup on any row writes
                            // its error into wd.labelWord.
                            String tipo_Vaso = getVasoWBS(codice);
                            String descrizione = lista.get(i).getColumn_descrizione();
                            if (lista.get(i).getColumn_invio()) {
                                vasi.add(new VasoVinario(codice, tipo_Vaso, descrizione, vol));
                            }
                        }
                        // When no row is ticked, nothing is sent, but the task still finishes and
                        // the form is still reloaded.
                        if (vasi.size() > 0) {
                            // Deletion uses its own JSON builder and request names. Both "I" and
                            // "A" go through invioSianVaso, which receives the letter to tell them
                            // apart.
                            if (tipooperazione.equals("C")) {
                                invioCancSianVaso(tipoInvio, tipooperazione, vasi);
                            } else {
                                invioSianVaso(tipoInvio, tipooperazione, vasi);
                            }
                        }

                    } catch (Exception ex) {
                        // Keeps only the exception message. The end notification compares it with
                        // "" to decide whether to show the toast.
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
                // The dialog is closed right after the work is handed to wd. Progress is then
                // shown only by the work indicator.
                dialog.close();
            }
        });

        // Cancel only closes the dialog and leaves tipoInvio, tipooperazione and the row ticks as
        // they are.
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
        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);
        dialogLayout.setActions(lolo);
        // The container is set again to stack_filev, the same pane passed to the constructor, just
        // before the dialog is shown.
        dialog.setDialogContainer(stack_filev);
        dialog.show();
    }

    /**
     * Deletion flow for a single vessel. If a transmission id is already stored for this mode, it
     * polls that transmission's outcome. Otherwise it sends a new delete and stores the returned
     * id with cleared error fields.
     */
    private void cancellaVasoTESTREALE(String tipoSIAN, String vaso, String id) throws JSONException {
        String id_trasmissione = controlloIdTrasmissione(vaso, tipoSIAN);
        // A non-empty stored id means a transmission is already pending for this mode, so no
        // second delete request is sent.
        if (!id_trasmissione.equals("")) {
            controlloIdTrasmissioneSIANCanc(tipoSIAN, id_trasmissione, id);
        } else {
            id_trasmissione = invioCancelloAnagrafica(tipoSIAN, vaso);
            // The id is stored only when the reply held no "#ERR:" marker and produced a non-empty
            // id. The same call clears the row's error code and message.
            if (!id_trasmissione.contains("#ERR:") && !id_trasmissione.equals("")) {
                boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", id_trasmissione, tipoSIAN, id);
            }
        }
    }

    /**
     * Asks the remote service whether the vessel is already registered in the given mode. It
     * returns true only when the reply's "lista" array has at least one entry. It returns false on
     * an error reply or when the mode is neither "TEST" nor "REALE".
     */
    private boolean controlloIfVasoExistSIAN(String tipoSIAN, String vaso, String id) throws JSONException {
        boolean ret = false;
        // The two branches differ only in the request name: the TEST one has a "TEST" prefix, the
        // REALE one has none.
        if (tipoSIAN.equals("TEST")) {
            String string = "TESTVisVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + vaso;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                // org.json's get throws JSONException when a key is missing, so a successful reply
                // must contain "codice", "messaggio" and "lista" or the exception propagates to
                // the caller.
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    ret = true;
                }
            }
        } else if (tipoSIAN.equals("REALE")) {
            String string = "VisVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + vaso;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }


    /**
     * Builds one JSON payload from all the vessels and sends it as a single transmission. The
     * vessel count goes along as text, so three vessels give "3". The returned id is then passed
     * straight to verificaTrasmissione under the same request name.
     */
    private void invioSianVaso(String tipo_invio, String tipo_operazione, List<VasoVinario> vasi) throws JSONException {

        JSONObject hres = FXMLDocumentController.util.makeJSONSendVaso(vasi);
        String id_trasmissione = FXMLDocumentController.util.sendVaso(tipo_invio, tipo_operazione, "VasiSiRPV", hres,vasi.size()+"");

        FXMLDocumentController.util.verificaTrasmissione(tipo_invio, id_trasmissione, "VasiSiRPV");
    }

    /**
     * Deletion counterpart of invioSianVaso, using the cancellation JSON builder, "CancVasiSiRPV"
     * and sendCancVaso, then verifying under that name.
     */
    private void invioCancSianVaso(String tipo_invio, String tipo_operazione, List<VasoVinario> vasi) throws JSONException {

        JSONObject hres = FXMLDocumentController.util.makeJSONCancVasi(vasi);
        String id_trasmissione = FXMLDocumentController.util.sendCancVaso(tipo_invio, tipo_operazione, "CancVasiSiRPV", hres,vasi.size()+"");

        FXMLDocumentController.util.verificaTrasmissione(tipo_invio, id_trasmissione, "CancVasiSiRPV");
    }

    /**
     * Single-vessel insert-or-update flow. The existence check decides between "I" and "A", and a
     * stored transmission id decides between polling the old transmission and sending a new one.
     */
    private void controlloVasoTESTREALE(String tipoSIAN, String vaso, String id) throws JSONException {
        // Both lookups run before the labelWord check below, so a database error recorded by
        // controlloIdTrasmissione stops the send.
        boolean ret = controlloIfVasoExistSIAN(tipoSIAN, vaso, id);
        String id_trasmissione = controlloIdTrasmissione(vaso, tipoSIAN);
        String tipo = "";
        // A vessel found remotely is marked present for this mode at once and is then sent as an
        // update. A vessel not found is sent as an insert.
        if (!ret) {
            tipo = "I";
        } else {
            updateAnagraficaPresenzaSIAN(tipoSIAN, id, "true");
            tipo = "A";
        }

        // Proceeds only while no earlier step in this task has stored an error message.
        if (wd.labelWord.equals("")) {
            if (!id_trasmissione.equals("")) {
                controlloIdTrasmissioneSIAN(tipoSIAN, id_trasmissione, id);
            } else {

                // The operation letter chosen above is passed on here. The returned id is stored
                // only if it is non-empty and holds no "#ERR:" marker.
                id_trasmissione = invioAnagrafica(tipoSIAN, tipo, vaso);
                if (!id_trasmissione.contains("#ERR:") && !id_trasmissione.equals("")) {
                    boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", id_trasmissione, tipoSIAN, id);
                }
            }
        }
    }

    /**
     * Reads the stored tipo_vaso column for a vessel code within the current company, ICQRF and
     * sub-company. This is the raw stored value, not the description that onCreateForm shows in
     * the type column.
     */
    private String getVasoWBS(String codice) throws JSONException {
        String obj = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> param = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The vessel code and the global keys are concatenated into the SQL text as quoted
        // literals.
        strSQL.add("SELECT tipo_vaso FROM gen_vasi_vinari_ana  WHERE  codice_vaso='" + codice + "'"
                + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // A reply that contains "#ERR:" is not parsed. Its whole text goes into wd.labelWord, and
        // the method returns "".
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // With several matching rows, the last one wins. With none, the result stays "".
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String tipo_vaso = rec.get("tipo_vaso").toString();
                obj = tipo_vaso;
            }
        } else {
            wd.labelWord = data_select;
        }
        return obj;
    }

    /**
     * Returns the id_trasmissione from the service's reply. It returns "" when the reply holds
     * "#ERR:" or when tipoSIAN is neither "TEST" nor "REALE".
     */
    private String invioAnagrafica(String tipoSIAN, String tipo, String codice_vaso) throws JSONException {
        String ret = "";
        JSONObject json = null;
        if (tipoSIAN.equals("TEST")) {
            String string = "TESTVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + tipo
                    + "#@" + json.toString();
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice_esito = rec.get("codice_esito").toString();
                String id_trasmissione = rec.get("id_trasmissione").toString();
                ret = id_trasmissione;
            }
        } else if (tipoSIAN.equals("REALE")) {
            String string = "VasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + tipo
                    + "#@" + json.toString();
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice_esito = rec.get("codice_esito").toString();
                String id_trasmissione = rec.get("id_trasmissione").toString();
                ret = id_trasmissione;
            }
        }
        return ret;
    }

    /**
     * Sends a delete request for one vessel code in the given mode and returns the id_trasmissione
     * from the reply. It returns "" on an error reply or an unknown mode. A reply without
     * "codice_esito" or "id_trasmissione" throws JSONException.
     */
    private String invioCancelloAnagrafica(String tipoSIAN, String codice_vaso) throws JSONException {
        String ret = "";
        if (tipoSIAN.equals("TEST")) {
            String string = "TESTCancVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + codice_vaso;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice_esito = rec.get("codice_esito").toString();
                String id_trasmissione = rec.get("id_trasmissione").toString();
                ret = id_trasmissione;
            }
        } else if (tipoSIAN.equals("REALE")) {
            String string = "CancVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + codice_vaso;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice_esito = rec.get("codice_esito").toString();
                String id_trasmissione = rec.get("id_trasmissione").toString();
                ret = id_trasmissione;
            }
        }
        return ret;
    }

    /**
     * Returns the transmission id stored for this vessel in the given mode, or "" when none is
     * stored or the lookup fails. On failure the error text also goes into wd.labelWord.
     */
    private String controlloIdTrasmissione(String codice_vaso, String tipoSIAN) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> param = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The column name comes from the mode. With "REALE" this reads
        // IFNULL(id_trasmissione_reale,'') AS id_trasmissione, so a NULL id comes back as "".
        strSQL.add("SELECT IFNULL(id_trasmissione_" + tipoSIAN.toLowerCase() + ",'') AS id_trasmissione FROM gen_vasi_vinari_ana  WHERE  codice_vaso='" + codice_vaso + "'"
                + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several rows match the same code and keys, the last row's id is the one returned.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.get("id_trasmissione").toString();
            }
        } else {
            wd.labelWord = data_select;
        }
        return ret;
    }

    /**
     * Polls the outcome of an earlier delete transmission and records it on row id. Each result
     * item with a non-empty codice_vaso clears the error fields and marks the row deleted for that
     * mode. Items without a code store their codice and messaggio together with the transmission
     * id.
     */
    private boolean controlloIdTrasmissioneSIANCanc(String tipoSIAN, String id_trasmissione, String id) throws JSONException {
        boolean ret = false;
        if (tipoSIAN.equals("TEST")) {
            String string = "TESTGetCancVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + id_trasmissione;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    // Every item writes to the same row id, so with several items the writes of
                    // the last item are the ones that remain.
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        codice = obj.get("codice").toString();
                        messaggio = obj.get("messaggio").toString();
                        String codice_vaso = obj.get("codice_vaso").toString();
                        // Items with a codice_vaso clear the stored id as well, so a later call to
                        // controlloIdTrasmissione returns "" for this mode.
                        if (!codice_vaso.equals("")) {
                            ret = true;
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", "", "TEST", id);
                            ret_update = updateAnagraficaCancelloSIAN("TEST", id, "true");
                        } else {
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, "TEST", id);
                        }
                    }
                } else {
                    // An empty "lista" stores the top-level codice and messaggio and keeps the
                    // transmission id, so the transmission can be polled again later.
                    boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                }
            }
        } else if (tipoSIAN.equals("REALE")) {
            // The REALE branch repeats the TEST logic with the request name that has no "TEST"
            // prefix. An error reply here writes nothing to the row and nothing to labelWord.
            String string = "GetCancVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + id_trasmissione;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        codice = obj.get("codice").toString();
                        messaggio = obj.get("messaggio").toString();
                        String codice_vaso = obj.get("codice_vaso").toString();
                        if (!codice_vaso.equals("")) {
                            ret = true;
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", "", "REALE", id);
                            ret_update = updateAnagraficaCancelloSIAN("REALE", id, "true");
                        } else {
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, "REALE", id);
                        }
                    }
                } else {
                    boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                }
            }
        }
        return ret;
    }

    /**
     * Polls the outcome of an earlier insert or update transmission and records it on row id.
     * Items with a codice_vaso clear the error fields and mark the vessel present. The method
     * returns true when at least one item carried a code.
     */
    private boolean controlloIdTrasmissioneSIAN(String tipoSIAN, String id_trasmissione, String id) throws JSONException {
        boolean ret = false;
        if (tipoSIAN.equals("TEST")) {
            String string = "TESTGetVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + id_trasmissione;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        codice = obj.get("codice").toString();
                        messaggio = obj.get("messaggio").toString();
                        String codice_vaso = obj.get("codice_vaso").toString();
                        // When the item has a code, the stored transmission id is cleared along
                        // with the error fields, so the next check sends a new request instead of
                        // polling this one again.
                        if (!codice_vaso.equals("")) {
                            ret = true;
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", "", tipoSIAN, id);
                            ret_update = updateAnagraficaPresenzaSIAN(tipoSIAN, id, "true");
                        } else {
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                        }
                    }
                } else {
                    // An empty result list keeps the transmission id and stores the top-level code
                    // and message.
                    boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                }
            } else {
                wd.labelWord = data_select;
            }
        } else if (tipoSIAN.equals("REALE")) {
            String string = "GetVasiSiRPV"
                    + "#@" + FXMLDocumentController.GLOBAL_AZIENDA
                    + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ
                    + "#@" + FXMLDocumentController.GLOBAL_ICQRF
                    + "#@" + id_trasmissione;
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);
            if (!data_select.contains("#ERR:")) {
                JSONObject rec = new JSONObject(data_select);
                String codice = rec.get("codice").toString();
                String messaggio = rec.get("messaggio").toString();
                JSONArray ar = rec.getJSONArray("lista");
                if (ar.length() > 0) {
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        codice = obj.get("codice").toString();
                        messaggio = obj.get("messaggio").toString();
                        String codice_vaso = obj.get("codice_vaso").toString();
                        if (!codice_vaso.equals("")) {
                            ret = true;
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione("", "", "", tipoSIAN, id);
                            ret_update = updateAnagraficaPresenzaSIAN(tipoSIAN, id, "true");
                        } else {
                            boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                        }
                    }
                } else {
                    boolean ret_update = updateCodiceMessaggioErroreTrasmissione(codice, messaggio, id_trasmissione, tipoSIAN, id);
                }
            } else {
                wd.labelWord = data_select;
            }
        }
        return ret;
    }

    /**
     * Writes an error code, a message and a transmission id into the mode's columns of one row.
     * Passing three empty strings clears all three. Returns false only when the reply contains
     * "#ERR:".
     */
    private boolean updateCodiceMessaggioErroreTrasmissione(String codice, String messaggio, String id_trasmissione, String tipoSIAN, String id) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        // Sized for one statement with four parameters, matching the 4 in lengthSQL. The type and
        // value arrays must follow the order of the ? placeholders.
        String[][] tipoval = new String[1][4];
        String[][] val = new String[1][4];
        tipo.add("updateInjection");
        // With "TEST" this becomes UPDATE gen_vasi_vinari_ana SET
        // codice_errore_test=?,messaggio_test=?,id_trasmissione_test=? WHERE id=?.
        String str = "UPDATE gen_vasi_vinari_ana SET codice_errore_" + tipoSIAN.toLowerCase() + "=?"
                + ",messaggio_" + tipoSIAN.toLowerCase() + "=?"
                + ",id_trasmissione_" + tipoSIAN.toLowerCase() + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(4);
        tipoval[0][0] = "string";
        val[0][0] = codice;
        tipoval[0][1] = "string";
        val[0][1] = messaggio;
        tipoval[0][2] = "string";
        val[0][2] = id_trasmissione;
        tipoval[0][3] = "int";
        // The row id arrives as text but is tagged "int", so it must hold a number for the
        // parameter binding.
        val[0][3] = id;
        // Update calls pass "ON" together with the type and value arrays and lengthSQL, while the
        // select calls in this class pass "OFF" and nulls.
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Sets the presence flag column for the given mode, for example presenza_reale with "REALE",
     * to the given text on one row. Callers pass "true", which onCreateForm later turns into a
     * ticked checkbox.
     */
    private boolean updateAnagraficaPresenzaSIAN(String tipoSIAN, String id, String presenzaSIAN) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][2];
        String[][] val = new String[1][2];
        tipo.add("updateInjection");
        String str = "UPDATE gen_vasi_vinari_ana SET presenza_" + tipoSIAN.toLowerCase() + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(2);
        tipoval[0][0] = "string";
        val[0][0] = presenzaSIAN;
        tipoval[0][1] = "int";
        val[0][1] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Sets the deleted flag column for the mode, cancellato_test or cancellato_reale, on one row.
     * It uses the same one-statement, two-parameter layout as updateAnagraficaPresenzaSIAN.
     */
    private boolean updateAnagraficaCancelloSIAN(String tipoSIAN, String id, String cancelloSIAN) throws JSONException {
        boolean ret = false;
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lengthSQL = new ArrayList<>();
        String[][] tipoval = new String[1][2];
        String[][] val = new String[1][2];
        tipo.add("updateInjection");
        String str = "UPDATE gen_vasi_vinari_ana SET cancellato_" + tipoSIAN.toLowerCase() + "=? WHERE id=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(2);
        tipoval[0][0] = "string";
        val[0][0] = cancelloSIAN;
        tipoval[0][1] = "int";
        val[0][1] = id;
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID, lengthSQL);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        }
        return ret;
    }


    /**
     * Wires the table before loading any data: cell value factories, checkbox cells, filters and
     * then the sorted view. Only after that does onCreateForm fill lista. Any exception during
     * this setup is shown in an error alert rather than thrown.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            //INIZIALIZZAZIONE LISTA CON DATI DI FORM RICERCA
            lista = FXCollections.observableArrayList();
            column_codicevaso.setCellValueFactory(new PropertyValueFactory<>("column_codicevaso"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_tipovaso.setCellValueFactory(new PropertyValueFactory<>("column_tipovaso"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // Each name here must match a property of ColumnTableGridVasiVinari, not the column
            // field's name. For example, the test message code column reads "column_codice_test".
            column_codicemessaggiotest.setCellValueFactory(new PropertyValueFactory<>("column_codice_test"));
            column_codicemessaggioreale.setCellValueFactory(new PropertyValueFactory<>("column_codice_reale"));
            column_messaggiotest.setCellValueFactory(new PropertyValueFactory<>("column_messaggio_test"));
            column_messaggioreale.setCellValueFactory(new PropertyValueFactory<>("column_messaggio_reale"));
            column_cancellatotest.setCellValueFactory(new PropertyValueFactory<>("column_cancellotest"));
            column_cancellatoreale.setCellValueFactory(new PropertyValueFactory<>("column_cancelloreale"));
            column_inviatotest.setCellValueFactory(new PropertyValueFactory<>("column_presenzatest"));
            column_inviatoreale.setCellValueFactory(new PropertyValueFactory<>("column_presenzareale"));
            // A single factory serves all five boolean columns and gives each cell its own
            // EditingCellBoolean.
            Callback<TableColumn<ColumnTableGridVasiVinari, Boolean>, TableCell<ColumnTableGridVasiVinari, Boolean>> invioflag = new Callback<TableColumn<ColumnTableGridVasiVinari, Boolean>, TableCell<ColumnTableGridVasiVinari, Boolean>>() {
                @Override
                public TableCell call(TableColumn column) {
                    return new EditingCellBoolean();
                }
            };
            column_invio.setCellFactory(invioflag);
            // The row index comes from the table's items, which is the sorted view. The object
            // fetched is therefore the visible row, and changing its flag also changes the same
            // object in lista.
            column_invio.setOnEditCommit((TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
            });
            column_inviatotest.setCellFactory(invioflag);
            column_inviatotest.setOnEditCommit((TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_presenzatest(t.getNewValue());
            });
            column_inviatoreale.setCellFactory(invioflag);
            column_inviatoreale.setOnEditCommit((TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_presenzareale(t.getNewValue());
            });
            column_cancellatotest.setCellFactory(invioflag);
            column_cancellatotest.setOnEditCommit((TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_cancellotest(t.getNewValue());
            });
            column_cancellatoreale.setCellFactory(invioflag);
            column_cancellatoreale.setOnEditCommit((TableColumn.CellEditEvent<ColumnTableGridVasiVinari, Boolean> t) -> {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_cancelloreale(t.getNewValue());
            });
            // A predicate that accepts every row shows all rows until one of the filter boxes
            // changes.
            filteredData = new FilteredList<>(lista, p -> true);
            // Each listener installs a new predicate. Because every accepted row must still pass
            // matchesAll, the three boxes always filter together and not only the box that just
            // changed.
            editText_codicevaso.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        // With this box empty, the row still has to match whatever is typed in the
                        // other two boxes.
                        return matchesAll(person);
                    }
                    // Compare the vessel code of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    // Case-insensitive substring match. For example, "b1" matches the code "VB12".
                    if (person.getColumn_codicevaso().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches vessel code.
                    } else {
                        table.refresh();
                        return false; // Does not match.
                    }
                });
            });
            // Same pattern for the description box. The first test uses this box's new value, and
            // matchesAll re-checks all three boxes.
            editText_descrizione.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    // Compare the description of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches description.
                    } else {
                        table.refresh();
                        return false; // Does not match.
                    }
                });
            });
            // Same pattern for the type box, which matches against the displayed type description.
            editText_tipovaso.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty()) {
                        return matchesAll(person);
                    }
                    // Compare the vessel type of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    if (person.getColumn_tipovaso().toLowerCase().contains(lowerCaseFilter)) {
                        return matchesAll(person); // Filter matches vessel type.
                    } else {
                        table.refresh();
                        return false; // Does not match.
                    }
                });
            });

            // The sorted view wraps the filtered one, and its comparator is bound to the table, so
            // clicking column headers re-sorts only the rows that passed the filter.
            SortedList<ColumnTableGridVasiVinari> sortedData = new SortedList<>(filteredData);
            sortedData.comparatorProperty().bind(table.comparatorProperty());
            table.setItems(sortedData);
            // Loading last means the rows flow through the filter and sort chain set up above.
            onCreateForm();
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * True only when the row passes all three filter boxes, each read fresh from its TextField.
     */
    private boolean matchesAll(ColumnTableGridVasiVinari person) {
        return matchesField(editText_codicevaso.getText(), person.getColumn_codicevaso())
                && matchesField(editText_descrizione.getText(), person.getColumn_descrizione())
                && matchesField(editText_tipovaso.getText(), person.getColumn_tipovaso());
    }

    /**
     * An empty or null filter accepts any value. Otherwise both sides are lower-cased and compared
     * as a substring, so the filter "Bar" matches the value "barrique".
     */
    private boolean matchesField(String filter, String value) {
        return filter == null || filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Reloads the rows for the current company, ICQRF and sub-company from the database. It clears
     * lista first so the bound views show only the new rows. An error reply is shown in an alert
     * and leaves the list empty.
     */
    public void onCreateForm() throws JSONException {
        lista.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> param = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The LEFT JOIN replaces the stored type code with its description, and the row whose code
        // is the literal '@VASOWBS@' is left out. The IFNULL defaults give '' for text fields and
        // 'false' for flags, so the parsing below gets a string for every flag.
        strSQL.add("SELECT a.id,a.codice_vaso,a.descr_vaso,b.DESCRIZIONE AS tipo_vaso,capacita,"
                + "IFNULL(a.codice_errore_test,'') AS codice_errore_test,"
                + "IFNULL(a.codice_errore_reale,'') AS codice_errore_reale,"
                + "IFNULL(a.messaggio_reale,'') AS messaggio_reale,"
                + "IFNULL(a.messaggio_test,'') AS messaggio_test,"
                + "IFNULL(a.cancellato_reale,'false') AS cancellato_reale,"
                + "IFNULL(a.cancellato_test,'false') AS cancellato_test,"
                + "IFNULL(a.presenza_test,'false') AS presenza_test,"
                + "IFNULL(a.presenza_reale,'false') AS presenza_reale"
                + " FROM gen_vasi_vinari_ana AS a"
                + " LEFT JOIN sian_t_tipo_vaso AS b ON a.tipo_vaso=b.CODICE"
                + " WHERE  a.codice_vaso<>'@VASOWBS@' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Rows are added in the order the query returns them; the table's own sort is applied
            // on top of that.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice_errore_test = rec.get("codice_errore_test").toString();
                String codice_errore_reale = rec.get("codice_errore_reale").toString();
                String messaggio_reale = rec.get("messaggio_reale").toString();
                String messaggio_test = rec.get("messaggio_test").toString();
                String cancellato_test = rec.get("cancellato_test").toString();
                String cancellato_reale = rec.get("cancellato_reale").toString();
                String presenza_test = rec.get("presenza_test").toString();
                String presenza_reale = rec.get("presenza_reale").toString();
                // Boolean.parseBoolean returns true only for "true", ignoring case. Any other
                // stored value, including the 'false' default, shows as unticked. The send flag
                // argument is false, so freshly loaded rows are not ticked.
                lista.add(new ColumnTableGridVasiVinari(rec.getInt("id"), rec.getString("codice_vaso"),
                        rec.getString("tipo_vaso"),
                        rec.getString("descr_vaso"),
                        rec.getDouble("capacita"),
                        0.0,
                        "",
                        0.0,
                        false,
                        codice_errore_test,
                        codice_errore_reale,
                        messaggio_test,
                        messaggio_reale,
                        Boolean.parseBoolean(cancellato_test),
                        Boolean.parseBoolean(cancellato_reale),
                        Boolean.parseBoolean(presenza_test),
                        Boolean.parseBoolean(presenza_reale)));
            }
        } else {
            // The raw reply text, including its "#ERR:" marker, is shown as the alert message.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
}
