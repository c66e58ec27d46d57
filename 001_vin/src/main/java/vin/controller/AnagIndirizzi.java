/*
 * Maintains a table of shipping addresses stored in gen_ana_indirizzi, linked to client accounts
 * in gen_ana_clifor. The form fields can insert, update or delete one address, rows can be copied
 * from mxdbr.ind_sped, and rows flagged for sending can be passed to remote services through util.
 * Every database access is a SQL string wrapped by util.makeStringJsonDB and sent with
 * sk1Comm.ServerEsecuteRequest, and any reply containing "#ERR:" counts as failure. Long work runs
 * inside a WorkIndicatorDialog held in the shared field wd: the work writes error text into
 * wd.labelWord, where an empty string means success, and the end notification shows a toast,
 * reloads the table and clears wd. The table shows only the rows placed in the field lista, seen
 * through a filter and a sort view, and flg_modifica decides whether a save inserts or updates.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableIndirizzi;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.*;

/**
 * FXML injects the annotated fields; names such as GLOBAL_AZIENDA, sqlUtil, util, sk1Comm, toast
 * and jsonUtil come from the static import of FXMLDocumentController.
 */
public class AnagIndirizzi implements Initializable{
    /**
     * Master list of table rows, replaced as a whole by fillTable through Platform.runLater; the
     * filter and sort views built in initialize wrap it, so rows must be changed here and not
     * through table_art.getItems().
     */
    ObservableList<ColumnTableIndirizzi> lista = FXCollections.observableArrayList();
    /**
     * Filtering view over lista whose predicate is swapped by the search-field listener; it stays
     * null until initialize runs.
     */
    FilteredList<ColumnTableIndirizzi> filteredData = null;
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableIndirizzi> table_art;
    @FXML
    private TableColumn<ColumnTableIndirizzi, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_codice;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_codicecli;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_ragsoc;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_nome;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_cognome;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_piva;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_codfisc;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_comune;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_provincia;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_stato;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableIndirizzi, String> column_indirizzo;
    
    
    /**
     * These four columns and column_traspreale show whether the row's codice appeared in the TEST
     * or REALE lists of soggetti and trasportatori that fillTable fetches when its SIAN argument
     * is true; otherwise all four are false.
     */
    @FXML
    private TableColumn<ColumnTableIndirizzi, Boolean> column_soggtest;
    @FXML
    private TableColumn<ColumnTableIndirizzi, Boolean> column_soggreale;
    @FXML
    private TableColumn<ColumnTableIndirizzi, Boolean> column_trasptest;
    @FXML
    private TableColumn<ColumnTableIndirizzi, Boolean> column_traspreale;
    
    /**
     * User-editable flag; alertDialogTESTREALE sends only the rows of lista whose flag is true,
     * and btnSelezionaTutto and btnDeSelezionaTutto set it on every row.
     */
    @FXML
    private TableColumn<ColumnTableIndirizzi, Boolean> column_invio;
    @FXML
    private TextField editText_codice;
    @FXML
    private TextField editText_codicecli;
    @FXML
    private TextField editText_comuneIstat;
    @FXML
    private TextField editText_provinciaIstat;
    @FXML
    private TextField editText_paeseiso;
    @FXML
    private TextField editText_indirizzo;
    @FXML
    private TextField editText_cap;
    @FXML
    private TextField editText_localita;
    /**
     * Items come from fillComboBoxStato; the selected item's codice is saved as the address's
     * stato.
     */
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_nazione;
    @FXML
    private TextField editText_icqrf;
    /**
     * True after btnModifica loads a row into the form, which makes salva issue an UPDATE and skip
     * the duplicate-code check; a save, delete or reset sets it back to false.
     */
    boolean flg_modifica=false;
    /**
     * Shared by every operation: each handler assigns a new dialog before calling exec, because
     * the work it runs writes wd.labelWord, and the end notification sets it to null again.
     */
    WorkIndicatorDialog wd = null;
    
    // Imports the replicated shipping addresses not yet present whose client account exists.
    private void imported() throws JSONException{
        // Each replica row is handled on its own, with its own request, and addresses already
        // present are skipped. Every request overwrites wd.labelWord, so the end notification sees
        // the outcome of the last insert sent, or whatever it held before if nothing was sent.
        List<ColumnTableIndirizzi> indi = getIndirizziMxReplica();
        for(int i=0;i<indi.size();i++){
            // The local key puts the client account before the replica's address code, e.g. conto
            // "C001" and cod_ind "01" give "C00101"; this combined key is what is stored as
            // codice.
            String codice = indi.get(i).getColumn_codicecli()+indi.get(i).getColumn_codice();
            
            // An address is inserted only when the combined code is new and the client account
            // exists in gen_ana_clifor, so rows pointing at unknown accounts are dropped without
            // any message.
            if(!checkIfCodiceExist(codice))
                if(checkIfExistContoCliente(indi.get(i).getColumn_codicecli()))
                {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    String[] res = new String[1];
                    List<String> tipoSQLmx = new ArrayList<>();
                    List<String> strSQLmx = new ArrayList<>();
                    List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
                    List<Boolean> lastIDmx = new ArrayList<>();
                    String[][] tipo_insmx = null, valoremx = null;
                    HashMap<Integer, String[]> ipos = new HashMap<>();
                    HashMap<Integer, String[]> alores = new HashMap<>();
                    int iterator = 0;
                    String rt = "";
                    
                    // The replica gives no province or comune, so both are passed as empty
                    // strings.
                    sqlUtil.insert_gen_indirizzi(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,  codice, indi.get(i).getColumn_codicecli(), indi.get(i).getColumn_indirizzo(), indi.get(i).getColumn_cap(), "", "", indi.get(i).getColumn_paeseiso(), indi.get(i).getColumn_stato(), indi.get(i).getColumn_localita(),indi.get(i).getColumn_icqrfsogg());
                    // insert_gen_indirizzi leaves its statement, types, lengths and values in
                    // sqlUtil's list fields, and they are copied out right after the call, before
                    // any other sqlUtil call can replace them.
                    strSQLmx.addAll(sqlUtil.strSQL);
                    tipoSQLmx.addAll(sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(sqlUtil.lengthSQL);
                    ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                    lastIDmx.add(false);
                    iterator++;

                    String[][] tipo_ins = null, valore = null;
                    tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = util.HashMapBidimensionalTOArrayBidimensional(alores);

                    String strJson;
                    // Write requests pass "ON" together with the per-statement type and value
                    // arrays built from ipos and alores.
                    strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_ins, valore, lastIDmx, lenghtBidimensionalArraymx);

                    String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:"))
                    {
                        wd.labelWord = "";
                    } else
                    {
                        wd.labelWord = data_select;
                    }
                }
                
        }
    }
    
    @FXML
    void btnImportaMX(ActionEvent event) throws JSONException {
        // The dialog must be created before exec, because imported writes wd.labelWord while it
        // runs.
        wd = new WorkIndicatorDialog(editText_codice.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                System.out.println(result);
                // A non-empty labelWord is taken as the error text from the server reply and shown
                // as an error toast.
                if (!wd.labelWord.equals(""))
                {
                    toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                } else
                {
                    toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                }
                // fillTable runs before wd is set to null because fillTable writes wd.labelWord
                // when the reload fails.
                fillTable("", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, false);
                wd = null;
                clearField();
                flg_modifica=false;
            } catch (JSONException ex) {
                Logger.getLogger(AnagIndirizzi.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // The lambda always returns 1; an exception from imported is only logged, so the toast
        // reflects whatever labelWord already held.
        wd.exec("123", inputParam -> {
            try {
                imported();
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });        
    }

    @FXML
    void btnElimina(ActionEvent event) {
        // Nothing happens with no selected row; dt is captured here, so later changes to the
        // selection during the work do not change which code is deleted.
        ColumnTableIndirizzi dt = table_art.getSelectionModel().getSelectedItem();
        if(dt!=null)
        {
            wd = new WorkIndicatorDialog(editText_codice.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                try {
                    System.out.println(result);
                    if (!wd.labelWord.equals(""))
                    {
                        toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    } else
                    {
                        toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                    }
                    fillTable("", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, false);
                    wd = null;
                    clearField();
                    flg_modifica=false;
                } catch (JSONException ex) {
                    Logger.getLogger(AnagIndirizzi.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            wd.exec("123", inputParam -> {
                try {
                    // Only the address code is passed; elimina adds the current azienda and
                    // sotto_az to the WHERE clause.
                    elimina(dt.getColumn_codice());
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    @FXML
    void btnModifica(ActionEvent event) {
        // Copies the selected row into the form for editing; with no selection the form is left as
        // it is.
        ColumnTableIndirizzi tb = table_art.getSelectionModel().getSelectedItem();
        if(tb!=null)
        {
            // clearField resets the combo to its blank first entry, so a row whose stato is empty
            // leaves the nation blank instead of keeping the previous choice.
            clearField();
            String codice="";
            String cap="";
            String indirizzo="";
            String stato="";
            String paese_iso="";
            String codice_cli="";
            String localita="";
            String comune="",provincia="";
            String codice_icqrf="";
            
            codice=tb.getColumn_codice();
            cap=tb.getColumn_cap();
            indirizzo=tb.getColumn_indirizzo();
            stato=tb.getColumn_stato();
            paese_iso=tb.getColumn_paeseiso();
            codice_cli=tb.getColumn_codicecli();
            localita=tb.getColumn_localita();
            codice_icqrf=tb.getColumn_icqrfsogg();
            
            // The combined ISTAT value is split only when present; an empty one leaves both ISTAT
            // fields empty.
            if(tb.getColumn_istat().length()>0)
            {
                // The ISTAT value is split by position: the table builds it as province followed
                // by comune, so its first three characters go to the province field and the rest
                // to the comune field. A non-empty value shorter than three characters throws
                // StringIndexOutOfBoundsException here.
                comune=tb.getColumn_istat().substring(3,tb.getColumn_istat().length());
                provincia=tb.getColumn_istat().substring(0,3);
            }
            
            // From here on, btnSalva updates the row with this codice instead of inserting a new
            // one.
            flg_modifica=true;
            
            editText_icqrf.setText(codice_icqrf);
            editText_cap.setText(cap);
            editText_codice.setText(codice);
            editText_codicecli.setText(codice_cli);
            editText_indirizzo.setText(indirizzo);
            editText_localita.setText(localita);
            editText_comuneIstat.setText(comune);
            editText_paeseiso.setText(paese_iso);
            editText_provinciaIstat.setText(provincia);
            // Known codes get a description; any other non-empty code is paired with an empty
            // description.
            if(!stato.equals(""))
            {
                String descrS="";
                switch(stato)
                {
                    case "IT":
                        descrS="ITALIA";
                        break;
                    case "UE":
                        descrS="UNIONE EUROPEA";
                        break;
                    case "EX":
                        descrS="EXTRA UE";
                        break;
                    default:
                        break;
                }
                
                
                // The combo is asked to select a new CodiceDescrizione instance, not one taken
                // from its items list.
                CodiceDescrizione ft = new CodiceDescrizione(stato,descrS);
                cmbx_nazione.getSelectionModel().select(ft);
            }
           
        }
    }

    @FXML
    void btnCercaCliente(ActionEvent event) throws JSONException, IOException {
        // Opens the client search as an application-modal window; showAndWait blocks until it
        // closes, so getCodice reads the final choice.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene(loader.load()));
        SearchClientiController controller = loader.getController();
        controller.setFillIndirizzo(true,GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,"");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        // An empty result, such as a closed window with no choice, keeps the code already in the
        // field.
        if (!codice.equals(""))
        {
            editText_codicecli.setText(codice);
        }
    }

    @FXML
    void btnResetta(ActionEvent event) {
        // Leaves modify mode too, so the next save inserts.
        clearField();
        flg_modifica=false;
    }

    private void clearField() {
        // Empties every form field; selectFirst picks the blank entry that fillComboBoxStato puts
        // first.
        editText_cap.setText("");
        editText_codice.setText("");
        editText_indirizzo.setText("");
        editText_localita.setText("");
        editText_codicecli.setText("");
        editText_comuneIstat.setText("");
        editText_provinciaIstat.setText("");
        editText_paeseiso.setText("");
        editText_icqrf.setText("");
        cmbx_nazione.getSelectionModel().selectFirst();
    }

    @FXML
    void btnSalva(ActionEvent event) throws JSONException {
        // Same dialog pattern as btnImportaMX, with salva as the work; after success or failure
        // the table is reloaded, the form is cleared and modify mode ends.
        wd = new WorkIndicatorDialog(editText_codice.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                System.out.println(result);
                if (!wd.labelWord.equals(""))
                {
                    toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                } else
                {
                    toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                }
                fillTable("", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, false);
                wd = null;
                clearField();
                flg_modifica=false;
            } catch (JSONException ex) {
                Logger.getLogger(AnagIndirizzi.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                salva();
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });        
    }

    /**
     * Reads every form field, then builds either an UPDATE or an insert and sends it as one
     * request; the result is reported only through wd.labelWord.
     */
    private void salva() throws JSONException {
        String cap=editText_cap.getText();
        String codice=editText_codice.getText();
        String indirizzo=editText_indirizzo.getText();
        String localita=editText_localita.getText();
        String provincia=editText_provinciaIstat.getText();
        String codicecli=editText_codicecli.getText();
        String comune=editText_comuneIstat.getText();
        String codice_icqrf=editText_icqrf.getText();
        String stato="";
        String paese_iso=editText_paeseiso.getText();
        CodiceDescrizione df = cmbx_nazione.getSelectionModel().getSelectedItem();
        // With no nation selected, stato stays an empty string.
        if(df!=null)
        {
            stato=df.getCodice();
        }
        // The duplicate-code check runs only for new entries; a JSONException from it is logged
        // and the insert goes ahead anyway.
        if(!flg_modifica)
            try {
                if(checkIfCodiceExist(codice))
                {
                    // Returning here sends no request, and the end notification shows this text as
                    // the error.
                    wd.labelWord = "Codice Indirizzo già esistente";
                    return;
                }
            } catch (JSONException ex) {
                Logger.getLogger(AnagIndirizzi.class.getName()).log(Level.SEVERE, null, ex);
            }
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        String[] res = new String[1];
        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();
        String[][] tipo_insmx = null, valoremx = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String rt = "";
        
        if (flg_modifica)
        {
            // Form values are escaped with sqlText and written inline into the SQL. codice is not
            // in the SET list but in the WHERE clause, so editing the code field in modify mode
            // targets another row or none.
            rt = "UPDATE  gen_ana_indirizzi SET codice_cliente='" + sqlText(codicecli) + "',indirizzo='" + sqlText(indirizzo) + "',cap='" + sqlText(cap) + "',localita='" + sqlText(localita) + "',stato='" + sqlText(stato) + "',paese_iso='" + sqlText(paese_iso) + "',istat_paese='" + sqlText(comune) + "',istat_province='" + sqlText(provincia) + "',codice_icqrf='"+ sqlText(codice_icqrf) +"'" + " WHERE azienda='" + GLOBAL_AZIENDA + "'  AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND codice='" + sqlText(codice) + "'";
            lastIDmx.add(false);
            tipoSQLmx.add("update");
            strSQLmx.add(rt);
            // Values are inline, so the statement gets length 0 and the same one-element array
            // holding an empty string for both its types and its values.
            lenghtBidimensionalArraymx.add(0);
            res[0] = "";

            ipos.put(iterator, res);
            alores.put(iterator, res);
            iterator++;           
        }else
        {
            // The insert path reuses sqlUtil's builder, as imported does, but passes the form's
            // province and comune.
            sqlUtil.insert_gen_indirizzi(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, codice, codicecli, indirizzo, cap, provincia, comune, paese_iso, stato, localita,codice_icqrf);
            strSQLmx.addAll(sqlUtil.strSQL);
            tipoSQLmx.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArraymx.addAll(sqlUtil.lengthSQL);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            lastIDmx.add(false);
            iterator++;
        }
        String[][] tipo_ins = null, valore = null;
        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson;
        strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_ins, valore, lastIDmx, lenghtBidimensionalArraymx);

        // The server reply decides the outcome: any text containing "#ERR:" is kept as the error
        // message.
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            wd.labelWord = "";
        } else
        {
            wd.labelWord = data_select;
        }
    }

    /**
     * Deletes one address through the same write request format that salva uses; a code matching
     * no row still produces a reply without "#ERR:" unless the server reports otherwise.
     */
    private void elimina(String codice) throws JSONException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        String[] res = new String[1];
        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();
        String[][] tipo_insmx = null, valoremx = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String rt = "";
        
        
        lastIDmx.add(false);
        // The code is escaped with sqlText; the row is limited to the current azienda and
        // sotto_az.
        strSQLmx.add("DELETE FROM gen_ana_indirizzi WHERE codice='"+sqlText(codice)+"' AND azienda='"+GLOBAL_AZIENDA+"' AND sotto_az='"+GLOBAL_SOTTOAZZ+"'");
        tipoSQLmx.add("delete");
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;
        String[][] tipo_ins = null, valore = null;
        tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson;
        strJson = util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_ins, valore, lastIDmx, lenghtBidimensionalArraymx);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            wd.labelWord = "";
        } else
        {
            wd.labelWord = data_select;
        }
    }

    /**
     * Reads the active replica addresses (ann not equal to 'S') for the current azienda and
     * sotto_az; on an error reply it returns an empty list.
     */
    private List<ColumnTableIndirizzi> getIndirizziMxReplica() throws JSONException {
        List<ColumnTableIndirizzi> res = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        // The SELECT translates values as it reads them: paeiso 'IT' becomes '380' and any other
        // value becomes '', while naz 'I' becomes 'IT' and other values pass through unchanged.
        String str = "SELECT cod_ind,conto,tel,prov,IF(paeiso='IT','380','') AS paeiso,IF(naz='I','IT',naz) AS naz,loc,ind,cap FROM mxdbr.ind_sped WHERE ann<>'S' AND azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson;
        // Read requests pass "OFF" and null type and value arrays.
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                
                String codice = rec.getString("cod_ind");
                String codice_cliente = rec.getString("conto");
                String telef = rec.getString("tel");
                String paese_iso = rec.getString("paeiso");
                String stato = rec.getString("naz");
                String localita = rec.getString("loc");
                String ind = rec.getString("ind");
                String cap = rec.getString("cap");
                
                // Only the fields imported uses are filled; the id is the loop index, not a
                // database id, and the send flag starts as false.
                res.add(new ColumnTableIndirizzi(false, i, codice, "", "", "",
                        "", "", "", paese_iso, "", "", ind, cap,
                        stato, "", false, false, false, false, "","","",
                        "",localita,codice_cliente,"",""));
            }
        }
        return res;
    }

    /**
     * Returns true when any row for this code in the current azienda and sotto_az has an id above
     * 0; an error reply or no rows gives false.
     */
    private boolean checkIfCodiceExist(String codice) throws JSONException {
        boolean res = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        // Besides the check, it schedules a clear of the shown list on the JavaFX thread; the
        // table stays empty until a later fillTable refills lista.
        Platform.runLater(lista::clear);
        String str = "SELECT IFNULL(id,0) AS id FROM gen_ana_indirizzi  "
                + " WHERE azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND codice='"+sqlText(codice)+"'  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson;
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                int id1 = rec.getInt("id");
                // IFNULL maps a null id to 0, and such a row does not count as existing.
                if (id1 > 0)
                {
                    res = true;
                }
            }
        }
        return res;
    }    
    
    /**
     * Same check as checkIfCodiceExist, run on gen_ana_clifor, so it tells whether a client or
     * supplier account with this code exists.
     */
    private boolean checkIfExistContoCliente(String codice) throws JSONException {
        boolean res = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        // This also schedules a clear of the shown list, so during imported the table is emptied
        // once per replica row checked.
        Platform.runLater(lista::clear);
        String str = "SELECT IFNULL(id,0) AS id FROM gen_ana_clifor  "
                + " WHERE azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND codice='"+sqlText(codice)+"'  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson;
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                int id1 = rec.getInt("id");
                if (id1 > 0)
                {
                    res = true;
                }
            }
        }
        return res;
    }    
    
    /**
     * Escapes backslashes first and then single quotes, so quotes added by the second step are not
     * escaped again; e.g. O'Brien\1 becomes O\'Brien\\1. A null value is returned as null.
     */
    private static String sqlText(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            column_invio.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Boolean>("column_invio"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_codice"));
            column_codicecli.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_codicecli"));
            column_codfisc.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_codfisc"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Integer>("column_id"));
            column_cognome.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_cognome"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_descrizione"));
            // The column named stato shows the column_descrIstat property, which fillTable fills
            // with the country name from the ISO join, not the stato code.
            column_stato.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_descrIstat"));
            column_nome.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_nome"));
            column_comune.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_comune"));
            column_provincia.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_provincia"));
            column_indirizzo.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_indirizzo"));
            column_piva.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_piva"));
            column_ragsoc.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_ragsoc"));
            column_tipo.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, String>("column_tipo"));
            column_soggreale.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Boolean>("column_soggreale"));
            column_soggtest.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Boolean>("column_soggtest"));
            column_traspreale.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Boolean>("column_traspreale"));
            column_trasptest.setCellValueFactory(new PropertyValueFactory<ColumnTableIndirizzi, Boolean>("column_trasptest"));
            
            
            // One factory instance serves all five boolean columns; each call returns a fresh
            // EditingCellBoolean cell.
            Callback<TableColumn<ColumnTableIndirizzi, Boolean>, TableCell<ColumnTableIndirizzi, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTableIndirizzi, Boolean>, TableCell<ColumnTableIndirizzi, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };
            column_invio.setCellFactory(invioflag);
            column_invio.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean> t) {
                    // The row index is taken from the table's own items, which are the sorted and
                    // filtered view, so the edit reaches the displayed row even when sorted or
                    // filtered.
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });

            column_soggreale.setCellFactory(invioflag);
            column_soggreale.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_soggreale(t.getNewValue());
                }
            });

            column_soggtest.setCellFactory(invioflag);
            column_soggtest.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_soggtest(t.getNewValue());
                }
            });
            
            column_traspreale.setCellFactory(invioflag);
            column_traspreale.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_traspreale(t.getNewValue());
                }
            });

            column_trasptest.setCellFactory(invioflag);
            column_trasptest.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTableIndirizzi, Boolean> t) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_trasptest(t.getNewValue());
                }
            });            
            
            
            // A predicate that always returns true shows every row until the search text changes.
            filteredData = new FilteredList<>(lista, p -> true);
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                filteredData.setPredicate(person -> {
                    // If filter text is empty, display all rows.
                    if (newValue == null || newValue.isEmpty())
                    {
                        return true;
                    }

                    // Compare code, first name and last name of every row with filter text.
                    String lowerCaseFilter = newValue.toLowerCase();
                    
                    
                    
                    // Matching is a case-insensitive substring test; e.g. filter "ros" matches
                    // nome "Rossella".
                    if (person.getColumn_codice().toLowerCase().contains(lowerCaseFilter))
                    {
                        return true;
                    } else if (person.getColumn_nome().toLowerCase().contains(lowerCaseFilter))
                    {
                        return true;
                    } else if (person.getColumn_cognome().toLowerCase().contains(lowerCaseFilter))
                    {
                        return true;
                    }
                    return false; // Does not match.
                });
            });

            // The sorted view follows the table's column-header sort order through the comparator
            // binding.
            SortedList<ColumnTableIndirizzi> sortedData = new SortedList<>(filteredData);
            sortedData.comparatorProperty().bind(table_art.comparatorProperty());
            table_art.setItems(sortedData);
            
            
            // The first load is deferred until after initialize returns, because fillList reaches
            // the window through table_art's scene.
            Platform.runLater(new Runnable(){
                @Override
                public void run(){
                    try {
                        fillList(false);
                    } catch (Exception ex) {
                        Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }});            
            
        } catch (Exception ex)
        {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
        
    }

    @FXML
    void btnInviaMipaaf(ActionEvent event) {
        try {
            alertDialogTESTREALE();
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Converts the chosen rows into ColumnTableClienti records and calls the send method matching
     * tipoOper; when the work ends, the table is reloaded without the SIAN lists.
     */
    private void senderTraspSogg(String tipoOper,List<ColumnTableIndirizzi> lis,String tipooperazione,String tipoInvio) {
        wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                // wd is cleared before fillList because fillList assigns a new dialog to wd; in
                // the reverse order the new dialog would be lost.
                wd = null;
                fillList(false);
            } catch (Exception ex) {
                Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        wd.exec("123", inputParam -> {
            try {
                // This local list shadows the field lista; each record carries over the address
                // data, with its four flags set to false.
                List<ColumnTableClienti> lista = new ArrayList<>();
                for(int i=0;i<lis.size();i++)
                {
                    lista.add(new ColumnTableClienti(false,lis.get(i).getColumn_id(),lis.get(i).getColumn_codice(),lis.get(i).getColumn_descrizione(),
                    lis.get(i).getColumn_ragsoc(),lis.get(i).getColumn_nome(),lis.get(i).getColumn_cognome(),lis.get(i).getColumn_piva(),lis.get(i).getColumn_codfisc(),
                    lis.get(i).getColumn_paeseiso(),lis.get(i).getColumn_istat(),lis.get(i).getColumn_tipo(),lis.get(i).getColumn_indirizzo(),lis.get(i).getColumn_cap(),lis.get(i).getColumn_stato(),lis.get(i).getColumn_icqrfsogg(),false,false,false,false,lis.get(i).getColumn_comune(),
                            lis.get(i).getColumn_provincia(),lis.get(i).getColumn_descrIstat(),lis.get(i).getColumn_persfisica(),lis.get(i).getColumn_comunedescr(),lis.get(i).getColumn_provinciadescr()));
                }
                
                
                // Matching is case-insensitive; a value other than TRASP, SOGG, CANCSOGG or
                // CANCTRASP sends nothing.
                if (tipoOper.toUpperCase().equals("TRASP"))
                {
                    invioTrasp(tipooperazione, util.makeJSONSoggTrasp(lista),tipoInvio);
                } else if (tipoOper.toUpperCase().equals("SOGG"))
                {
                    invioSogg(tipooperazione, util.makeJSONSoggTrasp(lista),tipoInvio);
                }else if (tipoOper.toUpperCase().equals("CANCSOGG"))
                {
                    cancellaSogg(util.makeJSONCancSoggTrasp(lista),tipoInvio);
                }else if (tipoOper.toUpperCase().equals("CANCTRASP"))
                {
                    cancellaTrasp(util.makeJSONCancSoggTrasp(lista),tipoInvio);
                }
            } catch (Exception ex) {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });        
    }
    
    /**
     * Container in which the JFXDialog from alertDialogTESTREALE is shown.
     */
    @FXML
    private StackPane stack;
    
    /**
     * The choice made in the dialog, reset each time it opens and set by the OK handler before
     * senderTraspSogg is called.
     */
    String tipoInvio="";
    String tipooperazione="";
    String tipoOper="";
    /**
     * Shows a modal-style dialog listing the send modes; OK parses the chosen label into send
     * type, operation and target and starts the send for the flagged rows.
     */
    private void alertDialogTESTREALE() {
        tipoInvio="";
        tipooperazione="";
        tipoOper="";
        
        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));

        // A new combo is created every time the dialog opens, with nothing preselected.
        edit = new ComboBox<>();

        edit.getItems().add("TEST -INSERISCI - SOGG");
        edit.getItems().add("REALE-INSERISCI - SOGG");
        edit.getItems().add("TEST -INSERISCI - TRASP");
        edit.getItems().add("REALE-INSERISCI - TRASP");
        edit.getItems().add("TEST -AGGIORNA - SOGG");
        edit.getItems().add("REALE-AGGIORNA - SOGG");
        edit.getItems().add("TEST -AGGIORNA - TRASP");
        edit.getItems().add("REALE-AGGIORNA - TRASP");
        edit.getItems().add("REALE-CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCSOGG");
        edit.getItems().add("TEST -CANCELLA - CANCTRASP");
        edit.getItems().add("REALE-CANCELLA - CANCTRASP");
        
        edit.setCursor(Cursor.HAND);
        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // Each label splits on '-'; e.g. "TEST -INSERISCI - SOGG" gives "TEST ",
                    // "INSERISCI " and " SOGG", trimmed to TEST, INSERISCI and SOGG. With nothing
                    // selected the call throws, the exception is logged and the dialog stays open.
                    String[] tipos = edit.getSelectionModel().getSelectedItem().split("\\-",-1);

                    tipoInvio=tipos[0].trim();
                    tipooperazione=tipos[1].trim();
                    tipoOper=tipos[2].trim();
                    
                    // INSERISCI becomes "I" and AGGIORNA becomes "A"; CANCELLA is left unchanged,
                    // and the cancel paths do not use it.
                    if(tipooperazione.contains("IN"))
                        tipooperazione="I";
                    else if(tipooperazione.contains("AG"))
                        tipooperazione="A";
                    
                    List<ColumnTableIndirizzi> lis = new ArrayList<>();
                    // The whole of lista is scanned, so flagged rows hidden by the current filter
                    // are also sent.
                    for(int i=0;i<lista.size();i++)
                    {
                        if(lista.get(i).getColumn_invio())
                            lis.add(lista.get(i));
                    }
                    senderTraspSogg(tipoOper,lis,tipooperazione,tipoInvio);
                    // The dialog closes once the send is started, not when it ends.
                    dialog.close();
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
        // Closes the dialog without sending anything or changing the choice fields.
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
        dialog.setDialogContainer(stack);
        dialog.show();
    }
    /**
     * Combo of send modes, created by alertDialogTESTREALE and read by its OK handler.
     */
    ComboBox<String> edit;
    /**
     * Replaces the nation combo's items; the blank first entry lets clearField and salva stand for
     * no nation, with stato saved as "".
     */
    private void fillComboBoxStato() {
            ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_ve = FXCollections.observableArrayList();
            lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione("", ""));
            lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione("IT", "ITALIA"));
            lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione("UE", "UNIONE EUROPEA"));
            lista_cmbx_esoneroderoga_ve.add(new CodiceDescrizione("EX", "EXTRA UE"));
            cmbx_nazione.setItems(lista_cmbx_esoneroderoga_ve);
    }

    @FXML
    void btnSelezionaTutto(ActionEvent event) {
        for(int i=0;i<lista.size();i++)
        {
            lista.get(i).setColumn_invio(true);
        }
        // refresh redraws the cells so the check boxes show the flags changed directly on the row
        // objects.
        table_art.refresh();
    }

    @FXML
    void btnDeSelezionaTutto(ActionEvent event) {
        for(int i=0;i<lista.size();i++)
        {
            lista.get(i).setColumn_invio(false);
        }        
        table_art.refresh();
    }

    @FXML
    void btnFillTable(ActionEvent event) {
        try {
            fillList(true);
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends the cancel request with the number of entries in the JSON's "lista" array, then passes
     * the returned transmission id to verificaTrasmissione with the same service name. invioTrasp,
     * invioSogg and cancellaSogg follow the same two steps with their own service names.
     */
    private void cancellaTrasp(JSONObject json,String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        
        String id_trasmissione = util.sendCancTrasp(tipoInvio,json, "CancTrasSiRPV", String.valueOf(js.length()));
        util.verificaTrasmissione(tipoInvio,id_trasmissione, "CancTrasSiRPV");
    }    
    
    /**
     * Same send-then-verify sequence as cancellaTrasp, under the service name CancSoggSiRPV.
     */
    private void cancellaSogg(JSONObject json,String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        
        String id_trasmissione = util.sendCancSoggetto(tipoInvio,json, "CancSoggSiRPV", String.valueOf(js.length()));
        util.verificaTrasmissione(tipoInvio,id_trasmissione, "CancSoggSiRPV");
    }
    
    /**
     * Unlike the cancel paths, this one also passes the operation letter, "I" or "A".
     */
    private void invioSogg(String tipooperazione, JSONObject json,String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        
        String id_trasmissione = util.sendSoggetto(tipoInvio,tipooperazione, "SoggSiRPV", json, String.valueOf(js.length()));
        util.verificaTrasmissione(tipoInvio,id_trasmissione, "SoggSiRPV");
    }

    /**
     * Same send-then-verify sequence as invioSogg, under the service name TrasSiRPV.
     */
    private void invioTrasp(String tipooperazione, JSONObject json,String tipoInvio) throws JSONException {
        JSONArray js = json.getJSONArray("lista");
        
        String id_trasmissione = util.sendTrasportatore(tipoInvio,tipooperazione, "TrasSiRPV", json, String.valueOf(js.length()));
        util.verificaTrasmissione(tipoInvio,id_trasmissione, "TrasSiRPV");
    }
    @FXML
    void btnCercaComune(ActionEvent event) throws JSONException, IOException {
        String provincia=editText_provinciaIstat.getText();
        
        if(!provincia.equals(""))
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/Search.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Comune");
            stage.setScene(new Scene(loader.load()));

            SearchController controller = loader.getController();
            // Lists the comuni of the typed province only, ordered by their code.
            controller.fillTable("SELECT 0 AS id,CodiceComune AS codice,Descrizione AS descrizione FROM sian_t_istat_comuni WHERE CodiceProvincia='"+sqlText(provincia)+"' ORDER BY CodiceComune");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();

            // The result is always written, so closing the search without a choice empties the
            // comune field.
            editText_comuneIstat.setText(codice);
        }
    }

    @FXML
    void btnCercaPaeseIso(ActionEvent event) throws JSONException, IOException {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/Search.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("PaeseIso");
            stage.setScene(new Scene(loader.load()));

            SearchController controller = loader.getController();
            controller.fillTable("SELECT 0 AS id,ISO3166_1_numeric AS codice,name AS descrizione FROM sian_t_paesiiso ORDER BY ISO3166_1_numeric");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            editText_paeseiso.setText(codice);
    }

    @FXML
    void btnCercaProvincia(ActionEvent event) throws IOException, JSONException {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/Search.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Provincia");
            stage.setScene(new Scene(loader.load()));

            SearchController controller = loader.getController();
            // Province codes shorter than three characters are left-padded with zeros, e.g. "1"
            // becomes "001"; this keeps the three-character prefix that btnModifica splits off the
            // combined ISTAT value.
            controller.fillTable("SELECT 0 AS id,IF(LENGTH(CodiceProvincia)<3,LPAD(CodiceProvincia, 3, '0'),CodiceProvincia) AS codice,Descrizione AS descrizione FROM sian_t_istat_province ");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            stage.showAndWait();

            String codice = controller.getCodice();
            editText_provinciaIstat.setText(codice);
    }
    
    /**
     * Loads the table inside a work dialog; errors from fillTable arrive through wd.labelWord and
     * are shown as one toast when the work ends.
     */
    private void fillList(boolean SIAN) {
        wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // This is the only end notification that checks labelWord for null before comparing
            // it.
            if(wd.labelWord!=null)
                if (!wd.labelWord.equals(""))
                {
                    toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            wd = null;
            table_art.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                fillTable("",GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ,SIAN);
                // The nation combo items are rebuilt after every load, on the JavaFX thread.
                Platform.runLater(() -> fillComboBoxStato());
            } catch (Exception ex) {
                // An exception from fillTable stores its message, which can itself be null, hence
                // the null check above.
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }    
    
    /**
     * Runs the address query and builds one row per address, then replaces lista's contents on the
     * JavaFX thread; the tipo argument is not read. Callers must have wd set, because errors are
     * written to wd.labelWord.
     */
    public void fillTable(String tipo, String azienda, String sotto_az,boolean SIAN) throws JSONException {
        List<String> soggtest = new ArrayList<>();
        List<String> soggreale = new ArrayList<>();
        List<String> trasptest = new ArrayList<>();
        List<String> traspreale = new ArrayList<>();
        
        // Without SIAN the four code lists stay empty, so every status flag is false.
        if(SIAN)
        {
            soggtest = getCodiciSoggSIAN("TEST");
            soggreale = getCodiciSoggSIAN("REALE");
            trasptest = getCodiciTraspSIAN("TEST");
            traspreale = getCodiciTraspSIAN("REALE");
        }
        
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";

        lastID.add(false);
        List<ColumnTableIndirizzi> rows = new ArrayList<>();
        // Province codes are zero-padded to three characters on both sides of the joins, so a
        // stored "1" matches a province listed as "001". cod_istat_prov_comume joins province and
        // comune, icqrfsogg is always an empty string, and GROUP BY gives one row per address
        // code.
        String str = "SELECT IFNULL(d.name,'') AS istat,IFNULL(b.Descrizione,'') AS descr_comune,IFNULL(c.Descrizione,'') AS descr_provincia,a.id,a.codice,k.rag_soc,k.cognome,k.nome,k.p_iva,IFNULL(a.paese_iso,'') AS paese_iso,"
                + "IFNULL(a.istat_province,'') AS provincia,IFNULL(a.istat_paese,'') AS comune,k.tipo,a.indirizzo,a.cap,IFNULL(a.stato,'') AS stato,'' AS icqrfsogg,"
                + "k.cod_fisc,CONCAT(a.istat_province,a.istat_paese) AS cod_istat_prov_comume,IF(k.pers_fisica='N','G','F') AS pers_fisica,a.localita,a.codice_cliente,a.codice_icqrf FROM gen_ana_indirizzi AS a LEFT JOIN "
                + " "
                + "sian_t_istat_comuni  AS b "
                + "ON a.istat_paese=b.CodiceComune "
                + " AND IF(LENGTH(a.istat_province)<3,LPAD(a.istat_province, 3, '0'),a.istat_province)=b.CodiceProvincia "
                + "LEFT JOIN sian_t_istat_province AS c ON a.istat_province=IF(LENGTH(c.CodiceProvincia)<3,LPAD(c.CodiceProvincia, 3, '0'),c.CodiceProvincia) "
                + "LEFT JOIN sian_t_paesiiso AS d ON a.paese_iso=d.ISO3166_1_numeric LEFT JOIN gen_ana_clifor AS k ON a.codice_cliente=k.codice AND a.azienda=k.azienda AND "
                + "a.sotto_az=k.sotto_az WHERE a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "'  GROUP BY a.azienda,a.sotto_az,a.codice ORDER BY a.codice";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson;
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    
                    boolean b_soggreale=false,b_soggtest=false,b_traspreale=false,b_trasptest=false;
                    
                    // Each flag is set by a linear scan for the row's code; duplicates in a list
                    // only set the same flag again.
                    for(int j=0;j<soggreale.size();j++)
                        if(soggreale.get(j).equals(rec.getString("codice")))
                            b_soggreale=true;
                    
                    for(int j=0;j<soggtest.size();j++)
                        if(soggtest.get(j).equals(rec.getString("codice")))
                            b_soggtest=true;
                    
                    for(int j=0;j<traspreale.size();j++)
                        if(traspreale.get(j).equals(rec.getString("codice")))
                            b_traspreale=true;
                    
                    for(int j=0;j<trasptest.size();j++)
                        if(trasptest.get(j).equals(rec.getString("codice"))) 
                            b_trasptest=true;
                    
                    
                    
                                // The locals telef, cellular and fax hold stato, paese_iso and
                                // codice_icqrf, in the order the constructor takes them.
                                int id1 = rec.getInt("id");
                                String codice = rec.getString("codice");
                                String rag_soc = rec.getString("rag_soc");
                                String telef = rec.getString("stato");
                                String cellular = rec.getString("paese_iso");
                                String fax = rec.getString("codice_icqrf");


                                rows.add(new ColumnTableIndirizzi(false, id1, codice, "", rag_soc, rec.getString("nome"),
                                        rec.getString("cognome"), rec.getString("p_iva"), 
                                        rec.getString("cod_fisc"), cellular, rec.getString("cod_istat_prov_comume"), rec.getString("tipo"), 
                                        rec.getString("indirizzo"), rec.getString("cap"),telef, fax,b_soggtest,b_soggreale,b_trasptest,b_traspreale,rec.getString("descr_comune"), 
                                        rec.getString("descr_provincia"),rec.getString("istat"),rec.getString("pers_fisica"),rec.getString("localita"),rec.getString("codice_cliente"),rec.getString("comune"),rec.getString("provincia")));
                    
                            
                }catch(Exception ex)
                {
                    // A bad record is skipped and its error text replaces any earlier one, so only
                    // the last failure is shown while the other rows still load.
                    wd.labelWord=ex.toString();
                }
            }
        }else
        {
            // On an error reply rows stays empty, so the setAll below empties the table.
            wd.labelWord=data_select;
        }
        // setAll replaces the contents, not the list object, so the filter and sort views keep
        // working.
        Platform.runLater(() -> lista.setAll(rows));
    }    
    
    /**
     * Fetches the soggetto codes known to the remote service; a tipo containing "test" in any case
     * uses the TEST command, and anything else uses the real one.
     */
    private List<String> getCodiciSoggSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<>();
        String data_select = "";
        // The request is the command name followed by azienda, sotto_az and GLOBAL_ICQRF,
        // separated by "#@".
        if(tipo.toLowerCase().contains("test"))
            data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "TESTVisSoggSiRPV#@"+GLOBAL_AZIENDA+"#@"+GLOBAL_SOTTOAZZ+"#@"+GLOBAL_ICQRF);
        else
            data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "VisSoggSiRPV#@"+GLOBAL_AZIENDA+"#@"+GLOBAL_SOTTOAZZ+"#@"+GLOBAL_ICQRF);
        
        if (!data_select.contains("#ERR:")) {
            // A reply without "#ERR:" is parsed as a JSON object; a missing key makes get or
            // getJSONArray throw JSONException, which fails the whole fillTable call.
            JSONObject rec = new JSONObject(data_select);

            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null)
            {
                int ch = 0;
                // Only each entry's "codice" is kept, in reply order; an error reply gives an
                // empty list.
                for(int j=0;j<lista.length();j++) {
                JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }
    
    /**
     * Same as getCodiciSoggSIAN for trasportatori, but the choice is reversed: a tipo containing
     * "REALE" in any case uses the real command and anything else uses TEST.
     */
    private List<String> getCodiciTraspSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<>();
        String data_select = "";
        
        // These requests end with an extra "#@" after GLOBAL_ICQRF, unlike the soggetto requests.
        if(tipo.toUpperCase().contains("REALE"))
            data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "VisTrasSiRPV#@"+GLOBAL_AZIENDA+"#@"+GLOBAL_SOTTOAZZ+"#@"+GLOBAL_ICQRF+"#@");
        else
            data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "TESTVisTrasSiRPV#@"+GLOBAL_AZIENDA+"#@"+GLOBAL_SOTTOAZZ+"#@"+GLOBAL_ICQRF+"#@");
        // Parsing and code collection match getCodiciSoggSIAN, including the empty list on an
        // error reply.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);

            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null)
            {
                int ch = 0;
                for(int j=0;j<lista.length();j++) {
                JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }
    
}
