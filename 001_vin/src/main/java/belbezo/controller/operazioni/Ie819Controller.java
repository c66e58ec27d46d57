/*
 * Drives a JavaFX form that lists, creates, edits and deletes IE819 records in the a_testata_ie819
 * table for the current GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ and GLOBAL_ICQRF, each with its own list
 * of motivi_rigetto rows. Each request this class sends itself follows one pattern: SQL text and
 * parameter arrays go into parallel lists, makeStringJsonDB packs them, and
 * sk1Comm.ServerEsecuteRequest sends them. Selects check the reply for "#ERR:", while writes pass
 * the raw reply on through labelWord to the end notification set on the WorkIndicatorDialog.
 * Saving runs salva, then makeJSONDAA, then insert or update, chosen by flg_modifica; modifica
 * sets that flag and resetta clears it. The id, id_ie815 and progressivo_data fields are filled by
 * modifica or the IE815 picker and read back at save, and caricamento wraps each programmatic
 * write of a non-empty recipient code.
 */
package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableMotiviRigetto;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.Condizioni;
import belbezo.classi.Regole;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.controller.FinestraMotiviRigettoController;
import belbezo.controller.FinestraRicercaDAAie815Controller;
import belbezo.controller.SearchButtonEAD;
import belbezo.controller.SearchSoggettoEAD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie819Controller implements Initializable
{
    @FXML private StackPane stack;
    /**
     * Lists the saved IE819 headers held in lista; btnModifica and btnElimina act on its selected
     * row.
     */
    @FXML private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_id;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_tipooper;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_numero;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_data;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_arc;

    @FXML private TextField editText_codicedest;
    @FXML private TextField editText_denominazionedest;
    @FXML private TextField editText_codiceeoridest;
    @FXML private TextField editText_indirizzodest;
    @FXML private TextField editText_numerocivicodest;
    @FXML private TextField editText_capdest;
    @FXML private TextField editText_cittadest;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest;
    @FXML private TextField editText_codiceufficioesp;
    /**
     * Shows lista_dett; rows added or removed here exist only in memory until salva writes the
     * whole list.
     */
    @FXML private TableView<ColumnTableMotiviRigetto> table_dettda;
    
    /**
     * Holds numero_localedraftdaa of the linked record; salva saves it trimmed, and
     * btnRicercaIE815 or modifica fill it.
     */
    @FXML private TextField editText_ie815;
    @FXML private TextField editText_arc;
    @FXML private DatePicker dtp_datarigetto;
    /**
     * Saved as "1" when ticked and "0" otherwise; modifica ticks it only when the stored
     * flg_rigettodaa is exactly "1".
     */
    @FXML private CheckBox flg_rigetto;
    WorkIndicatorDialog wd = null;
    /**
     * Only salva uses this instance, to turn the form values into the JSON object that insert and
     * update unpack.
     */
    RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
    /**
     * Header id of the record loaded by modifica with duplica false; salva hands it to
     * makeJSONDAA, and update reads it back as "id" to delete the old rows.
     */
    String id = "";
    /**
     * Chooses update over insert in salva; modifica sets it after a successful read, and resetta
     * and a completed delete clear it.
     */
    boolean flg_modifica = false;
    /**
     * True while the code field is filled from code, so its listener does not open the search.
     */
    private boolean caricamento = false;

    /**
     * Grab point inside a popup's scene, written on mouse press and read while dragging; all three
     * draggable popups share these two fields.
     */
    double xOffset = 0;
    double yOffset = 0;
    
    /**
     * Rows of the main table; refreshList clears it and then refills it through Platform.runLater.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();
    /**
     * Rows of the table_dettda table; insert and update store them with progressivo "1", "2", … in
     * list order.
     */
    ObservableList<ColumnTableMotiviRigetto> lista_dett = FXCollections.observableArrayList();
    /**
     * Items of the language combo; fillComboBoxLinguadescr makes a null entry the first item, so
     * selectFirst in resetta means no language.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    /**
     * Read once in initialize from the belbezo parameters. It is passed to every customer search.
     */
    boolean RICERCA_BELBEZO_MEXAL = false;

    @FXML private TextField editText_codiceidentificativodest;
    @FXML private TableColumn<ColumnTableMotiviRigetto, String> column_codicemotivo;
    @FXML private TableColumn<ColumnTableMotiviRigetto, String> column_idmotivo;
    @FXML private TableColumn<ColumnTableMotiviRigetto, String> column_infagg;
    @FXML private TableColumn<ColumnTableMotiviRigetto, String> column_linguainfagg;
    @FXML private TableColumn<ColumnTableOperazioniBelbezo, String> column_progressivo;
    /**
     * salva clears it at the start; mostraErrori lists its non-null entries, or treats an empty
     * list as success and resets the form.
     */
    List<String> errori = new ArrayList<>();
    /**
     * Id of the linked a_testata_ie815 record, set by btnRicercaIE815 or modifica, cleared by
     * resetta, and written with the header on insert and update.
     */
    String id_ie815 = "";
    /**
     * Filled by modifica from the loaded header and written back unchanged by update; insert works
     * out its own value from arc and does not read this field.
     */
    String progressivo_data="";

    /**
     * Reads the search parameter, wires the recipient-code listener and the table bindings, and
     * defers the first loads. The first loads are deferred because fillComboBoxLinguadescr and
     * refreshList call table.getScene().getWindow(), and while initialize runs the table is not
     * yet part of a scene.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        try 
        {
            HashMap parametri = FXMLDocumentController.util.getParametersBelbezo();
            // The map must hold a Boolean under this key; a missing key makes the unboxing throw a
            // runtime exception that the catch below does not list, and the rest of the setup is
            // skipped.
            RICERCA_BELBEZO_MEXAL = (Boolean) parametri.get("RICERCA_BELBEZO_MEXAL");
            
            // Platform.runLater runs the combo fill and the list load after the loader returns, in
            // that order.
            Platform.runLater(new Runnable() 
            {
                @Override
                public void run() 
                {
                    fillComboBoxLinguadescr();
                    refreshList("");
                }
            });
            
            // Opens the customer search when the code field reaches exactly three characters. For
            // example, typing "A" then "AB" does nothing, "ABC" opens the search with "ABC", and a
            // fourth character does not reopen it; deleting back to three characters does.
            editText_codicedest.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> 
            {
                try 
                {
                    // resetta and the empty branch of ricercaSoggettoDest set the field to "", and
                    // this check keeps those writes from opening the search.
                    if(!newValue.equals(""))
                    {
                        // caricamento is true while modifica, fillDestinatatio or
                        // ricercaSoggettoDest write a stored code, so loading a three-character
                        // code does not pop up the search again.
                        if(newValue.length()==3 && !caricamento)
                        {
                            // The search uses the trimmed field text, so " AB" has length three
                            // but searches for "AB".
                            String codice = editText_codicedest.getText().trim();
                            ricercaSoggettoDest(codice,RICERCA_BELBEZO_MEXAL);
                        }
                    }
                } catch (Exception ex) 
                {
                    // Failures while opening the search, such as a missing FXML or a failed
                    // request, appear as an error alert instead of escaping the listener.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            
            // Each string names a property of the row class. Renaming a getter on
            // ColumnTableOperazioniBelbezo or ColumnTableMotiviRigetto breaks these bindings
            // silently.
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            column_arc.setCellValueFactory(new PropertyValueFactory<>("column_arc"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
            // The column field name and the property name differ here: the type column reads
            // getColumn_tipooperazione.
            column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooperazione"));
            table.setItems(lista);
            
            
            // The row class for rejection reasons has its own column_id property, unrelated to the
            // header ids in the main table.
            column_idmotivo.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            // The column named for the code shows column_descrmotivo, the description, not the raw
            // code.
            column_codicemotivo.setCellValueFactory(new PropertyValueFactory<>("column_descrmotivo"));
            column_infagg.setCellValueFactory(new PropertyValueFactory<>("column_infagg"));
            // Shows the description of the language, not its code.
            column_linguainfagg.setCellValueFactory(new PropertyValueFactory<>("column_descrlinguainfagg"));
            table_dettda.setItems(lista_dett);
            // The combo shares lista_linguadescr, so the setAll in fillComboBoxLinguadescr updates
            // the items without rebinding.
            cmbx_linguadescrdest.setItems(lista_linguadescr);
            
        } catch (IOException | URISyntaxException | JSONException ex) 
        {
            // These exceptions are only logged; no alert appears, and any step after the failing
            // one, including the deferred loads, does not happen.
            Logger.getLogger(Ie819Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Puts the form back into new-record state: clears every text field, the date and the reason
     * rows, drops the IE815 link and flg_modifica, and selects the null language placeholder. id
     * and progressivo_data keep their values, which matters only to update, and the flg_rigetto
     * checkbox keeps its state.
     */
    private void resetta()
    { 
        id_ie815 = "";
        editText_codiceidentificativodest.setText("");
        editText_codiceeoridest.setText("");
        editText_ie815.setText("");
        editText_capdest.setText("");
        editText_cittadest.setText("");
        // The listener sees "" and skips the search.
        editText_codicedest.setText("");
        editText_codiceufficioesp.setText("");
        editText_codiceeoridest.setText("");
        editText_denominazionedest.setText("");
        editText_indirizzodest.setText("");
        editText_numerocivicodest.setText("");
        editText_arc.setText("");
        dtp_datarigetto.setValue(null);
        lista_dett.clear();
        flg_modifica = false;
        // The first item is the null placeholder, so salva maps the selection to an empty language
        // code.
        cmbx_linguadescrdest.getSelectionModel().selectFirst();
    }
    
    /**
     * Opens SearchCliente.fxml as an application-modal window, blocks in showAndWait until the
     * user closes it, then copies the chosen subject into the recipient fields. An empty code from
     * the search means nothing was picked, so the code field is cleared. The flag argument shadows
     * the field of the same name, and every caller passes that field.
     */
    private void ricercaSoggettoDest(String cerca,boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchSoggettoEAD controller = loader.getController();
        // btnCercaDestinatario passes "", which opens the search with no preset text.
        if(!cerca.equals(""))
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        controller.setNAME_OF_TABLE("destinatario");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        stage.initModality(Modality.APPLICATION_MODAL);
        // The owner is the window of the code field, so the search stays in front of this form.
        stage.initOwner(editText_codicedest.getScene().getWindow());
        stage.setResizable(false);
        // Execution resumes only after the search closes, so the getters below read what the user
        // picked.
        stage.showAndWait();
        
        String codice=controller.getCodice();
        String cap=controller.getCap();
        String descrizione=controller.getDescrizione();
        String indirizzo=controller.getIndirizzo();
        String citta=controller.getCitta();
        String lingua_descr = controller.getLingua_descr();
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        
        // Any non-empty code counts as a chosen subject; only then are the other getter values
        // written into the form.
        if(!codice.equals(""))
        {
            String descr_lingua = "";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            // select receives a new object, so whether the combo lands on one of its own entries
            // depends on how CodiceDescrizioneComboBox compares instances.
            CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr, descr_lingua);
            
            // The field writes are posted with Platform.runLater, so they apply after this method
            // has returned to its caller.
            Platform.runLater(new Runnable()
            {
                @Override
                public void run() 
                {
                    editText_codiceidentificativodest.setText(codice_identificativo);
                    cmbx_linguadescrdest.getSelectionModel().clearSelection();
                    cmbx_linguadescrdest.getSelectionModel().select(lingua);
                    // Setting the flag around setText stops the listener from starting another
                    // search for the three-character code just written.
                    caricamento = true;
                    editText_codicedest.setText(codice);
                    caricamento = false;
                    editText_capdest.setText(cap);
                    editText_denominazionedest.setText(descrizione);
                    editText_indirizzodest.setText(indirizzo);
                    editText_cittadest.setText(citta);
                    editText_numerocivicodest.setText(numero_civico);
                    editText_codiceeoridest.setText(eori);
                }
            });
        }else
            editText_codicedest.setText("");
    }
    
    /**
     * Reloads the main table with the IE819 headers of the current company, sub-company and excise
     * code. Any extra filter text is appended to the WHERE clause, so it must start with " AND";
     * btnRicerca builds it that way, and "" loads everything. The new rows are built in a local
     * list and posted in one addAll.
     */
    private void refreshList(String ander)
    {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // After the body ends, shows labelWord as an error toast when it is non-empty, then
        // refreshes the table.
        wd.addTaskEndNotification(result -> 
        {
            if(wd.labelWord!=null && !wd.labelWord.equals(""))
            {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", inputParam -> 
        {
            try 
            {
                // Starts empty so that only a caught exception leaves text for the end
                // notification.
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                // The four lists run in parallel, one entry per statement: a plain select gets
                // type "select", length 0 and lastID false, and goes with "OFF" and null parameter
                // arrays in makeStringJsonDB.
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                // Posted before the addAll below; Platform.runLater runs runnables in the order
                // they are posted, so the clear can never wipe the new rows.
                Platform.runLater(() -> lista.clear());
                List<ColumnTableOperazioniBelbezo> righe = new ArrayList<>();
                

                // IFNULL turns missing date and time into "", so the data column shows a single
                // space when both are absent.
                String sql = "SELECT id,numero_localedraftdaa,"
                + "IFNULL(data_operazione,'') AS data_sped,IFNULL(ora_operazione,'') AS ora_sped"
                + ",arc,progressivo_data AS progressivo "
                + " FROM a_testata_ie819"
                        + " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"
                        + " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"
                        + " AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"'"
                        + " AND codice_messaggio='IE819' ";

                // The filter goes after the fixed conditions, so it can only narrow the result.
                if(!ander.equals(""))
                    sql = sql+ander;
                strSQL.add(sql);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
                // The request text is "dbInteraction#@" followed by the JSON; every request in
                // this class uses that prefix.
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // On an "#ERR:" reply the table stays cleared and no message appears, because
                // labelWord is still "".
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) 
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // This local id shadows the field, so loading the list never changes the
                        // record being edited.
                        String id = rec.get("id").toString();
                        String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
                        String arc = rec.get("arc").toString();
                        String data_sped = rec.get("data_sped").toString();
                        String ora_sped = rec.get("ora_sped").toString();
                        String progressivo = rec.get("progressivo").toString();
                        // The type column always shows IE819, which matches the codice_messaggio
                        // condition in the query.
                        String codice_messaggio = "IE819";
                        
                        // Date and time are joined with one space to make the data column, which
                        // btnElimina later repeats in its confirmation text.
                        righe.add(new ColumnTableOperazioniBelbezo(id, codice_messaggio, data_sped+" "+ora_sped, numero_localedraftdaa, arc,false,progressivo,"","",""));
                    }
                    // A single addAll lets the table update once for the whole batch.
                    Platform.runLater(() -> lista.addAll(righe));
                }
            } catch (Exception ex)
            {
                // The message goes to labelWord for the toast; a null message leaves labelWord
                // null, and the null check in the notification then shows nothing.
                wd.labelWord = ex.getMessage();  
            }
            return 1;
        });  
    }
    
    /**
     * Loads every language code from belbezo_t_001, ordered by description, into
     * lista_linguadescr, with a null entry first so the combo can show no language. The full new
     * list replaces the old one through setAll on the UI thread.
     */
    private void fillComboBoxLinguadescr()
    {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> 
        {
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals(""))
            {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> 
        {
            try 
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                List<CodiceDescrizioneComboBox> nuova_lingue = new ArrayList<>();
                // The leading null entry is the "no language" choice that resetta selects with
                // selectFirst.
                nuova_lingue.add(null);
                String sql = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
                strSQL.add(sql);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // On an "#ERR:" reply the loop is skipped, but setAll still runs, so the combo
                // holds only the null entry.
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) 
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // getString throws when a value is missing or not a string; the catch then
                        // records the message, and setAll is skipped, so the previous items
                        // remain.
                        String codice = rec.getString("codice");
                        String descrizione = rec.getString("descrizione");

                        nuova_lingue.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
                Platform.runLater(() -> lista_linguadescr.setAll(nuova_lingue));
            }catch (Exception ex) 
            {
                wd.labelWord = ex.getMessage();  
            }
            return 1;
        });
        
    }

    /**
     * Runs after a save finishes. With entries in errori it shows them in one alert, one per line
     * with CRLF, skipping nulls: ["A", null, "B"] gives "A\r\nB\r\n". With no entries it resets
     * the form, reloads the list and shows the success toast.
     */
    private void mostraErrori() 
    {
        if (errori.size() > 0) 
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < errori.size(); i++) 
            {
                String s = errori.get(i);
                if (s != null) 
                {
                    builder.append((s + "\r\n"));
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
        } 
        else
        {
            // The reset and reload are posted through Platform.runLater, so they happen after the
            // toast call below.
            Platform.runLater(new Runnable() 
            {
                @Override
                public void run() 
                {
                    resetta();
                    refreshList("");
                }
            });
            FXMLDocumentController.toast.startToast("Operazione copletata con successo", "SUCCESSO", "SUCCESSO");
        }
    }
    
    /**
     * Runs salva inside exec and decides the feedback from labelWord, which insert or update fill
     * with the server reply. A reply containing "OK", or an empty labelWord, goes to mostraErrori;
     * any other text becomes an error toast.
     */
    @FXML private void btnSalva(ActionEvent event)
    {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> 
        {
            // A null labelWord, for example from an exception with no message, skips both
            // branches, so the user sees nothing.
            if(wd!=null && wd.labelWord!=null)
            {
                if(!wd.labelWord.equals(""))
                {
                    // "OK" anywhere in the reply counts as success; "#ERR:" replies without it
                    // become a toast instead.
                    if(wd.labelWord.contains("OK"))
                        mostraErrori();
                    else
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
                else 
                    mostraErrori();
            }
        });
        wd.exec("123", inputParam -> 
        {
            try 
            {
                salva();
            }catch (Exception ex) 
            {
                // A failure before or during the request, such as a JSONException while building
                // the batch, ends up here and is shown as an error toast.
                wd.labelWord = ex.getMessage();  
            }
            return 1;
        });
    }
    
    /**
     * Collects the form values, fills in defaults, sums the guarantee amounts and builds the JSON
     * with makeJSONDAA, then calls update when flg_modifica is set and insert otherwise. The form
     * has only recipient fields, the IE815 link, the date, the checkbox and the reasons, so most
     * of the many values passed stay "".
     */
    private void salva() throws JSONException
    {
        errori.clear();
        CodiceDescrizioneComboBox obj = null;
        CodiceDescrizione objd = null;
        
        String numero_localedraftdaa = editText_ie815.getText().trim();
        String arc = editText_arc.getText().trim();
        
        String tipo_destinazione="";
        String tipo_messaggio="";
        String responsabile_trasp="";
        String unita_trasp="";
        String durata_trasp="";
        String flg_differita="";
        String flg_rigetto="";
        String nazione_accisa = "";
        // Every record saved here gets tipo_doc "ROR" and, further down, tipo_mov "S".
        String tipo_doc = "ROR";
        // The field name is shadowed by this local String, so this.flg_rigetto is needed to reach
        // the CheckBox.
        if(this.flg_rigetto.isSelected())
            flg_rigetto = "1";
        else
            flg_rigetto = "0";

        String sped_codice="";
        String sped_denominazione="";
        String sped_codiceidentificativo="";
        String sped_indirizzo="";
        String sped_numerocivico="";
        String sped_cap="";
        String sped_citta="";
        String sped_linguadescr="";


        String lsped_codice="";
        String lsped_denominazione="";
        String lsped_codiceidentificativo="";
        String lsped_indirizzo="";
        String lsped_numerocivico="";
        String lsped_cap="";
        String lsped_citta="";
        String lsped_linguadescr="";

        String sped_codiceufficio="";
        String sped_autoritafisc="";
       
        String dest_codice = editText_codicedest.getText().trim();
        String dest_denominazione = editText_denominazionedest.getText().trim();
        String dest_codiceidentificativo = editText_codiceidentificativodest.getText().trim();
        String dest_eori = editText_codiceeoridest.getText().trim();
        String dest_indirizzo = editText_indirizzodest.getText().trim();
        String dest_numerocivico = editText_numerocivicodest.getText().trim();
        String dest_cap = editText_capdest.getText().trim();
        String dest_citta = editText_cittadest.getText().trim();
        String dest_linguadescr = "";
        // A null selection, the placeholder, gives an empty language code.
        obj = cmbx_linguadescrdest.getSelectionModel().getSelectedItem();
        if(obj!=null)
            dest_linguadescr=obj.getCodice();
       
        String codice_statomembro = "";
        String numeroserie_esenzione = "";

        String ldest_codice="";
        String ldest_denominazione="";
        String ldest_codiceidentificativo="";
        String ldest_indirizzo="";
        String ldest_numerocivico="";
        String ldest_cap="";
        String ldest_citta="";
        String ldest_linguadescr = "";
        
        
        String ufficio_esportazione = editText_codiceufficioesp.getText().trim();

        String codice_modalitatrap="";
        

        String trasp_infagg="";
        String trasp_linguaingagg="";

        String aztrasp_codice="";
        String aztrasp_denominazione="";
        String aztrasp_codiceidentificativo="";
        String aztrasp_indirizzo="";
        String aztrasp_numerocivico="";
        String aztrasp_cap="";
        String aztrasp_citta="";
        String aztrasp_linguadescr="";

        String primotrasp_codice="";
        String primotrasp_denominazione="";
        String primotrasp_codiceidentificativo="";
        String primotrasp_indirizzo="";
        String primotrasp_numerocivico="";
        String primotrasp_cap="";
        String primotrasp_citta="";
        String primotrasp_linguadescr="";

        String numero_doc="";
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which modifica reads back with
        // LocalDate.parse; no date gives "".
        LocalDate dataRigetto = dtp_datarigetto.getValue();
        String data_doc="";
        String data_rig="";
        if(dataRigetto!=null)
            data_rig = dataRigetto.toString();
        String tipo_speditore="";
        String data_sped="";
        String ora_oper="";
        
        String codice_tipgaranti="";
        String spedgarac_conto="";

        String spedgarac_tipologiagara="";
        String spedgarac_importocau="";

        String destgarac_conto="";
        String destgarac_tipologiagara="";
        String destgarac_importocau="";

        String traspgarac_conto="";
        String traspgarac_tipologiagara="";
        String traspgarac_importocau="";

        String propgarac_conto="";
        String propgarac_tipologiagara="";
        String propgarac_importocau="";
        
        //CONTROLLI FORMALI
        if(codice_modalitatrap.equals(""))
            codice_modalitatrap = "0";

        // Each code in this block starts as "" above, so on this form each ends as "0".
        if(tipo_destinazione.equals(""))
            tipo_destinazione = "0";
        
        if(responsabile_trasp.equals(""))
            responsabile_trasp = "0";

        if(tipo_speditore.equals(""))
            tipo_speditore = "0";

        if(codice_tipgaranti.equals(""))
            codice_tipgaranti = "0";

        if(tipo_messaggio.equals(""))
            tipo_messaggio = "0";
        
        Condizioni r = new Condizioni();
        Regole regole = new Regole();
        String ret = "";
        
        //CONTROLLO SE CI SONO ERRORI, SE CI SONO MI FERMO
        if(errori.size()>0)
        {
            // With entries in errori the method stops before building the JSON, so no request is
            // sent and labelWord is not touched.
            return;
        }else{
            // new BigDecimal("") throws NumberFormatException, so each empty amount becomes "0"
            // first.
            if(spedgarac_importocau.equals(""))
                spedgarac_importocau="0";
            
            if(destgarac_importocau.equals(""))
                destgarac_importocau="0";
            
            if(propgarac_importocau.equals(""))
                propgarac_importocau="0";
            
            if(traspgarac_importocau.equals(""))
                traspgarac_importocau="0";
            
            // The four amounts are added and rounded to two places HALF_UP: "1.005", "0", "0", "0"
            // give 1.01, and all zeros give 0.00.
            BigDecimal importo = new BigDecimal(spedgarac_importocau).add(new BigDecimal(traspgarac_importocau)).add(new BigDecimal(destgarac_importocau)).add(new BigDecimal(propgarac_importocau)).setScale(2, RoundingMode.HALF_UP);
            String tipo_mov = "S";
            // The arguments are matched by position, so their order must follow the signature of
            // makeJSONDAA. insert and update read back keys such as "motivi_rigetto",
            // "data_rigetto", "flag_rigetto", "tipo_mov" and "importo_accisa", so the returned
            // object must carry all of them.
            JSONObject daa =  ricerca_classi.makeJSONDAA(id,tipo_messaggio,"IE819",
                numero_localedraftdaa,
                tipo_destinazione,
                responsabile_trasp,
                unita_trasp,
                durata_trasp,
                flg_differita,
                
                sped_codice,
                sped_denominazione,
                sped_codiceidentificativo,
                sped_indirizzo,
                sped_numerocivico,
                sped_cap,
                sped_citta,
                sped_linguadescr,

                lsped_codice,
                lsped_denominazione,
                lsped_codiceidentificativo,
                lsped_indirizzo,
                lsped_numerocivico,
                lsped_cap,
                lsped_citta,
                lsped_linguadescr,
               
                
                sped_codiceufficio,
                sped_autoritafisc,

                dest_codice,
                dest_denominazione,
                dest_codiceidentificativo,
                dest_eori,
                dest_indirizzo,
                dest_numerocivico,
                dest_cap,
                dest_citta,
                dest_linguadescr,
                
                codice_statomembro,
                numeroserie_esenzione,

                ldest_codice,
                ldest_denominazione,
                ldest_codiceidentificativo,
                ldest_indirizzo,
                ldest_numerocivico,
                ldest_cap,
                ldest_citta,
                ldest_linguadescr,
                
                ufficio_esportazione,
                codice_modalitatrap,
                
                trasp_infagg,
                trasp_linguaingagg,
                aztrasp_codice,
                aztrasp_denominazione,
                aztrasp_codiceidentificativo,
                aztrasp_indirizzo,
                aztrasp_numerocivico,
                aztrasp_cap,
                aztrasp_citta,
                aztrasp_linguadescr,
                primotrasp_codice,
                primotrasp_denominazione,
                primotrasp_codiceidentificativo,
                primotrasp_indirizzo,
                primotrasp_numerocivico,
                primotrasp_cap,
                primotrasp_citta,
                primotrasp_linguadescr,

                numero_doc,
                data_doc,

                tipo_speditore,
                data_sped,
                ora_oper,

                codice_tipgaranti,
                spedgarac_conto,
                spedgarac_tipologiagara,
                spedgarac_importocau,
                destgarac_conto,
                destgarac_tipologiagara,
                destgarac_importocau,
                traspgarac_conto,
                traspgarac_tipologiagara,
                traspgarac_importocau,
                propgarac_conto,
                propgarac_tipologiagara,
                propgarac_importocau,arc,null,null,null,null,null,nazione_accisa,tipo_doc,importo.toString(),tipo_mov,
                null,"","","","","0", data_rig, flg_rigetto, lista_dett,"0","","");
            
            // The choice rests only on flg_modifica: loading a record with modifica leads to
            // update, and a reset form leads to insert.
            if(flg_modifica)
                update(daa);
            else
                insert(daa);
        }
    }
    
    private void insert(JSONObject daa) throws JSONException
    {
        String arc, tipo_doc, nazione_accisa, data_rigetto, flag_rigetto;
        int iterator = 0;
        String tipo_mov = daa.get("tipo_mov").toString();
        String importo_accisa = daa.get("importo_accisa").toString();
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unita_trasp = daa.get("unita_trasp").toString();
        String durata_trasp = daa.get("durata_trasp").toString();
        String flg_differita = daa.get("flg_differita").toString();
        String sped_codice = daa.get("sped_codice").toString();
        String sped_denominazione = daa.get("sped_denominazione").toString();
        String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
        String sped_indirizzo = daa.get("sped_indirizzo").toString();
        String sped_numerocivico = daa.get("sped_numerocivico").toString();
        String sped_cap = daa.get("sped_cap").toString();
        String sped_citta = daa.get("sped_citta").toString();
        String sped_linguadescr = daa.get("sped_linguadescr").toString();
        String lsped_codice = daa.get("lsped_codice").toString();
        String lsped_denominazione = daa.get("lsped_denominazione").toString();
        String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
        String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
        String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
        String lsped_cap = daa.get("lsped_cap").toString();
        String lsped_citta = daa.get("lsped_citta").toString();
        String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
        String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
        String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
        String dest_codice = daa.get("dest_codice").toString();
        String dest_denominazione = daa.get("dest_denominazione").toString();
        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
        String dest_eori = daa.get("dest_eori").toString();
        String dest_indirizzo = daa.get("dest_indirizzo").toString();
        String dest_numerocivico = daa.get("dest_numerocivico").toString();
        String dest_cap = daa.get("dest_cap").toString();
        String dest_citta = daa.get("dest_citta").toString();
        String dest_linguadescr = daa.get("dest_linguadescr").toString();
        String codice_statomembro = daa.get("codice_statomembro").toString();
        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
        String ldest_codice = daa.get("ldest_codice").toString();
        String ldest_denominazione = daa.get("ldest_denominazione").toString();
        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
        String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
        String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
        String ldest_cap = daa.get("ldest_cap").toString();
        String ldest_citta = daa.get("ldest_citta").toString();
        String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
        String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
        String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
        String trasp_infagg = daa.get("trasp_infagg").toString();
        String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
        String aztrasp_codice = daa.get("aztrasp_codice").toString();
        String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
        String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
        String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
        String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
        String aztrasp_cap = daa.get("aztrasp_cap").toString();
        String aztrasp_citta = daa.get("aztrasp_citta").toString();
        String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
        String primotrasp_codice = daa.get("primotrasp_codice").toString();
        String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
        String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
        String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
        String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
        String primotrasp_cap = daa.get("primotrasp_cap").toString();
        String primotrasp_citta = daa.get("primotrasp_citta").toString();
        String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
        String numero_doc = daa.get("numero_doc").toString();
        String data_doc = daa.get("data_doc").toString();
        String tipo_speditore = daa.get("tipo_speditore").toString();
        String data_sped1 = daa.get("data_sped").toString();
        String ora_sped1 = daa.get("ora_sped").toString();
        String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
        String spedgarac_conto = daa.get("spedgarac_conto").toString();
        String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
        String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
        String destgarac_conto = daa.get("destgarac_conto").toString();
        String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
        String destgarac_importocau = daa.get("destgarac_importocau").toString();
        String traspgarac_conto = daa.get("traspgarac_conto").toString();
        String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
        String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
        String propgarac_conto = daa.get("propgarac_conto").toString();
        String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
        String propgarac_importocau = daa.get("propgarac_importocau").toString();
        arc = daa.get("arc").toString();
        nazione_accisa = daa.get("nazione_accisa").toString();
        tipo_doc = daa.get("tipo_doc").toString();
        data_rigetto = daa.get("data_rigetto").toString();
        flag_rigetto = daa.get("flag_rigetto").toString();
       
        String[] valoreVuoto = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String sql = "";
        String data_select="";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer,String[]> ipos = new HashMap<>();
        HashMap<Integer,String[]> alores = new HashMap<>();

        LocalDate data_oper = LocalDate.now();
        LocalTime ora_oper = LocalTime.now();
        // Each part is zero-padded to two digits: 9 h 5 min 7 s gives "09:05:07".
        String ora_operazione = String.format("%02d", ora_oper.getHour()) + ":" +String.format("%02d", ora_oper.getMinute()) + ":" +String.format("%02d", ora_oper.getSecond());
        // This local value shadows the field, so a new record always gets a progressivo computed
        // from its arc.
        String progressivo_data = FXMLDocumentController.ricerca.getProgressivoFromARCData(arc);
            
        // The helper leaves the statement and its parameters in the shared fields of sqlUtil,
        // which are copied into this batch right away because the next sqlUtil call in this method
        // reuses the same fields.
        FXMLDocumentController.sqlUtil.insert_a_testata_ie819( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,
                codice_messaggio,
                numero_localedraftdaa,
                dest_codice,
                dest_denominazione,
                dest_codiceidentificativo,
                dest_eori,
                dest_indirizzo,
                dest_numerocivico,
                dest_cap,
                dest_citta,
                dest_linguadescr,
                ufficio_esportazione,
                arc,
                data_oper.toString(),ora_operazione,tipo_doc,tipo_mov,data_rigetto, flag_rigetto,id_ie815,progressivo_data);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        // Each statement group gets its next integer key (0, 1, 2, …) in the two maps, keeping
        // parameter types and values aligned with strSQL.
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        
        lastID.add(false);
        tipoSQL.add("insert");
        // LAST_INSERT_ID is per connection in MySQL, so the batch must run in this order on one
        // connection for @id_testata to hold the header just inserted.
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        valoreVuoto[0] = "";
        // The SET statement takes no parameters, so its slot holds a single empty string for both
        // types and values.
        ipos.put(iterator, valoreVuoto);
        alores.put(iterator, valoreVuoto);
        iterator++;
        
        // Rows get progressivo "1", "2", "3" for three reasons, in lista_dett order; an empty list
        // sends only the header and the SET.
        JSONArray arrDettagliDaa = daa.getJSONArray("motivi_rigetto");
        for (int i = 0; i < arrDettagliDaa.length(); i++)
        {
            JSONObject obj = arrDettagliDaa.getJSONObject(i);
            String codice_motivo = obj.get("codice_motivo").toString();
            String inf_agg = obj.get("inf_agg").toString();
            String lingua_infagg = obj.get("lingua_infagg").toString();
            
            int posizione = i+1;
            String progressivo = String.valueOf(posizione);
            
            FXMLDocumentController.sqlUtil.insert_a_corpo_ie819( FXMLDocumentController.GLOBAL_AZIENDA,
                   FXMLDocumentController.GLOBAL_SOTTOAZZ,
                   FXMLDocumentController.GLOBAL_ICQRF,
                   codice_motivo,
                   inf_agg,
                   lingua_infagg,
                   "@id_testata",
                   progressivo);
            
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

        // "ON" goes with the parameter arrays in every write batch in this class, while selects
        // use "OFF" with nulls.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The raw reply is handed to the end notification of btnSalva, which looks for "OK".
        wd.labelWord = data_select;
    }
    
    private void update(JSONObject daa) throws JSONException
    {
        String arc, nazione_accisa, tipo_doc, data_rigetto, flag_rigetto;
        // This is the id that modifica stored in the field and salva passed to makeJSONDAA.
        String id = daa.get("id").toString();
        String tipo_mov = daa.get("tipo_mov").toString();
        String importo_accisa = daa.get("importo_accisa").toString();
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unita_trasp = daa.get("unita_trasp").toString();
        String durata_trasp = daa.get("durata_trasp").toString();
        String flg_differita = daa.get("flg_differita").toString();
        String sped_codice = daa.get("sped_codice").toString();
        String sped_denominazione = daa.get("sped_denominazione").toString();
        String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
        String sped_indirizzo = daa.get("sped_indirizzo").toString();
        String sped_numerocivico = daa.get("sped_numerocivico").toString();
        String sped_cap = daa.get("sped_cap").toString();
        String sped_citta = daa.get("sped_citta").toString();
        String sped_linguadescr = daa.get("sped_linguadescr").toString();
        String lsped_codice = daa.get("lsped_codice").toString();
        String lsped_denominazione = daa.get("lsped_denominazione").toString();
        String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();
        String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
        String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
        String lsped_cap = daa.get("lsped_cap").toString();
        String lsped_citta = daa.get("lsped_citta").toString();
        String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
        String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
        String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
        String dest_codice = daa.get("dest_codice").toString();
        String dest_denominazione = daa.get("dest_denominazione").toString();
        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
        String dest_eori = daa.get("dest_eori").toString();
        String dest_indirizzo = daa.get("dest_indirizzo").toString();
        String dest_numerocivico = daa.get("dest_numerocivico").toString();
        String dest_cap = daa.get("dest_cap").toString();
        String dest_citta = daa.get("dest_citta").toString();
        String dest_linguadescr = daa.get("dest_linguadescr").toString();
        String codice_statomembro = daa.get("codice_statomembro").toString();
        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
        String ldest_codice = daa.get("ldest_codice").toString();
        String ldest_denominazione = daa.get("ldest_denominazione").toString();
        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
        String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
        String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
        String ldest_cap = daa.get("ldest_cap").toString();
        String ldest_citta = daa.get("ldest_citta").toString();
        String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
        String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
        String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
        String trasp_infagg = daa.get("trasp_infagg").toString();
        String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();
        String aztrasp_codice = daa.get("aztrasp_codice").toString();
        String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
        String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
        String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
        String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
        String aztrasp_cap = daa.get("aztrasp_cap").toString();
        String aztrasp_citta = daa.get("aztrasp_citta").toString();
        String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();
        String primotrasp_codice = daa.get("primotrasp_codice").toString();
        String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();
        String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
        String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
        String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
        String primotrasp_cap = daa.get("primotrasp_cap").toString();
        String primotrasp_citta = daa.get("primotrasp_citta").toString();
        String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
        String numero_doc = daa.get("numero_doc").toString();
        String data_doc = daa.get("data_doc").toString();
        String tipo_speditore = daa.get("tipo_speditore").toString();
        String data_sped1 = daa.get("data_sped").toString();
        String ora_sped1 = daa.get("ora_sped").toString();
        String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
        String spedgarac_conto = daa.get("spedgarac_conto").toString();
        String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
        String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
        String destgarac_conto = daa.get("destgarac_conto").toString();
        String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
        String destgarac_importocau = daa.get("destgarac_importocau").toString();
        String traspgarac_conto = daa.get("traspgarac_conto").toString();
        String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();
        String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
        String propgarac_conto = daa.get("propgarac_conto").toString();
        String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
        String propgarac_importocau = daa.get("propgarac_importocau").toString();
        arc = daa.get("arc").toString();
        nazione_accisa = daa.get("nazione_accisa").toString();
        tipo_doc = daa.get("tipo_doc").toString();
        data_rigetto = daa.get("data_rigetto").toString();
        flag_rigetto = daa.get("flag_rigetto").toString();
       
        int iterator = 0;
        String[] valoreVuoto = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String sql = "";
        String data_select="";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer,String[]> ipos = new HashMap<>();
        HashMap<Integer,String[]> alores = new HashMap<>();

        FXMLDocumentController.sqlUtil.delete_a_testata_ie819(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        
        // Rows are deleted by the old header id, so no reason from the previous version survives
        // the save.
        FXMLDocumentController.sqlUtil.delete_a_corpo_ie819(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
       
        // The operation date and time are reset to now on every save, not kept from the first
        // insert.
        LocalDate data_oper = LocalDate.now();
        LocalTime ora_oper = LocalTime.now();
        String ora_operazione = String.format("%02d", ora_oper.getHour()) + ":" +String.format("%02d", ora_oper.getMinute()) + ":" +String.format("%02d", ora_oper.getSecond());
        
        FXMLDocumentController.sqlUtil.insert_a_testata_ie819( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,
                codice_messaggio,
                numero_localedraftdaa,
                dest_codice,
                dest_denominazione,
                dest_codiceidentificativo,
                dest_eori,
                dest_indirizzo,
                dest_numerocivico,
                dest_cap,
                dest_citta,
                dest_linguadescr,
                ufficio_esportazione,
                arc,
                data_oper.toString(),ora_operazione,tipo_doc,tipo_mov,data_rigetto, flag_rigetto, id_ie815,progressivo_data);

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        
        lastID.add(false);
        tipoSQL.add("insert");
        // Captures the id of the header just re-inserted, so the rows below attach to it.
        strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        valoreVuoto[0] = "";
        ipos.put(iterator, valoreVuoto);
        alores.put(iterator, valoreVuoto);
        iterator++;
        
        JSONArray arrDettagliDaa = daa.getJSONArray("motivi_rigetto");
        for (int i = 0; i < arrDettagliDaa.length(); i++)
        {
            JSONObject obj = arrDettagliDaa.getJSONObject(i);
            String codice_motivo = obj.get("codice_motivo").toString();
            String inf_agg = obj.get("inf_agg").toString();
            String lingua_infagg = obj.get("lingua_infagg").toString();
            
            int posizione = i+1;
            String progressivo = String.valueOf(posizione);
            
            FXMLDocumentController.sqlUtil.insert_a_corpo_ie819( FXMLDocumentController.GLOBAL_AZIENDA,
                   FXMLDocumentController.GLOBAL_SOTTOAZZ,
                   FXMLDocumentController.GLOBAL_ICQRF,
                   codice_motivo,
                   inf_agg,
                   lingua_infagg,
                   "@id_testata",
                   progressivo);
            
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

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The reply goes to labelWord, which the end notification of btnSalva checks for "OK".
        wd.labelWord = data_select;
        
        
    }

    /**
     * Deletes the selected header and its rows once the user types PROCEDI. Nothing happens when
     * no row is selected, when its arc is empty, or when getColumn_invio is true. On success it
     * clears flg_modifica, resets the form and reloads the list; an "#ERR" reply shows an alert
     * with the reply text.
     */
    @FXML private void btnElimina(ActionEvent event) 
    {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            String arc = oper.getColumn_arc();
            boolean invio = oper.getColumn_invio();
            if(!arc.equals("") && !invio)
            {
                // The header text reads like "IE819/<numero> del <data>", built from the columns
                // of the selected row.
                String operazione = oper.getColumn_tipooperazione()+"/"+oper.getColumn_numero()+" del "+oper.getColumn_data();
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare la cancellazione dell'operazione "+operazione+" ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                if (resultim.isPresent())
                {
                    // Trimming once is enough: " PROCEDI " is accepted, but "procedi" is rejected
                    // because equals is case-sensitive.
                    if(resultim.get().trim().trim().equals("PROCEDI"))
                    {
                        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification(result -> 
                        {
                            // "#ERR" without the colon matches both server error replies and the
                            // "#ERR:" prefix added by the catch below.
                            if(wd.labelWord.contains("#ERR"))
                            {
                                // The reply is copied before the field is nulled, because the
                                // alert needs it.
                                String h = wd.labelWord;
                                wd = null;
                                FXMLDocumentController.util.alertWindow(stack,  h ,"ERRORE","ERRORE");
                            }else
                            {
                                flg_modifica = false;
                                FXMLDocumentController.toast.startToast("Operazione correttamente eseguita","SUCCESSO", "SUCCESSO");
                                Platform.runLater(new Runnable() 
                                {
                                    @Override
                                    public void run() 
                                    {
                                        resetta();
                                    }
                                });
                                wd = null;
                                // refreshList creates its own new WorkIndicatorDialog, so the list
                                // reload does not depend on the one that just finished.
                                refreshList("");
                            }
                        });
                        wd.exec("123", inputParam -> 
                        {
                            try 
                            {
                                // Uses the row captured when the button was pressed, even if the
                                // selection changes while the request runs.
                                elimina(oper.getColumn_id());
                            }catch (Exception ex) 
                            {
                                wd.labelWord = "#ERR:" + ex.toString();
                            }
                            return 1;
                        });
                    }
                }
            }
        }
    }
    
    /**
     * Sends one write batch that deletes the header with this id and its rows, and puts the raw
     * reply into labelWord for the end notification of btnElimina.
     */
    private void elimina(String id) throws JSONException
    {
        int iterator = 0;
        String[] valoreVuoto = new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer,String[]> ipos = new HashMap<>();
        HashMap<Integer,String[]> alores = new HashMap<>();
        
        FXMLDocumentController.sqlUtil.delete_a_testata_ie819(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
        
        FXMLDocumentController.sqlUtil.delete_a_corpo_ie819(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
       
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            wd.labelWord = data_select;
    }
    
    /**
     * Loads the selected header into the form inside exec; with no row selected the body does
     * nothing and no message appears. Errors are prefixed "#ERR:" and shown as a toast.
     */
    @FXML private void btnModifica(ActionEvent event)
    {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> 
        {
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals(""))
            {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> 
        {
            try 
            { 
                ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
                if(oper!=null)
                {
                    modifica(oper.getColumn_id(),false);
                }
            }catch (Exception ex)
            {
                wd.labelWord = "#ERR:" + ex.getMessage();  
            }
            return 1;
        });
    }
    
    /**
     * Reads one header by id, loads its reason rows through getMotiviRigetto, fills the form on
     * the UI thread and, on success, marks the form for update. With duplica true the id field and
     * flg_modifica are not set for editing, so a later save inserts the loaded values as a new
     * record.
     */
    private void modifica(String id,boolean duplica) throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String sql = "SELECT "
        + "   a.azienda, \n" +
"  a.sotto_az, \n" +
"  a.cod_accisa, \n" +
"  a.utente,\n" +
"  a.codice_messaggio,\n" +
"  a.numero_localedraftdaa,\n" +
"  a.dest_codice,\n" +
"  a.dest_denominazione,\n" +
"  a.dest_codiceidentificativo,\n" +
"  a.dest_eori,\n" +
"  a.dest_indirizzo,\n" +
"  a.dest_numerocivico,\n" +
"  a.dest_cap,\n" +
"  a.dest_citta,\n" +
"  a.dest_linguadescr,\n" +
"  a.ufficio_esportazione,\n" +
"  a.arc, "+
" a.data_operazione, "+
" a.ora_operazione, "+
" a.tipo_mov, "+
" a.data_rigetto, "+
" a.flg_rigettodaa, "+
" a.tipo_doc,  "+
" a.id_ie815,"+
"IFNULL(progressivo_data,0) AS progressivo_data"
        + " FROM a_testata_ie819 AS a"
        + " WHERE a.id="+id;

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On an "#ERR:" reply nothing changes: the form, id and flg_modifica keep their values,
        // and no message is set.
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // When no row is found the loop does nothing, yet flg_modifica is still set below.
            for (int i = 0; i < arrayJson.length(); i++) 
            {
                JSONObject daa = arrayJson.getJSONObject(i);

                String tipo_doc = daa.get("tipo_doc").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                progressivo_data = daa.get("progressivo_data").toString();

                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String dest_codice = daa.get("dest_codice").toString();
                String dest_denominazione = daa.get("dest_denominazione").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                String dest_eori = daa.get("dest_eori").toString();
                String dest_indirizzo = daa.get("dest_indirizzo").toString();
                String dest_numerocivico = daa.get("dest_numerocivico").toString();
                String dest_cap = daa.get("dest_cap").toString();
                String dest_citta = daa.get("dest_citta").toString();
                String dest_linguadescr = daa.get("dest_linguadescr").toString();
                String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                String arc = daa.get("arc").toString();
                // A SQL NULL comes back as "null" through toString; removing it yields "", so the
                // picker is cleared instead of failing to parse.
                String data_rigetto = daa.get("data_rigetto").toString().replace("null", "");
                String flg_rigettodaa = daa.get("flg_rigettodaa").toString();
                String id_ie815 = daa.get("id_ie815").toString();
                
                // Only a real edit takes over the id; a duplicate leaves the field as it was.
                if(!duplica)
                    this.id = id;
                
                this.id_ie815 = id_ie815;
                
                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
                // Rows are read for the source id even when duplicating, so the copy starts with
                // the same reasons.
                List<ColumnTableMotiviRigetto> corpo = ricer.getMotiviRigetto(id);
                String descr_dest = FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                
                Platform.runLater(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        // Clearing first stops rows from a previously loaded record from piling
                        // up.
                        lista_dett.clear();
                        if(corpo!=null)
                        {
                            lista_dett.addAll(corpo);
                        }
                        editText_arc.setText(arc);
                        editText_ie815.setText(numero_localedraftdaa);
                        
                        editText_codiceidentificativodest.setText(dest_codiceidentificativo);
                        editText_codiceeoridest.setText(dest_eori);
                        editText_capdest.setText(dest_cap);
                        editText_cittadest.setText(dest_citta);
                        // Guarded so that a three-character stored code does not open the customer
                        // search.
                        caricamento = true;
                        editText_codicedest.setText(dest_codice);
                        caricamento = false;
                        editText_codiceufficioesp.setText(ufficio_esportazione);
                        editText_denominazionedest.setText(dest_denominazione);
                        editText_indirizzodest.setText(dest_indirizzo);
                        editText_numerocivicodest.setText(dest_numerocivico);
                        
                        // An empty date clears the picker.
                        if(!data_rigetto.equals(""))
                        {
                            // The stored value must be ISO yyyy-MM-dd, the form salva writes;
                            // other text makes LocalDate.parse throw inside this runnable.
                            LocalDate dataRigettoLocale = LocalDate.parse(data_rigetto);
                            dtp_datarigetto.setValue(dataRigettoLocale);
                        }
                        else
                            dtp_datarigetto.setValue(null);
                        // An empty stored language leaves the combo on whatever it showed before.
                        if(!dest_linguadescr.equals(""))
                        {
                            try {
                                CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(dest_linguadescr, descr_dest);
                                cmbx_linguadescrdest.getSelectionModel().select(lingua);
                            } catch (Exception ex) {
                                 Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        
                        if(flg_rigettodaa.equals("1"))
                            flg_rigetto.selectedProperty().set(true);
                        else
                            flg_rigetto.selectedProperty().set(false);
                    }
                });
            }
            // Runs after the loop, so it is set even when the loop found no row.
            if(!duplica)
               flg_modifica = true;
            else
                flg_modifica = false;
        }
    }
    
    /**
     * Posts resetta to the UI thread inside exec, then reloads the full list in the end
     * notification.
     */
    @FXML private void btnResetta(ActionEvent event)
    {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> 
        {
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals(""))
            {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            refreshList("");
        });
        wd.exec("123", inputParam -> 
        {
            try 
            {
                Platform.runLater(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        resetta();
                    }
                });
            }catch (Exception ex) 
            {
                wd.labelWord = ex.getMessage();  
            }
            return 1;
        });
    }
    
    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value)
    {
        // Doubles backslashes and single quotes so the value stays inside its quotes: a'b\c
        // becomes a''b\\c. A null value throws NullPointerException.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Opens an undecorated modal search window, then turns the values it returns into a WHERE
     * filter for refreshList. Each non-empty value adds one escaped condition: arc "AB" alone
     * gives " AND arc LIKE '%AB%' ". When every value is empty, the table is left as it was.
     */
    @FXML private void btnRicerca(ActionEvent event)
    {
        try 
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchButtonEAD controller = loader.getController();
            // The press stores where the pointer sits inside the scene; dragging then places the
            // window at screen position minus that offset. A press at scene (30,10) with the
            // pointer at screen (500,300) puts the window at (470,290).
            controller.parent.setOnMousePressed(new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event) 
                {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    // The window goes semi-transparent while dragged; releasing the mouse restores
                    // full opacity.
                    stage.setOpacity(0.8f);
                }
            });
            controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent event)
                {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            // With no title bar the window cannot be moved by the system, so the mouse handlers
            // above provide moving.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(((Node)event.getSource()).getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();
                        
            String ander = "";
            String arc = controller.getArc();
            String numero_localdraft = controller.getNumero_localedraft();
            String dadata = controller.getDadata();
            String adata = controller.getAdata();
            if(!arc.equals(""))
                ander = ander+" AND arc LIKE '%"+escapeSql(arc)+"%' ";
            if(!numero_localdraft.equals(""))
                ander = ander+" AND numero_localedraftdaa LIKE '%"+escapeSql(numero_localdraft)+"%' ";
            // The date bounds are compared with >= and <= against data_operazione, in whatever
            // text form the search window returns.
            if(!dadata.equals(""))
                ander = ander+" AND data_operazione>='"+escapeSql(dadata)+"' ";
            if(!adata.equals(""))
                ander = ander+" AND  data_operazione<='"+escapeSql(adata)+"' ";
            
            if(!ander.equals(""))
                refreshList(ander);
            
        } catch (Exception e) 
        {
            // Failures here only reach standard output; no alert is shown.
            System.out.println(e.toString());
        }
    }

    /**
     * Opens the customer search with no preset text; a failure is only logged.
     */
    @FXML private void btnCercaDestinatario(ActionEvent event)
    {
        try 
        {
            ricercaSoggettoDest("",RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) 
        {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the FinestraMotiviRigetto window and, after it closes, adds one reason row to
     * lista_dett from its getters. The row is not saved until salva runs. A null or empty
     * codice_motivo, for example when the window is closed without a choice, adds nothing.
     */
    @FXML private void btnAggiungiDettDAA(ActionEvent event) 
    {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraMotiviRigetto.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("NOTA");
            stage.setScene(new Scene((Pane) loader.load()));

            FinestraMotiviRigettoController controller = loader.getController();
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
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            // The owner is the form's window, so the modal popup stays in front of it.
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            String codice_motivo = controller.getCodice_motivo();
            String descr_codicemotivo = controller.getDescr_codicemotivo();
            String infagg = controller.getInfagg();
            String lingua_infagg = controller.getLingua_infagg();
            String descr_linguainfagg = controller.getDescr_linguainfagg();
            if(codice_motivo!=null)
            {
                if(!codice_motivo.equals(""))
                    lista_dett.add(new ColumnTableMotiviRigetto("", codice_motivo, infagg, lingua_infagg, descr_linguainfagg, descr_codicemotivo));
            }
            } catch (IOException ex) {
             Logger.getLogger(Ie819Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
    }

    /**
     * Removes the selected reason row from memory only; the database changes at the next save,
     * when update deletes and re-inserts all rows.
     */
    @FXML private void btnEliminaDettDAA(ActionEvent event) 
    {
        ColumnTableMotiviRigetto oper = table_dettda.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            lista_dett.remove(oper);
        }
        table_dettda.refresh();
    }

    /**
     * Opens the IE815 picker and, when it returns a non-empty arc, copies arc, local draft number
     * and id into the form, then loads that record's recipient. An empty arc, for example after
     * cancelling, leaves the form untouched.
     */
    @FXML private void btnRicercaIE815(ActionEvent event)
    {
        try 
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraRicercaDAAie815.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("IE815");
            stage.setScene(new Scene((Pane) loader.load()));

            FinestraRicercaDAAie815Controller controller = loader.getController();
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
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            if(!controller.getArc().equals(""))
            {
                editText_arc.setText(controller.getArc());
                editText_ie815.setText(controller.getNumero_localedraft());
                // The picked id is stored with the IE819 header on save and is kept until resetta
                // clears it.
                this.id_ie815 = controller.getId();
                fillDestinatatio(this.id_ie815);
           }
            
        } catch (IOException ex) 
        {
            Logger.getLogger(Ie819Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Reads the a_testata_ie815 header with this id and copies its recipient data into the
     * recipient fields, plus its export office. Of the columns read, only the dest_* values, the
     * EORI and ufficio_esportazione reach the form. Errors appear as a toast.
     */
    private void fillDestinatatio(String id_ie815) 
    {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> 
        {
            if(wd!=null && wd.labelWord!=null && !wd.labelWord.equals(""))
            {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> 
        {
            try 
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                String sql = "SELECT "
                + "   a.azienda, \n" +
                "  a.sotto_az, \n" +
                "  a.cod_accisa, \n" +
                "  a.utente,\n" +
                "  a.dest_codice,\n" +
                "  a.dest_denominazione,\n" +
                "  a.dest_codiceidentificativo,\n" +
                "  a.dest_eori,\n" +
                "  a.dest_indirizzo,\n" +
                "  a.dest_numerocivico,\n" +
                "  a.dest_cap,\n" +
                "  a.dest_citta,\n" +
                "  a.dest_linguadescr,\n" +
                "  a.codice_statomembro,\n" +
                "  a.numeroserie_esenzione,\n" +
                "  a.ldest_codice,\n" +
                "  a.ldest_denominazione,\n" +
                "  a.ldest_codiceidentificativo,\n" +
                "  a.ldest_indirizzo,\n" +
                "  a.ldest_numerocivico,\n" +
                "  a.ldest_cap,\n" +
                "  a.ldest_citta,\n" +
                "  a.ldest_linguadescr,\n" +
                "  a.ufficio_esportazione \n"+
                "FROM a_testata_ie815"
                + " AS a WHERE a.id="+id_ie815;
                strSQL.add(sql);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) 
                    {
                        JSONObject daa = arrayJson.getJSONObject(i);
                        String dest_codice = daa.get("dest_codice").toString();
                        String dest_denominazione = daa.get("dest_denominazione").toString();
                        String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();
                        String dest_eori = daa.get("dest_eori").toString();
                        String dest_indirizzo = daa.get("dest_indirizzo").toString();
                        String dest_numerocivico = daa.get("dest_numerocivico").toString();
                        String dest_cap = daa.get("dest_cap").toString();
                        String dest_citta = daa.get("dest_citta").toString();
                        String dest_linguadescr = daa.get("dest_linguadescr").toString();
                        String codice_statomembro = daa.get("codice_statomembro").toString();
                        String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
                        String ldest_codice = daa.get("ldest_codice").toString();
                        String ldest_denominazione = daa.get("ldest_denominazione").toString();
                        String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
                        String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
                        String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
                        String ldest_cap = daa.get("ldest_cap").toString();
                        String ldest_citta = daa.get("ldest_citta").toString();
                        String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
                        String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                        // The descriptions are looked up before the runnable, so the UI runnable
                        // only sets values.
                        String descr_dest = FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                        String descr_ldest = FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                        
                        Platform.runLater(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                editText_codiceidentificativodest.setText(dest_codiceidentificativo);
                                editText_codiceeoridest.setText(dest_eori);
                                editText_capdest.setText(dest_cap);
                                editText_cittadest.setText(dest_citta);
                                // Guarded so the copied three-character code does not reopen the
                                // customer search.
                                caricamento = true;
                                editText_codicedest.setText(dest_codice);
                                caricamento = false;
                                editText_codiceufficioesp.setText(ufficio_esportazione);
                                editText_denominazionedest.setText(dest_denominazione);
                                editText_indirizzodest.setText(dest_indirizzo);
                                editText_numerocivicodest.setText(dest_numerocivico);
                                // An empty language in the IE815 record leaves the combo selection
                                // unchanged.
                                if(!dest_linguadescr.equals(""))
                                {
                                    try {
                                        CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(dest_linguadescr, descr_dest);
                                        cmbx_linguadescrdest.getSelectionModel().select(lingua);
                                    } catch (Exception ex) {
                                         Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });
                            
                      
                    }
                }
            }catch (Exception ex)
            {
                // The message is shown as an error toast by the end notification; the form keeps
                // the values it already had.
                wd.labelWord = ex.getMessage();  
            }
            return 1;
        });
    }
}
