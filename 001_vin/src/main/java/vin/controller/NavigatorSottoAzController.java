/*
 * Builds the tab strip of a navigation view and, when a tab is selected, prepares that tab's
 * context in the database. setTabs and setTabsBelbezo load one FXML view per row returned by util,
 * wrap it in a tab and store the row's code as the tab id. The selection listener registered in
 * initialize splits that id into the shared GLOBAL_ICQRF, GLOBAL_MAGAZZINO and GLOBAL_CODCOMM
 * fields. It then runs parametriLoad and, for short codes, creaVasoWBS inside a
 * WorkIndicatorDialog task. Every database step follows the same pattern: build a JSON request
 * with util.makeStringJsonDB, send it through sk1Comm to GLOBAL_IP:GLOBAL_PORT, and treat any
 * reply containing "#ERR:" as a failure.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONException;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.*;

/**
 * Controller for the tab pane. It relies on the static GLOBAL_* fields and the helpers imported
 * from FXMLDocumentController, so those must be set before tabs are built or selected.
 */
public class NavigatorSottoAzController implements Initializable {
   
   /**
    * Injected from the FXML file. initialize does nothing when it is absent, and
    * setTabs/setTabsBelbezo would then fail when they add tabs.
    */
   @FXML
    public TabPane tab_mezzo;
    /**
     * Maps an FXML file name to a tab. Every tab of the same kind is put under the same key, so
     * each key keeps only the most recently added tab.
     */
    public Map<String, Tab> openTabs = new HashMap<String, Tab>();
     /**
      * Replaced with a new loader for every tab that is built, so each load gets its own root node
      * and controller.
      */
     private FXMLLoader fXMLLoader = new FXMLLoader();
     /**
      * Recreated on every tab selection. The lambdas passed to it read this field rather than a
      * local copy, so they see whichever dialog was created last.
      */
     WorkIndicatorDialog wd = null;
     
    @Override
    public void initialize(URL url, ResourceBundle rb) {
       // The selection listener is only registered when the FXML injection supplied the pane.
       if(tab_mezzo != null){
            tab_mezzo.getTabs().addListener(new ListChangeListener<Tab>() {

            @Override
            public void onChanged(ListChangeListener.Change<? extends Tab> c) {
            }
        });
        // Fires on every selection change. The work is done for real tabs only: it is skipped for
        // a null selection, a tab without an id, and the placeholder tab whose id is "nullo"
        // (added by setTabs).
        tab_mezzo.getSelectionModel().selectedItemProperty().addListener((ChangeListener<Tab>) (ObservableValue<? extends Tab> observable, Tab oldTab, Tab newTab) -> {
            if (newTab != null) {
                String f = tab_mezzo.getSelectionModel().getSelectedItem().getId();
                if(f != null){
                    if(!f.equals("nullo")){
                          try{
                              // tab id format: icqrf-magazzino[-cod_comm]
                              String[] rt = f.split("-");
                              // Example: the id "ABC-M1" gives icqrf "ABC", magazzino "M1" and
                              // cod_comm "". An id without any "-" makes rt[1] throw, which the
                              // outer catch logs.
                              String icqrf = rt[0];
                              String magazzino = rt[1];
                              String cod_comm = "";
                              // A third dash-separated part, as in "ABC-M1-C7", becomes cod_comm
                              // "C7". With two parts, cod_comm stays empty.
                              if(rt.length == 3){
                                    cod_comm =  rt[2];
                              }
                              // The globals must be assigned before the task runs, because
                              // creaVasoWBS reads GLOBAL_ICQRF and GLOBAL_CODCOMM when it builds
                              // its query and insert.
                              GLOBAL_CODCOMM = cod_comm;
                              GLOBAL_ICQRF = icqrf;
                              GLOBAL_MAGAZZINO = magazzino;
                              wd = new WorkIndicatorDialog<>(tab_mezzo.getScene().getWindow(), "Caricamento in corso...");
                              // After the task ends, a toast is shown only if the task body left a
                              // non-empty message in labelWord. A successful run leaves labelWord
                              // unset, so no toast appears.
                              wd.addTaskEndNotification(result -> {
                                   if(wd != null && wd.labelWord != null && !wd.labelWord.equals("")){
                                       toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                                   }
                              });
                              // The task body first seeds the default parameters and then, when
                              // applicable, ensures the placeholder vessel row exists. Any
                              // exception is turned into a message rather than thrown, and the
                              // body always returns 1.
                              wd.exec("123", inputParam -> { 
                                  try{
                                        parametriLoad();
                                        // creaVasoWBS runs only when the first id part has at most
                                        // 10 characters. For example, "ABC" (3 characters)
                                        // qualifies.
                                        if(icqrf.length() <= 10){
                                            //WBS
                                            creaVasoWBS();
                                        }
                                  }
                                  catch (Exception ex1) {
                                       // Storing the message here is what the end notification
                                       // checks in order to show the error toast.
                                       wd.labelWord = ex1.getMessage();
                                  }  
                                  return 1;
                              });
                          }
                          catch (Exception ex) {
                             // Catches failures that happen while parsing the id or creating the
                             // dialog. They are logged, not shown to the user.
                             Logger.getLogger(NavigatorSottoAzController.class.getName()).log(Level.SEVERE, null, ex);
                          }
                    }
                }
            }
            });
       }
    }
    
    //parametriInzio
    private void parametriLoad(){
        // Makes sure two collection-system rows, "A MANO" and "A MACCHINA", exist for the current
        // azienda and sotto_az. It then seeds the gen_ini default parameters. Each insert is only
        // done when the preceding select returns an empty array.
        try {
            // The four parallel lists describe one batch of statements: the kind of each
            // statement, its SQL text, its parameter count, and a lastID flag (always false here).
            // They are rebuilt before each request so entries from one request never carry over
            // into the next.
            List<String> tipoSQL = new ArrayList<> ();
            List<String> strSQL = new ArrayList<> ();
            List<Integer> lenghtBidimensionalArray = new ArrayList<> ();
            List<Boolean> lastID = new ArrayList<> ();
            String[][] tipo_ins = null;
            String[][] valore = null;
            tipoSQL = new ArrayList<> ();
            strSQL = new ArrayList<> ();
            lastID = new ArrayList<> ();
            lenghtBidimensionalArray = new ArrayList<> ();
            lastID.add(false);
            // The filter values are concatenated into the SQL text. The select therefore depends
            // on GLOBAL_AZIENDA and GLOBAL_SOTTOAZZ being set.
            strSQL.add("SELECT id FROM f_sistema_raccolta WHERE azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND descrizione='A MANO'");
            tipoSQL.add("select");
            String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            // The reply is a string. Either it contains "#ERR:" or it is a JSON array of result
            // rows.
            String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            Double k;
            // If the select itself fails, no insert is attempted and no alert is shown, and
            // processing goes on to the next check.
            if(!data_select.contains("#ERR:")){ 
                k = 0.0;
                JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                // An empty result array means the row is missing, so it is inserted with three
                // string parameters.
                if(arrayo.length() < 0 || arrayo.length() == 0){
                    // SE NON ESISTE 
                    strSQL = new ArrayList<> ();
                    tipoSQL = new ArrayList<> ();
                    lastID = new ArrayList<> ();
                    lenghtBidimensionalArray = new ArrayList<> ();
                    lastID.add(false);
                    tipoSQL.add("insert");
                    // The 3 matches the three "?" placeholders and the three columns of the
                    // tipo_ins/valore row below.
                    lenghtBidimensionalArray.add(3);
                    strSQL.add("INSERT INTO f_sistema_raccolta (descrizione,azienda,sotto_az) VALUES (?,?,?)");
                    tipo_ins=new String[1][3];
                    valore=new String[1][3];
                    tipo_ins[0][0]="string";valore[0][0] ="A MANO";
                    tipo_ins[0][1]="string";valore[0][1] =GLOBAL_AZIENDA;
                    tipo_ins[0][2]="string";valore[0][2] =GLOBAL_SOTTOAZZ;
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    }
                }
            }
            // Same existence check and insert as above, for the "A MACCHINA" description.
            tipoSQL = new ArrayList<> ();
            strSQL = new ArrayList<> ();
            lastID = new ArrayList<> ();
            lenghtBidimensionalArray = new ArrayList<> ();
            lastID.add(false);
            strSQL.add("SELECT id FROM f_sistema_raccolta WHERE azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND descrizione='A MACCHINA'");
            tipoSQL.add("select");
            strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if(!data_select.contains("#ERR:")){ 
                k = 0.0;
                JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
                if(arrayo.length() < 0 || arrayo.length() == 0){
                    // SE NON ESISTE 
                    strSQL = new ArrayList<> ();
                    tipoSQL = new ArrayList<> ();
                    lastID = new ArrayList<> ();
                    lenghtBidimensionalArray = new ArrayList<> ();
                    lastID.add(false);
                    tipoSQL.add("insert");
                    lenghtBidimensionalArray.add(3);
                    strSQL.add("INSERT INTO f_sistema_raccolta (descrizione,azienda,sotto_az) VALUES (?,?,?)");
                    tipo_ins=new String[1][3];
                    valore=new String[1][3];
                    tipo_ins[0][0]="string";valore[0][0] ="A MACCHINA";
                    tipo_ins[0][1]="string";valore[0][1] =GLOBAL_AZIENDA;
                    tipo_ins[0][2]="string";valore[0][2] =GLOBAL_SOTTOAZZ;
                    strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
                    data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    }
                }
            }
            
            // Each call inserts its code with the given default only if gen_ini has no row for
            // that code and azienda yet. Values that already exist are never overwritten, so
            // running this on every tab selection is repeatable.
            insertParametroIni("KG_ROUNDUP", "0");
            insertParametroIni("MEXAL_INVIO_LOTTI_SCARICO", "1");
            insertParametroIni("WBS_MEXAL_LOTTI", "1");
            insertParametroIni("WBS_COD_CONTROPARTITA_SALDO", "");
            insertParametroIni("WBS_COD_CONTROPARTITA_ACCONTO", "");
            insertParametroIni("WBS_COD_CONTROPARTITA_IVA", "");
            insertParametroIni("WBS_ALIQ_IVA_AUTOFATTURA", "4");
            insertParametroIni("WBS_ALIQ_IVA_FATTURA", "10");
            insertParametroIni("WBS_SERIE_AUTOFATTUREPN_DEFAULT", "0");
            insertParametroIni("WBS_SERIE_FATTUREPN_DEFAULT", "0");
            insertParametroIni("WBS_SHOW_LISTE_OPERAZIONI", "3");
            insertParametroIni("GESTIONE_VASCHE", "1");
            insertParametroIni("MEXAL_PRODUZIONE", "0");
            insertParametroIni("MEXAL_COLLEGAMENTO", "0");
            insertParametroIni("MEXAL_COLLEGAMENTO_PRODOTTO_CONF", "0");
            insertParametroIni("SIAN_INVIO_VASI", "0");
            insertParametroIni("MEXAL_SCRIVI_LOTTO_SU_WBS", "1");
            insertParametroIni("MEXAL_LIQUIDAZIONE", "0");
            insertParametroIni("CODICE_SPETT_LIQUIDAZIONE", "");
            insertParametroIni("IMBO_DALAB", "0");
            insertParametroIni("RICERCA_BELBEZO_MEXAL", "1");
            insertParametroIni("RICHIESTA_DOCMEXAL_MODIFICA", "0");
            insertParametroIni("INVIO_SOGG_MVV", "1");
            insertParametroIni("RICERCA_CLIENTI_DUEM", "1");
            insertParametroIni("PRENDI_CIVICO_INDIRIZZO", "0");
            insertParametroIni("PRENDI_LPAESE_MEXAL", "0");
            insertParametroIni("ORA_AVANTI_ORASPED", "0");
            insertParametroIni("CODICE_CAMBIO_LCONS_ACC", "");
            insertParametroIni("OBBL_TITOLO_ALCOL_EFF_MVV", "0");
            insertParametroIni("OBBL_TITOLO_ALCOL_TOT_MVV", "0");
            insertParametroIni("OBBL_TITOLO_ALCOL_POT_MVV", "0");
            insertParametroIni("BLOCCO_15_ART_OPER", "0");
            insertParametroIni("CALCOLO_R_ACCISA_4", "0");
            insertParametroIni("CONTROLLO_SOLO_SFIMEST", "0");
            insertParametroIni("SIGLA_WBS_MEXAL_CR", "CL");
            insertParametroIni("SIGLA_WBS_MEXAL_SC", "SL");
            insertParametroIni("VNF_CANTINESOCIALI", "0");
            insertParametroIni("VNF_CREA_ARTICOLI_MEXAL", "1");
            insertParametroIni("DESCR_AUTOMATICA_ARTICOLI_17P", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SFEC_ROSSO", "1");
            insertParametroIni("VNF_PERCRASPI_PIGI_ROSSO", "0");
            insertParametroIni("VNF_PERCVINACCE_PIGI_ROSSO", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SVIN_ROSSO", "1");
            insertParametroIni("VNF_PERCFECCE_SFEC_ROSSO", "0");
            insertParametroIni("VNF_PERCVINACCE_SVIN_ROSSO", "0");
            insertParametroIni("VNF_PERCFECCE_SVIN_ROSSO", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SFEC_BIANCO", "1");
            insertParametroIni("VNF_PERCRASPI_PIGI_BIANCO", "0");
            insertParametroIni("VNF_PERCVINACCE_PIGI_BIANCO", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SVIN_BIANCO", "1");
            insertParametroIni("VNF_PERCFECCE_SFEC_BIANCO", "0");
            insertParametroIni("VNF_PERCVINACCE_SVIN_BIANCO", "0");
            insertParametroIni("VNF_PERCFECCE_SVIN_BIANCO", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SFEC_ROSATO", "1");
            insertParametroIni("VNF_PERCRASPI_PIGI_ROSATO", "0");
            insertParametroIni("VNF_PERCVINACCE_PIGI_ROSATO", "0");
            insertParametroIni("VNF_DATAOPER_PLUS_SVIN_ROSATO", "1");
            insertParametroIni("VNF_PERCFECCE_SFEC_ROSATO", "0");
            insertParametroIni("VNF_PERCVINACCE_SVIN_ROSATO", "0");
            insertParametroIni("VNF_PERCFECCE_SVIN_ROSATO", "0");
            insertParametroIni("GESTISCI_AUTO_CERT_ETIC", "0");
        }
        catch (JSONException ex) {
              // A JSONException from either select or from any insertParametroIni call stops the
              // remaining defaults and is shown as an alert. Other exceptions propagate to the
              // task body in initialize.
              util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    
    }
    
    /**
     * Inserts one gen_ini parameter with value valorer when the azienda has no row for codice. For
     * example, a missing "KG_ROUNDUP" becomes the row (KG_ROUNDUP, "0", GLOBAL_AZIENDA, "").
     */
    private void insertParametroIni(String codice, String valorer) throws JSONException{
        List<String> tipoSQL = new ArrayList<> ();
        List<String> strSQL = new ArrayList<> ();
        List<Integer> lenghtBidimensionalArray = new ArrayList<> ();
        List<Boolean> lastID = new ArrayList<> ();
        String[][] tipo_ins = null;
        String[][] valore = null;
        tipoSQL = new ArrayList<> ();
        strSQL = new ArrayList<> ();
        lastID = new ArrayList<> ();
        lastID.add(false);
        // The lookup filters on azienda and codice only, not sotto_az. A row under any sotto_az
        // therefore counts as existing.
        strSQL.add("SELECT valore FROM gen_ini WHERE azienda='" + GLOBAL_AZIENDA + "'  AND codice='" + codice  + "'");
        tipoSQL.add("select");
        String strJson  = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        Double k;
        // When the select reply contains "#ERR:", the method returns without inserting and without
        // an alert.
        if(!data_select.contains("#ERR:")){ 
            k = 0.0;
            JSONArray arrayo = jsonUtil.strJsonToJSONArray(data_select);
            // Existing rows are only read as JSON objects. An element that is not an object throws
            // JSONException to the caller.
            if(arrayo.length() > 0){
                for (int k1 = 0; k1 < arrayo.length(); k1++) {
                    arrayo.getJSONObject(k1);
                }
            }
            else{
                strSQL = new ArrayList<> ();
                tipoSQL = new ArrayList<> ();
                lastID = new ArrayList<> ();
                lenghtBidimensionalArray = new ArrayList<> ();
                lastID.add(false);
                tipoSQL.add("insert");
                // Four parameters: codice, value, azienda, and an empty sotto_az.
                lenghtBidimensionalArray.add(4);
                strSQL.add("INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES (?,?,?,?)");
                tipo_ins=new String[1][4];
                valore=new String[1][4];
                tipo_ins[0][0]="string";valore[0][0] =codice;
                tipo_ins[0][1]="string";valore[0][1] =valorer;
                tipo_ins[0][2]="string";valore[0][2] =GLOBAL_AZIENDA;
                tipo_ins[0][3]="string";valore[0][3] ="";
                strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        }
    }
    
    private void creaVasoWBS() throws JSONException{
        List<String> tipoSQL = new ArrayList<> ();
        List<String> strSQL = new ArrayList<> ();
        List<Integer> lenghtBidimensionalArray = new ArrayList<> ();
        List<Boolean> lastID = new ArrayList<> ();
        String strJson = "";
        String data_select = "";
        String[][] tipo_ins=null;
        String[][] valore=null;        
        strSQL = new ArrayList<> ();
        tipoSQL = new ArrayList<> ();
        lastID = new ArrayList<> ();
        lastID.add(false);
        tipoSQL.add("select");
        // The code is sought together with GLOBAL_ICQRF, so each distinct ICQRF selected gets its
        // own row.
        strSQL.add("SELECT codice_vaso FROM gen_vasi_vinari_ana WHERE codice_vaso='@VASOWBS@' AND icqrf='" + GLOBAL_ICQRF + "' AND azienda='" + GLOBAL_AZIENDA + "' AND sotto_az='" + GLOBAL_SOTTOAZZ +  "'");
        strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
           // Absence is detected by the substring "[]" in the raw reply rather than by parsing it.
           // Any reply containing "[]" is treated as "not found".
           if(data_select.contains("[]")){ 
                strSQL = new ArrayList<> ();
                tipoSQL = new ArrayList<> ();
                lastID = new ArrayList<> ();
                tipo_ins=new String[1][10];
                valore=new String[1][10];
                lastID.add(false);
                tipoSQL.add("insert");
                // Ten parameters, one per column in the INSERT below. The type tags in tipo_ins
                // mark which string values are sent as double or int.
                lenghtBidimensionalArray.add(10);
                tipo_ins[0][0]="string";valore[0][0] =GLOBAL_AZIENDA;
                tipo_ins[0][1]="string";valore[0][1] =GLOBAL_SOTTOAZZ;
                tipo_ins[0][2]="string";valore[0][2] ="@VASOWBS@";
                tipo_ins[0][3]="string";valore[0][3] ="A";
                tipo_ins[0][4]="string";valore[0][4] ="VASOWBS";
                // The capacity is passed as a string but tagged "double". The remaining fields are
                // fixed values apart from the ICQRF and committente taken from the globals.
                tipo_ins[0][5]="double";valore[0][5] ="99999999999";
                tipo_ins[0][6]="string";valore[0][6] =GLOBAL_ICQRF;
                tipo_ins[0][7]="string";valore[0][7] =GLOBAL_CODCOMM;
                tipo_ins[0][8]="int";valore[0][8] ="0";
                tipo_ins[0][9]="int";valore[0][9] ="0";
                strSQL.add("INSERT INTO gen_vasi_vinari_ana (azienda,sotto_az,codice_vaso,tipo_vaso,descr_vaso,capacita,icqrf,cod_committente,flg_no_invio_sian,flg_gruppo)VALUES(?,?,?,?,?,?,?,?,?,?)");
                // This insert passes "ON" as the first argument to makeStringJsonDB, while every
                // other request in this class passes "OFF".
                strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
                data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(data_select.contains("#ERR:")) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
            else{
                // GIà ESISTENTE
            }
        }
        else{
            // Reached when the existence check itself returned an error string. That string is
            // shown as it is.
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    
    /**
     * Adds one tab per row returned by checkUtenteAziendaSottoAzBelbezo, after the tabs built by
     * setTabs. Rows whose licence check fails still get a tab, but it shows a text message instead
     * of the loaded view.
     */
    public void setTabsBelbezo(String utente,String azienda,String sotto_az) throws JSONException, IOException{
        // A null result adds no tabs. An empty list does the same.
        List<ColumnTableCodiceDescrizione> res = util.checkUtenteAziendaSottoAzBelbezo(utente,azienda,sotto_az);
        if(res != null){
            for (int i = 0; i < res.size(); i++) {
                String descr = res.get(i).getColumn_descrizione();
                String codice = res.get(i).getColumn_codice();
                // The licence check uses only the trimmed part before the first "-". The tab id
                // keeps the full code, so the selection listener can split it later.
                String[] rt = codice.split("-");
                String cod_accisa = rt[0].trim();
                fXMLLoader = null;
                // The view is loaded before the licence is checked, so a row with an expired
                // licence still loads its FXML.
                fXMLLoader = new FXMLLoader(this.getClass().getResource("/belbezo/view/NavigatorBelbezo.fxml"));
                final Parent root = (Parent) fXMLLoader.load();
                boolean licenza = util.getLicenzaCorrettaBelbezo(azienda, cod_accisa);
                if(licenza){
                    Tab pane2 = new Tab(descr);
                    pane2.setClosable(false);
                    pane2.setContent(root);
                    pane2.setId(codice);
                    tab_mezzo.getTabs().add(pane2);
                    // Every tab goes under the same key, overwriting the previous entry.
                    openTabs.put("NavigatorBelbezo.fxml",pane2);
                }
                else{
                    Tab pane2 = new Tab(descr);
                    pane2.setClosable(false);
                    // The message tab's id ends up as the plain code, the same as a licensed tab.
                    // Selecting it therefore runs the same database setup.
                    pane2.setContent(new Text("LICENZA SCADUTA CODICE ACCISA - "+codice));
                    pane2.setId("LICENZAS"+codice);
                    pane2.setId(codice);
                    tab_mezzo.getTabs().add(pane2);
                    openTabs.put("NavigatorBelbezo.fxml",pane2);
                }
            }
        }
    }
    
    /**
     * Fills the pane for the given user, azienda and sotto_az. It adds a placeholder first, then
     * one NavigatorICQRF tab per qualifying row, then the Belbezo tabs via setTabsBelbezo. It must
     * run after initialize so that selecting these tabs triggers the listener.
     */
    public void setTabs(String utente,String azienda,String sotto_az) throws JSONException, IOException{
          List<ColumnTableCodiceDescrizione> res = util.checkUtenteAziendaSottoAz(utente,azienda,sotto_az);
          // The placeholder's id "nullo" is what makes the selection listener skip it. The
          // "firstTab" style class lets CSS style it separately.
          Tab pane23 = new Tab();
          pane23.setId("nullo");
          pane23.getStyleClass().add("firstTab");
          tab_mezzo.getTabs().add(pane23);
        if(res != null){
            for (int i = 0; i < res.size(); i++) {
                String descr = res.get(i).getColumn_descrizione();
                String codice = res.get(i).getColumn_codice();
                // Example: "ABC-M1" splits into 2 parts and gets a tab. "ABC-M1-C7" splits into 3
                // parts and is skipped by the rt.length < 3 test.
                String[] rt = codice.split("-");
                String icqrf = rt[0].trim();
                if(rt.length < 3){
                    fXMLLoader = null;
                    fXMLLoader = new FXMLLoader(this.getClass().getResource("/vin/view/NavigatorICQRF.fxml"));
                    final Parent root = (Parent) fXMLLoader.load();
                    boolean licenza = util.getLicenzaCorretta(azienda, icqrf);
                    // The module flags are fetched and the navigator's buttons configured only for
                    // rows with a non-empty description. The GLOBAL_MODULO* fields end up holding
                    // the values of the last such row.
                    if(!descr.equals("")){
                        GLOBAL_MODULOCONF = String.valueOf(util.getModuloConf(azienda, icqrf));
                        GLOBAL_MODULOIMPORT= String.valueOf(util.getModuloImport(azienda, icqrf));
                        GLOBAL_MODULOMVV= String.valueOf(util.getModuloMVV(azienda, icqrf));
                        GLOBAL_MODULODBEXT = String.valueOf(util.getModuloDBEXT(azienda, icqrf));
                        GLOBAL_MODULOVINIFICAZIONE = String.valueOf(util.getModuloVinificazione(azienda, icqrf));
                        GLOBAL_MODULOLIBROSOCI = String.valueOf(util.getModuloLibroSoci(azienda, icqrf));
                        GLOBAL_MODULOFASCETTE = String.valueOf(util.getModuloFascette(azienda, icqrf));
                            // The controller is available only after load() above has run. Its
                            // buttons are switched per module flag, which util returns as a
                            // boolean and which is compared here in its String.valueOf form
                            // ("true").
                            NavigatorICQRFController nav = (NavigatorICQRFController) fXMLLoader.getController();
                            // Setting managed to false along with visible to false removes the
                            // button from layout, so no empty space is left where it was.
                            if(GLOBAL_MODULOCONF.equals("true")){
                                nav.btn_conferimenti.setVisible(true);
                                nav.btn_conferimenti.setManaged(true);}
                            else{
                                nav.btn_conferimenti.setVisible(false);
                                nav.btn_conferimenti.setManaged(false);
                            }
                            if(GLOBAL_MODULOIMPORT.equals("true")) {
                                nav.btn_importArchive.setVisible(true);
                                nav.btn_importArchive.setManaged(true);
                            }
                            else{
                                nav.btn_importArchive.setVisible(false);
                                nav.btn_importArchive.setManaged(false);
                            }
                            if(GLOBAL_MODULOMVV.equals("true")) {
                                nav.btn_mvv.setVisible(true);
                                nav.btn_mvv.setManaged(true);
                            }
                            else{
                                nav.btn_mvv.setVisible(false);
                                nav.btn_mvv.setManaged(false);
                            }
                            if(GLOBAL_MODULODBEXT.equals("true")) {
                                nav.btn_importDBEXT.setVisible(true);
                                nav.btn_importDBEXT.setManaged(true);
                            }
                            else{
                                nav.btn_importDBEXT.setVisible(false);
                                nav.btn_importDBEXT.setManaged(false);
                            }
                            
                            if(GLOBAL_MODULOVINIFICAZIONE.equals("true")) {
                                nav.btn_vinificazione.setVisible(true);
                                nav.btn_vinificazione.setManaged(true);
                            }
                            else{
                                nav.btn_vinificazione.setVisible(false);
                                nav.btn_vinificazione.setManaged(false);
                            }
                            if(GLOBAL_MODULOLIBROSOCI.equals("true")) {
                                nav.btn_librosoci.setVisible(true);
                                nav.btn_librosoci.setManaged(true);
                            }
                            else{
                                nav.btn_librosoci.setVisible(false);
                                nav.btn_librosoci.setManaged(false);
                            }
                            if(GLOBAL_MODULOFASCETTE.equals("true")){
                                nav.btn_fascette.setVisible(true);
                                nav.btn_fascette.setManaged(true);
                            }
                            else{
                                nav.btn_fascette.setVisible(false);
                                nav.btn_fascette.setManaged(false);
                            }
                    }
                    // As in setTabsBelbezo, a failed licence check still creates a tab with the
                    // full code as its id, but shows a message instead of the loaded view.
                    if(licenza){
                        Tab pane2 = new Tab(descr);
                        pane2.setClosable(false);
                        pane2.setContent(root);
                        pane2.setId(codice);
                        tab_mezzo.getTabs().add(pane2);
                        openTabs.put("NavigatorICQRF.fxml",pane2);
                    }
                    else{
                        Tab pane2 = new Tab(descr);
                        pane2.setClosable(false);
                        pane2.setContent(new Text("LICENZA SCADUTA ICQRF - "+codice));
                        pane2.setId(codice);
                        tab_mezzo.getTabs().add(pane2);
                        openTabs.put("NavigatorICQRF.fxml",pane2);
                    }
                }
            }
        }
        // Belbezo tabs are added even when res is null, so they always follow the ICQRF tabs.
        setTabsBelbezo(utente,azienda,sotto_az);
    }
    
}
