/*
 * Lists, creates, edits and deletes IE810 header rows in table a_testata_ie810 on a remote
 * database server, always filtered by the company, sub-company and excise code held as globals in
 * FXMLDocumentController. Every database access builds SQL text, wraps it with
 * util.makeStringJsonDB and sends it through sk1Comm.ServerEsecuteRequest with the
 * "dbInteraction#@" prefix. A select reply containing "#ERR:" is ignored, while write replies are
 * stored in wd.labelWord for the caller. Each long action runs in a WorkIndicatorDialog: its exec
 * lambda does the server work and leaves any reply or error text in wd.labelWord, and the task-end
 * notification then shows a toast and updates the form. The fields flg_modifica, id and id_ie815
 * are shared between handlers: modifica sets them, so salva replaces the loaded row instead of
 * inserting a new one, and resetta clears the flag again.
 */
package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.controller.FinestraRicercaDAAie815Controller;
import belbezo.controller.SearchButtonEAD;

import java.io.IOException;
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie810Controller implements Initializable
{
     
    /**
     * Root pane passed to util.alertWindow when a deletion reply carries an error.
     */
    @FXML
    private StackPane stack;
    /**
     * Shows the rows of lista; the selected row is the target of btnModifica and btnElimina.
     */
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_id;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_tipooper;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_numero;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_data;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_arc;
    @FXML
    private TableColumn<ColumnTableOperazioniBelbezo, String> column_progressivo;
     
    /**
     * Reason-code picker, filled from lista_modalitatrasp (rows of belbezo_t_011); its selected
     * code becomes codice_motivo in salva.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    
    @FXML
    private TextField editText_infaggtrasp;    
    /**
     * Language picker for the additional information, filled from lista_linguadescr (rows of
     * belbezo_t_001); its selected code becomes lingua_infagg.
     */
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;    
     
    /**
     * Backing list of the table; refreshList clears and refills it on each call.
     */
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();
    
    ObservableList<CodiceDescrizioneComboBox> lista_t014 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_linguadescr = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipodest = FXCollections.observableArrayList();    
    ObservableList<CodiceDescrizioneComboBox> lista_resptrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_unitamisuratrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_modalitatrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipsped = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipologiagarante = FXCollections.observableArrayList();
    
    /**
     * True after modifica has loaded a row, so the next salva calls update instead of insert;
     * resetta and a successful deletion set it back to false.
     */
    boolean flg_modifica = false;
    
    /**
     * Dialog of the current background action; each button creates a new one, and the exec and
     * end-notification lambdas read and write its labelWord.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Holds numero_localedraftdaa of the linked IE815 draft, set by btnRicercaIE815 or modifica.
     */
    @FXML
    private TextField editText_ie815;
    /**
     * Holds the ARC of the linked IE815 draft; salva reads the ARC from here, not from the arc
     * field.
     */
    @FXML
    private TextField editText_arc;
    
    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
         
         
       // PropertyValueFactory looks up getters by these property names on
       // ColumnTableOperazioniBelbezo, so each string must match a getter there; column_tipooper
       // reads the "column_tipooperazione" property.
       column_arc.setCellValueFactory(new PropertyValueFactory<>("column_arc"));
       column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
       column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
       column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
       column_tipooper.setCellValueFactory(new PropertyValueFactory<>("column_tipooperazione"));
       column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
       
       table.setItems(lista);
       
       
       
       // Deferred with runLater so that table.getScene() already has a window when the dialog is
       // created with it as owner.
       Platform.runLater(new Runnable()
       {
            @Override
            public void run()
            {
                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                // Runs after the exec lambda: an error text is shown as a toast, then the combo
                // boxes get their item lists, which are complete by this point.
                wd.addTaskEndNotification(result ->
                {
                    if (wd != null && wd.labelWord!=null && !wd.labelWord.equals(""))
                    {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                    
                    cmbx_linguainfaggtrasp.setItems(lista_linguadescr);
                    
                    cmbx_codicemodtrasp.setItems(lista_modalitatrasp);
                    
                });
                // Both lookup lists are loaded before the table; any exception stops the sequence
                // and its message becomes the error shown by the end notification.
                wd.exec("123", inputParam ->
                {
                    try
                    {
                        fillComboBoxLinguadescr();
                        fillComboBoxCodiceMotivo();
                        refreshList("");
                    } 
                    catch (Exception ex)
                    {
                       wd.labelWord=ex.getMessage();
                    }
                    // The returned value is not read by the end notification above.
                    return 1;
                });
            }
       });
 
    }
    
    
    /**
     * Clears the form and the edit state so that the next save inserts a new row; the id field
     * keeps its old value, but only update reads it.
     */
    private void resetta()
    {
       flg_modifica = false;
       editText_infaggtrasp.setText("");
       editText_arc.setText("");
       editText_ie815.setText("");
       // Unlinks the IE815 draft, so an insert made without a new IE815 search passes an empty
       // id_ie815.
       id_ie815 = "";
       
       // Index 0 of both lookup lists is the null placeholder added by the fill methods, so these
       // calls leave the pickers with no code selected.
       cmbx_linguainfaggtrasp.getSelectionModel().selectFirst();
       
       cmbx_codicemodtrasp.getSelectionModel().clearSelection();
       cmbx_codicemodtrasp.getSelectionModel().selectFirst();
        
    }
    
   /**
    * Reloads the table with the IE810 rows of the current company; ander is appended as raw SQL,
    * so it must start with " AND", e.g. " AND arc LIKE '%12%' " narrows the WHERE clause to ARCs
    * containing 12.
    */
   private void refreshList(String ander) throws JSONException
   {
       List<String> tipoSQL = new ArrayList<>();
       List<String> strSQL = new ArrayList<>();
       List<Integer> lenghtBidimensionalArray = new ArrayList<>();
       List<Boolean> lastID = new ArrayList<>();
       String str = "";
       String data_select = "";
       // The parallel lists hold one entry per statement: here one select, with no last-id request
       // and length 0.
       lastID.add(false);
       // Cleared before the query, so after a "#ERR:" reply the table stays empty.
       lista.clear();
       
       // IFNULL turns missing date and time into empty strings, so a row with neither is shown
       // with a date column of a single space.
       str = "SELECT id,numero_localedraftdaa,IFNULL(data_operazione,'') AS data_sped,IFNULL(ora_operazione,'') AS ora_sped,arc,inviato,progressivo ";
       str += " FROM a_testata_ie810 ";
       str += "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' ";
       str += "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ";
       str += "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";
       str += "AND codice_messaggio='IE810' ";       
 
       if(!ander.equals(""))
          str+=ander;
       
       strSQL.add(str);
       tipoSQL.add("select");
       lenghtBidimensionalArray.add(0);
       String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
       // Only a reply without "#ERR:" is parsed; an error reply leaves the list empty without any
       // message.
       if (!data_select.contains("#ERR:"))
       {
              
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           for (int i = 0; i < arrayJson.length(); i++)
           {
               JSONObject rec = arrayJson.getJSONObject(i);
                
               String id = rec.get("id").toString();
               String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
               String arc = rec.get("arc").toString();
               String data_sped = rec.get("data_sped").toString();
               String ora_sped = rec.get("ora_sped").toString();
               String progressivo = rec.get("progressivo").toString();
               // Constant, because the query only returns rows whose codice_messaggio is IE810.
               String codice_messaggio="IE810";
               // Boolean.parseBoolean gives true only for the text "true" in any letter case; any
               // other stored value counts as not sent and so can be edited or deleted.
               boolean invio = Boolean.parseBoolean(rec.get("inviato").toString());
                
               // Arguments in order: id, message code shown as the operation type, date and time
               // joined by a space, draft number, ARC, sent flag, progressive number, and three
               // empty strings.
               lista.add(new ColumnTableOperazioniBelbezo(id,codice_messaggio, data_sped+" "+ora_sped, numero_localedraftdaa, arc, invio, progressivo,"","",""));
           }
 
       }
    }
    
    /**
     * Loads the reason codes of belbezo_t_011, sorted by description, into lista_modalitatrasp
     * behind a leading null entry that stands for no reason.
     */
    private void fillComboBoxCodiceMotivo() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);
       
        lista_modalitatrasp.clear();
        lista_modalitatrasp.add(null);
       
       str = "SELECT codice,descrizione FROM belbezo_t_011 ORDER BY descrizione ASC";
       strSQL.add(str);
       tipoSQL.add("select");
       lenghtBidimensionalArray.add(0);
       String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
       if (!data_select.contains("#ERR:"))
       {
              
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
               JSONObject rec = arrayJson.getJSONObject(i);
               // codice is read through toString, so any JSON value type is accepted for it.
               String codice = rec.get("codice").toString();
               String descrizione = rec.getString("descrizione");

               lista_modalitatrasp.add(new CodiceDescrizioneComboBox(codice,descrizione));
           }
 
       }
    }
    
    /**
     * Loads the language codes of belbezo_t_001, sorted by description, into lista_linguadescr
     * behind a leading null entry that stands for no language.
     */
    private void fillComboBoxLinguadescr() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);
       
        lista_linguadescr.clear();
        lista_linguadescr.add(null);
        
       str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
       strSQL.add(str);
       tipoSQL.add("select");
       lenghtBidimensionalArray.add(0);
       String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
       if (!data_select.contains("#ERR:"))
       {
              
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
               JSONObject rec = arrayJson.getJSONObject(i);
               String codice = rec.getString("codice");
               String descrizione = rec.getString("descrizione");
               lista_linguadescr.add(new CodiceDescrizioneComboBox(codice,descrizione));
           }
 
       }
    }
    
    /**
     * Saves the form on a background task; on completion, a reply containing "#ERR" is shown as an
     * error, while any other non-empty text leads to the success toast, a form reset and a table
     * reload.
     */
    @FXML
    private void btnSalva(ActionEvent event)
    {
       wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
       wd.addTaskEndNotification(result ->
       {
           // An empty or null labelWord shows nothing and leaves the form as it is.
           if (wd != null && wd.labelWord!=null && !wd.labelWord.equals(""))
           {
               if(wd.labelWord.contains("#ERR"))
               {
                   
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
               }
               else
               {
                   try
                   {
                   
                        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                       
                        resetta();
                        refreshList("");               
                   } 
                   catch (JSONException ex)
                   {
                       Logger.getLogger(Ie810Controller.class.getName()).log(Level.SEVERE, null, ex);
                   }
               }
           }
       });
       wd.exec("123", inputParam ->
       {
           try
           {
               salva();
            } catch (Exception ex)
            {
               wd.labelWord=ex.getMessage();
            }
            return 1;
       });
        
    }

    /**
     * Deletes the selected row after a typed confirmation; rows already sent (invio true) are left
     * untouched with no message.
     */
    @FXML
    private void btnElimina(ActionEvent event)
    {
       ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
       if(oper!=null)
       {
           boolean invio = oper.getColumn_invio();
           if(!invio)
           {
               // Text for the confirmation header, e.g. "IE810/15 del " followed by the row's date
               // and time.
               String operazione = oper.getColumn_tipooperazione() + "/" + oper.getColumn_numero() + " del " + oper.getColumn_data();
               TextInputDialog dialogim = new TextInputDialog("");
                 dialogim.setTitle("SICUREZZA");
                 dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + operazione + " ?");
                 dialogim.setContentText("Password (PROCEDI):");
                 Optional<String> resultim = dialogim.showAndWait();

                 // The input is trimmed and compared case-sensitively with the confirmation word;
                 // Cancel or any other text aborts without a message.
                 if (resultim.isPresent()  && resultim.get().trim().trim().equals("PROCEDI"))
                 {
                       
                      wd= new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                      wd.addTaskEndNotification(result ->
                      {
                           // labelWord is always set by the exec lambda below, either to the
                           // server reply by elimina or to an "#ERR: " message.
                           if(wd.labelWord.contains("#ERR"))
                           {
                               String h= wd.labelWord;
                               // The message is copied before wd is cleared, because the alert
                               // needs it after the reference is gone.
                               wd=null;
                               FXMLDocumentController.util.alertWindow(stack,h, "ERRORE","ERRORE");                    
                           }
                           else
                           {
                                try
                                {
                                    flg_modifica =false;
                                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                                    // Form reset on the FX thread; the table reload below runs in
                                    // this notification directly.
                                    Platform.runLater(new Runnable()
                                    {
                                       @Override
                                       public void run()
                                       {
                                          resetta();
                                       }
                                    });

                                    wd = null;
                                    refreshList("");               
                                } 
                                catch (JSONException ex)
                                {
                                   Logger.getLogger(Ie813Controller.class.getName()).log(Level.SEVERE, null, ex);
                               }              
                               
                           }
                      });
                      wd.exec("123", inputParam ->
                      {
                           try
                           {
                               
                                elimina(oper.getColumn_id());
                               
                           } 
                           catch (Exception ex)
                           {
                                // The "#ERR: " prefix sends exceptions into the error branch of
                                // the end notification.
                                wd.labelWord="#ERR: "+ex.getMessage();
                                
                           }
                          return 1;
                      });                     
                 }
              
           }
       }
       
    }
    /**
     * id of the row loaded by modifica; salva passes it into the JSON, and update deletes the row
     * with this id.
     */
    String id="";
    /**
     * ARC of the row loaded by modifica; salva reads the ARC from editText_arc instead.
     */
    String arc="";
    
    /**
     * Deletes the row with the given id in one write request; the server reply goes to
     * wd.labelWord for the end notification.
     */
    private void elimina(String id) throws JSONException
    {
        int iterator=0;
        String res[]=new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
       
       HashMap<Integer, String[]> ipos = new HashMap<>();
       HashMap<Integer, String[]> alores = new HashMap<>();
       
       // sqlUtil prepares the delete statement; its SQL text, statement types, lengths, last-id
       // flags and parameter types and values are read back from sqlUtil's public lists right
       // after the call.
       FXMLDocumentController.sqlUtil.delete_a_testata_ie810(id);
           
       strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
       tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
       lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
       lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
       // Parameter types and values are keyed by statement index (0 here) and turned into
       // two-dimensional arrays, one row per statement, for makeStringJsonDB.
       ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
       alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
       iterator++;
       tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
       valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
       // "ON" is passed for write batches that carry parameter arrays, while the selects in this
       // class pass "OFF" with null arrays.
       String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
       wd.labelWord=data_select;
    }

    /**
     * Loads the selected unsent row into the form on a background task; an exception message is
     * shown as an error toast.
     */
    @FXML
    private void btnModifica(ActionEvent event)
    {
       ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();
       if(oper!=null)
       { 
           boolean invio=oper.getColumn_invio();
           if(!invio)
           {

            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result ->
            {
                if (wd != null && wd.labelWord!=null && !wd.labelWord.equals(""))
                {
                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }

            });
            wd.exec("123", inputParam ->
            {
                try
                {
                     if (oper != null)
                         modifica(oper.getColumn_id());
                     
                } 
                catch (Exception ex)
                {
                    wd.labelWord=ex.getMessage();
                }
                return 1;
            });

        }           
       }
        
    }
    
    /**
     * Reads one row by id and fills the form with it; id comes from the table's id column and is
     * placed straight into the WHERE clause.
     */
    private void modifica(String id) throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        lastID.add(false);
        
       str=    "SELECT    a.azienda, \n" +
                "  a.sotto_az, \n" +
                "  a.cod_accisa, \n" +
                "  a.utente,\n" +
                "  a.codice_messaggio,\n" +
                "  a.numero_localedraftdaa,\n" +
                "  a.codice_motivo,\n" +
                "  a.inf_agg,\n" +
                "  a.lingua_infagg,\n" +
                "  a.id_ie815,\n" +
                "  a.arc" +
                " FROM a_testata_ie810 AS a WHERE a.id="+id;
       strSQL.add(str);
       tipoSQL.add("select");
       lenghtBidimensionalArray.add(0);
       String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
       if(!data_select.contains("#ERR:"))
       {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject daa = arrayJson.getJSONObject(i);
                // Set on the worker thread, so a later save keeps the existing IE815 link unless
                // another IE815 search replaces it.
                id_ie815 =daa.get("id_ie815").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                final String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                final String codice_motivo = daa.get("codice_motivo").toString();                
                final String lingua_infagg = daa.get("lingua_infagg").toString();
                final String inf_agg = daa.get("inf_agg").toString();
                final String arc = daa.get("arc").toString();
                
                this.arc =arc;
                this.id=id;
                
                // The widgets are updated through runLater because this method runs inside the
                // dialog's background exec.
                Platform.runLater(new Runnable() {

                @Override
                public void run()
                {
                    editText_ie815.setText(numero_localedraftdaa);
                    editText_infaggtrasp.setText(inf_agg);                    
                    editText_arc.setText(arc);
                    
                    
                    // An empty language code leaves the language picker as it is; otherwise its
                    // description is looked up in T001 and the matching entry is selected.
                    if (!lingua_infagg.equals(""))
                    {
                        try
                        {
                            String descr = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_infagg);
                            CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(lingua_infagg, descr);
                            cmbx_linguainfaggtrasp.getSelectionModel().select(cod);
                        } catch (JSONException ex)
                        {
                            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                    }
                                                            
                    // Codes of 0 or below leave the reason picker as it is, e.g. "0"; an empty or
                    // non-numeric code throws NumberFormatException here, which the JSONException
                    // handlers below do not catch.
                    if (Integer.parseInt(codice_motivo) > 0)
                    {
                        try
                        {
                            String descr = FXMLDocumentController.ricerca.getDescrizioneT011(codice_motivo);
                            CodiceDescrizioneComboBox cod = new CodiceDescrizioneComboBox(codice_motivo, descr);
                            cmbx_codicemodtrasp.getSelectionModel().select(cod);
                        } catch (JSONException ex)
                        {
                            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                    }
                }
                });

         
            }
            // Set whenever the reply has no "#ERR:", even if no row matched the id.
            flg_modifica = true;
       }
    }
    
    
    /**
     * Clears the form on the FX thread through resetta.
     */
    @FXML
    private void btnResetta(ActionEvent event)
    {
        Platform.runLater(new Runnable()
        {
           @Override
           public void run()
           {
               resetta();
            }
        });
    }

    /**
     * Collects the form into a JSON record and stores it: as a replacement of row id when
     * flg_modifica is set, otherwise as a new row.
     */
    private void salva() throws JSONException
    {
        CodiceDescrizioneComboBox obj=null;
        // Only the draft number is trimmed; the ARC and the additional text are stored as typed.
        String numero_localedraftdaa = editText_ie815.getText().trim();
        String codice_motivo = "";
        String arc = editText_arc.getText();
        String inf_agg = editText_infaggtrasp.getText();
        String lingua_infagg = "";         
                
        // The null placeholder or an empty selection leaves codice_motivo empty; the same holds
        // for the language below.
        obj = cmbx_codicemodtrasp.getSelectionModel().getSelectedItem();
        if (obj != null)
        {
            codice_motivo = obj.getCodice();
        }
        
        obj = cmbx_linguainfaggtrasp.getSelectionModel().getSelectedItem();
        if (obj != null)
        {
            lingua_infagg = obj.getCodice();
        }        
               
        RicercaClassiOperazioni ricerca_classi = new RicercaClassiOperazioni();
        // The keys of this JSON (id, codice_messaggio, numero_localedraftdaa, codice_motivo,
        // inf_agg, lingua_infagg, arc) are the ones read by update and insert.
        JSONObject daa = ricerca_classi.makeJSONDAA(id,"IE810",numero_localedraftdaa,codice_motivo,inf_agg,lingua_infagg,arc);
          
        if (flg_modifica)
           update(daa);
        else
           insert(daa);

    }
    /**
     * id of the linked IE815 record; set by btnRicercaIE815 or modifica, cleared by resetta and
     * btnPulisciIE815, and passed to insert_a_testata_ie810.
     */
    String id_ie815="";
    
    // The record is replaced: the old row is deleted and a new one inserted in the same request
    private void update(JSONObject daa) throws JSONException
    {
        String id = daa.get("id").toString();
        String codice_messaggio = daa.get("codice_messaggio").toString();
        final String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String codice_motivo = daa.get("codice_motivo").toString();        
        String inf_agg = daa.get("inf_agg").toString();
        String lingua_infagg = daa.get("lingua_infagg").toString();
        String arc = daa.get("arc").toString();             
        
        int iterator=0;
        String res[]=new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
       
       HashMap<Integer, String[]> ipos = new HashMap<>();
       HashMap<Integer, String[]> alores = new HashMap<>();
       
       // The delete is prepared first, so in the batch sent below the delete is statement 0 and
       // the insert is statement 1.
       FXMLDocumentController.sqlUtil.delete_a_testata_ie810(id);
       strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
       tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
       lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
       lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
       ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
       alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
       iterator++;
       
       // The operation date and time are taken when the row is replaced, so an edit overwrites the
       // original timestamp.
       LocalDate data_oper = LocalDate.now();
       LocalTime ora_oper = LocalTime.now();
       // Each part is padded to two digits, e.g. 9:05:07 gives "09:05:07"; unlike
       // LocalTime.toString, seconds are always present and fractions are dropped.
       String ora_operazione = String.format("%02d", ora_oper.getHour()) + ":" + String.format("%02d", ora_oper.getMinute()) + ":" + String.format("%02d", ora_oper.getSecond());
       
       // The new row takes company, sub-company, excise code and user from the globals, plus the
       // IE815 link held in id_ie815.
       FXMLDocumentController.sqlUtil.insert_a_testata_ie810(id_ie815,
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,codice_messaggio,
                numero_localedraftdaa,codice_motivo,inf_agg,lingua_infagg,
                arc,data_oper.toString(),ora_operazione
                );
       
        // The insert statement and its parameters are appended after the delete's, at map index 1.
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
       wd.labelWord=data_select;
        
    }

    
    /**
     * Inserts a new row with the current date and time; the id in daa is not read, so the new
     * row's id is not taken from it.
     */
    private void insert(JSONObject daa) throws JSONException
    {
        int iterator=0;
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String codice_motivo = daa.get("codice_motivo").toString();        
        String inf_agg = daa.get("inf_agg").toString();
        String lingua_infagg = daa.get("lingua_infagg").toString();
        String arc = daa.get("arc").toString();             
        
        
        String res[]=new String[1];
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
       
       HashMap<Integer, String[]> ipos = new HashMap<>();
       HashMap<Integer, String[]> alores = new HashMap<>();
       
        LocalDate data_oper = LocalDate.now();
        LocalTime ora_oper = LocalTime.now();
        // Same two-digit time format as in update, e.g. "14:03:09".
        String ora_operazione =String.format("%02d", ora_oper.getHour()) + ":" + String.format("%02d", ora_oper.getMinute()) + ":" + String.format("%02d", ora_oper.getSecond());
        
        FXMLDocumentController.sqlUtil.insert_a_testata_ie810(id_ie815,
                FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                FXMLDocumentController.GLOBAL_UTENTE,codice_messaggio,
                numero_localedraftdaa,codice_motivo,inf_agg,lingua_infagg,
                arc,data_oper.toString(),ora_operazione
                );
       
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
       wd.labelWord=data_select; 
    }

    /**
     * Opens the modal document search window and, once it closes, reloads the table filtered by
     * the ARC, draft number and date range entered there.
     */
    @FXML
    private void btnRicerca(ActionEvent event)
    {
       try
       {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene(loader.load()));
            SearchButtonEAD  controller = loader.<SearchButtonEAD>getController();

            // Dragging moves the undecorated window: the offset of the press inside the scene is
            // kept, e.g. a press at (30,10) and a drag to screen point (500,300) place the window
            // at (470,290).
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
                       // The window is drawn at 80% opacity while dragging; release or drag-done
                       // restores full opacity.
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
            stage.initOwner(((Node)(event.getSource())).getScene().getWindow());
            stage.setResizable(false);
            // Blocks until the search window is closed, so its getters below return the values
            // entered there.
            stage.showAndWait();

            String ander="";
            String arc = controller.getArc();
            String numero_localdraft = controller.getNumero_localedraft();
            String dadata = controller.getDadata();
            String adata = controller.getAdata();

            // single quotes are doubled so the search values stay inside the SQL literals
            if(!arc.equals(""))
               ander+=" AND arc LIKE '%"+arc.replace("'", "''")+"%' ";
            if(!numero_localdraft.equals(""))
                ander+=" AND numero_localedraftdaa LIKE '%"+numero_localdraft.replace("'", "''")+"%' ";                    
            // Date bounds are inclusive and compared as text against data_operazione, so they only
            // work when their format matches the stored one.
            if(!dadata.equals(""))
                ander+=" AND data_operazione>='"+dadata.replace("'", "''")+"' ";
            if(!adata.equals(""))
                ander+=" AND  data_operazione<='"+adata.replace("'", "''")+"' ";    
            
            // With every search field empty the table is left as it was, not reloaded in full.
            if(!ander.equals(""))
               refreshList(ander); 
       }
       catch(Exception e)
       {
           // Any failure, including a load or query error, is only printed to standard output.
           System.out.println(e.toString());
       }
        
    }
    /**
     * Press offsets shared by the drag handlers of both search windows.
     */
    double xOffset = 0.0;
    double yOffset = 0.0;

    /**
     * Opens the modal IE815 picker and, if an entry with a non-empty ARC was chosen, copies its
     * ARC, draft number and id into the form; an IOException from loading the FXML is passed on to
     * the caller.
     */
    @FXML
    private void btnRicercaIE815(ActionEvent event) throws IOException
    {
       
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraRicercaDAAie815.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("IE815");
        stage.setScene(new Scene(loader.load()));
        FinestraRicercaDAAie815Controller controller = (FinestraRicercaDAAie815Controller) loader.getController();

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
        // Owned by the IE815 field's window and modal for the whole application, so the main
        // screen cannot be used while it is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_ie815.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        
        // An empty ARC means nothing was chosen, and the current link is kept.
        if(!controller.getArc().equals(""))
        {
            editText_arc.setText(controller.getArc());
            editText_ie815.setText(controller.getNumero_localedraft());
            id_ie815=controller.getId();
            
        }
        
    }

    /**
     * Removes only the IE815 link from the form; flg_modifica and the other fields are left as
     * they are.
     */
    @FXML
    private void btnPulisciIE815(ActionEvent event)
    {
        
        editText_arc.setText("");
        editText_ie815.setText("");
        id_ie815 = "";
        
    }
    
}
