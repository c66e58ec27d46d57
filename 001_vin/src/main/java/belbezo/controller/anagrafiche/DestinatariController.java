/*
 * Maintains destination records in gen_ana_belbezo_destinatario for the current GLOBAL_AZIENDA and
 * GLOBAL_SOTTOAZZ. A table lists the records, a form edits one of them, and buttons search, load,
 * save, delete, duplicate and bulk-import from CSV. Each query and write built here is SQL text
 * plus parallel lists, wrapped by util.makeStringJsonDB and sent through
 * sk1Comm.ServerEsecuteRequest with the prefix dbInteraction#@. A reply containing #ERR: is
 * treated as a failure. Each action that talks to the server creates a WorkIndicatorDialog in the
 * shared wd field, runs its work through exec, and reacts in the end notification to the text left
 * in wd.labelWord. Whether a save inserts or updates depends on flg_modifica, which modifica sets
 * when a record is loaded unless duplica asks for the loaded record to be saved as a new copy.
 */
package belbezo.controller.anagrafiche;

import belbezo.classi.ColumnTableDestinatari;
import belbezo.controller.SearchButtonCliente;
import belbezo.controller.SearchSoggettoEAD;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.ToIntFunction;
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;
import vin.conf.ConfConferimentiController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

/**
 * FXML Controller class
 *
 */
public class DestinatariController implements Initializable {

    /**
     * Shows the records held in lista, which is bound in initialize. The selected row here is what
     * modify, duplicate and delete act on.
     */
    @FXML
    private TableView<ColumnTableDestinatari> table;
    @FXML
    private TableColumn<ColumnTableDestinatari, String> column_codice;
    @FXML
    private TableColumn<ColumnTableDestinatari, String> column_codicemexal;
    @FXML
    private TableColumn<ColumnTableDestinatari, String> column_denominazione;
    @FXML
    private TableColumn<ColumnTableDestinatari, String> column_id;
    @FXML
    private TableColumn<ColumnTableDestinatari, String> column_indirizzo;
    /**
     * The record code. It is read-only while an existing record is loaded for editing, and becomes
     * editable again on clear or duplicate.
     */
    @FXML
    private TextField editText_codice;
    /**
     * Holds codice_mexal. The customer search fills it with the chosen customer's code.
     */
    @FXML
    private TextField editText_codicecli;
    @FXML
    private TextField editText_denominazione;
    @FXML
    private TextField editText_indirizzo;
    @FXML
    private TextField editText_numerocivico;
    @FXML
    private TextField editText_cap;
    @FXML
    private TextField editText_citta;
    @FXML
    private TextField editText_codiceidentificativo;
    @FXML
    private TextField editText_eori;
    /**
     * Language choice. Its first item is null, meaning no language, and saving stores the selected
     * item's code or an empty string.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescr;
    /**
     * Container for the import confirmation dialog and for the error alerts raised through
     * util.alertWindow.
     */
    @FXML
    StackPane stack;

    /**
     * Backing list of the table. After each refresh it is replaced in a single setAll on the FX
     * thread.
     */
    ObservableList<ColumnTableDestinatari> lista = FXCollections.observableArrayList();
    /**
     * Items of the language combo, filled by fillListLinguaDescr with a null entry first.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();

    /**
     * Opens the customer search as a modal window and copies the chosen customer's code, postcode,
     * city, name and address into the form. The same code goes into both the codice_mexal field
     * and the record code field. An empty code returned by the search leaves the form as it was.
     */
    @FXML
    void btnCercaCliente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));

        // The controller is taken before showing the window so that its getters can be read once
        // showAndWait returns.
        SearchSoggettoEAD controller = loader.getController();
// Show the dialog and wait until the user closes it
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        if (!codice.equals("")) {
            editText_codicecli.setText(codice);
            editText_cap.setText(cap);
            editText_citta.setText(citta);
            editText_denominazione.setText(descrizione);
            editText_indirizzo.setText(indirizzo);
            editText_codice.setText(codice);
        }
    }

    /**
     * Deletes the selected record after the user types PROCEDI into a confirmation dialog. With no
     * row selected, a cancelled dialog or any other text, nothing happens. The match is
     * case-sensitive after trimming, so " PROCEDI " passes but "procedi" does not.
     */
    @FXML
    void btnElimina(ActionEvent event) {
        ColumnTableDestinatari oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {

            final TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la cancellazione dell'anagrafica " + oper.getColumn_codice() + " ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    // The end notification decides by looking for #ERR in labelWord, which elimina
                    // fills with the server reply or the exception text.
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            util.alertWindow(stack, h, "ERRORE", "ERRORE");
                        } else {
                            // On success the form is emptied and leaves edit mode, so the next
                            // save inserts a new record instead of updating the removed one.
                            flg_modifica = false;
                            toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                            clearField();
                            wd = null;
                            refreshList("");
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // elimina catches its own exceptions and records them in labelWord, so
                            // the end notification still sees the failure.
                            elimina(oper.getColumn_id());
                        } catch (Exception e) {
                        }
                        return 1;
                    });

                }
            }
        }
    }

    /**
     * Loads the selected row from the database into the form and switches to edit mode through
     * modifica. With no selection the work does nothing and only the table is refreshed. Errors
     * are shown in an alert.
     */
    @FXML
    void btnModifica(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            wd = null;
            table.refresh();
        });
        // The anonymous ToIntFunction is the work handed to exec. The outcome travels in labelWord
        // rather than in the returned value.
        wd.exec("123", new ToIntFunction() {
            @Override
            public int applyAsInt(Object value) {
                try {
                    // The selection is read inside the work, at the moment exec runs it.
                    ColumnTableDestinatari dest = table.getSelectionModel().getSelectedItem();
                    if (dest != null) {
                        modifica(dest.getColumn_id());
                    }
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            }
        });
    }

    /**
     * Empties the form, leaves edit and duplicate mode, and reloads the full list, which also
     * drops any filter applied by btnRicerca.
     */
    @FXML
    void btnResetta(ActionEvent event) {
        clearField();
        flg_modifica = false;
        duplica = false;
        refreshList("");
    }

    /**
     * Validates and saves the form through salva. When labelWord is null or holds no #ERR: text,
     * the list is reloaded and the form is cleared and taken out of edit mode. On an error the
     * alert is shown and the form keeps its contents so the user can correct them.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                } else {
                    wd = null;
                    refreshList("");
                    flg_modifica = false;
                    clearField();
                }
            } else {
                wd = null;
                refreshList("");
                flg_modifica = false;
                clearField();
            }

            table.refresh();
        });
        // salva returns early after writing a validation message to labelWord, so that message
        // reaches the end notification the same way a server error does.
        wd.exec("123", new ToIntFunction() {
            @Override
            public int applyAsInt(Object value) {
                try {
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            }
        });
    }
    /**
     * Scene coordinates of the last mouse press on the undecorated search window. They keep the
     * grab point under the pointer while the window is dragged.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Opens an undecorated modal search window, then turns each non-empty criterion into an extra
     * LIKE condition for refreshList. Single quotes are doubled before being placed in the SQL
     * text, so a code of O'B becomes " AND codice LIKE '%O''B%' ". If every criterion is empty,
     * the table is left as it is rather than reloaded.
     */
    @FXML
    void btnRicerca(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca Destinatari");
        stage.setScene(new Scene(loader.load()));

        SearchButtonCliente controller = loader.getController();
        // Records where the press landed inside the window. Together with the drag handler this is
        // how the window is moved, since the undecorated style gives it no title bar.
        controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

//move around here
        controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Placing the window at the screen position minus the press offset keeps the
                // grabbed point under the pointer. For example, pressed at scene (40, 10) and
                // dragged to screen (500, 300), the window moves to (460, 290).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                // The window turns partly transparent while moving. The release and drag-done
                // handlers restore full opacity.
                stage.setOpacity(.8f);

            }
        });

        controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1f);
            }
        });

        controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1f);
            }
        });
// Show the dialog and wait until the user closes it
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        // The window is owned by the window of the clicked button, so the modal search stays tied
        // to the main screen.
        stage.initOwner(
                ((Node) event.getSource()).getScene().getWindow());

        stage.setResizable(
                false);
        stage.showAndWait();

        // ander collects conditions that each start with AND, so it can be appended directly after
        // the azienda and sotto_az filter in refreshList.
        String ander = "";
        String codice = controller.getCodice();
        String codice_mexal = controller.getCodice_mexal();
        String denominazione = controller.getDenominazione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        if (!codice.equals("")) {
            ander += " AND codice LIKE '%" + codice.replace("'", "''") + "%' ";
        }
        if (!codice_mexal.equals("")) {
            ander += " AND codice_mexal LIKE '%" + codice_mexal.replace("'", "''") + "%' ";
        }
        if (!denominazione.equals("")) {
            ander += " AND denominazione LIKE '%" + denominazione.replace("'", "''") + "%' ";
        }
        if (!indirizzo.equals("")) {
            ander += " AND indirizzo LIKE '%" + indirizzo.replace("'", "''") + "%' ";
        }
        if (!citta.equals("")) {
            ander += " AND citta LIKE '%" + citta.replace("'", "''") + "%' ";
        }
        if (!ander.equals("")) {
            refreshList(ander);
        }
    }

    /**
     * Shared by each action that talks to the server. Each one assigns a new dialog here, and its
     * lambdas read this field rather than a local, so they see whichever dialog was assigned last.
     * labelWord carries error or reply text from the work to the end notification.
     */
    WorkIndicatorDialog wd = null;
    /**
     * True while the form holds a record loaded by modifica outside duplicate mode. In that case
     * salva calls update and lets an existing code through.
     */
    boolean flg_modifica = false;

    /**
     * Binds each column by property name, so every name must match an accessor on
     * ColumnTableDestinatari, such as column_idProperty or getColumn_id. Both lists are attached
     * while empty. The first load is deferred with Platform.runLater because both loaders call
     * table.getScene().getWindow(), which needs the table to be in a scene.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        column_codicemexal.setCellValueFactory(new PropertyValueFactory<ColumnTableDestinatari, String>("column_codicemexal"));
        column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableDestinatari, String>("column_codice"));
        column_denominazione.setCellValueFactory(new PropertyValueFactory<ColumnTableDestinatari, String>("column_denominazione"));
        column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableDestinatari, String>("column_id"));
        column_indirizzo.setCellValueFactory(new PropertyValueFactory<ColumnTableDestinatari, String>("column_indirizzo"));

        cmbx_linguadescr.setItems(lista_linguadescr);

        table.setItems(lista);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                fillListLinguaDescr();
                refreshList("");
            }
        });

    }

    /**
     * Builds the delete statements for the given id through sqlUtil, copies the lists sqlUtil
     * exposes after that call and sends them in one request. The reply, or #ERR: followed by the
     * exception text, is left in labelWord for the caller's end notification. The returned value
     * is always false and does not report the outcome.
     */
    public boolean elimina(String id) {

        try {
            int iterator = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();

            // After this call sqlUtil exposes the statement text, kinds, lengths, lastID flags and
            // parameter types and values as fields. They are copied right after the call that
            // fills them.
            sqlUtil.delete_gen_ana_belbezo_destinatario(id);

            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray_.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            // The parameter types and values of this single batch are stored under key 0.
            // util.HashMapBidimensionalTOArrayBidimensional then turns each map into the
            // two-dimensional array passed to makeStringJsonDB.
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
            // Writes pass ON together with the parameter arrays, while the selects in this class
            // pass OFF with null arrays.
            String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray_);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            wd.labelWord = data_select;

        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }

        return false;
    }

    /**
     * Reads one record by id and fills the form through Platform.runLater. Outside duplicate mode
     * it enters edit mode and locks the code field, so saving updates this record. In duplicate
     * mode it keeps edit mode off and the code editable, so saving inserts a copy. A reply
     * containing #ERR: leaves the form untouched.
     */
    private void modifica(String id) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);
        str = "SELECT codice,codice_mexal,denominazione,indirizzo,numero_civico,cap,citta,lingua_descr,codice_identificativo,eori FROM gen_ana_belbezo_destinatario WHERE id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        // Each query pairs its text with the kind select, a length of 0 and a lastID flag of
        // false. The four lists are kept at the same length, one entry per statement.
        lenghtBidimensionalArray_.add(0);

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray_);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                final String codice = rec.getString("codice");
                final String codice_mexal = rec.getString("codice_mexal");
                final String denominazione = rec.getString("denominazione");
                final String indirizzo = rec.getString("indirizzo");
                final String numero_civico = rec.getString("numero_civico");
                final String cap = rec.getString("cap");
                final String citta = rec.getString("citta");
                final String codice_identificativo = rec.getString("codice_identificativo");
                final String lingua_descr = rec.getString("lingua_descr");
                final String eori = rec.getString("eori");
                String descr_lingua = "";
                // The language description is looked up only when the record has a non-empty code.
                // Otherwise the combo item gets an empty description.
                if (!codice.equals("")) {
                    descr_lingua = ricerca.getDescrizioneT001(lingua_descr);
                }
                // A new item is built rather than one taken from lista_linguadescr. Whether select
                // then shows the listed entry depends on how CodiceDescrizioneComboBox compares
                // items.
                final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
                // Form writes are queued with Platform.runLater, the same way the loaders pass
                // their results to the FX thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        editText_cap.setText(cap);
                        editText_citta.setText(citta);
                        editText_codice.setText(codice);
                        editText_codicecli.setText(codice_mexal);
                        editText_codiceidentificativo.setText(codice_identificativo);
                        editText_denominazione.setText(denominazione);
                        editText_eori.setText(eori);
                        editText_indirizzo.setText(indirizzo);
                        editText_numerocivico.setText(numero_civico);

                        cmbx_linguadescr.getSelectionModel().clearSelection();
                        cmbx_linguadescr.getSelectionModel().select(lingua);
                    }
                });

                // duplica is set by btnDuplicate before it calls here, and it decides between
                // editing this record and copying it.
                if (duplica == false) {
                    flg_modifica = true;
                    editText_codice.setEditable(false);
                } else {
                    flg_modifica = false;
                    editText_codice.setEditable(true);
                }
            }
        }

    }

    /**
     * Reads and trims the form, then checks the code. An empty code is rejected, and so is a code
     * of 3 characters or fewer (ABC fails, ABCD passes). In insert mode an existing code is also
     * rejected. Failures are written to labelWord and the method returns without sending a
     * request; otherwise update or insert is chosen by flg_modifica.
     */
    private void salva() throws JSONException {
        String cap = editText_cap.getText().trim();
        String citta = editText_citta.getText().trim();
        String eori = editText_eori.getText().trim();
        String codice = editText_codice.getText().trim();
        String codice_mexal = editText_codicecli.getText().trim();
        String codice_identificativo = editText_codiceidentificativo.getText().trim();
        String denominazione = editText_denominazione.getText().trim();
        String indirizzo = editText_indirizzo.getText().trim();
        String numero_civico = editText_numerocivico.getText().trim();
        String lingua_descr = "";
        // With the null placeholder or no selection at all, lingua_descr stays an empty string.
        CodiceDescrizioneComboBox lingua = cmbx_linguadescr.getSelectionModel().getSelectedItem();
        if (lingua != null) {
            lingua_descr = lingua.getCodice();
        }
        if (!codice.equals("")) {
            if (codice.length() <= 3) {
                wd.labelWord = "#ERR: Lunghezza codice errata, minimo 4 caratteri !";
                return;
            }
            // The lookup also runs in edit mode, but its result blocks only inserts, because an
            // edited record keeps its own code.
            boolean controllo_codice = checkIfExistCiente(codice);
            if (controllo_codice == true && !flg_modifica) {
                wd.labelWord = "#ERR: Codice già utilizzato !";
                return;
            }
            if (flg_modifica == true) {
                update(denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr, codice_identificativo, eori);
            } else {
                insert(denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, lingua_descr, codice_identificativo, eori);
            }
        } else {
            wd.labelWord = "#ERR: Campo Codice obbligatorio !";
        }
    }

    /**
     * Sends the update statements sqlUtil builds from azienda, sotto_az and the form values; no
     * record id is passed to sqlUtil, only these values. The reply is stored in labelWord, where
     * btnSalva looks for #ERR:.
     */
    private void update(String denominazione, String codice, String codice_mexal, String indirizzo, String numero_civico, String cap, String citta, String lingua_descr, String codice_identificativo, String eori) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
        HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();

        sqlUtil.update_gen_ana_belbezo_destinatario(
                GLOBAL_AZIENDA,
                GLOBAL_SOTTOAZZ,
                denominazione,
                codice,
                codice_mexal,
                indirizzo,
                numero_civico,
                cap,
                citta,
                lingua_descr,
                codice_identificativo,
                eori);
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray_.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray_);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
    }

    /**
     * Has the same request shape as update but uses the insert statements from sqlUtil. salva
     * calls it only after the code checks pass.
     */
    private void insert(String denominazione, String codice, String codice_mexal, String indirizzo, String numero_civico, String cap, String citta, String lingua_descr, String codice_identificativo, String eori) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
        HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();

        sqlUtil.insert_gen_ana_belbezo_destinatario(
                GLOBAL_AZIENDA,
                GLOBAL_SOTTOAZZ,
                denominazione,
                codice,
                codice_mexal,
                indirizzo,
                numero_civico,
                cap,
                citta,
                lingua_descr,
                codice_identificativo,
                eori);
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray_.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray_);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
    }

    /**
     * Returns true when any row with this code exists for the current azienda and sotto_az, judged
     * by a returned id above 0. An empty result or a reply containing #ERR: gives false, so a
     * failed lookup lets the save continue.
     */
    private boolean checkIfExistCiente(String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);
        // Single quotes in the code are doubled, so a code such as D'A is sent as 'D''A' and stays
        // inside the string literal.
        str = "SELECT IFNULL(id,0) AS id FROM gen_ana_belbezo_destinatario "
                + "WHERE codice='" + codice.replace("'", "''") + "' AND azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray_.add(0);

        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray_);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                int ids = rec.getInt("id");
                if (ids > 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Loads every language code and description from belbezo_t_001, ordered by description, after
     * a null first entry. It then replaces the combo items in one step on the FX thread. A reply
     * containing #ERR: leaves only the null entry, and an exception message is shown as a toast.
     */
    private void fillListLinguaDescr() {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // wd may already be null or point to another dialog here, because refreshList starts
            // right after this method, reassigns the field and clears it when it ends.
            if (wd != null) {
                // Any non-empty labelWord is treated as an error and shown as a toast.
                if (wd.labelWord != null && !wd.labelWord.equals("")) {
                    toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                lastID.add(false);
                // the first entry is empty so that no language can be selected
                List<CodiceDescrizioneComboBox> nuova_lista = new ArrayList<>();
                nuova_lista.add(null);
                str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray_.add(0);
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray_);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");
                        nuova_lista.add(new CodiceDescrizioneComboBox(codice, descrizione));

                    }
                }
                Platform.runLater(() -> lista_linguadescr.setAll(nuova_lista));

            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });

    }

    /**
     * Reloads the table for the current azienda and sotto_az, with ander appended after the base
     * filter. Pass an empty string to get every record, or conditions that each start with AND.
     * Each returned record becomes a ColumnTableDestinatari, and the whole list is swapped in with
     * one setAll on the FX thread. A reply containing #ERR: yields an empty table.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                // Cleared first, so the end notification shows a toast only when the catch below
                // writes an error.
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray_ = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                lastID.add(false);
                List<ColumnTableDestinatari> nuova_lista = new ArrayList<>();
                str = "SELECT id,codice,codice_mexal,denominazione,indirizzo,numero_civico,cap,citta,lingua_descr,codice_identificativo,eori "
                        + "FROM gen_ana_belbezo_destinatario WHERE azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' "
                        + ander;
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray_.add(0);
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray_);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // id is read with get and toString, so a numeric column still becomes
                        // text.
                        String id = rec.get("id").toString();
                        String codice = rec.getString("codice");
                        String codice_mexal = rec.getString("codice_mexal");
                        String denominazione = rec.getString("denominazione");
                        String indirizzo = rec.getString("indirizzo");
                        String numero_civico = rec.getString("numero_civico");
                        String cap = rec.getString("cap");
                        String citta = rec.getString("citta");
                        String lingua_descr = rec.getString("lingua_descr");
                        String codice_identificativo = rec.getString("codice_identificativo");
                        String eori = rec.getString("eori");

                        // The constructor order differs from the SELECT: codice_identificativo
                        // comes before indirizzo, and cap comes before numero_civico.
                        nuova_lista.add(new ColumnTableDestinatari(id, codice, codice_mexal, denominazione, codice_identificativo, indirizzo, cap,
                                numero_civico, citta, lingua_descr));

                    }
                }
                Platform.runLater(() -> lista.setAll(nuova_lista));

            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Empties every text field and selects the first combo item, which is the null no-language
     * entry once fillListLinguaDescr has run. It also makes the code editable again for a new
     * record.
     */
    private void clearField() {
        editText_eori.setText("");
        editText_cap.setText("");
        editText_citta.setText("");
        editText_codice.setText("");
        editText_codicecli.setText("");
        editText_codiceidentificativo.setText("");
        editText_denominazione.setText("");
        editText_indirizzo.setText("");
        editText_numerocivico.setText("");
        cmbx_linguadescr.getSelectionModel().clearSelection();
        cmbx_linguadescr.getSelectionModel().selectFirst();
        editText_codice.setEditable(true);
    }

    /**
     * Shows a confirmation dialog in stack. OK proceeds only when PROCEDI is typed exactly; it
     * then asks for a CSV file and imports it through importSoggetto. The dialog closes after OK
     * whatever was typed, and ANNULLA just closes it.
     */
    @FXML
    private void btnImport(ActionEvent event) throws IOException {
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("PROCEDERE CON L'IMPORT ?"));
        Label txt = new Label("DIGITARE PROCEDI ");
        JFXTextField edit = new JFXTextField();
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(txt);
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String res = edit.getText().trim();
                if (res.equals("PROCEDI")) {
                    try {
                        ImportFileCSV csv = new ImportFileCSV();
                        // The file is chosen before the work starts and is captured as a final
                        // value for the work lambda.
                        csv.getFile();
                        csv.addExtFilter("CSV files (*.csv)", "*.csv");
                        final File file = csv.open();
                        wd = new WorkIndicatorDialog(editText_cap.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification(result -> {
                            try {
                                // Any #ERR text, including per-line duplicate messages collected
                                // by importSoggetto, shows an alert instead of the success toast.
                                if (wd.labelWord.contains("#ERR")) {
                                    util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                                    wd = null;
                                } else {
                                    toast.startToast("Import Completato con successo", "SUCCESSO", "SUCCESSO");
                                    wd = null;
                                    refreshList("");

                                }
                            } catch (Exception ex1) {
                                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex1);
                            }
                        });
                        wd.exec("123", inputParam -> {
                            try {
                                if (file != null) {
                                    // The file name must contain ANAG_DESTINATARI. Any other name,
                                    // or a null file, is reported as a wrong CSV file.
                                    if (file.getName().contains("ANAG_DESTINATARI")) {
                                        importSoggetto(file);
                                    } else {
                                        wd.labelWord = "#ERR: File csv errato";
                                    }
                                } else {
                                    wd.labelWord = "#ERR: File csv errato";
                                }
                            } catch (Exception ex1) {
                                wd.labelWord = "#ERR:" + ex1.getMessage();
                            }
                            return new Integer(1);
                        });

                    } catch (IOException ex) {
                        Logger.getLogger(DestinatariController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
                dialog.close();
            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");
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
     * Reads the CSV line by line, skips the first line as a header, and queues one insert per data
     * line whose code is not yet stored. All queued inserts go to the server in a single request
     * at the end. Lines that do not split into exactly 11 fields are skipped without a message.
     */
    private void importSoggetto(File file) throws IOException {
        if (file != null) {
            String res[] = new String[1];

            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            String data_selectmx = "";
            String[][] tipo_insmx = null;
            String[][] valoremx = null;
            HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
            HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
            int iterator = 0;
            // line counter, the first line is the header
            int iso = 0;
            // Try-with-resources closes the reader even when a line throws.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (iso > 0) {
                        // The limit of -1 keeps trailing empty fields, so ten separators always
                        // give 11 fields, even when the line ends in a semicolon.
                        String[] colonne = line.split(";", -1);
                        if (colonne.length == 11) {
                            String id = colonne[0].trim();
                            // The stored code is the first column passed through util.padLeftZeros
                            // with a width of 5, and the duplicate check uses this same value.
                            String codice = util.padLeftZeros(id, 5);
                            String denominazione = colonne[1].trim();
                            String indirizzo = colonne[2].trim();
                            String codice_identificativo = colonne[3].trim();
                            String codice_mexal = colonne[4].trim();
                            String numero_civico = colonne[5].trim();
                            String cap = colonne[6].trim();
                            // Commas in the city and language values are replaced with dots before
                            // storing.
                            String citta = colonne[7].trim().replace(",", ".");
                            String lingua = colonne[8].trim().replace(",", ".");
                            String eori = colonne[9].trim();
                            String codice_fiscale = colonne[10].trim();

                            // Codes are checked only against stored records. Since nothing is sent
                            // until the end, two lines with the same code in one file both pass
                            // this check.
                            boolean controllo_codice = checkIfExistCiente(codice);
                            if (controllo_codice == true) {
                                // Duplicate messages are appended, so several can accumulate, and
                                // the other lines are still queued and sent.
                                wd.labelWord += "#ERR: " + codice + " - Codice già utilizzato !";
                            } else {
                                sqlUtil.insert_gen_ana_belbezo_destinatario(
                                        GLOBAL_AZIENDA,
                                        GLOBAL_SOTTOAZZ,
                                        denominazione,
                                        codice,
                                        codice_mexal,
                                        indirizzo,
                                        numero_civico,
                                        cap,
                                        citta,
                                        lingua,
                                        codice_identificativo,
                                        eori);
                                strSQLmx.addAll(sqlUtil.strSQL);
                                tipoSQLmx.addAll(sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArraymx.addAll(sqlUtil.lengthSQL);
                                lastIDmx.addAll(sqlUtil.lastID);
                                // iterator numbers the queued inserts, so row n of the parameter
                                // arrays matches the nth batch of statements.
                                ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                                iterator++;
                            }
                        }
                    }
                    iso++;
                }

                tipo_insmx = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valoremx = util.HashMapBidimensionalTOArrayBidimensional(alores);
                // The request is sent once, even when no line was queued.
                String strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
                data_selectmx = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                // Only an error reply is kept, so a successful reply does not overwrite the
                // per-line duplicate messages.
                if (data_selectmx.contains("#ERR:")) {
                    wd.labelWord = data_selectmx;
                }

            } catch (Exception ex) {
                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.getMessage();
            }

        }
    }
    /**
     * Set by btnDuplicate before it loads a record. modifica reads it to decide whether the form
     * edits that record or copies it. btnResetta and a clean end of the duplicate load clear it.
     */
    boolean duplica = false;

    /**
     * Loads the selected record into the form as a copy. duplica makes modifica leave edit mode
     * off and the code editable, so btnSalva inserts a new record and rejects the code if it is
     * left unchanged. duplica is cleared in the end notification when labelWord is present and
     * holds no #ERR:.
     */
    @FXML
    private void btnDuplicate(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                } else {
                    duplica = false;
                }
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", new ToIntFunction() {
            @Override
            public int applyAsInt(Object value) {
                try {
                    ColumnTableDestinatari dest = table.getSelectionModel().getSelectedItem();
                    if (dest != null) {
                        duplica = true;
                        modifica(dest.getColumn_id());
                    }
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            }
        });
    }

}
