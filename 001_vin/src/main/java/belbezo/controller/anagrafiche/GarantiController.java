/*
 * Keeps the records of the gen_ana_belbezo_garante table for the current azienda and sotto_az. A
 * table lists them, a form edits one of them, and buttons search, load, duplicate, save, delete
 * and import from CSV. Each database action builds a JSON request with
 * FXMLDocumentController.util.makeStringJsonDB and sends it with sk1Comm.ServerEsecuteRequest.
 * That happens inside the exec work of a WorkIndicatorDialog, whose end notification then updates
 * the UI. Results and errors reach that notification through the dialog's labelWord text, where a
 * "#ERR" marker means failure. The flags flg_modifica and duplica are set when a record is loaded,
 * and they decide whether a later save updates or inserts.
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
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
import vin.controller.FXMLDocumentController;

/**
 * The handlers share the single field wd. Each one puts a new WorkIndicatorDialog there, both its
 * work and its end notification read wd.labelWord, and most end notifications set wd back to null
 * when they finish.
 */
public class GarantiController implements Initializable {

    /**
     * The selected row of this table gives the id used by btnElimina, btnModifica and
     * btnDuplicate.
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
    @FXML
    private TextField editText_codice;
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
    private TextField editText_piva;
    
    
    
    /**
     * stack is the container over which alertWindow error messages and the import confirmation
     * JFXDialog are shown.
     */
    @FXML
    StackPane stack;

    /**
     * lista backs the table. refreshList replaces its whole content with setAll on the JavaFX
     * application thread.
     */
    ObservableList<ColumnTableDestinatari> lista = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();

    /**
     * Opens SearchCliente.fxml as an application-modal window. showAndWait blocks until the window
     * closes, so the chosen subject can be read from its SearchSoggettoEAD controller right after.
     * An empty code leaves the form untouched. Otherwise the code fills both editText_codicecli
     * and editText_codice, and the address, CAP, city and denominazione are copied alongside.
     */
    @FXML
    void btnCercaCliente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchSoggettoEAD controller = loader.<SearchSoggettoEAD>getController();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        if (!codice.equals("")) {
            this.editText_codicecli.setText(codice);
            this.editText_cap.setText(cap);
            this.editText_citta.setText(citta);
            this.editText_denominazione.setText(descrizione);
            this.editText_indirizzo.setText(indirizzo);
            this.editText_codice.setText(codice);
        }
    }

    /**
     * Deletes the selected row after a TextInputDialog, whose trimmed answer must equal PROCEDI
     * exactly. Any other answer, a cancelled dialog or no selection does nothing. The deletion
     * runs in the exec work through elimina, which stores the server reply or a "#ERR:" text in
     * labelWord for the end notification.
     */
    @FXML
    void btnElimina(ActionEvent event){
        ColumnTableDestinatari oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la cancellazione dell'anagrafica " + oper.getColumn_codice() + " ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        // The message is copied into h before wd is cleared, because alertWindow
                        // still needs the text after the field is set to null.
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stack, h,"ERRORE","ERRORE");
                        } else {
                            // On success the form leaves edit mode, is emptied, and the table is
                            // reloaded with no extra filter.
                            this.flg_modifica=false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita","SUCCESSO","SUCCESSO");
                            clearField();
                            wd = null;
                            this.refreshList("");
                        }

                    });
                    // Any exception from elimina is swallowed here. elimina turns its own failures
                    // into a "#ERR:" labelWord, and that is what the end notification checks.
                    wd.exec("123", inputParam -> {
                        try {
                            elimina(oper.getColumn_id());
                        } catch (Exception ex) {
                        }
                        return 1;
                    });
                }
            }
        }
    }

    /**
     * Loads the selected row into the form through modifica. With no selection the work does
     * nothing and the form keeps its content. Any exception becomes a "#ERR:" labelWord, shown in
     * an alert over stack.
     */
    @FXML
    void btnModifica(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                     FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");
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
     * Returns the screen to its start state: an empty form, an editable code field, both flags
     * false and the unfiltered list reloaded. The next save will therefore insert.
     */
    @FXML
    void btnResetta(ActionEvent event) {
        this.clearField();
        this.flg_modifica = false;
        this.duplica = false;
        this.refreshList("");
    }

    /**
     * Runs salva in the exec work. salva writes validation failures and the server reply into
     * labelWord.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                // On an error the form and flg_modifica are kept, so the user can correct the
                // fields and save again. Only success or a null labelWord clears the form and
                // reloads the list.
                if (wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");
                } else {
                    wd = null;
                    this.refreshList("");
                    this.flg_modifica = false;
                    clearField();
                }
            } else {
                wd = null;
                this.refreshList("");
                this.flg_modifica = false;
                clearField();
            }
            table.refresh();
        });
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
     * xOffset and yOffset hold the point where the pointer grabbed the undecorated search window,
     * in scene coordinates, for the drag handlers in btnRicerca.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Shows SearchButtonCliente.fxml as an undecorated modal window owned by the clicked button's
     * window. After it closes, each non-empty field of its controller becomes a LIKE filter for
     * refreshList.
     */
    @FXML
    void btnRicerca(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca Garanti");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchButtonCliente controller = loader.<SearchButtonCliente>getController();
        // The window has no title bar, so it is moved by dragging its parent node. Example:
        // pressing at scene (40, 10) and dragging to screen (500, 300) puts the stage at (460,
        // 290), which keeps the grabbed point under the pointer. Opacity drops to 0.8 while
        // dragging and returns to 1.0 on mouse release or drag end.
        controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);

            }
        });
        controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        // Each filled criterion adds " AND column LIKE '%value%' " with single quotes doubled.
        // Example: codice AB'C and citta Roma give " AND codice LIKE '%AB''C%'  AND citta LIKE
        // '%Roma%' ". refreshList appends this after its azienda and sotto_az conditions.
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
        // With every criterion empty no reload happens, and the table keeps its current rows.
        if (!ander.equals("")) {
            this.refreshList(ander);
        }
    }

    WorkIndicatorDialog wd = null;
    /**
     * flg_modifica is true while the form holds a record that modifica loaded without duplica.
     * salva then calls update instead of insert and skips the duplicate-code error. clearField
     * does not reset this flag, so the handlers do it.
     */
    boolean flg_modifica = false;

    /**
     * Binds each column to the ColumnTableDestinatari property of the same name, which
     * PropertyValueFactory resolves through a matching property or getter method, and attaches
     * lista to the table.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        column_codicemexal.setCellValueFactory(new PropertyValueFactory<>("column_codicemexal"));
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        column_denominazione.setCellValueFactory(new PropertyValueFactory<>("column_denominazione"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_indirizzo.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));

        table.setItems(lista);

        // The first load is deferred with Platform.runLater because refreshList needs
        // table.getScene().getWindow(). During initialize the FXML nodes are not yet placed in a
        // scene.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                refreshList("");
            }
        });

    }

    /**
     * Stages the delete with sqlUtil.delete_gen_ana_belbezo_garante and copies the statement lists
     * that sqlUtil exposes. It stores their value types and values as entry 0 of two maps, turns
     * those into two-dimensional arrays, and sends the batch with "ON". labelWord receives the
     * server reply, or "#ERR:" plus the exception text. The return value is always false, and
     * btnElimina ignores it.
     */
    public boolean elimina(String id) {
        try {
            int iterator = 0;
            List<String> tipoSQL = new ArrayList();
            List<String> strSQL = new ArrayList();
            List<Integer> lenghtBidimensionalArray = new ArrayList();
            List<Boolean> lastID = new ArrayList();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap();
            HashMap<Integer, String[]> alores = new HashMap();
            FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_garante(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // Only one statement group is staged here, so each map holds the single key 0 before
            // HashMapBidimensionalTOArrayBidimensional turns it into an array.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            // chiusura procedure
            iterator++;
            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            wd.labelWord = data_select;
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
        return false;
    }

    /**
     * Selects the record by id with an "OFF" request. For each returned row it posts the nine
     * values into the form fields with Platform.runLater, so the fields are set on the JavaFX
     * application thread. A reply containing "#ERR:" leaves the form and flags unchanged and
     * reports nothing.
     */
    private void modifica(String id) throws JSONException {

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT codice,codice_mexal,denominazione,indirizzo,numero_civico,cap,citta,codice_identificativo,piva FROM gen_ana_belbezo_garante WHERE id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String codice_mexal = rec.getString("codice_mexal");
                String denominazione = rec.getString("denominazione");
                String indirizzo = rec.getString("indirizzo");
                String numero_civico = rec.getString("numero_civico");
                String cap = rec.getString("cap");
                String citta = rec.getString("citta");
                String codice_identificativo = rec.getString("codice_identificativo");
                String piva = rec.getString("piva");
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        editText_cap.setText(cap);
                        editText_citta.setText(citta);
                        editText_codice.setText(codice);
                        editText_codicecli.setText(codice_mexal);
                        editText_codiceidentificativo.setText(codice_identificativo);
                        editText_denominazione.setText(denominazione);
                        editText_piva.setText(piva);
                        editText_indirizzo.setText(indirizzo);
                        editText_numerocivico.setText(numero_civico);
                    }
                });
                // duplica decides the mode. A plain load locks the code field and turns on
                // flg_modifica, so saving updates this record. A duplicate leaves the code
                // editable and flg_modifica false, so saving inserts a copy under a new code.
                if (!duplica) {
                    this.flg_modifica = true;
                    this.editText_codice.setEditable(false);
                } else {
                    this.flg_modifica = false;
                    this.editText_codice.setEditable(true);
                }
            }

        }
    }

    /**
     * Reads the trimmed form fields and picks one outcome. An empty code, a code of three
     * characters or fewer, or an existing code outside edit mode each sets a "#ERR:" labelWord;
     * otherwise flg_modifica chooses update or insert. Example: "123" fails the length rule, while
     * "1234" goes on to the existence check.
     */
    private void salva() throws JSONException {
        String cap = this.editText_cap.getText().trim();
        String citta = this.editText_citta.getText().trim();
        String piva = this.editText_piva.getText().trim();
        String codice = this.editText_codice.getText().trim();
        String codice_mexal = this.editText_codicecli.getText().trim();
        String codice_identificativo = this.editText_codiceidentificativo.getText().trim();
        String denominazione = this.editText_denominazione.getText().trim();
        String indirizzo = this.editText_indirizzo.getText().trim();
        String numero_civico = this.editText_numerocivico.getText().trim();
        if (!codice.equals("")) {
            if (codice.length() <= 3) {
                wd.labelWord = "#ERR: Lunghezza codice errata, minimo 4 caratteri !";
            } else {
                boolean controllo_codice = this.checkIfExistCiente(codice);
                // In edit mode the code is locked and already stored, so its existence is expected
                // and is not an error.
                if (controllo_codice && !flg_modifica) {
                    wd.labelWord = "#ERR: Codice già utilizzato !";
                } else {
                    if (flg_modifica) {
                        this.update(denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, codice_identificativo, piva);
                    } else {
                        this.insert(denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, codice_identificativo, piva);
                    }
                }
            }
        } else {
            wd.labelWord = "#ERR: Campo Codice obbligatorio !";
        }
    }

    /**
     * Stages the update through sqlUtil with the current azienda and sotto_az, packs it as entry 0
     * in the same way as elimina, and sends it with "ON". The raw server reply becomes labelWord,
     * and a "#ERR:" part in it marks failure.
     */
    private void update(String denominazione, String codice, String codice_mexal, String indirizzo, String numero_civico, String cap, String citta, String codice_identificativo, String piva) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        FXMLDocumentController.sqlUtil.update_gen_ana_belbezo_garante(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, codice_identificativo, piva);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        // chiusura procedure
        iterator++;
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
    }

    /**
     * Stages the insert the same way. The code goes in both the third and fifth argument positions
     * of insert_gen_ana_belbezo_garante, as importSoggetto also does. The server reply is stored
     * in labelWord.
     */
    private void insert(String denominazione, String codice, String codice_mexal, String indirizzo, String numero_civico, String cap, String citta, String codice_identificativo, String piva) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_garante(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, codice, denominazione, codice, codice_mexal, indirizzo, numero_civico, cap, citta, codice_identificativo, piva);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
    }

    /**
     * Returns true when the server finds a row with this code in the current azienda and sotto_az
     * whose id is above 0. An empty result or a reply containing "#ERR:" returns false. Example:
     * code O'NEIL is sent as codice='O''NEIL'.
     */
    private boolean checkIfExistCiente(String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(id,0) AS id FROM gen_ana_belbezo_garante WHERE codice='" + codice.replace("'", "''") + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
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
     * Reloads lista from gen_ana_belbezo_garante for the current azienda and sotto_az, with ander
     * appended as extra SQL. ander must be empty or begin with " AND", as btnRicerca builds it.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (!wd.labelWord.equals("")) {
                    FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                }
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                // labelWord starts empty, so the end notification shows a toast only when this run
                // put a message there.
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList();
                List<String> strSQL = new ArrayList();
                List<Integer> lenghtBidimensionalArray = new ArrayList();
                List<Boolean> lastID = new ArrayList();
                String data_select = "";
                lastID.add(false);
                List<ColumnTableDestinatari> nuova = new ArrayList<>();
                String str = "SELECT id,codice,codice_mexal,denominazione,indirizzo,numero_civico,cap,citta,codice_identificativo,piva FROM gen_ana_belbezo_garante WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' " + ander;
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // A "#ERR:" reply adds no rows, yet the empty list is still posted, so the table
                // ends up emptied.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // id is taken with get(...).toString(), so a numeric id is accepted as
                        // text.
                        String id = rec.get("id").toString();
                        String codice = rec.getString("codice");
                        String codice_mexal = rec.getString("codice_mexal");
                        String denominazione = rec.getString("denominazione");
                        String indirizzo = rec.getString("indirizzo");
                        String numero_civico = rec.getString("numero_civico");
                        String cap = rec.getString("cap");
                        String citta = rec.getString("citta");
                        String codice_identificativo = rec.getString("codice_identificativo");
                        String piva = rec.getString("piva");
                        // The constructor argument order differs from the SELECT order:
                        // codice_identificativo comes before indirizzo, and cap comes before
                        // numero_civico.
                        nuova.add(new ColumnTableDestinatari(id, codice, codice_mexal, denominazione, codice_identificativo, indirizzo,cap,numero_civico,citta,piva));
                    }

                }
                // The rows are gathered in a separate list and swapped in with one setAll on the
                // JavaFX application thread.
                Platform.runLater(() -> lista.setAll(nuova));
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Empties all nine form fields and makes the code editable again. It leaves flg_modifica and
     * duplica unchanged, so callers reset those themselves.
     */
    private void clearField() {
        this.editText_piva.setText("");
        this.editText_cap.setText("");
        this.editText_citta.setText("");
        this.editText_codice.setText("");
        this.editText_codicecli.setText("");
        this.editText_codiceidentificativo.setText("");
        this.editText_denominazione.setText("");
        this.editText_indirizzo.setText("");
        this.editText_numerocivico.setText("");
        this.editText_codice.setEditable(true);
    }

    /**
     * Shows a JFXDialog over stack that asks the user to type PROCEDI. OK with any other text, or
     * ANNULLA, only closes the dialog.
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

                        // The file comes from ImportFileCSV.open with a CSV extension filter. A
                        // null result, or a file whose name lacks ANAG_GARANTI, is reported as
                        // "#ERR: File csv errato".
                        ImportFileCSV csv = new ImportFileCSV();
                        csv.getFile();
                        csv.addExtFilter("CSV files (*.csv)", "*.csv");
                        File file = csv.open();
                        wd = new WorkIndicatorDialog(editText_cap.getScene().getWindow(), "Caricamento in corso...");
                        // On success a toast is shown and the list is reloaded. Exceptions inside
                        // this notification are logged instead of thrown.
                        wd.addTaskEndNotification(result -> {
                            try {
                                if (wd.labelWord.contains("#ERR")) {
                                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");
                                    wd = null;
                                } else {
                                    FXMLDocumentController.toast.startToast("Import Completato con successo", "SUCCESSO", "SUCCESSO");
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
                                    if (file.getName().contains("ANAG_GARANTI")) {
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
            public void handle(ActionEvent event
            ) {
                dialog.close();;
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
     * Reads the CSV line by line, skips the first line as a header, and keeps only lines that
     * split on ";" into exactly 11 fields. The -1 limit keeps trailing empty fields, so "a;b;;"
     * counts as 4 fields rather than 2. Lines with any other count are skipped without a message.
     */
    private void importSoggetto(File file) throws IOException {
        if (file != null) {
            String res[] = new String[1];
            List<String> tipoSQLmx = new ArrayList();
            List<String> strSQLmx = new ArrayList();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList();
            List<Boolean> lastIDmx = new ArrayList();
            String[][] tipo_insmx = null;
            String[][] valoremx = null;
            HashMap<Integer, String[]> ipos = new HashMap();
            HashMap<Integer, String[]> alores = new HashMap();
            int iterator = 0;
            int iso = 0;
            try {

                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = br.readLine()) != null;) {
                        // the first line is the header
                        if (iso > 0) {
                            String colonne[] = line.split(";", -1);
                            if (colonne.length == 11) {
                                // Field 0, padded by padLeftZeros with length 5, becomes the code.
                                // Fields 1, 2, 3, 5, 6 and 7 give denominazione, indirizzo,
                                // codice_identificativo, numero_civico, cap and citta, and commas
                                // in citta become dots.
                                String id = colonne[0].trim();                                
                                String codice = FXMLDocumentController.util.padLeftZeros(id, 5);
                                String denominazione = colonne[1].trim();
                                String indirizzo = colonne[2].trim();
                                String codice_identificativo = colonne[3].trim();
                                String numero_civico = colonne[5].trim();
                                String cap = colonne[6].trim();
                                String citta = colonne[7].trim().replace(",", ".");
                                String lingua = colonne[8].trim().replace(",", ".");
                                // An existing code appends its own "#ERR:" entry to labelWord, and
                                // that line is skipped. checkIfExistCiente queries the server for
                                // each line, but the inserts are sent only after the loop, so it
                                // sees only rows stored before this import.
                                boolean controllo_codice = checkIfExistCiente(codice);
                                if (controllo_codice) {
                                    wd.labelWord = wd.labelWord + "#ERR: " + codice + " - Codice già utilizzato !";
                                } else {
                                    FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_garante(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, codice, denominazione, codice, "", indirizzo, numero_civico, cap, citta, codice_identificativo, "");
                                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                    //chiusura procedure                                    
                                    iterator++;
                                }
                            }

                        }
                        iso++;
                    }
                    // All accepted lines go in one "ON" request, with each staged insert under its
                    // own key in ipos and alores. A "#ERR:" reply replaces labelWord, dropping any
                    // per-line messages gathered above.
                    tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = data_select;
                    }
                }

            } catch (Exception ex) {
                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
        }
    }

    /**
     * duplica is set to true by btnDuplicate and goes back to false when its end notification sees
     * a labelWord without "#ERR:". While it is true, modifica loads a record as a new entry rather
     * than for editing.
     */
    boolean duplica = false;

    /**
     * Sets duplica before calling modifica, so the selected record is copied into the form with an
     * editable code and flg_modifica false. The next save then inserts a new record, provided the
     * code has been changed to one not yet used.
     */
    @FXML
    private void btnDuplicate(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");
                } else {
                    this.duplica = false;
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
