/*
 * Runs an article master-data screen. It lists the articles in the current GLOBAL_AZIENDA,
 * GLOBAL_SOTTOAZZ and GLOBAL_ICQRF scope, loads one into the form, and saves, duplicates, deletes
 * or bulk-imports them from a CSV file. Every database step is sent as a JSON batch through
 * sk1Comm.ServerEsecuteRequest with the "dbInteraction#@" prefix, and a reply containing "#ERR:"
 * counts as a failure. Slow steps run inside WorkIndicatorDialog.exec, whose worker writes its
 * outcome to wd.labelWord for the end notification to read. The state shared between calls is
 * flg_modifica, which picks update over insert, lista_docmex and the package rows in
 * lista_imballaggi.
 */
package belbezo.controller.anagrafiche;

import belbezo.classi.ColumnTableArticoli;
import belbezo.classi.ColumnTableImbo;
import belbezo.controller.FinestraArtiImbController;
import belbezo.controller.SearchButtonArticoli;
import belbezo.controller.SearchButtonCPA;
import belbezo.controller.SearchButtonProdottiMexal;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class

ArticoliController implements Initializable {

    /**
     * Result grid bound to lista; refreshList replaces its rows, and btnModifica, btnDuplica and
     * btnElimina read the selected row's id from it.
     */
    @FXML
    private TableView<ColumnTableArticoli> table;
    @FXML
    private TableColumn<ColumnTableArticoli, String> column_codice;
    @FXML
    private TableColumn<ColumnTableArticoli, String> column_codicemexal;
    @FXML
    private TableColumn<ColumnTableArticoli, String> column_descrizione;
    /**
     * Holds the database id of each article; modifica, getListaImballaggi and elimina put this
     * value directly into their statements.
     */
    @FXML
    private TableColumn<ColumnTableArticoli, String> column_id;
    /**
     * Article code, required by salva; modifica makes it read-only in edit mode so an update keeps
     * the same code, while svuota and duplicate mode make it editable again.
     */
    @FXML
    private TextField editText_codice;
    /**
     * Holds the value that salva sends as codice_mexal; btnCercaCliente and modifica fill it, and
     * a non-empty value makes insert and update also write a row to gen_ana_belbezo_articoli_mx.
     */
    @FXML
    private TextField editText_codicecli;
    @FXML
    private TextField editText_cn;
    @FXML
    private TextField editText_cadd;
    @FXML
    private TextField editText_taric;
    @FXML
    private TextField editText_aams;
    /**
     * Accepts numbers only (addOnlyNumber in initialize); a listener set up there copies its text
     * into editText_pesonetto while chk_prodotto_sfuso is unchecked.
     */
    @FXML
    private TextField editText_capacita;
    @FXML
    private TextField editText_densita;
    @FXML
    private TextField editText_descrizione;
    @FXML
    private TextField editText_cpa;
    @FXML
    private TextField editText_pesolordo;
    @FXML
    private TextField editText_pesonetto;
    @FXML
    private TextField editText_gradoalcolico;
    @FXML
    private TextField editText_gradoplato;
    @FXML
    private TextField editText_dimensioniprodotto;
    /**
     * Lookup combos whose item lists start with a null entry, which svuota selects as the blank
     * choice; salva turns a null selection into an empty code.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_zonacoltivazione;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_categoriavino;
    /**
     * Container that hosts the import confirmation dialog and every error alert shown through
     * alertWindow.
     */
    @FXML
    StackPane stack;

    /**
     * Point inside the scene where the mouse was pressed on any popup opened here; the drag
     * handlers subtract it from the screen position so the window moves with the pointer instead
     * of jumping.
     */
    double xOffset = 0;
    double yOffset = 0;
    /**
     * Hidden and left out of layout in initialize, but still written by btnCercaCPA, btnSvuotaCPA
     * and modifica, and read by salva as codice_prodotto.
     */
    @FXML
    private TextField editText__codiceprod;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipostoccaggio;
    @FXML
    private Label text_codprod;
    /**
     * Package grid bound to lista_imballaggi; edits here stay in memory until btnSalva writes the
     * whole list.
     */
    @FXML
    private TableView<ColumnTableImbo> table_imb;
    @FXML
    private TableColumn<ColumnTableImbo, String> column_codiceimb;
    @FXML
    private TableColumn<ColumnTableImbo, String> column_descrizioneimb;
    @FXML
    private TableColumn<ColumnTableImbo, String> column_nrimb;
    /**
     * Marks the article as bulk; it is stored as "1" or "0" by salva, and while checked it stops
     * the capacity-to-net-weight copy set up in initialize.
     */
    @FXML
    private JFXCheckBox chk_prodotto_sfuso;
    @FXML
    private TextField editText_descrizionecomm;
    /**
     * Shares lista_t01 with cmbx_linguamarchioprod, so fillComboBoxT01 fills both language combos
     * in one pass.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_lingdescrcomm;
    @FXML
    private TextField editText_marchiprod;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguamarchioprod;

    /**
     * Details of the chosen codice_mexal under the keys codice, descrizione, iva, um and cod_alt;
     * filled by btnCercaCliente or modifica, emptied by svuota, and read by insert and update when
     * the codice_mexal field is not empty.
     */
    HashMap<String, String> lista_docmex = new HashMap();

    /**
     * Rows shown in table; refreshList replaces them on the FX thread with setAll.
     */
    ObservableList<ColumnTableArticoli> lista = FXCollections.observableArrayList();
    ObservableList<ColumnTableImbo> lista_imballaggi = FXCollections.observableArrayList();

    /**
     * Item lists for the lookup combos; each fill method clears its list and adds a null entry
     * first, so index 0 is always the blank choice and a failed query leaves only that entry.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_zonacoltivazione = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_categoriavino = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_ta16 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_t01 = FXCollections.observableArrayList();
    /**
     * Progress dialog of the task now running; worker code records its result or an "#ERR:" text
     * in wd.labelWord, and each end notification reads it and then sets wd to null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * True only after modifica has loaded an article in edit mode; it makes salva call update and
     * skip the duplicate-code rejection, and svuota, a save and a delete reset it.
     */
    boolean flg_modifica = false;

    /**
     * Clears the customs fields that btnCercaCPA fills (cpa, cadd, cn, taric and the hidden
     * product code); editText_aams keeps its text.
     */
    @FXML
    void btnSvuotaCPA(ActionEvent event) throws IOException {
        this.editText_cpa.setText("");
        this.editText_cadd.setText("");
        this.editText_cn.setText("");
        this.editText_taric.setText("");
        editText__codiceprod.setText("");
    }

    /**
     * Opens the CPA search as an undecorated, maximised window owned by the caller's window, waits
     * until it closes, then copies the picked codes into the form.
     */
    @FXML
    void btnCercaCPA(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonCPA.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CPA");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchButtonCPA controller = loader.<SearchButtonCPA>getController();
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());
        stage.setMaximized(true);

        // These four handlers make the undecorated window draggable: press stores the offset, drag
        // moves the stage and dims it to 0.8 opacity, and release or drag-done restores full
        // opacity. Example: pressed at scene (40,10) and dragged to screen (500,300), the stage
        // moves to (460,290).
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });

        // showAndWait blocks here until the search window closes, so the getters below read what
        // the user picked.
        stage.showAndWait();
        stage.setResizable(false);
        String cpa = controller.getCpa();
        String taric = controller.getTaric();
        String cadd = controller.getCadd();
        String nc = controller.getNc();
        String aams = controller.getAams();
        // An empty or null cpa means nothing was picked, so the form is left as it was.
        if (cpa != null && !cpa.equals("")) {
            this.editText_cpa.setText(cpa);
            this.editText_cadd.setText(cadd);
            this.editText_cn.setText(nc);
            this.editText_taric.setText(taric);
            // When the picked cpa contains the letter T, the AAMS code also goes into the hidden
            // product-code field that salva sends as codice_prodotto.
            if (cpa.contains("T")) {
                this.editText__codiceprod.setText(aams);
                this.editText_aams.setText(aams);
            }
        }
    }

    /**
     * Asks for search criteria in a modal popup and reloads the grid filtered by them.
     */
    @FXML
    void btnRicerca(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonArticoli.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca Prodotti");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchButtonArticoli controller = loader.<SearchButtonArticoli>getController();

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
        // Application-modal, so other windows ignore input until the search window closes;
        // showAndWait then returns the criteria.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // Each non-empty criterion adds an escaped LIKE clause that refreshList appends to its
        // scoped WHERE. Example: codice "AB" and denominazione "ros" give " AND codice LIKE '%AB%'
        // AND descrizione LIKE '%ros%' ".
        String ander = "";
        String codice = controller.getCodice();
        String codice_mexal = controller.getCodice_mexal();
        String denominazione = controller.getDenominazione();
        if (!codice.equals("")) {
            ander = " AND codice LIKE '%" + escapeSql(codice) + "%' ";
        }
        if (!codice_mexal.equals("")) {
            ander += " AND codice_mexal LIKE '%" + escapeSql(codice_mexal) + "%' ";
        }
        if (!denominazione.equals("")) {
            ander += " AND descrizione LIKE '%" + escapeSql(denominazione) + "%' ";
        }
        // With every criterion empty no query runs and the grid keeps its current rows.
        if (!ander.equals("")) {
            refreshList(ander);
        }
    }

    /**
     * Picks a codice_mexal from the external article search; the code is checked against
     * gen_ana_belbezo_articoli_mx before it is put into the form and lista_docmex.
     */
    @FXML
    void btnCercaCliente(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonProdottiMexal.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Articoli");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchButtonProdottiMexal controller = loader.<SearchButtonProdottiMexal>getController();
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());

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

        stage.showAndWait();
        stage.setResizable(false);
        String codice = controller.getCodice();
        String descr = controller.getDesString();
        String iva = controller.getIva();
        String um = controller.getUm();
        String cod_alt = controller.getCodAlt();
        // An empty code means the search was closed without a choice.
        if (!codice.equals("")) {
            try {
                boolean controllo_codice = checkIfExistCodiceMexal(codice);
                // The code is refused only when creating; in edit mode an existing row is
                // accepted, since it can belong to the article being edited. A JSONException from
                // the check leaves the form unchanged.
                if (controllo_codice && !flg_modifica) {
                    FXMLDocumentController.toast.startToast("Codice Mexal già utilizzato !", "ERRORE", "ERRORE");
                } else {
                    lista_docmex.clear();
                    lista_docmex.put("codice", codice);
                    lista_docmex.put("descrizione", descr);
                    lista_docmex.put("iva", iva);
                    lista_docmex.put("um", um);
                    lista_docmex.put("cod_alt", cod_alt);
                    // In create mode the picked code is also used as the article code; in edit
                    // mode editText_codice is locked and keeps its value.
                    if (!flg_modifica) {
                        this.editText_codice.setText(codice);
                    }
                    this.editText_codicecli.setText(codice);
                    this.editText_descrizione.setText(descr);
                }
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Deletes the selected article only after the user types PROCEDI in the confirmation dialog;
     * any other text, or cancelling, does nothing.
     */
    @FXML
    void btnElimina(ActionEvent event) {
        ColumnTableArticoli oper = this.table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la cancellazione dell'anagrafica " + oper.getColumn_codice() + " ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            // The dialog text is trimmed before the comparison, so spaces around PROCEDI are
            // accepted.
            if (resultim.isPresent()) {
                String okImport = resultim.get().trim().trim();
                if (okImport.equals("PROCEDI")) {
                    // On an "#ERR" result the message is kept in h before wd is cleared and then
                    // shown as an alert; otherwise the form is reset and the grid reloaded, and
                    // refreshList opens its own new dialog.
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                        } else {
                            flg_modifica = false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                            svuota();
                            wd = null;
                            refreshList("");
                        }

                    });
                    // elimina runs on the worker and reports through wd.labelWord, not through its
                    // return value.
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
     * Sends one batch that deletes the article with this id from gen_ana_belbezo_articoli,
     * gen_ana_belbezo_articoli_imballaggi and gen_ana_belbezo_articoli_mx. The server reply, or
     * "#ERR:" plus the exception, goes into wd.labelWord, so wd must already exist when this runs.
     * The return value is false on every path.
     */
    public boolean elimina(String id) {
        try {
            int iterator = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String strJson = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            // Each sqlUtil call leaves its statements in sqlUtil's public lists; they are copied
            // into the local lists right after the call, so the batch keeps the calls in order,
            // and the parameter arrays go into ipos and alores under keys 0, 1 and 2.
            FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_articoli(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_articoli_imballaggi(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_articoli_mx(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            // ipos holds the parameter types and alores the values for each key; both are
            // converted into two-dimensional arrays in key order for makeStringJsonDB.
            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Write batches pass "ON" with parameter arrays, while the selects in this class pass
            // "OFF" with null arrays.
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            wd.labelWord = data_select;
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
        // Callers never read this result; success or failure is known only from wd.labelWord.
        return false;
    }

    /**
     * Loads the selected article into the form in edit mode. svuota runs first so the form,
     * lista_docmex and lista_imballaggi start empty before modifica adds to them.
     */
    @FXML
    void btnModifica(ActionEvent event) {
        // svuota runs on the FX thread before the worker starts, so the clearing comes before the
        // rows that modifica later adds through Platform.runLater.
        svuota();
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord != null && wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            wd = null;
            table.refresh();
            table_imb.refresh();
        });
        // With no row selected the worker does nothing and the form stays empty after svuota.
        wd.exec("123", new ToIntFunction() {
            @Override
            public int applyAsInt(Object value) {
                try {
                    ColumnTableArticoli dest = table.getSelectionModel().getSelectedItem();
                    if (dest != null) {
                        modifica(dest.getColumn_id(), false);
                    }
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            }
        });
    }

    @FXML
    void btnResetta(ActionEvent event) {
        svuota();
    }

    /**
     * Saves the form through salva on the worker thread. Unless wd.labelWord carries "#ERR:", the
     * grid is reloaded, edit mode is ended and the form cleared; on an error the form is kept so
     * the user can correct it.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // A null labelWord, meaning salva reached no branch that writes it, counts as success
            // too.
            if (wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                } else {
                    wd = null;
                    refreshList("");
                    flg_modifica = false;
                    svuota();
                }
            } else {
                wd = null;
                refreshList("");
                flg_modifica = false;
                svuota();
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
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The product-code field and its label are hidden and unmanaged, so they take no space in
        // the layout, yet they still carry data for salva.
        editText__codiceprod.setManaged(false);
        editText__codiceprod.setVisible(false);
        text_codprod.setVisible(false);
        text_codprod.setManaged(false);
        // PropertyValueFactory finds the values through getters named after these strings (for
        // example getColumn_codice), so renaming a property in ColumnTableArticoli or
        // ColumnTableImbo needs the string here changed too.
        column_codicemexal.setCellValueFactory(new PropertyValueFactory<>("column_codicemexal"));
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        FXMLDocumentController.util.addOnlyNumber(editText_capacita);
        // Copies capacity into net weight while the bulk box is unchecked. Example: typing 0.75
        // sets peso netto to "0.75". Checking the box later does not undo a value that was already
        // copied.
        editText_capacita.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                try {
                    boolean field_sfuso = chk_prodotto_sfuso.selectedProperty().get();
                    if (!field_sfuso) {
                        editText_pesonetto.setText(newValue);
                    }
                } catch (Exception ex) {

                }
            }
        });
        // The lookups and the first grid load run on a later FX pulse, after initialize returns;
        // refreshList needs table.getScene().getWindow() for its dialog. The combo fills send
        // their queries on the FX thread itself.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    fillComboBoxZonaColtivazione();
                    fillComboBoxCategoriaVino();
                    fillComboBoxTA16();
                    fillComboBoxT01();
                    refreshList("");
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }

            }
        });
        // Binding happens before the deferred fills run; they clear and refill these same lists,
        // so the combos pick up the new entries without being bound again.
        cmbx_zonacoltivazione.setItems(lista_zonacoltivazione);
        cmbx_categoriavino.setItems(lista_categoriavino);
        cmbx_lingdescrcomm.setItems(lista_t01);
        cmbx_linguamarchioprod.setItems(lista_t01);
        cmbx_tipostoccaggio.setItems(lista_ta16);
        table.setItems(lista);
        column_nrimb.setCellValueFactory(new PropertyValueFactory<>("column_nrimb"));
        column_codiceimb.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        column_descrizioneimb.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        table_imb.setItems(lista_imballaggi);
    }

    /**
     * Returns the form to create mode: flags cleared, code editable, packages and lista_docmex
     * emptied, every text field blanked and every combo set to its first entry.
     */
    private void svuota() {
        flg_modifica = false;
        editText_codice.setEditable(true);
        lista_imballaggi.clear();
        chk_prodotto_sfuso.selectedProperty().setValue(Boolean.FALSE);
        lista_docmex.clear();
        // selectFirst picks the null entry that the fill methods put at index 0, so each combo
        // shows no choice.
        cmbx_categoriavino.getSelectionModel().selectFirst();
        cmbx_zonacoltivazione.getSelectionModel().selectFirst();
        cmbx_lingdescrcomm.getSelectionModel().selectFirst();
        cmbx_linguamarchioprod.getSelectionModel().selectFirst();
        cmbx_tipostoccaggio.getSelectionModel().selectFirst();
        this.editText_descrizionecomm.setText("");
        this.editText_marchiprod.setText("");
        this.editText_cadd.setText("");
        this.editText_aams.setText("");
        this.editText_capacita.setText("");
        this.editText__codiceprod.setText("");
        this.editText_cn.setText("");
        this.editText_codice.setText("");
        this.editText_codicecli.setText("");
        this.editText_cpa.setText("");
        this.editText_densita.setText("");
        this.editText_descrizione.setText("");
        this.editText_dimensioniprodotto.setText("");
        this.editText_gradoalcolico.setText("");
        this.editText_gradoalcolico.setText("");
        this.editText_gradoplato.setText("");
        this.editText_pesolordo.setText("");
        this.editText_pesonetto.setText("");
        this.editText_taric.setText("");
    }

    /**
     * Fills the growing-zone combo from belbezo_t_019. It keeps codice as the code and shows
     * codice_std and descrizione joined. Example: codice_std "A1" with descrizione "Colline" shows
     * "A1 - Colline".
     */
    private void fillComboBoxZonaColtivazione() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        // The list is cleared and reseeded with the null entry before the request, so a reply with
        // "#ERR:" leaves only the blank choice.
        lista_zonacoltivazione.clear();
        lista_zonacoltivazione.add(null);
        str = "SELECT codice_std,codice,descrizione FROM belbezo_t_019  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String codice_std = rec.getString("codice_std");
                String descrizione = rec.getString("descrizione");
                lista_zonacoltivazione.add(new CodiceDescrizioneComboBox(codice, codice_std + " - " + descrizione));
            }
        }
    }

    /**
     * Fills the wine-category combo from belbezo_t_018 with code and description, after the same
     * null first entry.
     */
    private void fillComboBoxCategoriaVino() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        lista_categoriavino.clear();
        lista_categoriavino.add(null);
        str = "SELECT codice,descrizione FROM belbezo_t_018  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_categoriavino.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Fills lista_t01 from belbezo_t_001 ordered by description; both language combos show this
     * list.
     */
    private void fillComboBoxT01() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        lista_t01.clear();
        lista_t01.add(null);
        str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_t01.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Fills the storage-type combo from belbezo_t_a16 after a null first entry.
     */
    private void fillComboBoxTA16() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        lista_ta16.clear();
        lista_ta16.add(null);
        str = "SELECT codice,descrizione FROM belbezo_t_a16  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta16.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }
    }

    /**
     * Reloads the grid on the worker thread with the articles of the current scope, narrowed by
     * the optional ander clause, which must start with " AND". The end notification shows any
     * non-empty labelWord as an error toast.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // labelWord is set to "" at the start of the task, so only an exception with a message
            // makes it non-empty; a message-less exception gives a null and no toast.
            if (wd.labelWord != null && !wd.labelWord.equals("")) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            // Rows are collected in a local list off the FX thread and handed over in a single
            // setAll on the FX thread, because lista backs a visible TableView.
            List<ColumnTableArticoli> nuovi = new ArrayList<>();
            try {
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String strJson = "";
                String data_select = "";
                lastID.add(false);
                // Every query is limited to GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ and GLOBAL_ICQRF;
                // codice_prodotto goes through IFNULL so getString receives an empty string
                // instead of a null.
                str = "SELECT id,codice,codice_mexal,descrizione,cadd,codice_nomenclatura,taric,grado_plato,grado_alcolico,cpa,densita,peso_lordo,peso_netto,categoria_vino,zona_coltivazione,dimensioni_produttore,IFNULL(codice_prodotto,'') AS codice_prodotto  FROM gen_ana_belbezo_articoli WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' " + ander;
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String id = rec.get("id").toString();
                        String codice = rec.getString("codice");
                        String codice_mexal = rec.getString("codice_mexal");
                        String descrizione = rec.getString("descrizione");
                        String cadd = rec.getString("cadd");
                        String codice_nomenclatura = rec.getString("codice_nomenclatura");
                        String codice_prodotto = rec.getString("codice_prodotto");
                        String taric = rec.getString("taric");
                        // Each numeric field is parsed into BigDecimal and rounded half-up to 2
                        // places (12.345 becomes 12.35). A value that cannot be parsed throws,
                        // ends the loop, and only the rows read before it are shown.
                        BigDecimal grado_plato = new BigDecimal(rec.get("grado_plato").toString()).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal grado_alcolico = new BigDecimal(rec.get("grado_alcolico").toString()).setScale(2, RoundingMode.HALF_UP);
                        String cpa = rec.getString("cpa");
                        BigDecimal densita = new BigDecimal(rec.get("densita").toString()).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal peso_lordo = new BigDecimal(rec.get("peso_lordo").toString()).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal peso_netto = new BigDecimal(rec.get("peso_netto").toString()).setScale(2, RoundingMode.HALF_UP);
                        String zona_coltivazione = rec.getString("zona_coltivazione");
                        int categoria_vino = rec.getInt("categoria_vino");
                        String dimensioni_produttore = rec.getString("dimensioni_produttore");
                        nuovi.add(new ColumnTableArticoli(id, codice, codice_mexal, descrizione));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            // This runs even after an exception, so the grid then shows the rows read so far, or
            // none.
            Platform.runLater(() -> lista.setAll(nuovi));
            return 1;
        });
    }

    /**
     * Reads one article with its optional row from gen_ana_belbezo_articoli_mx and fills the form
     * on the FX thread. duplica false enters edit mode with the code locked; duplica true leaves
     * create mode, so salva inserts a copy and rejects it until the code is changed to one not yet
     * used.
     */
    private void modifica(String id, boolean duplica) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        // The LEFT JOIN keeps articles that have no row in gen_ana_belbezo_articoli_mx; IFNULL
        // turns the missing um, iva, cod_alternativo and descrizione values into empty strings.
        str = "SELECT a.id,a.codice,a.codice_mexal,a.descrizione,a.cadd,a.codice_nomenclatura,a.taric,a.grado_plato,a.grado_alcolico,a.cpa,a.densita,a.peso_lordo,a.peso_netto,a.categoria_vino,a.zona_coltivazione,a.dimensioni_produttore,a.aams,a.capacita,IFNULL(a.codice_prodotto,'') AS codice_prodotto,a.tipo_stoccaggio,IFNULL(b.um,'') AS um,IFNULL(b.iva,'') AS iva,IFNULL(b.cod_alternativo,'') AS codice_alternativo,IFNULL(b.descrizione,'') AS descrizione_mexal,flg_sfuso,a.descrizione_commerciale,lingua_descrcomm,marchio_prod,lingua_marchioprod  FROM gen_ana_belbezo_articoli AS a LEFT JOIN gen_ana_belbezo_articoli_mx AS b ON a.id=b.id_tipo_vino_ana WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                // flg_sfuso is read as text; only "0" leaves the bulk box unchecked, and any other
                // value checks it.
                String flg_sfuso = rec.get("flg_sfuso").toString();
                String codice_mexal = rec.getString("codice_mexal");
                String descrizione = rec.getString("descrizione");
                String descrizione_mexal = rec.getString("descrizione_mexal");
                String codice_alternativo = rec.getString("codice_alternativo");
                String um = rec.getString("um");
                String iva = rec.getString("iva");
                String aams = rec.getString("aams");
                String tipo_stoccaggio = rec.getString("tipo_stoccaggio");
                String codice_prodotto = rec.getString("codice_prodotto");
                String cadd = rec.getString("cadd");
                String codice_nomenclatura = rec.getString("codice_nomenclatura");
                String taric = rec.getString("taric");
                String lingua_marchioprod = rec.getString("lingua_marchioprod");
                String marchio_prod = rec.getString("marchio_prod");
                String lingua_descrcomm = rec.getString("lingua_descrcomm");
                String descrizione_commerciale = rec.getString("descrizione_commerciale");
                String descr_linguadescrcomm = "";
                String descr_linguamarchioprod = "";
                // Language descriptions are looked up only for non-empty codes, so a blank code
                // gives an item with an empty description.
                if (!lingua_marchioprod.equals("")) {
                    descr_linguamarchioprod = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_marchioprod);
                }
                if (!lingua_descrcomm.equals("")) {
                    descr_linguadescrcomm = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrcomm);
                }
                // Capacity is rounded to 4 places and the weights to 3, the rest to 2. Example:
                // capacita 0.75 appears as "0.7500" and peso_lordo 1.2 as "1.200".
                BigDecimal capacita = new BigDecimal(rec.get("capacita").toString()).setScale(4, RoundingMode.HALF_UP);
                BigDecimal grado_plato = new BigDecimal(rec.get("grado_plato").toString()).setScale(2, RoundingMode.HALF_UP);
                BigDecimal grado_alcolico = new BigDecimal(rec.get("grado_alcolico").toString()).setScale(2, RoundingMode.HALF_UP);
                String cpa = rec.getString("cpa");
                BigDecimal densita = new BigDecimal(rec.get("densita").toString()).setScale(2, RoundingMode.HALF_UP);
                BigDecimal peso_lordo = new BigDecimal(rec.get("peso_lordo").toString()).setScale(3, RoundingMode.HALF_UP);
                BigDecimal peso_netto = new BigDecimal(rec.get("peso_netto").toString()).setScale(3, RoundingMode.HALF_UP);
                String zona_coltivazione = rec.getString("zona_coltivazione");
                int categoria_vino = rec.getInt("categoria_vino");
                String dimensioni_produttore = rec.getString("dimensioni_produttore");
                String descr_zonacolt = "";
                if (!zona_coltivazione.equals("")) {
                    descr_zonacolt = FXMLDocumentController.ricerca.getDescrizioneZonaColtivazione(zona_coltivazione);
                }
                String descr_tipoprod = "";
                if (!tipo_stoccaggio.equals("")) {
                    descr_tipoprod = FXMLDocumentController.ricerca.getDescrizioneTipoStoccaggio(tipo_stoccaggio);
                }
                String descr_cvino = "";
                // A categoria_vino of 0, which salva stores for a blank choice, gets no
                // description lookup.
                if (categoria_vino > 0) {
                    descr_cvino = FXMLDocumentController.ricerca.getDescrizioneCategoriaVino(String.valueOf(categoria_vino));
                }
                // The combos are selected with items built here from the stored code and
                // description, not items taken from the lookup lists.
                CodiceDescrizioneComboBox voceZona = new CodiceDescrizioneComboBox(zona_coltivazione, descr_zonacolt);
                CodiceDescrizioneComboBox voceCategoria = new CodiceDescrizioneComboBox(String.valueOf(categoria_vino), descr_cvino);
                CodiceDescrizioneComboBox voceStoccaggio = new CodiceDescrizioneComboBox(String.valueOf(tipo_stoccaggio), descr_tipoprod);
                CodiceDescrizioneComboBox voceLinguaDescr = new CodiceDescrizioneComboBox(lingua_descrcomm, descr_linguadescrcomm);
                CodiceDescrizioneComboBox voceLinguaMarchio = new CodiceDescrizioneComboBox(lingua_marchioprod, descr_linguamarchioprod);
                // lista_docmex is refilled only when the article has a codice_mexal; its "codice"
                // key gets the article code, a key that insert and update never read.
                if (!codice_mexal.equals("")) {
                    lista_docmex.clear();
                    lista_docmex.put("codice", codice);
                    lista_docmex.put("descrizione", descrizione_mexal);
                    lista_docmex.put("iva", iva);
                    lista_docmex.put("um", um);
                    lista_docmex.put("cod_alt", codice_alternativo);
                }
                // Loaded on the worker thread and added on the FX thread to the list that table_imb
                // shows; svuota cleared it first, and a second matching row would add its packages again.
                ObservableList<ColumnTableImbo> imballaggi = getListaImballaggi(id);
                // The values are captured in final locals on the worker thread, and the controls
                // are written only inside this FX-thread runnable.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The bulk box is set before capacity text is written, so the capacity
                        // listener sees the loaded flag.
                        lista_imballaggi.addAll(imballaggi);
                        if (flg_sfuso.equals("0")) {
                            chk_prodotto_sfuso.selectedProperty().setValue(Boolean.FALSE);
                        } else {
                            chk_prodotto_sfuso.selectedProperty().setValue(Boolean.TRUE);
                        }
                        editText__codiceprod.setText(codice_prodotto);
                        editText_codice.setText(codice);
                        editText_codicecli.setText(codice_mexal);
                        editText_descrizionecomm.setText(descrizione_commerciale);
                        editText_marchiprod.setText(marchio_prod);
                        cmbx_lingdescrcomm.getSelectionModel().clearSelection();
                        cmbx_linguamarchioprod.getSelectionModel().clearSelection();
                        cmbx_linguamarchioprod.getSelectionModel().select(voceLinguaMarchio);
                        cmbx_lingdescrcomm.getSelectionModel().select(voceLinguaDescr);
                        cmbx_categoriavino.getSelectionModel().clearSelection();
                        cmbx_categoriavino.getSelectionModel().select(voceCategoria);
                        cmbx_zonacoltivazione.getSelectionModel().clearSelection();
                        cmbx_zonacoltivazione.getSelectionModel().select(voceZona);
                        cmbx_tipostoccaggio.getSelectionModel().clearSelection();
                        cmbx_tipostoccaggio.getSelectionModel().select(voceStoccaggio);
                        editText_aams.setText(aams);
                        editText_cadd.setText(cadd);
                        // Capacity is written before net weight; the listener copies capacity into
                        // net weight, and the later setText puts back the stored peso_netto.
                        // Writing them in the other order would leave net weight equal to capacity
                        // for non-bulk articles.
                        editText_capacita.setText(capacita.toString());
                        editText_cn.setText(codice_nomenclatura);
                        editText_cpa.setText(cpa);
                        editText_densita.setText(densita.toString());
                        editText_descrizione.setText(descrizione);
                        editText_dimensioniprodotto.setText(dimensioni_produttore);
                        editText_gradoalcolico.setText(grado_alcolico.toString());
                        editText_gradoplato.setText(grado_plato.toString());
                        editText_pesolordo.setText(peso_lordo.toString());
                        editText_pesonetto.setText(peso_netto.toString());
                        editText_taric.setText(taric);
                        // These flags are set on the FX thread, after the fields are filled.
                        if (!duplica) {
                            flg_modifica = true;
                            editText_codice.setEditable(false);
                        } else {
                            flg_modifica = false;
                            editText_codice.setEditable(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the package rows stored for one article id as a new list, which is empty when there
     * are none or the reply has "#ERR:". Each row also carries the article id as its last value.
     */
    private ObservableList<ColumnTableImbo> getListaImballaggi(String id) throws JSONException {
        ObservableList<ColumnTableImbo> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        str = "SELECT id,codice,descrizione,nr_imballaggi  FROM gen_ana_belbezo_articoli_imballaggi WHERE id_articolo=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String id_ = rec.get("id").toString();
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                String nr_imballaggi = rec.getString("nr_imballaggi");
                ret.add(new ColumnTableImbo(id_, codice, descrizione, nr_imballaggi, id));
            }
        }
        return ret;
    }

    /**
     * Reads the form, fills in defaults, validates the code and then calls update in edit mode or
     * insert otherwise. Failures are reported only through wd.labelWord.
     */
    private void salva() throws JSONException {
        String aams = this.editText_aams.getText().trim();
        String codice_prodotto = this.editText__codiceprod.getText().trim();
        String taric = this.editText_taric.getText().trim();
        String cadd = this.editText_cadd.getText().trim();
        String codice = this.editText_codice.getText().trim();
        String codice_mexal = this.editText_codicecli.getText().trim();
        String codice_nomenclatura = this.editText_cn.getText().trim();
        String descrizione = this.editText_descrizione.getText().trim();
        String descrizione_commerciale = this.editText_descrizionecomm.getText().trim();
        String marchio_prod = this.editText_marchiprod.getText().trim();
        String cpa = this.editText_cpa.getText().trim();
        String capacita = this.editText_capacita.getText().trim();
        String grado_plato = this.editText_gradoplato.getText().trim();
        String grado_alcolico = this.editText_gradoalcolico.getText().trim();
        String densita = this.editText_densita.getText().trim();
        String peso_lordo = this.editText_pesolordo.getText().trim();
        String peso_netto = this.editText_pesonetto.getText().trim();
        String dimensioni_produttore = this.editText_dimensioniprodotto.getText().trim();
        String zona_coltivazione = "";
        String categoria_vino = "";
        String tipo_stoccaggio = "";
        String lingua_descrcomm = "";
        String lingua_marchioprod = "";
        // The checkbox becomes the flg_sfuso text "1" when checked and "0" when not, the same
        // values that modifica reads back.
        boolean check_sfuso = chk_prodotto_sfuso.selectedProperty().getValue();
        String check_prodotto_sfuso = "0";
        if (check_sfuso) {
            check_prodotto_sfuso = "1";
        }
        // A null selection, which includes the blank first entry, leaves that code as an empty
        // string.
        CodiceDescrizioneComboBox cvino = cmbx_categoriavino.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox zcolt = cmbx_zonacoltivazione.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox tipst = cmbx_tipostoccaggio.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox mproddes = cmbx_linguamarchioprod.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox dproddes = cmbx_lingdescrcomm.getSelectionModel().getSelectedItem();
        if (cvino != null) {
            categoria_vino = cvino.getCodice();
        }
        if (zcolt != null) {
            zona_coltivazione = zcolt.getCodice();
        }
        if (tipst != null) {
            tipo_stoccaggio = tipst.getCodice();
        }
        if (mproddes != null) {
            lingua_marchioprod = mproddes.getCodice();
        }
        if (dproddes != null) {
            lingua_descrcomm = dproddes.getCodice();
        }
        // Blank numeric fields are sent as "0"; a blank category becomes "0" as well, which
        // modifica treats as no category.
        if (grado_alcolico.equals("")) {
            grado_alcolico = "0";
        }
        if (grado_plato.equals("")) {
            grado_plato = "0";
        }
        if (densita.equals("")) {
            densita = "0";
        }
        if (peso_netto.equals("")) {
            peso_netto = "0";
        }
        if (peso_lordo.equals("")) {
            peso_lordo = "0";
        }
        if (capacita.equals("")) {
            capacita = "0";
        }
        if (categoria_vino.equals("")) {
            categoria_vino = "0";
        }

        // An empty code stops the save with "#ERR: Campo Codice obbligatorio !" and no request is
        // sent.
        if (!codice.equals("")) {
            boolean controllo_codice = checkIfExistCiente(codice);
            // In create or duplicate mode an existing code stops the save. Example: saving a new
            // article with code 00012 when 00012 already exists in this scope sets "#ERR: Codice
            // già utilizzato !" and sends nothing.
            if (controllo_codice && !flg_modifica) {
                wd.labelWord = "#ERR: Codice già utilizzato !";
            } else {
                if (flg_modifica) {
                    update(codice, codice_mexal, descrizione, cpa, codice_nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita, peso_lordo, peso_netto, categoria_vino, zona_coltivazione, dimensioni_produttore, capacita, codice_prodotto, tipo_stoccaggio, check_prodotto_sfuso, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod);
                } else {
                    insert(codice, codice_mexal, descrizione, cpa, codice_nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita, peso_lordo, peso_netto, categoria_vino, zona_coltivazione, dimensioni_produttore, capacita, codice_prodotto, tipo_stoccaggio, check_prodotto_sfuso, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod);
                }
            }
        } else {
            wd.labelWord = "#ERR: Campo Codice obbligatorio !";
        }
    }

    /**
     * Replaces the article with a delete and a new insert in one batch, then adds the codice_mexal
     * row and every package row linked to the new id. Example: with a codice_mexal and two
     * packages, ipos gets keys 0 to 6, one per sqlUtil call plus one for the SET entry.
     */
    private void update(String codice, String codice_mexal, String descrizione, String cpa, String codice_nomenclatura, String cadd, String taric, String aams, String grado_alcolico, String grado_plato, String densita, String peso_lordo, String peso_netto, String categoria_vino, String zona_coltivazione, String dimensioni_produttore, String capacita, String codice_prodotto, String tipo_stoccaggio, String flg_sfuso, String descrizione_commerciale, String lingua_descrcomm, String marchio_prod, String lingua_marchioprod) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        String res[] = new String[1];
        // The delete is matched by scope and code, not by id; since the record is inserted again
        // afterwards, it gets the id that its insert produces.
        FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_articoli(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, codice_mexal, descrizione, cpa, codice_nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita, peso_lordo, peso_netto, categoria_vino, zona_coltivazione, dimensioni_produttore, capacita, codice_prodotto, tipo_stoccaggio, flg_sfuso, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        // This SET must follow the article insert directly: LAST_INSERT_ID returns the id of that
        // insert, and the following mx and package inserts refer to it through @id_testata. Its
        // entry has length 0 and reuses one array holding "" for both types and values.
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;
        // The mx row is deleted and inserted again only when codice_mexal is non-empty; its
        // description, iva, um and alternative code come from lista_docmex, and keys it lacks
        // leave "".
        if (!codice_mexal.equals("")) {
            String um = "";
            String iva = "";
            String cod_alt = "";
            String descr = "";
            for (Map.Entry<String, String> entry : lista_docmex.entrySet()) {

                // Get the key
                String key = entry.getKey();

                // Get the value
                String val = entry.getValue();

                // Only these four keys are read; the "codice" key is skipped because codice_mexal
                // comes from the form field.
                switch (key) {
                    case "descrizione":
                        descr = val;
                        break;
                    case "um":
                        um = val;
                        break;
                    case "iva":
                        iva = val;
                        break;
                    case "cod_alt":
                        cod_alt = val;
                        break;
                }

            }
            FXMLDocumentController.sqlUtil.delete_gen_ana_belbezo_articoli_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_testata", codice_mexal, descr, iva, um, cod_alt);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        // Every package in lista_imballaggi is inserted with "@id_testata" as its article id, so
        // the ids the rows had in memory are not used.
        for (int i = 0; i < lista_imballaggi.size(); i++) {
            String id_articolo = "@id_testata";
            String codice_imb = lista_imballaggi.get(i).getColumn_codice();
            String descrizione_imb = lista_imballaggi.get(i).getColumn_descrizione();
            String nr_imb = lista_imballaggi.get(i).getColumn_nrimb();
            FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli_imballaggi(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_articolo, codice_imb, descrizione_imb, nr_imb);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The raw server reply becomes labelWord; btnSalva treats it as failed only if it contains
        // "#ERR:".
        wd.labelWord = data_select;
    }

    private void insert(String codice, String codice_mexal, String descrizione, String cpa, String codice_nomenclatura, String cadd, String taric, String aams, String grado_alcolico, String grado_plato, String densita, String peso_lordo, String peso_netto, String categoria_vino, String zona_coltivazione, String dimensioni_produttore, String capacita, String codice_prodotto, String tipo_stoccaggio, String flg_sfuso, String descrizione_commerciale, String lingua_descrcomm, String marchio_prod, String lingua_marchioprod) throws JSONException {
        int iterator = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        String res[] = new String[1];
        FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, codice_mexal, descrizione, cpa, codice_nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita, peso_lordo, peso_netto, categoria_vino, zona_coltivazione, dimensioni_produttore, capacita, codice_prodotto, tipo_stoccaggio, flg_sfuso, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        // As in update, the SET placed right after the article insert captures its new id for
        // every later insert in the batch.
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;
        // The mx row is written only for a non-empty codice_mexal, with details taken from
        // lista_docmex.
        if (!codice_mexal.equals("")) {
            String um = "";
            String iva = "";
            String cod_alt = "";
            String descr = "";
            for (Map.Entry<String, String> entry : lista_docmex.entrySet()) {

                // Get the key
                String key = entry.getKey();

                // Get the value
                String val = entry.getValue();

                switch (key) {
                    case "descrizione":
                        descr = val;
                        break;
                    case "um":
                        um = val;
                        break;
                    case "iva":
                        iva = val;
                        break;
                    case "cod_alt":
                        cod_alt = val;
                        break;
                }

            }
            FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_testata", codice_mexal, descr, iva, um, cod_alt);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        // Packages added with btnAggiungiImbo are written here, each tied to the new article
        // through @id_testata.
        for (int i = 0; i < lista_imballaggi.size(); i++) {
            String id_articolo = "@id_testata";
            String codice_imb = lista_imballaggi.get(i).getColumn_codice();
            String descrizione_imb = lista_imballaggi.get(i).getColumn_descrizione();
            String nr_imb = lista_imballaggi.get(i).getColumn_nrimb();
            FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli_imballaggi(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_articolo, codice_imb, descrizione_imb, nr_imb);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
    }

    /**
     * Returns true when an article with this code exists in the current scope. An empty result or
     * a reply with "#ERR:" gives false, so a failed check lets the save go on.
     */
    private boolean checkIfExistCiente(String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        // The code is escaped; the scope values are used as they stand.
        str = "SELECT IFNULL(id,0) AS id FROM gen_ana_belbezo_articoli WHERE codice='" + escapeSql(codice) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // IFNULL turns a null id into 0, and only an id above 0 counts as a match.
                int ids = rec.getInt("id");
                if (ids > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Same check as checkIfExistCiente, applied to gen_ana_belbezo_articoli_mx by its codice
     * column; btnCercaCliente uses it.
     */
    private boolean checkIfExistCodiceMexal(String codice) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String strJson = "";
        String data_select = "";
        lastID.add(false);
        str = "SELECT IFNULL(id,0) AS id FROM gen_ana_belbezo_articoli_mx WHERE codice='" + escapeSql(codice) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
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

    // Escapes backslashes and single quotes so the value stays inside an SQL string literal
    private static String escapeSql(String value) {
        // A null input is returned as null. Example: a'b\c becomes a''b\\c, doubling the backslash
        // and the quote.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads the selected article like btnModifica but with duplica true, so the form stays in
     * create mode and salva inserts a new record.
     */
    @FXML
    private void btnDuplica(ActionEvent event) {
        svuota();
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null) {
                if (wd.labelWord != null && wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", new ToIntFunction() {
            @Override
            public int applyAsInt(Object value) {
                try {
                    ColumnTableArticoli dest = table.getSelectionModel().getSelectedItem();
                    if (dest != null) {
                        modifica(dest.getColumn_id(), true);
                    }
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            }
        });

    }

    /**
     * Opens the package-entry popup and adds one row to lista_imballaggi if a code was entered;
     * nothing is stored until the next save.
     */
    @FXML
    private void btnAggiungiImbo(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraArticoloImb.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Articolo Imballaggi");
        stage.setScene(new Scene((Pane) loader.load()));
        FinestraArtiImbController controller = loader.<FinestraArtiImbController>getController();
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(0.8f);
            }
        });
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setOpacity(1.0f);
            }
        });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        // The owner window comes from a combo's scene, since this handler does not use the event
        // source.
        stage.initOwner(cmbx_tipostoccaggio.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        String nr_imballaggi = controller.getNr_imballaggi();
        // New rows get "0" for both ids; insert and update pass @id_testata as the article id
        // instead of the row's own values.
        if (!codice.equals("")) {
            lista_imballaggi.add(new ColumnTableImbo("0", codice, descrizione, nr_imballaggi, "0"));
        }
        table_imb.refresh();
    }

    /**
     * Removes the selected package from the list in memory; the database changes only when the
     * article is saved again.
     */
    @FXML
    private void btnEliminaImbo(ActionEvent event) {
        ColumnTableImbo oper = table_imb.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_imballaggi.remove(oper);
        }
        table_imb.refresh();
    }

    /**
     * Lets the user pick a CSV file and, after confirmation, imports its rows as new articles on
     * the worker thread. A null file or a name without ANAG_ARTICOLI shows "File csv errato"
     * instead.
     */
    @FXML
    private void btnImport(ActionEvent event) throws IOException {
        ImportFileCSV csv = new ImportFileCSV();
        csv.getFile();
        csv.addExtFilter("CSV files (*.csv)", "*.csv");
        File file = csv.open();
        if (file != null) {
            // Only the file name is checked here; the row format is checked line by line in
            // importArticoli.
            if (file.getName().contains("ANAG_ARTICOLI")) {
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
                // The confirmation is a JFoenix dialog inside stack with a text field, an OK
                // button and an ANNULLA button.
                JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                JFXButton btn = new JFXButton("OK");
                btn.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Only the exact word PROCEDI, after trimming, starts the import; on
                        // success the end notification reloads the grid.
                        String res = edit.getText().trim();
                        if (res.equals("PROCEDI")) {
                            try {
                                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                                wd.addTaskEndNotification(result -> {
                                    if (wd.labelWord != null) {
                                        if (wd.labelWord.contains("#ERR:")) {
                                            FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                                        } else {
                                            refreshList("");
                                        }
                                    }
                                    wd = null;
                                    table.refresh();
                                });
                                wd.exec("123", new ToIntFunction() {
                                    @Override
                                    public int applyAsInt(Object value) {
                                        try {
                                            importArticoli(file);
                                        } catch (Exception ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                        }
                                        return 1;
                                    }

                                });
                            } catch (Exception ex) {
                                Logger.getLogger(DestinatariController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The dialog closes after OK whether or not the word matched.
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
                btn.setPadding(new Insets(5, 5, 5, 5));
                btn2.setPadding(new Insets(5, 5, 5, 5));
                btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
                btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
                HBox lolo = new HBox();
                lolo.getChildren().add(btn);
                lolo.getChildren().add(btn2);
                lolo.setSpacing(5);
                dialogLayout.setActions(lolo);
                dialog.setDialogContainer(stack); // was (Pane) stack: JFXDialog takes a StackPane
                dialog.show();
            } else {
                String labelWord = "File csv errato";
                FXMLDocumentController.util.alertWindow(stack, labelWord, "ERRORE", "ERRORE");
            }
        } else {
            String labelWord = "File csv errato";
            FXMLDocumentController.util.alertWindow(stack, labelWord, "ERRORE", "ERRORE");
        }
    }

    private void importArticoli(File file) throws IOException {
        if (file != null) {
            BufferedReader br;
            String[] res = new String[1];
            List<String> tipoSQLmx = new ArrayList<>();
            List<String> strSQLmx = new ArrayList<>();
            List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
            List<Boolean> lastIDmx = new ArrayList<>();
            String strJsonmx = "";
            String data_selectmx = "";
            String tipo_insmx[][] = null;
            String valoremx[][] = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();
            String line;
            String[] colonne;
            int iterator = 0;
            int iso = 0;
            try {
                br = new BufferedReader(new FileReader(file));
                try {
                    while ((line = br.readLine()) != null) {
                        // iso counts lines read, so the first line, taken as a header, is skipped.
                        if (iso > 0) {
                            colonne = line.split(";", -1);
                            // split with limit -1 keeps trailing empty fields, so a line ending in
                            // ";" still counts its last column; a line without exactly 19 fields
                            // is skipped with no message.
                            if (colonne.length == 19) {
                                String id = colonne[0].trim();
                                // The article code is built from column 0 through padLeftZeros
                                // with width 5.
                                String codice = FXMLDocumentController.util.padLeftZeros(id, 5);
                                String denominazione = colonne[1].trim();
                                String cpa = colonne[2].trim();
                                String nomenclatura = colonne[3].trim();
                                String taric = colonne[4].trim();
                                String cadd = colonne[5].trim();
                                String aams = colonne[6].trim();
                                // Decimal commas become dots so the server gets numbers such as
                                // "12.5" for "12,5".
                                String grado_alcolico = colonne[7].trim().replace(",", ".");
                                String grado_plato = colonne[8].trim().replace(",", ".");
                                String tip_imballaggio = colonne[9].trim();
                                String tip_confezione = colonne[10].trim();
                                String densita = colonne[11].trim().replace(",", ".");
                                String dimensioni = colonne[12].trim();
                                String tip_imb = colonne[13].trim();
                                String categoria_vino = colonne[14].trim();
                                // A "-" or an empty category is stored as "0", the same value
                                // salva uses for no category.
                                if (categoria_vino.equals("-")) {
                                    categoria_vino = "0";
                                } else if (categoria_vino.equals("")) {
                                    categoria_vino = "0";
                                }
                                String zona = colonne[15].trim();
                                String peso_lordo = colonne[16].trim().replace(",", ".");
                                String peso_netto = colonne[17].trim().replace(",", ".");
                                String capacita = colonne[18].trim().replace(",", ".");
                                if (capacita.equals("")) {
                                    capacita = "0";
                                }
                                // Any capacity above zero marks a packaged article
                                // (tipo_stoccaggio "N", flg_sfuso "0"); zero or blank marks bulk
                                // ("S", "1"). Example: 0.75 gives N and 0. A capacity that
                                // Double.parseDouble cannot read throws and ends the whole import
                                // before anything is sent.
                                String tipo_stoccaggio = "S";
                                String flg_sfuso = "1";
                                if (Double.parseDouble(capacita) > 0) {
                                    tipo_stoccaggio = "N";
                                    flg_sfuso = "0";
                                }
                                // A zone or package type of "-1" is treated as not set; an empty
                                // package type adds no package row.
                                if (zona.equals("-1")) {
                                    zona = "";
                                }
                                if (tip_imb.equals("-1")) {
                                    tip_imb = "";
                                }
                                // The check queries stored rows only; lines from this file are not
                                // stored until the batch is sent at the end, so two lines with the
                                // same code both pass it.
                                boolean controllo_codice = checkIfExistCiente(codice);
                                if (controllo_codice) {
                                    wd.labelWord += "#ERR: " + codice + " - Codice già utilizzato !";
                                } else {
                                    // Imported articles have no codice_mexal, product code,
                                    // commercial description or brand, so no mx row is written.
                                    FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, codice, "", denominazione, cpa, nomenclatura, cadd, taric, aams, grado_alcolico, grado_plato, densita, peso_lordo, peso_netto, categoria_vino, zona, dimensioni, capacita, "", tipo_stoccaggio, flg_sfuso, "", "", "", "");
                                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                    iterator++;
                                    // The SET after each article insert rebinds @id_testata, so
                                    // each package insert refers to the article inserted just
                                    // before it.
                                    lastIDmx.add(false);
                                    tipoSQLmx.add("insert");
                                    strSQLmx.add("SET @id_testata:=(LAST_INSERT_ID());");
                                    lenghtBidimensionalArraymx.add(0);
                                    res[0] = "";
                                    ipos.put(iterator, res);
                                    alores.put(iterator, res);
                                    iterator++;
                                    // One package row of quantity "1" is added, with its
                                    // description looked up from the package-type code.
                                    if (!tip_imb.equals("")) {
                                        String id_articolo = "@id_testata";
                                        String codice_imb = tip_imb;
                                        String descrizione_imb = FXMLDocumentController.ricerca.getDescrizioneT010(tip_imb);
                                        String nr_imb = "1";
                                        FXMLDocumentController.sqlUtil.insert_gen_ana_belbezo_articoli_imballaggi(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, id_articolo, codice_imb, descrizione_imb, nr_imb);
                                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                                        iterator++;
                                    }
                                }
                            }
                        }
                        iso++;
                    }
                    // The batch is sent once, after the whole file has been read, so an exception
                    // while reading leaves the database untouched.
                    tipo_insmx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valoremx = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    strJsonmx = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
                    data_selectmx = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJsonmx);
                    // A server error replaces any per-line messages; on success labelWord keeps
                    // them, and the end notification then shows an alert instead of reloading the
                    // grid if any of them contains "#ERR:".
                    if (data_selectmx.contains("#ERR:")) {
                        wd.labelWord = data_selectmx;
                    }
                } catch (Throwable e) {
                    throw e;
                } finally {
                    // br is always set by now; if opening the file fails, control jumps straight
                    // to the outer catch, which logs and reports the error.
                    if (br != null) {
                        br.close();
                    }
                }
            } catch (Exception ex) {
                // Any failure while opening, reading or sending is logged and overwrites labelWord
                // with "#ERR:" and the exception text.
                Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
        }

    }

}
