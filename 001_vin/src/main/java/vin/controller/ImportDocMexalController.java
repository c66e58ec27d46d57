/*
 * Loads imported document headers into a table, works out for each header whether it already
 * exists in c_operazioni, whether it was sent (invio_sian_id) and whether any of its article lines
 * maps to a product, and then colours, filters and trims the rows on that basis. For checked rows,
 * it builds one batch of delete, insert and session-variable statements per document and sends it
 * in a single request through FXMLDocumentController.sk1Comm. The batch is assembled in the
 * class-level parallel lists and in the tipo_ins/valore matrices, so every helper that appends a
 * statement must also advance iterator. The helpers share those fields and must run in a fixed
 * order: prendoidocumenti resets them, inseriscoTestataDocumento appends the deletes, and one of
 * the insert helpers appends the operation and its movements. A worker run through
 * WorkIndicatorDialog calls the four check passes (primoControllo to quartoControllo) in order,
 * because each pass reads flags that the one before it set.
 */
package vin.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableImportDocMexal;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

public class ImportDocMexalController implements Initializable {

    /**
     * These four lists form the batch for the document being imported, and they are kept in step:
     * each appended statement adds one entry to each list, at the same index. prendoidocumenti
     * replaces them with new lists before each document, so a statement that failed for one
     * document never carries over into the next.
     */
    List<String> tipoSQL =new ArrayList<>();
    List<String> strSQL =new ArrayList<>();
    List<Integer> lenghtBidimensionalArray =new ArrayList<>();
    List<Boolean> lastID =new ArrayList<>();
    String str="";
    String data_select="";
    
    /**
     * Per-statement rows of value types and values, indexed by iterator and allocated in
     * prendoidocumenti with 35 columns each. Insert statements get a row copied from sqlUtil, SET
     * statements get a single empty first cell, and delete statements leave their row as
     * allocated.
     */
    String[][] tipo_ins =null;
    String[][] valore  =null;
    
    boolean flg_modifica= false;
    int id_Row=0;
    /**
     * Backing list for the table. The table itself shows it through filteredDataPR and a
     * SortedList, so an index into this list does not match a visible row index once the user
     * filters or sorts.
     */
    private ObservableList<ColumnTableImportDocMexal> lista_table = FXCollections.observableArrayList();
    /**
     * Holds the rows that quartoControllo will remove; they are gathered first and then removed in
     * a single removeAll on the JavaFX thread.
     */
    private ObservableList<ColumnTableImportDocMexal> lista_table_docEliminati = FXCollections.observableArrayList();
    /**
     * Filtered view over lista_table. Each filter field installs a new predicate on it, which
     * replaces whatever predicate was there before.
     */
    FilteredList<ColumnTableImportDocMexal> filteredDataPR=null;
     /**
      * Next free row in tipo_ins/valore for the batch being built; prendoidocumenti resets it to 0
      * for each document.
      */
     int iterator=0;
    
    
    /**
     * Progress dialog for whichever background job is running; the end-of-task callback sets it
     * back to null.
     */
    WorkIndicatorDialog wd=null;
  
    @FXML
    private TableView<ColumnTableImportDocMexal> table;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_id;
      
    @FXML
    private TableColumn<ColumnTableImportDocMexal, Boolean> column_checkbox;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, Boolean> column_wbs;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, Boolean> column_invioSIAN;
    
    @FXML
    private JFXCheckBox chk_stato;
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_sigla;
    
    @FXML
    private JFXTextField editText_sigla;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_serie;
    
    @FXML
    private JFXTextField editText_serie;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_numero;
    
    @FXML
    private JFXTextField editText_numero;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_datadoc;
    
    @FXML
    private JFXDatePicker dtp_datadoc;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_codcli;   
    
    @FXML
    private JFXTextField editText_codcli;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_descrcli;
    
    @FXML
    private JFXTextField editText_descrcli;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_siglaori;
    
    @FXML
    private JFXTextField editText_siglaori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_serieori;
    
    @FXML
    private JFXTextField editText_serieori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_numdocori;
    
    @FXML
    private JFXTextField editText_numeroori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_datadocori;
    
    @FXML
    private JFXDatePicker dtp_datadocori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_codcliori;
    
    @FXML
    private JFXTextField editText_codcliori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_descrcliori;
    
    @FXML
    private JFXTextField editText_descrcliori;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_maga;
    
    @FXML
    private JFXTextField editText_maga;
    
    @FXML
    private TableColumn<ColumnTableImportDocMexal, String> column_magda;
    
    @FXML
    private JFXTextField editText_magda;
    
    /**
     * Counters that prendoidocumenti uses only to size tipo_ins/valore for the current document,
     * and resets for each one.
     */
    int artnumebr=0;
    int docnumber=0;
    /**
     * Mode returned by the search dialog in btnRicercaGestionale. quartoControllo compares it,
     * ignoring case, with "IMPORT" and "NONIMPORT"; any other value removes no rows.
     */
    String datavalue="";

    /**
     * Imports every eligible checked row, then runs the same four check passes as the search so
     * that rows just written show their new state. Finally it unchecks every row in lista_table,
     * hidden ones included.
     */
    @FXML
    void btnImporta(ActionEvent event) {
        
        
        // The dialog is attached to the window of editText_sigla, so this method needs the scene
        // to be showing. The end notification refreshes the table so that flags set during the job
        // appear on screen.
        wd = new WorkIndicatorDialog(editText_sigla.getScene().getWindow(),"Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            table.refresh();
            wd=null;
        });
        // The value returned by the lambda is what the end notification prints. Checked exceptions
        // are logged inside the lambda, so a failure in any step skips every step after it but
        // still lets the dialog finish.
        wd.exec("123", inputParam -> {
            
            try {
                // The import must run before the checks: primoControllo then finds the operations
                // just written, which flips invioSIAN/documentosuWBS and so changes the colour and
                // filtering that follow.
                prendoidocumenti();
                primoControllo();
                secondoControllo();
                terzoControllo();
                quartoControllo();
                
                // The checkbox reset and the refresh touch table state, so they are posted to the
                // JavaFX application thread with Platform.runLater rather than run inline in the
                // task.
                Platform.runLater(() -> {
                    for (int i = 0; i < lista_table.size(); i++) {
                       lista_table.get(i).setColumn_checkbox(false);
                    }

                    table.refresh();
                });
            } catch (ParseException| JSONException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            
            
            return 1;
        });
        
    }

    
    /**
     * For each eligible row this method sizes the matrices, reads the original document keys,
     * resolves icqrf and committente, fills the batch through inseriscoTestataDocumento and sends
     * it with the "ON" flag together with tipo_ins, valore and the length list. The batch for one
     * row is never sent alongside another row's statements, and a "#ERR:" reply stops the loop, so
     * later rows in the list are not imported.
     */
    private void prendoidocumenti() throws ParseException, JSONException {
        
        for (int i = 0; i < lista_table.size(); i++) {
            boolean inviosian=lista_table.get(i).getColumn_invioSIAN();
            // A row qualifies only when all three conditions hold: it has not been sent, the user
            // checked it, and secondoControllo found at least one mapped article (wbs). Rows that
            // fail any test are skipped without changing anything.
            if(inviosian==false && lista_table.get(i).getColumn_checkbox()==true && lista_table.get(i).getColumn_wbs()==true ){
                artnumebr=0;
                docnumber=0;
                
                String mag_a = lista_table.get(i).getColumn_maga();
                String mag_da = lista_table.get(i).getColumn_magda();
                // docnumber was reset to 0 just above, so this expression leaves it at 0 and the
                // fallback decides the value: 6 when both warehouses are set (not "0"), 3
                // otherwise. A transfer row therefore reserves twice the header slots.
                if(mag_da.equals("0")==false &&  mag_a.equals("0")==false){
                    //documento che va valorizzato
                    docnumber=docnumber+docnumber*6;
                    if(docnumber==0){
                        docnumber=6;
                    }
                }
                else{
                    docnumber=docnumber+docnumber*3;
                    if(docnumber==0){
                        docnumber=3;
                    }
                }
                
                List<String> tipoSQL1 = new ArrayList<>();
                List<String> strSQL1 = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray1 = new ArrayList<>();
                List<Boolean> lastID1 = new ArrayList<>();
                String data_select1 = "";
                
                lastID1.add(false);
                // Reads every article line of this header from the per-user doccorpoimport table
                // (the table name has the user name appended in lower case). The result is used
                // only to count how many matrix rows the batch will need.
                String strs = "SELECT c.sian_cod_stato_fisico,a.cod_art,c.descrizione AS descr_art,a.lotto,a.qta,a.qta_lotto,a.qta_effettiva,a.prz,a.id_vaso,a.nr_protocollo,a.ente_cert,a.data_ido FROM doccorpoimport"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.cod_art=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente WHERE a.id_testata='"+lista_table.get(i).getColumn_id()+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
                strSQL1.add(strs);
                tipoSQL1.add("select");
                lenghtBidimensionalArray1.add(0);
                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL1, strSQL1, null, null, lastID1, null);
                data_select1 = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                if (data_select1.contains("#ERR:") == false) {
                    JSONArray er = new JSONArray(data_select1);
                    String prodotto="";
                    // For each line, one slot is counted if the article maps to a product. A
                    // second slot is counted if the physical state is "1" and a vessel id is
                    // present, or if the state is anything other than "1". Example: a mapped line
                    // with state "1" and a vessel counts 2, and so does a mapped line with state
                    // "2".
                    for (int u = 0; u < er.length(); u++) {
                        JSONObject obj = er.getJSONObject(u);
                        String stat_fisico = obj.get("sian_cod_stato_fisico").toString().replace("null", "");
                        String id_vaso = obj.get("id_vaso").toString().replace("null", "");
                        prodotto = FXMLDocumentController.ricerca.getProdottoFromProdottoMX(obj.get("cod_art").toString().replace("null", ""), FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM);
                        if(prodotto.equals("")==false){
                            artnumebr=artnumebr+1;                               
                        }
                        if(stat_fisico.equals("1")){
                            if(id_vaso.equals("")==false){
                                artnumebr=artnumebr+1;                               
                            }
                        }
                        else{
                            artnumebr=artnumebr+1;
                        }
                    }
                }
                
                
                // Fresh batch lists for this document. The local data_select declared here shadows
                // the field of the same name.
                tipoSQL=new ArrayList<>();
                strSQL=new ArrayList<>();
                lenghtBidimensionalArray =new ArrayList<>();
                lastID =new ArrayList<>();
                String data_select="";
                
                // Matrix size is three times the header and article slots. Example: a transfer row
                // (docnumber 6) with two mapped liquid lines that have vessels (artnumebr 4) gives
                // (6+4)*3 = 30 rows of 35 cells. If more statements are appended than rows exist,
                // the writes to tipo_ins/valore throw ArrayIndexOutOfBoundsException.
                int gh=(docnumber+artnumebr)*3;
                tipo_ins = new String[gh][35];
                valore = new String[gh][35];
                
                iterator=0;
                
                //prendo i dati della testata del documento
                String id=lista_table.get(i).getColumn_id();
                String sigla=lista_table.get(i).getColumn_siglaori();
                String serie=lista_table.get(i).getColumn_serieori();
                String numero=lista_table.get(i).getColumn_numdocori();
                // Table dates are held in the display order, so they are converted back with
                // GiornoMeseAnnoToAnnoMeseGiorno before they go into SQL. An empty transport start
                // date skips the conversion and falls back to the document date just below.
                String data_doc=FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(lista_table.get(i).getColumn_datadocori());
                String data_inizio_trasp="";
                if(lista_table.get(i).getColumn_datainizioTrasp().equals("")==false){
                    data_inizio_trasp=FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(lista_table.get(i).getColumn_datainizioTrasp());
                }
                
                if(data_inizio_trasp.equals("")) {
                    data_inizio_trasp=data_doc;
                }
                
                String cod_cli=lista_table.get(i).getColumn_codcli();
                String causale=lista_table.get(i).getColumn_causale();
                
                //metto i dati della testata
                //devo recuperare icqrf e cod comm dal documento
                String id_mx=getIdMXFromDocumento(sigla, serie, numero, data_doc, cod_cli, id);
                
                // icqrf and committente are taken from the first matching c_operazioni row for the
                // original document keys. They are empty when the document is not there yet, and
                // in that case inseriscoTestataDocumento resolves them from the source warehouse
                // instead.
                String icqrf=getICQRFfromDocuemnto(sigla, serie, numero, data_doc, cod_cli, id).trim();
                String cod_comm=getCODCOMMfromDocuemnto(sigla, serie, numero, data_doc, cod_cli, id).trim();
                
                
                // Appends the deletes for any earlier copy of this document, then the inserts
                // chosen by the sigla. Nothing has been sent up to this point, so the whole
                // replacement goes in one request.
                inseriscoTestataDocumento(icqrf,cod_comm,sigla,serie,numero,data_doc, cod_cli,id,id_mx, causale,data_inizio_trasp,mag_da,mag_a);
                
                
                
                //ESEGUO LA QUERY
                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                // On error the method returns at once: the rows still to come in lista_table are
                // not processed, and the job continues with the check passes.
                if (data_select.contains("#ERR:") == true) {
                    return;
                }
                
                
                
            }
        }
    }

    
    /**
     * Looks up the icqrf linked to a warehouse number in gen_t_icqrf_mxmag for the current
     * company. It returns "" when the request fails or no row matches.
     */
    private String getICQRFFromMxMagazzino(String mag) throws JSONException{

        String ret="";        
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select="";
        
        lastID.add(false);


        // mag is placed in the SQL without quotes, so it has to be a numeric string; the table
        // columns hold values such as "0" for no warehouse.
        String str ="SELECT icqrf FROM gen_t_icqrf_mxmag WHERE mx_nmag="+mag+" AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select);

            
            

            // When several rows match, the loop keeps the value from the last one. The replace
            // turns the text "null" that JSON null gives on toString into an empty string, and it
            // would also strip those four letters from inside any value.
            for (int i = 0; i < er.length(); i++) {
                JSONObject obj = er.getJSONObject(i);
                ret=obj.get("icqrf").toString().replace("null", "");
            }

        }
        
        return ret;
        
        
    }
    
    
     /**
      * Same lookup as getICQRFFromMxMagazzino, but for the committente code. The two are called as
      * a pair whenever a warehouse decides the keys of an operation.
      */
     private String getCODCOMMFromMxMagazzino(String mag) throws JSONException{

        String ret="";        
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select="";
        
        lastID.add(false);


        String str ="SELECT cod_committente FROM gen_t_icqrf_mxmag WHERE mx_nmag="+mag+" AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select);

            
            

            for (int i = 0; i < er.length(); i++) {
                JSONObject obj = er.getJSONObject(i);
                ret=obj.get("cod_committente").toString().replace("null", "");
            }

        }
        
        return ret;
        
        
    }
     
    /**
     * Returns the mx_id stored on the existing c_operazioni rows for the original document keys,
     * with IFNULL mapping NULL to 0. It returns "" when the document is not found or the request
     * fails. The id parameter does not appear in the query.
     */
    private String getIdMXFromDocumento(String sigla,String serie,String numero,String data_doc, String cod_cli,String id) throws JSONException{

        String ret="";        
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select="";
        
        lastID.add(false);


        // GROUP BY returns one row per icqrf, so a document held under two icqrf values yields two
        // rows and the loop keeps the mx_id from the last of them.
        String str ="SELECT IFNULL(mx_id,0) AS mx_id FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'  AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' GROUP BY azienda,sotto_az,icqrf";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select);

            
            

            for (int i = 0; i < er.length(); i++) {
                JSONObject obj = er.getJSONObject(i);
                ret=obj.get("mx_id").toString().replace("null", "");
            }

        }
        
        return ret;
        
        
    }
    
    
    
    
    
     /**
      * Finds the icqrf of an existing copy of the document. LIMIT 1 means that when several copies
      * exist under different icqrf values, the database picks which one is returned.
      */
     private String getICQRFfromDocuemnto(String sigla,String serie,String numero,String data_doc, String cod_cli,String id) throws JSONException{

        String ret="";        
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select="";
        
        lastID.add(false);


        String str ="SELECT icqrf FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'  AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' LIMIT 1";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select);

            
            

            for (int i = 0; i < er.length(); i++) {
                JSONObject obj = er.getJSONObject(i);
                ret=obj.get("icqrf").toString().replace("null", "");
            }

        }
        
        return ret;
        
        
    }
    
    /**
     * Counterpart of getICQRFfromDocuemnto for cod_committente. The two queries run separately, so
     * with LIMIT 1 and no ORDER BY the pair is not guaranteed to come from the same row.
     */
    private String getCODCOMMfromDocuemnto(String sigla,String serie,String numero,String data_doc, String cod_cli,String id) throws JSONException{

        String ret="";        
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select="";
        
        lastID.add(false);


        String str ="SELECT cod_committente FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'  AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' LIMIT 1";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (data_select.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select);

            
            

            for (int i = 0; i < er.length(); i++) {
                JSONObject obj = er.getJSONObject(i);
                ret=obj.get("cod_committente").toString().replace("null", "");
            }

        }
        
        return ret;
        
        
    }
    
    
    /**
     * Appends to the shared batch the DELETEs that clear any earlier copy of the document, then
     * dispatches on sigla to an insert helper. It relies on prendoidocumenti having just reset the
     * lists, the matrices and iterator.
     */
    private void inseriscoTestataDocumento(String icqrf,String cod_committente,String sigla,String serie,String numero,String data_doc,String cod_cli,String id,String id_mx, String causale, String data_inizio_trasp,String mag_da,String mag_a) throws JSONException{
       //TRAMITE LA SIGLA CAPISCO CHE DOC METTERE 

        if(mag_da.equals("0")==false && mag_a.equals("0")){
            //inserisco un documento solo
            if(icqrf.equals("")){
                    // When the document has no existing copy, the source warehouse supplies the
                    // keys that the delete and the inserts will use.
                    icqrf = getICQRFFromMxMagazzino(mag_da);
                }
                if(cod_committente.equals("")){
                    cod_committente=getCODCOMMFromMxMagazzino(mag_da).trim();
                }
            
            // Each delete adds one entry to all four parallel lists and advances iterator, so the
            // matrix rows stay aligned with the statement indexes even though a delete row carries
            // no values.
            lastID.add(false);
            
            String str ="DELETE FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+icqrf+"' AND cod_committente='"+cod_committente+"' AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' ";
            strSQL.add(str);
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            iterator=iterator+1;
            
               
        }
        else {
            
            //cancello sia il doc di mag da che quello di mag a
            // i dati sopra riportati sono relativi al mag da
            //va reperito quello di mag a
            if(icqrf.equals("")){
                    icqrf = getICQRFFromMxMagazzino(mag_da);
                }
                if(cod_committente.equals("")){
                    cod_committente=getCODCOMMFromMxMagazzino(mag_da);
                }
            
            lastID.add(false);
            
            String str ="DELETE FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+icqrf+"' AND cod_committente='"+cod_committente+"' AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' ";
            strSQL.add(str);
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            iterator=iterator+1;
            

            // In the transfer branch the destination warehouse keys are looked up afresh and
            // overwrite icqrf/cod_committente. The switch below therefore passes the destination
            // keys to the insert helpers; insertBDDL resolves both sides again itself.
            icqrf = getICQRFFromMxMagazzino(mag_a);
            cod_committente=getCODCOMMFromMxMagazzino(mag_a);
                
            // The second delete is added only when the destination warehouse maps to an icqrf. A
            // mag_a of "0" usually finds nothing, so when mag_da is "0" only the first delete is
            // queued.
            if(icqrf.equals("")==false){
                lastID.add(false);
                str ="DELETE FROM c_operazioni WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+icqrf+"' AND cod_committente='"+cod_committente+"' AND mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND mx_doc_clifor='"+cod_cli+"' AND mx_doc_data='"+data_doc+"' ";
                strSQL.add(str);
                tipoSQL.add("delete");
                lenghtBidimensionalArray.add(0);
                iterator=iterator+1;
            }
            
            
        }
        
        String doc="";
        
        // The sigla decides the operation type passed on: several sigle produce "VE", the ones
        // listed under FF produce "AQ", and BD/DL take the two-sided path. Any other sigla falls
        // to default and queues only the deletes.
        switch (sigla){
            case "FT": 
                doc="VE";
                insertVenditeScarichiAcquistCarichi(icqrf,cod_committente,sigla,serie,numero,data_doc,cod_cli,id,id_mx,causale,data_inizio_trasp,mag_da,mag_a,doc);
                break;
            case "BC":
            case "FD":
            case "FC":
            case "CO":  
            case "RI":
                doc="VE";
                insertVenditeScarichiAcquistCarichi(icqrf,cod_committente,sigla,serie,numero,data_doc,cod_cli,id,id_mx,causale,data_inizio_trasp,mag_da,mag_a,doc);
                break;
            case "FF":
            case "BF":
            case "NC":
                doc="AQ";
                insertVenditeScarichiAcquistCarichi(icqrf,cod_committente,sigla,serie,numero,data_doc,cod_cli,id,id_mx,causale,data_inizio_trasp,mag_da,mag_a,doc);
                
                break;
            // RC sets doc to "CA" but calls no insert helper, so only the deletes queued above are
            // sent for it.
            case "RC":
                doc="CA";
                
                break;
            case "BS":
            case "RF":
                doc="VE";
                insertVenditeScarichiAcquistCarichi(icqrf,cod_committente,sigla,serie,numero,data_doc,cod_cli,id,id_mx,causale,data_inizio_trasp,mag_da,mag_a,doc);
                break;
            // doc is still "" here; insertBDDL sets its own "VE" and "CA" values for the two
            // passes.
            case "BD":
            case "DL":
                insertBDDL(icqrf,cod_committente,sigla,serie,numero,data_doc,cod_cli,id,id_mx,causale,data_inizio_trasp,mag_da,mag_a,doc);
                break;
            default:
                break;

        }
                
    }
    
    
    /**
     * Writes a two-sided movement: pass 0 is an outgoing "VE" operation under the source warehouse
     * keys, and pass 1 is an incoming "CA" operation under the destination keys. Each pass queries
     * only the article lines stored under its own icqrf and committente.
     */
    private void insertBDDL(String icqrf,String cod_committente,String sigla,String serie,String numero,String data_doc,String cod_cli,String id,String id_mx, String causale, String data_inizio_trasp,String mag_da,String mag_a,String doc)throws JSONException{
        int i=0;
        for(i=0;i<2;i++){
            if(i==0){
                //documento normale
                doc="VE";
                icqrf = getICQRFFromMxMagazzino(mag_da);
                cod_committente=getCODCOMMFromMxMagazzino(mag_da);
            }
            else{
                 doc="CA";
                 // mag_da is reassigned so that the "CA" operation records the destination
                 // warehouse in the same argument position that the "VE" operation used for the
                 // source.
                 mag_da=mag_a;
                 icqrf = getICQRFFromMxMagazzino(mag_a);
                cod_committente=getCODCOMMFromMxMagazzino(mag_a);
            }
            // A side whose warehouse has no icqrf mapping is skipped entirely, with no operation
            // and no movements, while the other side is still written.
            if(icqrf.equals("")==false){
                // sqlUtil collects the statement and value lists for one insert in its public
                // fields. They are copied straight away because the next sqlUtil call overwrites
                // them.
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,icqrf,doc,data_inizio_trasp,"0",sigla,serie,numero,"0",mag_da,cod_cli,"","","","","","","","","","","","","","","0",cod_committente,"","","1",data_doc,"","",id_mx,"","","","");
                //faccio scrivere i campi dell oggetto
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator=iterator+1;
                // Appended as type "insert" so it runs in the same batch. It stores the new
                // c_operazioni id in the session variable @id_oper, which each following
                // c_movimenti insert uses as its parent. Moving it after the movement inserts
                // would link them to the wrong id.
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                // SET statements carry no bound values, so only the first cell of the row is
                // filled, with an empty string, and iterator moves on.
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator=iterator+1;
                //inserisco i prodotti
                //metto i dati dei doccorpomexalimport
                List<String> tipoSQL1 = new ArrayList<>();
                List<String> strSQL1 = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray1 = new ArrayList<>();
                List<Boolean> lastID1 = new ArrayList<>();
                String data_select1 = "";
                lastID1.add(false);
                
                String strs = "SELECT c.sian_massa_volumica,c.sian_volume_nominale,c.sian_cod_stato_fisico,a.cod_art,c.descrizione AS descr_art,a.lotto,a.qta,a.qta_lotto,a.qta_effettiva,a.prz,a.id_vaso,a.nr_protocollo,a.ente_cert,a.data_ido FROM doccorpoimport"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.cod_art=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente WHERE a.id_testata='"+id+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+icqrf+"'  AND a.cod_committente='"+cod_committente+"' ";
                strSQL1.add(strs);
                tipoSQL1.add("select");
                lenghtBidimensionalArray1.add(0);
                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL1, strSQL1, null, null, lastID1, null);
                data_select1 = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                String volume_nominale="";
                
                if (data_select1.contains("#ERR:") == false) {
                    JSONArray er = new JSONArray(data_select1);
                    String prodotto="";
                    for (int k = 0; k < er.length(); k++) {
                        JSONObject obj = er.getJSONObject(k);
                        String cod_artmx = obj.get("cod_art").toString().replace("null", "");
                        // The product is resolved under this pass's keys. Lines without a mapped
                        // product produce no movement, so a document can end up with an operation
                        // and no movements.
                        prodotto = FXMLDocumentController.ricerca.getProdottoFromProdottoMX(cod_artmx, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, icqrf, cod_committente);
                        Double qtaL = Double.valueOf("0");
                        Double qtaKg = Double.valueOf("0");
                        Double qta = Double.valueOf("0");
                        
                        String lotto=obj.get("lotto").toString().trim().replace("null", "");
                        String stato_fisico="";
                        String pz = "0";
                        String id_vaso="";
                        volume_nominale="";
                        String nr_protocollo="";
                        String ente_cert="";
                        String data_ido="";
                        String qta_eff="";
                        String tipo_op="";
                        String massa_volumica="";
                        
                        
                        
                        lotto=obj.get("lotto").toString().trim().replace("null", "");
                        id_vaso=obj.get("id_vaso").toString().replace("null", "");
                        volume_nominale=obj.get("sian_volume_nominale").toString().replace("null", "");
                        nr_protocollo=obj.get("nr_protocollo").toString().replace("null", "");
                        ente_cert=obj.get("ente_cert").toString().replace("null", "");
                        data_ido=obj.get("data_ido").toString().replace("null", "");
                        qta_eff=obj.get("qta_effettiva").toString().replace("null", "");
                        
                        
            
                        
                        
                        if(prodotto.equals("")==false) {//il prodotto è associato
                            // Quantity comes only from qta_effettiva; an empty value or "0" leaves
                            // qta at 0, and every derived quantity is then 0.
                            if(qta_eff.equals("")==false && qta_eff.equals("0")==false){
                                qta=Double.parseDouble(qta_eff);
                            }
                            
                            stato_fisico =obj.get("sian_cod_stato_fisico").toString().trim().replace("null","");
                            // State "1" is treated as liquid: litres equal the quantity and
                            // kilograms come from the density. When the density is empty it is set
                            // to "0", but both quantities stay 0 because neither assignment runs.
                            if(stato_fisico.toLowerCase().equals("1")){//liquidi
                                //prendere kg da massa_volumica
                                massa_volumica=obj.get("sian_massa_volumica").toString().replace("null","");
                                if(massa_volumica.equals("")){
                                    massa_volumica="0";
                                }
                                else{
                                    // A density of "99" disables the conversion, so kilograms
                                    // equal litres.
                                    if(massa_volumica.equals("99")){ //la massa volumica è 99 non fare conversioni
                                        qtaL=qta;
                                        qtaKg=qta;
                                    }
                                    else{
                                        //prendo valore
                                        qtaL=qta;
                                        // Example: qta 100 with a density of 0.98 gives qtaL 100.0
                                        // and qtaKg 98.0.
                                        qtaKg=qtaL * Double.parseDouble(massa_volumica);
                                    }
                                }

                            }
                            else{//solidi - gassosi
                                // States "2" and "3" convert pieces to litres through the nominal
                                // volume, rounded to 3 decimals. Example: qta 12 with volume 0.75
                                // gives qtaL 9.0, and qtaKg equals qtaL. Any other state leaves
                                // both at 0.
                                if(stato_fisico.toLowerCase().equals("2") || stato_fisico.toLowerCase().equals("3")){                                                      
                                    //prendere le l da Volume nominale
                                    if(volume_nominale.equals("")){
                                        volume_nominale="0";
                                    }
                                    pz=String.valueOf(qta);
                                    qtaL=FXMLDocumentController.util.MyMathRound(qta * Double.parseDouble(volume_nominale), 3);
                                    qtaKg=qtaL;
                                }
                            }
                            
                            // Outgoing "VE" operations store negative quantities with tipo_op "S".
                            // Every other doc value stores positive quantities with "C".
                            if(doc.equals("VE")==true){
                            //scarico
                                qtaKg=qtaKg*(-1);
                                qtaL=qtaL*(-1);
                                tipo_op="S";
                            }
                            else{
                                //carico
                                tipo_op="C";
                            }
                             
                            // java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d and throws
                            // IllegalArgumentException on anything else. Reformatting pads the
                            // month and day to two digits.
                            if(data_ido.equals("")==false){
                                data_ido= new SimpleDateFormat("yyyy-MM-dd").format(java.sql.Date.valueOf(data_ido));
                            }
                           
                            
                            // The parent is passed as the literal "@id_oper", so the insert refers
                            // to the session variable set after the operation insert.
                            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_op,prodotto,nr_protocollo,ente_cert,data_ido,volume_nominale,String.valueOf(qtaKg),String.valueOf(qtaL),stato_fisico,icqrf,"B","0",cod_committente,cod_artmx,"","","","","","","","","","","");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator=iterator+1;
                            //faccio lastid
                            lastID.add(false);
                            tipoSQL.add("insert");
                            // Stores the new movement id in @id_mov for the vessel or lot row that
                            // follows. Each article overwrites it, so each child row links to the
                            // movement just inserted.
                            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                            lenghtBidimensionalArray.add(0);
                            tipo_ins[iterator][0]="";
                            valore[iterator][0]="";
                            iterator=iterator+1;

                            // In this helper, a liquid line gets a vessel movement only when it
                            // carries an id_vaso; otherwise no child row is added.
                            if(stato_fisico.equals("1")){//se liquidi inserisco gen_vasi_vinari_mov
                                if(id_vaso.equals("")==false){
                                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,tipo_op,doc,prodotto,String.valueOf(qta),icqrf,cod_committente,"0");
                                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                    iterator=iterator+1;
                                    //non faccio questo lastid
                                }

                            }
                            else{//non liquidi

                                //inserisco movimenti lotti
                                FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,lotto,String.valueOf(qta),icqrf,prodotto,cod_committente);
                                // Non-liquid lines get a lot movement with the raw quantity
                                // (pieces for states "2"/"3"), linked through @id_mov. These
                                // appends use no extra SET, so iterator advances once.
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                iterator=iterator+1;
                                //non faccio questo lastid 
                            }
                        }
                    }
                }
                
                
                
        
            }
          
        }

    }
    
    
    
    /**
     * Writes a single operation of type doc and one movement per mapped article line. Its article
     * query, unlike insertBDDL's, is not filtered by icqrf or committente, so lines stored under
     * any keys of this header are included; each one is still resolved to a product with the keys
     * passed in.
     */
    private void insertVenditeScarichiAcquistCarichi(String icqrf,String cod_committente,String sigla,String serie,String numero,String data_doc,String cod_cli,String id,String id_mx, String causale, String data_inizio_trasp,String mag_da,String mag_a,String doc) throws JSONException{
        
        String cod_esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
               
        // For "CO" the exemption code is set to "3", and the document number and date double as
        // the supporting document reference. Other sigle leave these three fields empty.
        if(sigla.equals("CO")){
            cod_esonero_deroga="3";
            num_doc_giust=numero;
            data_doc_giust=data_doc;
        }
        // Same call shape as insertBDDL, except that the exemption and supporting document values
        // are passed in their positions instead of empty strings.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,icqrf,doc,data_inizio_trasp,"0",sigla,serie,numero,"0",mag_da,cod_cli,"","","","","","","","","","","","","","","0",cod_committente,cod_esonero_deroga,"","1",data_doc,data_doc_giust,num_doc_giust,id_mx,"","","","");
        //faccio scrivere i campi dell oggetto
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator=iterator+1;
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0]="";
        valore[iterator][0]="";
        iterator=iterator+1;
        //inserisco i prodotti
        //metto i dati dei doccorpomexalimport
        List<String> tipoSQL1 = new ArrayList<>();
        List<String> strSQL1 = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray1 = new ArrayList<>();
        List<Boolean> lastID1 = new ArrayList<>();
        String data_select1 = "";
        lastID1.add(false);
        
        String strs = "SELECT c.sian_massa_volumica,c.sian_volume_nominale,c.sian_cod_stato_fisico,a.cod_art,c.descrizione AS descr_art,a.lotto,a.qta,a.qta_lotto,a.qta_effettiva,a.prz,a.id_vaso,a.nr_protocollo,a.ente_cert,a.data_ido FROM  doccorpoimport"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.cod_art=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND a.cod_committente=b.cod_committente LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente WHERE a.id_testata='"+id+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'  ";
        strSQL1.add(strs);
        tipoSQL1.add("select");
        lenghtBidimensionalArray1.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL1, strSQL1, null, null, lastID1, null);
        data_select1 = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        String volume_nominale="";
        
        if (data_select1.contains("#ERR:") == false) {
            JSONArray er = new JSONArray(data_select1);
            String prodotto="";
            for (int k = 0; k < er.length(); k++) {
                JSONObject obj = er.getJSONObject(k);
                String cod_artmx = obj.get("cod_art").toString().replace("null", "");
                prodotto = FXMLDocumentController.ricerca.getProdottoFromProdottoMX(cod_artmx, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, icqrf, cod_committente);
                Double qtaL = Double.valueOf("0");
                Double qtaKg = Double.valueOf("0");
                Double qta = Double.valueOf("0");
                
                String stato_fisico="";
                String pz = "0";
                String id_vaso="";
                volume_nominale="";
                String nr_protocollo="";
                String ente_cert="";
                String data_ido="";
                String qta_eff="";
                String tipo_op="";
                String massa_volumica="";
                
                
                volume_nominale=obj.get("sian_volume_nominale").toString().replace("null", "");
                nr_protocollo=obj.get("nr_protocollo").toString().replace("null", "");
                ente_cert=obj.get("ente_cert").toString().replace("null", "");
                data_ido=obj.get("data_ido").toString().replace("null", "");
                qta_eff=obj.get("qta_effettiva").toString().replace("null", "");
                tipo_op="";
                id_vaso=obj.get("id_vaso").toString().replace("null", "");
                
                
                String lotto=obj.get("lotto").toString().trim().replace("null", "");
                double confez=0;
                

                
                
                // Only mapped lines produce rows. The conversion rules match insertBDDL; in
                // addition, states "2"/"3" record the piece count in confez.
                if(prodotto.equals("")==false) {//il prodotto è associato
                    if(qta_eff.equals("")==false && qta_eff.equals("0")==false){
                        qta=Double.parseDouble(qta_eff);
                    }
                    
                    stato_fisico =obj.get("sian_cod_stato_fisico").toString().trim().replace("null","");
                    if(stato_fisico.toLowerCase().equals("1")){//liquidi
                        //prendere kg da massa_volumica
                        massa_volumica=obj.get("sian_massa_volumica").toString().replace("null","");
                        if(massa_volumica.equals("")){
                            massa_volumica="0";
                        }
                        else{
                            if(massa_volumica.equals("99")){ //la massa volumica è 99 non fare conversioni
                                qtaL=qta;
                                qtaKg=qta;
                            }
                            else{
                                //prendo valore
                                qtaL=qta;
                                qtaKg=qtaL * Double.parseDouble(massa_volumica);
                            }
                        }
                        
                    }
                    else{//solidi - gassosi
                        if(stato_fisico.toLowerCase().equals("2") || stato_fisico.toLowerCase().equals("3")){                                                      
                            //prendere le l da Volume nominale
                            //scrivere nelle confezioni nr bottiglie/pacchetti/scatole
                            if(volume_nominale.equals("")){
                                volume_nominale="0";
                            }
                            pz=String.valueOf(qta);
                            qtaL=FXMLDocumentController.util.MyMathRound(qta * Double.parseDouble(volume_nominale), 3);
                            qtaKg=qtaL;
                            // confez keeps the raw piece count, e.g. 12 bottles. It is passed to
                            // insert_c_movimenti where insertBDDL passes "0", and it stays 0 for
                            // liquids.
                            confez=qta;
                        }
                    }
                    
                    if(doc.equals("VE")==true){
                        //scarico
                        qtaKg=qtaKg*(-1);
                        qtaL=qtaL*(-1);
                        tipo_op="S";
                    }
                    else{
                        //carico
                        tipo_op="C";
                    }
                    
                    if(data_ido.equals("")==false){
                        data_ido= new SimpleDateFormat("yyyy-MM-dd").format(java.sql.Date.valueOf(data_ido));
                    }

                    FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper",tipo_op,prodotto,nr_protocollo,ente_cert,data_ido,volume_nominale,String.valueOf(qtaKg),String.valueOf(qtaL),stato_fisico,icqrf,"B",String.valueOf(confez),cod_committente,cod_artmx,"","","","","","","","","","","");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator=iterator+1;
                    //faccio lastid
                    lastID.add(false);
                    tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0]="";
                    valore[iterator][0]="";
                    iterator=iterator+1;
                    
                    if(stato_fisico.equals("1")){//se liquidi inserisco gen_vasi_vinari_mov
                        // A liquid line without a vessel gets one from ricerca.getIDVasoWBS,
                        // looked up with the global icqrf rather than this operation's icqrf. The
                        // vessel row is then always added for liquids.
                        if(id_vaso.equals("")){
                            //CERCARE ID DEL VASO IN WBS
                            id_vaso=FXMLDocumentController.ricerca.getIDVasoWBS(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);                         
                        }

                        {
                            // Passes "0" where insertBDDL passes tipo_op.
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",id_vaso,"0",doc,prodotto,String.valueOf(qta),icqrf,cod_committente,"0");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator=iterator+1;
                            //non faccio questo lastid
                        }
                        
                    }
                    else{//non liquidi
                        
                        //inserisco movimenti lotti
                        FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,lotto,String.valueOf(qta),icqrf,prodotto,cod_committente);
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator=iterator+1;
                        //non faccio questo lastid
                    }
                }
            }
        }
        
    }

    
    /**
     * Opens the product detail window for the selected header and blocks until it closes. With
     * nothing selected it does nothing.
     */
    @FXML
    void btnDettaglio(ActionEvent event) {
        
        ColumnTableImportDocMexal obj = table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraProdottiImport.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotti");
                stage.setScene(new Scene((Pane) loader.load()));
                FinestraProdottiImport controller = loader.<FinestraProdottiImport>getController();

                    // APPLICATION_MODAL blocks input to the other windows, and showAndWait returns
                    // only when the dialog closes.
                    stage.initModality(Modality.APPLICATION_MODAL);
               
               // The header id is handed to the detail controller after load, so the controller
               // has to read its list in setLista and not during its own initialize.
               controller.setLista(obj.getColumn_id());
                stage.setResizable(false);
                stage.showAndWait();
                
                
            } catch (IOException | JSONException | ParseException ex) {
                Logger.getLogger(ImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    
    /**
     * Opens the document search dialog, and after it closes reloads every header from the per-user
     * doctestataimport table and runs the check passes. IOException from loading the FXML
     * propagates to the caller.
     */
    @FXML
    void btnRicercaGestionale(ActionEvent event) throws IOException, JSONException, ParseException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraRicercaDocumentiMexal.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Documenti");
        stage.setScene(new Scene((Pane) loader.load()));
        FinestraRicercaDocumentiMexalController controller = loader.<FinestraRicercaDocumentiMexalController>getController();

        stage.initModality(Modality.APPLICATION_MODAL);

        stage.setResizable(false);
        // Execution resumes only after the dialog closes, so the TIPO read below is the final
        // choice made there.
        stage.showAndWait();
        
        // This mode drives quartoControllo, which removes rows that do not match it.
        datavalue=controller.getTIPO();

        // Rows from the previous search are dropped before the reload. The table is bound to this
        // list through the filtered and sorted views, so it follows automatically.
        lista_table.clear();
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL =new ArrayList<>();
        List<Integer> lenghtBidimensionalArray =new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();

        lastID.add(false);
        String data_select="";
        // No WHERE clause: every header in the per-user import table is loaded.
        String str="SELECT id,sigla,serie,numero,cod_cli,data_doc,causale,sigla_ori,serie_ori,numero_ori,data_doc_ori,data_ini_trasp,descr_codcli,cauvalore,mag_da,mag_a FROM doctestataimport"+ FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" ";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(data_select.contains("#ERR:")==false){
            JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int j=0; j<arrayJson.length(); j++) {
                    JSONObject obj = arrayJson.getJSONObject(j);
                    
                    // Stored dates are converted to the display order used by the table and the
                    // date filters. Empty values stay empty because the conversion is skipped.
                    String data_ini_trasp=obj.get("data_ini_trasp").toString().replace("null","");
                    if(data_ini_trasp.equals("")==false){
                        data_ini_trasp = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_ini_trasp);
                    }
                    String data_doc_ori=obj.get("data_doc_ori").toString().replace("null","");
                    if(data_doc_ori.equals("")==false){
                        data_doc_ori = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_doc_ori);    
                    }
            

                    // Status flags all start as false, and the checks fill them in. The document
                    // date is converted unconditionally, unlike the two optional dates above.
                    lista_table.add(new ColumnTableImportDocMexal(obj.get("id").toString().replace("null",""),obj.get("sigla").toString().replace("null",""),obj.get("serie").toString().replace("null",""),obj.get("numero").toString().replace("null",""),FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(obj.get("data_doc").toString().replace("null","")),obj.get("cod_cli").toString().replace("null",""),obj.get("descr_codcli").toString().replace("null",""),obj.get("sigla_ori").toString().replace("null",""),obj.get("serie_ori").toString().replace("null",""),obj.get("numero_ori").toString().replace("null",""),data_doc_ori,"","",false,obj.get("cauvalore").toString().replace("null",""),false,false,false,data_ini_trasp,obj.get("causale").toString().replace("null",""),obj.get("mag_da").toString().replace("null",""),obj.get("mag_a").toString().replace("null",""),false,false,false,false));
                }
            }
            
            
        }

        table.refresh();

        // Started after the list is filled so that the checks classify the rows just loaded.
        controlloDocumentiSepesentiWBS();
    }
    
    
    /**
     * Runs the four check passes in a WorkIndicatorDialog task and refreshes the table when it
     * ends. It needs the scene of editText_sigla to be showing.
     */
    private void controlloDocumentiSepesentiWBS(){
        
        wd = new WorkIndicatorDialog(editText_sigla.getScene().getWindow(),"Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            table.refresh();
            wd=null;
        });
        wd.exec("123", inputParam -> {


            try {
                // Order matters: terzoControllo reads the flags set by the first two passes, and
                // quartoControllo reads the flag set by terzoControllo.
                primoControllo();
                secondoControllo();
                terzoControllo();
                quartoControllo();
            } catch (ParseException | JSONException ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }

          



            return 1;
        });
        
        
        
    }
    
    
    
    
    
    /**
     * For each row, looks for operations that already exist in c_operazioni for the original
     * document keys and sets documentosuWBS (any match) and invioSIAN (any match with a non-empty,
     * non-zero invio_sian_id). A failed request clears both flags.
     */
    private void primoControllo() throws ParseException, JSONException{
         for (int i = 0; i < lista_table.size(); i++) {
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String data_select = "";
            
            String sigla=lista_table.get(i).getColumn_siglaori();
            String serie=lista_table.get(i).getColumn_serieori();
            String numero=lista_table.get(i).getColumn_numdocori();
            String cod_cli=lista_table.get(i).getColumn_codcli();
            String doc_data=FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(lista_table.get(i).getColumn_datadocori());
            
            
            lastID.add(false);
            // When mx_doc_data is NULL the operation date is compared instead, so operations saved
            // without the document date still match.
            String str = "SELECT invio_sian_id  FROM c_operazioni  WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND  mx_doc_sigla='"+sigla+"' AND mx_doc_ser='"+serie+"' AND mx_doc_num='"+numero+"' AND  mx_doc_clifor='"+cod_cli+"' AND  IF(ISNULL(mx_doc_data),data_oper='"+doc_data+"',mx_doc_data='"+doc_data+"') ";
            
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
            if(data_select.contains("#ERR:")==false){
                
                JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                if (arrayJson.length() > 0) {
                    for (int j=0; j<arrayJson.length(); j++) {
                        JSONObject obj = arrayJson.getJSONObject(j);
                        String invio_sian_id=obj.get("invio_sian_id").toString().replace("null","");
                        // Only the first match can clear the flag, and any match with an id sets
                        // it. Example: ids [0, 5] give false then true, so the result is true. Ids
                        // [5, 0] give true, and the second match leaves it true.
                        if(invio_sian_id.equals("")==false && invio_sian_id.equals("0")==false){
                            //SE l id è diverso da 0 rosso //se l id è = 0 arancio        
                            lista_table.get(i).setColumn_invioSIAN(true);
                            
                        } else if (j == 0) {
                            lista_table.get(i).setColumn_invioSIAN(false);
                        }
                    }
                    // Any matching operation marks the document as present, whether or not it was
                    // sent.
                    lista_table.get(i).setColumn_documentosuWBS(true);
                } else {
                    lista_table.get(i).setColumn_invioSIAN(false);
                    lista_table.get(i).setColumn_documentosuWBS(false);
                }
                
            } else{
                // A request error is treated like "not found", so the row can still be classified
                // as importable.
                lista_table.get(i).setColumn_documentosuWBS(false);
                lista_table.get(i).setColumn_invioSIAN(false);
            }
        }
    }
    
    /**
     * Sets wbs to true when at least one article line of the header has a non-empty cod_art that
     * maps to a product under that line's own icqrf and committente. An empty reply, an error or
     * no mapped line sets it to false.
     */
    private void secondoControllo() throws ParseException, JSONException{
        for (int i = 0; i < lista_table.size(); i++) {
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String data_select = "";
            
            String id=lista_table.get(i).getColumn_id();
            String sigla=lista_table.get(i).getColumn_siglaori();
            String serie=lista_table.get(i).getColumn_serieori();
            String numero=lista_table.get(i).getColumn_numdocori();
            String cod_cli=lista_table.get(i).getColumn_codcli();
            String doc_data=FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(lista_table.get(i).getColumn_datadocori());
            
            
            lastID.add(false);
            String str = "SELECT id_testata,cod_art,qta,prz,lotto,qta_lotto,qta_effettiva,cod_committente,icqrf FROM doccorpoimport"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" WHERE id_testata='"+id+"'";
            
            strSQL.add(str);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            
            if(data_select.contains("#ERR:")==false && data_select.equals("")==false){
                
                JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                List<String> ar=new ArrayList<>();
                if (arrayJson.length() > 0) {
                    for (int j=0; j<arrayJson.length(); j++) {
                        
                        JSONObject obj = arrayJson.getJSONObject(j);
                        String cod_art=obj.get("cod_art").toString().replace("null","");
                        String cod_comm=obj.get("cod_committente").toString().replace("null","");
                        String icqrf=obj.get("icqrf").toString().replace("null","");
                        // Lines with no article code are ignored and never count towards wbs.
                        if(cod_art.equals("")==false){                                 
                              String codiceWBS=FXMLDocumentController.ricerca.getProdottoFromProdottoMX(cod_art, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, icqrf, cod_comm);
                              if(codiceWBS.equals("")==false) ar.add(codiceWBS);
                        }
 
                    }
                }
                
                if(ar.size()>0){
                    //almeno un articolo associato in wbs
                    lista_table.get(i).setColumn_wbs(true);
                }
                else {
                     lista_table.get(i).setColumn_wbs(false);
                }
                
            }
            else {
                 lista_table.get(i).setColumn_wbs(false);
            }
            
        }
    }
    
    /**
     * Turns the flags into exclusive colour flags, checked in this order: sent, present but not
     * sent, then wbs false or true. documentodainviare is set only for rows that are not sent, not
     * present, and have wbs true. The flags are only ever set to true here.
     */
    private void terzoControllo(){
        //ROSSO  = invio sian true || invio sian true e wbs true
        //ARANCIO = invio sian false e wbs true
        //GRIGIO = wbs false
        //VERDE = wbs true

        for (ColumnTableImportDocMexal item : lista_table) {
            // Sent rows are marked red no matter what the other flags say.
            if (item.getColumn_invioSIAN()) {
                item.setColumn_rosso(true);
            } 
            else if(item.getColumn_documentosuWBS() && item.getColumn_invioSIAN()){
                item.setColumn_rosso(true);
            }
            else if (item.getColumn_documentosuWBS() && item.getColumn_invioSIAN()==false) {
                item.setColumn_arancione(true);
            } else {
                // Rows that are neither sent nor present are split by wbs: without a mapped
                // article they are grey, otherwise they are marked importable.
                if(item.getColumn_wbs()==false) item.setColumn_grigio(true);
                else item.setColumn_documentodainviare(true);
            }
        }
    }
    
    /**
     * Removes rows according to the search mode: "IMPORT" keeps only the importable rows, and
     * "NONIMPORT" keeps only the rest. Because the test reads documentodainviare, terzoControllo
     * has to run first.
     */
    private void quartoControllo(){
        lista_table_docEliminati.clear();
        for (int i = 0; i < lista_table.size(); i++) {
            ColumnTableImportDocMexal item = lista_table.get(i);
            if(datavalue.toUpperCase().equals("IMPORT") && item.getColumn_documentodainviare()==false)//documenti non importabili da togliere 
            {
                lista_table_docEliminati.add(item);
            } 
            else if (datavalue.toUpperCase().equals("NONIMPORT") && item.getColumn_documentodainviare()==true)//documenti importabili da togliere 
            {
                lista_table_docEliminati.add(item);
            }
            
        }
        // The removal and refresh are posted to the JavaFX thread, so they happen after this
        // method returns and after the list has been scanned in full.
        Platform.runLater(() -> lista_table.removeAll(lista_table_docEliminati));
        Platform.runLater(table::refresh);
    }
    
    /**
     * Binds the columns, installs the row colouring, the checkbox editor, one filter listener per
     * field and the sorted view. Any exception during setup is caught and discarded, so a missing
     * FXML injection leaves the screen partly wired without an error.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        
        
        try {
            // PropertyValueFactory looks up the row property or getter by these names through
            // reflection, so a name that does not match a ColumnTableImportDocMexal property shows
            // empty cells instead of failing.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codcli.setCellValueFactory(new PropertyValueFactory<>("column_codcli"));
            column_codcliori.setCellValueFactory(new PropertyValueFactory<>("column_codcliori"));
            column_checkbox.setCellValueFactory(new PropertyValueFactory<>("column_checkbox"));
            column_datadoc.setCellValueFactory(new PropertyValueFactory<>("column_datadoc"));
            column_datadocori.setCellValueFactory(new PropertyValueFactory<>("column_datadocori"));
            column_descrcli.setCellValueFactory(new PropertyValueFactory<>("column_descrcli"));
            column_descrcliori.setCellValueFactory(new PropertyValueFactory<>("column_descrcliori"));
            column_numdocori.setCellValueFactory(new PropertyValueFactory<>("column_numdocori"));
            column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
            column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
            column_serieori.setCellValueFactory(new PropertyValueFactory<>("column_serieori"));
            column_sigla.setCellValueFactory(new PropertyValueFactory<>("column_sigla"));
            column_siglaori.setCellValueFactory(new PropertyValueFactory<>("column_siglaori"));
            column_maga.setCellValueFactory(new PropertyValueFactory<>("column_maga"));
            column_magda.setCellValueFactory(new PropertyValueFactory<>("column_magda"));
            column_wbs.setCellValueFactory(new PropertyValueFactory<>("column_wbs"));

            // The colour is computed from invioSIAN, documentosuWBS and wbs in the same order
            // terzoControllo uses, and does not read the colour flags. Rows whose item is null
            // keep whatever style they were given last.
            table.setRowFactory( tv -> {
                TableRow<ColumnTableImportDocMexal> row = new TableRow<ColumnTableImportDocMexal>() {
                    @Override
                    protected void updateItem(ColumnTableImportDocMexal item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            if (item.getColumn_invioSIAN()) {
                                setStyle("-fx-background-color: #DD4B39;");
                            } 
                            else if(item.getColumn_documentosuWBS() && item.getColumn_invioSIAN()){
                                setStyle("-fx-background-color: #DD4B39;");
                            }
                            else if (item.getColumn_documentosuWBS() && item.getColumn_invioSIAN()==false) {
                                setStyle("-fx-background-color: #F39C12;");
                            } else {
                                if(item.getColumn_wbs()==false) setStyle("-fx-background-color: #E6E6E6;");
                                else setStyle("-fx-background-color: GREEN;");
                            }
                        }
                    }
                };
                return row;
            });
            
            
            // Cells of the checkbox column are built by EditingCellBoolean. The raw Callback types
            // come from that class returning a plain TableCell.
            Callback<TableColumn<ColumnTableImportDocMexal, Boolean>, TableCell<ColumnTableImportDocMexal, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableImportDocMexal, Boolean>, TableCell<ColumnTableImportDocMexal, Boolean>>() {

                @Override
                public TableCell call(TableColumn p) {

                    return new EditingCellBoolean();

                }
            };

            column_checkbox.setCellFactory(invioflag);

            // A committed edit is written back to the item at the edited row index of the table's
            // items, which are the sorted and filtered view, so the matching object is updated.
            column_checkbox.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableImportDocMexal, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableImportDocMexal, Boolean> t) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_checkbox(t.getNewValue());

                        }
                    }
            );
            
            // The predicate starts as always true, so every loaded row shows until a filter field
            // changes.
            filteredDataPR = new FilteredList<>(lista_table, p -> true);

            // Each listener installs a new predicate, replacing the previous one, so only the most
            // recently edited field filters the rows. Matching is a case-insensitive substring
            // test. Example: "12" matches client code "A1203".
            editText_codcli.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_codcli().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
              editText_codcliori.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_codcliori().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

              
            });
              
             editText_descrcli.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_descrcli().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
         
         
            editText_descrcliori.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_descrcliori().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
            
            editText_numero.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_numero().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
            editText_numeroori.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_numdocori().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
            editText_serie.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_serie().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
            editText_serieori.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_serieori().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
            editText_sigla.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_sigla().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
            editText_siglaori.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_siglaori().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
            editText_maga.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_maga().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
            editText_magda.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                // If filter text is empty, display all persons.

                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }
                    String lowerCaseFilter = newValue.toLowerCase();

                    if (person.getColumn_magda().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    }
                    table.refresh();
                    return false; // Does not match.
                });

            });
        
        
        
        
            // The "select all" box sets the checkbox on the rows currently passing the filter, and
            // leaves hidden rows unchanged.
            chk_stato.selectedProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    for (int i = 0; i < filteredDataPR.size(); i++) {
                        filteredDataPR.get(i).setColumn_checkbox(newValue);
                    }
                    table.refresh();
                }
            });
        
    
            // A picked date is converted to the table's display order and matched as a substring
            // of the document date. Clearing the picker (null) shows all rows. If the conversion
            // throws, the unconverted text is used.
            dtp_datadoc.valueProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If no date is selected, display all persons.
                    if (newValue == null ) {
                        return true;
                    
                    }
                    String lowerCaseFilter = newValue.toString();
                    try {
                        lowerCaseFilter = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(lowerCaseFilter);
                    } catch (ParseException ex) {
                        Logger.getLogger(ImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    if (person.getColumn_datadoc().toLowerCase().contains(lowerCaseFilter) ) {
                        return true;
                        
                    } 
                    table.refresh();
                    return false; // Does not match.
                });

            });
            
             // Same as the date filter above, applied to the original document date column.
             dtp_datadocori.valueProperty().addListener((observable, oldValue, newValue) -> {
                filteredDataPR.setPredicate(person -> {
                    // If no date is selected, display all persons.
                    String filterNUM = editText_codcli.getText();
                    if (newValue == null ) {
                        return true;
                    
                    }
                    String lowerCaseFilter = newValue.toString();
                    try {
                        lowerCaseFilter = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(lowerCaseFilter);
                    } catch (ParseException ex) {
                        Logger.getLogger(ImportDocMexalController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    if (person.getColumn_datadocori().toLowerCase().contains(lowerCaseFilter) ) {
                        return true;

                    } 
                    table.refresh();
                    return false; // Does not match.
                });

            });

            // The SortedList follows the table's comparator, so clicking a column header sorts the
            // filtered rows without changing the order of lista_table.
            SortedList<ColumnTableImportDocMexal> sortedData = new SortedList<>(filteredDataPR);

      // Bind the SortedList comparator to the TableView comparator.
      // 	Otherwise, sorting the TableView would have no effect.
            sortedData.comparatorProperty().bind(table.comparatorProperty());

      // Add sorted (and filtered) data to the table.
            table.setItems(sortedData);
        
        }catch (Exception e) {
        }
    }    
    
}
