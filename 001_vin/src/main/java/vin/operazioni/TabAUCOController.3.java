package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.SQLutil;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

/**
 * FXML Controller class
 */
public class TabAUCOController implements Initializable {

    @FXML public DatePicker dtp_data_au;
    @FXML public CheckBox  check_idSian_au;

    //####DATI TABELLA GENERAZIONE MOVIMENTO
    public int idRowSelected = -1;
    WorkIndicatorDialog wd = null;
    public boolean flag_modifica = false;


    boolean controlIfChangeDate=false;
    @FXML public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();

    /**
     * Runs refreshLista in the background behind a progress dialog. Exceptions are only logged, so
     * the end handler shows an alert only if something else wrote "#ERR" into labelWord.
     */
    private void starter() {
        try {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                // Clears wd after every run so the next dialog starts fresh; the success path does
                // nothing else.
                wd = null;
            });
            wd.exec("123", inputParam -> {
                // ON RUNNING
                try {
                    refreshLista();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Saves the current operation in the background. salva() failures are turned into an "#ERR:"
     * label, so the end handler shows the alert instead of the toast and refresh.
     */
    private void lancio() {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                // wd is cleared before the alert, so nothing in the alert path may use it
                // afterwards.
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                wd = null;
                try {
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    // The list is refreshed and the form reset only after a save with no error,
                    // and flag_modifica is cleared last so the form leaves edit mode.
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        wd.exec("123", inputParam -> {
            // ON RUNNING
            try {
                salva();
            } catch (Exception ex) { 
                wd.labelWord = "#ERR:" + ex;
            }
            return 1;
        });
    }

    /**
     * Deletes the given operation in the background. Only errors that elimina writes into
     * wd.labelWord reach the user; exceptions it throws are just logged, and the success toast
     * still appears.
     */
    private void lancioElimina(ColumnTableOperazioniDocumenti oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }  else {
                wd = null;
                try {
                    refreshLista();
                    resetta();
                    flag_modifica=false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (Exception ex) {
                Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // The background task reads oper's id when it runs, so oper must not be null.
        wd.exec("123", inputParam -> {
            // ON RUNNING
            try {
                elimina(oper.getColumn_id());
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    @FXML
    private void btnSalvaOperazione() { 
        try {
            // Reset on every press so a previous confirmation never carries over to this save.
            controlIfChangeDate=false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp = (dtp_data_au.getValue());
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian_au.isSelected();
                // Compares the date in the picker with the stored date of the selected row; an
                // empty picker is passed as "".
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
                // Confirmation is asked only when editing, the SIAN check box is off and
                // checkIFSameDate returns false.
                if((trap==false) && (dater==false)){                        
                            
                            
                            //se si cambia data op.bisogna cambiare tutti i progressivi dopo/prima?
                            TextInputDialog dialogim = new TextInputDialog("");
                            dialogim.setTitle("SICUREZZA");
                            dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                            dialogim.setContentText("Password (PROCEDI):");

                            Optional<String> resultim = dialogim.showAndWait();
                            // Only the exact word PROCEDI (after trimming) sets
                            // controlIfChangeDate to true. Any other text, a cancelled dialog or
                            // every other path above still saves, with the flag false.
                            if (resultim.isPresent()) {
                                if(resultim.get().trim().trim().equals("PROCEDI")){
                                    controlIfChangeDate=true;
                                    lancio();
                                }else{
                                    controlIfChangeDate=false;
                                    lancio();
                                }
                            }else{
                                controlIfChangeDate=false;
                                lancio();
                            }
                }else{
                    controlIfChangeDate=false;
                    lancio();
                }
            }else{
                controlIfChangeDate=false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }    

    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {
        // The search window is application modal and showAndWait blocks, so getResult is read only
        // after the user closes it.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        stage.setScene(new Scene(loader.load()));

        stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
        RicercaStampaOperazioneController controller = loader.getController();
        String oper = "";
        // Restricts the search to operations of type AUCO.
        oper="AUCO";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        //ottengo la stringa JSON con le operazioni trovate
        String resultJSON = controller.getResult();
 
 
        // These three lists are never filled or read in this method.
        List<String> strSQL_tempMov = new ArrayList<>();
        List<String> tipoSQL_tempMov = new ArrayList<>();
        List<Boolean> lastID_tempMov = new ArrayList<>();

        // An empty result means nothing was chosen, so the form is just reset.
        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r="";
            // Only a result exactly equal to "#ERR:" is treated as an error; any other text is
            // parsed as a JSON array.
            if(resultJSON.equals("#ERR:")==false){
                lista_operazioni.clear();
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                                String currentDate = rec.getString("data_oper");
 
                                // Dates come back as year-month-day and are shown as
                                // day-month-year.
                                currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(currentDate);

                                lista_operazioni.add(new ColumnTableOperazioniDocumenti(false,rec.getInt("id"),currentDate,rec.getString("cod_oper"),rec.getString("sigla"),rec.getInt("serie"),rec.getInt("numero"),rec.getInt("progressivo")));
    
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // A bad record stops the load after the list was cleared. The rows
                            // read so far stay in lista_operazioni, and setItems below is not
                            // reached.
                            return;
                        }
                    } 

                table_operazioni.setItems(lista_operazioni);
            }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            } 

        }
   
    }  

    @FXML
    private void btnResettaOperazione() {
        try {
            resetta();
            refreshLista();
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString()); 
        }
      
    } 

    /**
     * Deletes operation id_delete. If the operation already has a SIAN id, a suppression operation
     * of type AU is also inserted in the same request. Errors are reported through wd.labelWord,
     * so wd must be set, as lancioElimina does.
     */
    public void elimina(int id_delete) throws JSONException, IOException, FileNotFoundException, URISyntaxException {

            // These fields keep values from the previous call, so they are reset before the
            // lookups refill them.
            id_sian_deri = 0;
            cod_oper_de = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";

            String[][] tipo_ins = null;
            String[][] valore = null;

            String strJson = "";

             String sigla = "";

            ArrayList<String[]> registri_fiscali = new ArrayList<>();
              
              strSQL = new ArrayList<>();
              tipoSQL = new ArrayList<>();
              lastID = new ArrayList<>();  
              
              
              // Read queries are built from one select, one lastID entry and "OFF", without value
              // arrays.
              lastID.add(false);

              sigla = "";
              strSQL.add("SELECT mx_doc_sigla FROM c_operazioni WHERE id=" + id_delete);
              tipoSQL.add("select");

              strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
              data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

              if (data_select.contains("#ERR:") == false) {
                    JSONArray strJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // If several rows come back, the last row wins; if none do, sigla stays "".
                    for (int i = 0; i < strJson2.length(); i++) {
                        try {
                            JSONObject rec = strJson2.getJSONObject(i);
                            sigla = rec.getString("mx_doc_sigla");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);
            // invio_sian_id decides below whether a suppression record is written; 0 or less means
            // only the delete.
            strSQL.add("SELECT invio_sian_id,cod_oper FROM c_operazioni WHERE id=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                    JSONArray strJsonCod = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJsonCod.length(); i++) {
                        try {
                            JSONObject rec = strJsonCod.getJSONObject(i); 
                            id_sian_deri = rec.getInt("invio_sian_id"); 
                            cod_oper_de = rec.getString("cod_oper"); 
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    }

            int id_mov_ = 0;
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);
            // id_mov_ keeps the last movement id found, or 0 when the operation has none.
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                    JSONArray strJson3 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJson3.length(); i++) {
                        try {
                            JSONObject rec = strJson3.getJSONObject(i);
                            id_mov_ = rec.getInt("id");

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return;
                        }
                    } 
                    
            String mx_doc_sigla="";
            String mx_doc_ser="";
            String mx_doc_num="";
            String mx_doc_causale="";
            String mx_doc_magazzino="";
            String mx_doc_clifor="";                                //mx_clifor
            String mx_doc_cli_cognome="";              //mx_cognome
            String mx_doc_cli_cod_iso="";   //mx_cod_iso
            String mx_doc_cli_nome="";                //mx_nome
            String mx_doc_cli_ragsoc="";               //mx_ragsoc
            String mx_doc_cli_indirizzo="";            //mx_indirizzo
            String mx_doc_cli_cap="";                       //mx_cap
            String mx_doc_cli_cod_istat="";           //mx_cod_istat
            String mx_doc_cli_cod_fiscale="";          //mx_cod_fiscale
            String mx_doc_cli_piva="";                //mx_piva
            String mx_doc_cli_pers_giuridica="";
            String mx_doc_cli_tipo="";                   //mx_tipo
            String mx_doc_cli_note="";                   //mx_note_cli
            String mx_doc_data="";                       //mx_data

            String invio_sian_data="";  //invio_sian_data
            String invio_sian_id="";                //invio_sian_id


            double mx_doc_cali=0;
            int mx_id = Integer.MAX_VALUE;

            String data_oper="";         //data_oper

            // The zero dates '0000-00-00' are turned into NULL and a NULL cali into 0, so the
            // parsing below gets null text or a number.
            lastID.add(false);tipoSQL.add("select");strSQL.add("SELECT IFNULL(mx_id,"+mx_id+") AS mx_id,IF(mx_doc_data='0000-00-00',null,mx_doc_data) AS mx_doc_data,data_oper,IF(ISNULL(cali),0,cali) AS cali,"+
            "mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_clifor,mx_doc_cli_nome,mx_doc_cli_ragsoc,mx_doc_cli_indirizzo,mx_doc_cli_cap,mx_doc_cli_cod_istat,mx_doc_cli_cognome,"+
            "mx_doc_cli_cod_iso,mx_doc_cli_cod_fiscale,mx_doc_cli_piva,mx_doc_cli_pers_giuridica,mx_doc_cli_note,mx_doc_cli_tipo,"+
            "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data,"+
            "invio_sian_id " +
            "FROM c_operazioni WHERE id="+id_delete);
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (data_select.contains("#ERR:") == false) {
                JSONArray strJson4 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < strJson4.length(); i++) {
                            JSONObject rec = strJson4.getJSONObject(i);
                            // A JSON null prints as "null" and becomes 2147483647, matching the
                            // default above.
                            mx_id = Integer.parseInt((rec.get("mx_id").toString().replace("null", "2147483647")));
                            mx_doc_sigla = rec.getString("mx_doc_sigla");
                            mx_doc_ser = rec.getInt("mx_doc_ser") + "";
                            mx_doc_num = rec.getInt("mx_doc_num") + "";
                            mx_doc_causale = rec.get("mx_doc_causale").toString();
                            mx_doc_magazzino = rec.get("mx_doc_magazzino").toString();   

                            // replace("null","") turns a null value into "". It also removes that
                            // text wherever it appears inside a real value.
                            mx_doc_clifor = rec.getString("mx_doc_clifor").replace("null","") + "";                                //mx_clifor
                            mx_doc_cli_cognome = rec.getString("mx_doc_cli_cognome").replace("null","") + "";              //mx_cognome
                            mx_doc_cli_nome = rec.getString("mx_doc_cli_nome").replace("null","") + "";                //mx_nome
                            mx_doc_cli_ragsoc = rec.getString("mx_doc_cli_ragsoc").replace("null","") + "";               //mx_ragsoc
                            mx_doc_cli_indirizzo = rec.getString("mx_doc_cli_indirizzo").replace("null","") + "";            //mx_indirizzo
                            mx_doc_cli_cap = rec.getString("mx_doc_cli_cap").replace("null","") + "";                       //mx_cap
                            mx_doc_cli_cod_istat = rec.getString("mx_doc_cli_cod_istat").replace("null","") + "";           //mx_cod_istat
                            mx_doc_cli_cod_iso = rec.getString("mx_doc_cli_cod_iso").replace("null","") + "";   //mx_cod_iso
                            mx_doc_cli_cod_fiscale = rec.getString("mx_doc_cli_cod_fiscale").replace("null","") + ""; //mx_cod_fiscale
                            mx_doc_cli_piva = rec.getString("mx_doc_cli_piva").replace("null","") + ""; //mx_piva
                            mx_doc_cli_pers_giuridica = rec.getString("mx_doc_cli_pers_giuridica").replace("null","") + ""; //mx_p_giuridica
                            mx_doc_cli_note = rec.getString("mx_doc_cli_note").replace("null","") + ""; //mx_note_cli
                            mx_doc_cli_tipo = rec.getString("mx_doc_cli_tipo").replace("null","") + ""; //mx_tipo
                            mx_doc_data = rec.getString("mx_doc_data").replace("null","") + ""; //mx_data

                            invio_sian_data = rec.getString("invio_sian_data").replace("null","") + ""; //invio_sian_data

                            mx_doc_cali = rec.getDouble("cali"); //cali
                            data_oper = rec.getString("data_oper"); //data_oper

                            // An unsent date is written back as the zero date the query turned
                            // into NULL.
                            if(invio_sian_data.equals("")) invio_sian_data="0000-00-00";
                            invio_sian_id = rec.getInt("invio_sian_id") + ""; //invio_sian_id

                    }//elimino operazioni

                                                            
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();

                    // Row 0 of tipo_ins and valore belongs to the DELETE, which has no values. Row
                    // 1, present only when id_sian_deri > 0, holds the AU insert. The batch's
                    // statement order must match these rows.
                    int iterator = 0;
                    if (id_sian_deri > 0) {
                        // The column widths are only initial; row 1 is replaced by whole arrays
                        // from sqlUtil below.
                        tipo_ins = new String[2][28];
                        valore = new String[2][28];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }
                        lastID.add(false);
                                          strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                                          tipoSQL.add("delete");
                                          // A length of 0 tells the batch that the DELETE carries
                                          // no bound values.
                                          lenghtBidimensionalArray.add(0);

                                          tipo_ins[iterator][0] = "";
                                          valore[iterator][0] = "";
                                          iterator++;

                                          // operazione gia' inviata al SIAN: si registra un'operazione AU di soppressione
                                          if (id_sian_deri > 0) {

                                        String val2;
                                        // The suppression is recorded as a new AU operation with
                                        // soppressione "1", copying the document and customer data
                                        // of the deleted row and its mx_id.
                                        val2 = "AU";
                                        
                                        sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                                                val2, data_oper, "0", mx_doc_sigla, mx_doc_ser, mx_doc_num,
                                                mx_doc_causale, mx_doc_magazzino, /*mx_clifor*/ mx_doc_clifor, "", /* mx_tipo_staoci*/"",      
                                                /*mx_ragsoc*/ mx_doc_cli_ragsoc, /*mx_indirizzo*/ mx_doc_cli_indirizzo, /*mx_cap*/ mx_doc_cli_cap, 
                                                /*mx_cod_istat*/mx_doc_cli_cod_istat,/*mx_cod_iso*/mx_doc_cli_cod_iso, /*mx_cod_fiscale*/ mx_doc_cli_cod_fiscale,
                                                /*mx_piva*/ mx_doc_cli_piva, /*mx_p_giuridica*/ mx_doc_cli_pers_giuridica, /*mx_n_fisso*/"", /*mx_tipo*/ mx_doc_cli_tipo, 
                                                /*mx_tipo_n*/"C", /*cod_doc_amm*/"", /*sro*/ "0", /*cod_comm*/ FXMLDocumentController.GLOBAL_CODCOMM,
                                                /*tipo_tracciabilita*/ "", /*tipo_tipologia_operazione_rintracciabilita*/ "",                                                    
                                                /*soppressione*/"1", /*causale_diversa*/"",/*targa*/"", /*autotrasportatore*/"",                                                 
                                                /*id*/String.valueOf(mx_id), /*note_cli*/"",/*dest_ragsoc*/"",/*dest_indirizzo*/"",/*dest_cap*/"");

                                          // The insert statements are appended after the DELETE,
                                          // so the batch runs the delete first and then the
                                          // insert.
                                          strSQL.addAll(sqlUtil.strSQL);
                                          tipoSQL.addAll(sqlUtil.tipoinsSQL);
                                          lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                                          lastID.addAll(sqlUtil.lastID);

                                          // These arrays must line up with the lengths just added
                                          // to lenghtBidimensionalArray.
                                          tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                          valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
                                          iterator++;

                            } 


                    // The delete and the optional insert go to the server as one "ON" request with
                    // value arrays.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);         
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord = "#ERR:" + data_select;
                        return;
                    } 


                }else{
                        // This and the following branches report the server error of the matching
                        // lookup, from the innermost to the outermost, and stop without deleting.
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }

                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
                }else{
                        wd.labelWord = "#ERR:" + data_select;
                        return;  
                    }
        
    }  
   
    /**
     * Filled by elimina from the operation's invio_sian_id and cod_oper.
     */
    int id_sian_deri = 0;
    String cod_oper_de = "";
    /**
     * elimina reads statements and values from this shared instance after insert_c_operazioni has
     * filled them.
     */
    SQLutil sqlUtil = new SQLutil();
    int mx_id = Integer.MAX_VALUE;

}
