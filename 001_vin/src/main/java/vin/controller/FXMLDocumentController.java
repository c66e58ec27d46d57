/*
 * Runs the main window: once FXML loading has called initialize, it opens tabs and dialogs that
 * talk to a remote server through sk1Comm. Database work is sent as the text "dbInteraction#@"
 * followed by JSON built by util.makeStringJsonDB, and any reply containing "#ERR:" counts as a
 * failure. setTabsNavigator needs initialize to have created util and setVariabili to have filled
 * GLOBAL_IP, GLOBAL_PORT and GLOBAL_UTENTE before it runs; it picks which tabs to open from the
 * user name and GLOBAL_TIPOPROVENIENZA. Session context lives in public static GLOBAL_* fields
 * that any class can read, and a tab-selection listener rewrites them as the user moves between
 * company tabs and their inner ICQRF tabs. JFoenix dialogs laid over the stack pane handle exit
 * confirmation, server and client updates, and choosing an ICQRF tab.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.SQLutil;
import vin.Uility.Utility;
import vin.Wbs;
import vin.operazioni.TabAUCOController;
import vin.operazioni.TabCASDController;
import vin.operazioni.TabETICController;
import vin.operazioni.TabUSSDController;
import vin.update.Update;

public class FXMLDocumentController implements Initializable {
    
   

    /**
     * Static session fields: there is one copy for the whole program, so setVariabili, the
     * tab-selection listener and btnShowICQRF all overwrite the same values that other classes
     * read.
     */
    public static String GLOBAL_AZIENDA = "";
    public  static String GLOBAL_SOTTOAZZ = "";
    public  static String GLOBAL_ICQRF = "";
    public static String GLOBAL_CODCOMM = "";
    public static String GLOBAL_IP = "";
    public static String GLOBAL_MAGAZZINO="";
    public static String GLOBAL_UTENTE = "";
    /**
     * Holds the product code for provenance "MA", the numeric operation id for "MD" and the code
     * passed to the ETIC tab for "ET".
     */
    public static String GLOBAL_CODICEMEXAL = "";
    /**
     * Selects the branch in setTabsNavigator: "MA" opens products, "MD" opens one operation, "MX"
     * or "DX" opens the home and company tabs, and "ET" opens the ETIC tab; any other value opens
     * nothing.
     */
    public static String GLOBAL_TIPOPROVENIENZA = "";
    
    /**
     * Quantity and lot are used only by the ETIC branch, which passes them to TabETICController
     * together with GLOBAL_CODICEMEXAL.
     */
    public static String GLOBAL_QTA = "";
    public static String GLOBAL_LOTTO = "";
    
     /**
      * Module flags hold the text "true" or "false" made by String.valueOf in btnShowICQRF. They
      * are overwritten each time a new ICQRF tab is opened with a non-empty description, so they
      * describe the last one opened.
      */
     public static String GLOBAL_MODULOCONF="";
    public static String GLOBAL_MODULOIMPORT="";
    public static String GLOBAL_MODULODBEXT="";
    public static String GLOBAL_MODULOMVV="";
    public static String GLOBAL_CODICEINSTMEXAL="";
    public static String GLOBAL_MODULOVINIFICAZIONE="";
    public static String GLOBAL_MODULOLIBROSOCI="";
    public static String GLOBAL_MODULOFASCETTE="";
 
    
    /**
     * Stays 0 until setVariabili sets it; every server request in this class passes GLOBAL_IP
     * together with this port.
     */
    public static int GLOBAL_PORT=0;
    
    
    /**
     * Helpers kept in static fields so other classes can reach the same instances through this
     * class.
     */
    public static ToastFXMessages toast=new ToastFXMessages();
    
    public static JsonUtils jsonUtil=new JsonUtils();
    public static Ricerca ricerca=new Ricerca(); 
    public static SQLutil sqlUtil=new SQLutil();
    
    public Stage sage;
    Wbs vn=new Wbs();
    public static  Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    /**
     * Assigned only in initialize, and every query method here calls it, so those methods fail if
     * they run before FXML loading has finished.
     */
    public static Utility util;
    public Hyperlink hyperlinkFN;
    @FXML
    public ImageView imageview_aggiornamento;
    @FXML
    public Button btn_aggiornamento;
    /**
     * The update button acts only when this equals "start_download" or "start_update"; the initial
     * empty string or any other value makes a click do nothing.
     */
    public String flag_aggiornamento="";
    
    
   
/**
 * dates and pathes are filled together by showFiles and each holds zero or one element: the
 * modification date and path of the oldest matching file found so far. They are static and only
 * replaced, never reset, so a later scan compares against what earlier scans found.
 */
final static List<Date> dates = new ArrayList<>();
final static List<String> pathes = new ArrayList<>();

 @FXML
    Label label_utente;      

    @FXML
    private Button btn_close;

    @FXML
    private Button btn_minimize;
    
    MenuItem menu_programmi;
    
    MenuItem menu_stampe;
     
    MenuItem menu_operazioni;
    
    MenuItem menu_mexal;
    
    MenuItem menu_anagrafica;
    
    MenuItem menu_sian;
    
     
    
    public WebView webview;
    
    MenuItem menu_stampeVasiVinari;
    
    @FXML
    public TabPane tabs_navigator;
        
    /**
     * Keys are FXML file names, and several tabs are stored under the same key (for example each
     * company tab under "NavigatorSottoAz.fxml"), so each put replaces the previous tab for that
     * key.
     */
    public Map<String,Tab> openTabs = new HashMap<>();
    
     /**
      * A fresh FXMLLoader is built for every view, because a loader that has already loaded keeps
      * its root and cannot load another file.
      */
     private FXMLLoader fXMLLoader = new FXMLLoader();
    
    @FXML
    public StackPane stack;
    
    /**
     * Set only in the "MX"/"DX" branch of setTabsNavigator, which is why closeProgram checks it
     * for null before stopping its service.
     */
    NewsController tabNewsController;
    /**
     * Overwritten for each company tab, so after setTabsNavigator it refers to the controller of
     * the last company tab that was added.
     */
    NavigatorSottoAzController tabNavigatorController;
   
    @FXML
    private ImageView image_click;

    @FXML
    private HBox hbox_selector;
    
     
    
    /**
     * Stores the stage, but the close and minimize handlers below find the window through the
     * stack pane's scene instead.
     */
    public void setStage(Stage s) {
        this.sage = s;
       
       
    }
    
    /**
     * Stops the news service task and the update task, when they exist, before closing the window,
     * so they do not outlive it; either one may be missing depending on which startup path ran.
     */
    public void closeProgram() {
         if(tabNewsController!=null){
            tabNewsController.srv.stopTask();
        }
         
         if(Wbs.upd!=null){
             Wbs.upd.stopTask();
         }
        // The window comes from the stack pane's scene, so this works only while the view is
        // attached to a displayed scene.
        Stage stage = (Stage) stack.getScene().getWindow();
       stage.close();
    }
    @FXML
    public void handleCloseButtonActionHome(ActionEvent event) throws IOException {
       
       // Asks for confirmation before exiting; the dialog offers only OK, and closing it any other
       // way leaves the program running.
       JFXDialogLayout dialogLayout = new JFXDialogLayout();
       dialogLayout.setHeading( new Text("EXIT") );
       dialogLayout.setBody( new Text("Confermi l'uscita dal programma ?") );
       JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
       dialog.setStyle("-fx-background-color: #333333");
       JFXButton btn = new JFXButton("OK");
       btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               // closeProgram stops the background tasks and closes the stage; closing the dialog
               // afterwards only removes the overlay.
               closeProgram();
           dialog.close();
            }
        });
       dialogLayout.setActions(btn);
       dialog.setDialogContainer(stack);
       dialog.show();
    }

    @FXML
     public void handleMinimizeButtonAction(ActionEvent event) {
        // Iconifies the window found through the stack pane's scene rather than the stored stage.
        Stage stage = (Stage) stack.getScene().getWindow();
       stage.setIconified(true);

    }
     
     /**
      * Walks a directory tree depth first and records in dates and pathes the match with the
      * earliest last-modified time. It uses the file's name only, compared exactly and
      * case-sensitively.
      */
     public static void showFiles(File[] files) {
         

    for (File file : files) {
        if (file.isDirectory()) {
            // Recursion goes one level per subdirectory, so the depth of the tree sets the depth
            // of the call stack.
            showFiles(file.listFiles()); // Calls same method again.
        } else {
           if(file.getName().equals("Belbezo.exe")){
                SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
                Date dt=new Date(file.lastModified());
                // Worked example: the first match, modified at 10:00, is stored; a later one
                // modified at 09:00 replaces it because 10:00 is after 09:00; one modified at
                // 11:00 is ignored. A match with the same time keeps the earlier one, because
                // after is strict.
                if(dates.size()>0){
                    if(dates.get(0).after(dt)){
                        dates.clear();
                        dates.add(dt);
                        pathes.clear();
                        pathes.add(file.getPath());
                    }
                }
                else{
                     dates.add(dt);
                      pathes.add(file.getPath());
                }
                
           }
            
            
        }
    }
}

    // Doubles quotes and backslashes so a value can sit inside a SQL string literal
    private static String escapeSql(String value) {
        // A null value passes through unchanged, and the string concatenation in the callers then
        // inserts the text null into the query.
        if (value == null) {
            return null;
        }
        // Example: the input a'b\c becomes a''b\\c, so the value cannot end the quoted literal
        // that the callers wrap it in.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

   
    /**
     * Looks up the current user on the server and then builds the top-level tabs for one of five
     * paths: admin, product, operation, home with company tabs, or ETIC. If the user has no row,
     * it shows a blocking dialog that exits the program. An error reply from the server ends the
     * method silently.
     */
    public void setTabsNavigator() throws IOException, JSONException, ParseException, FileNotFoundException, URISyntaxException {
           
            int ad=0;
             
            List<String> tipoSQL=new ArrayList<String>();
            List<String> strSQL=new ArrayList<String>();
             List<Object> json=new ArrayList<>();
            String[][] tipo_ins = null;
             String[][] valore=null;
             // The request takes parallel lists with one entry per SQL statement; here each list
             // holds a single entry for the one SELECT.
             List<Boolean> lastID=new ArrayList<>();
             lastID.add(false);
            // Only whether this query returns a row is used below; the administrator column itself
            // is never read.
            strSQL.add("SELECT administrator FROM gen_utenti WHERE  username='"+escapeSql(GLOBAL_UTENTE)+"'");
            tipoSQL.add("select");            
            String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
             // The request is the fixed prefix plus the JSON; the reply is either JSON array text
             // or text containing "#ERR:".
             String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT,"dbInteraction#@"+strJson);
             // On an error reply nothing is added and no message is shown, so the window stays
             // empty.
             if(!data_select.contains("#ERR:")){
    
        Double rowInserite=0.00;
        
            
           
             
             rowInserite=0.00;
             
            JSONArray arrayo=jsonUtil.strJsonToJSONArray(data_select);
            // A non-empty array means the username exists in gen_utenti; an empty one leads to the
            // "UTENTE non abilitato" dialog in the final else.
            if(arrayo.length() > 0){
               
                //FORM ADMIN
                 if(GLOBAL_UTENTE.trim().toLowerCase().equals("adminwbs")){
                     // The TabPane allows closing, but each tab here is marked not closable, so
                     // the admin tabs stay open for the whole session.
                     this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                      // Each admin view follows the same steps: new loader, load, wrap in a
                      // non-closable tab, append, and record in openTabs under its file name.
                      fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_profilo.fxml"));
                      Parent root= fXMLLoader.load();  
                      Tab pane=new Tab("PROFILO");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      // Only the first admin tab is selected; the other nine are appended behind
                      // it in the order written.
                      tabs_navigator.getSelectionModel().select(pane);
                      openTabs.put("admin_profilo.fxml", pane);
                     
                      
                      this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                      
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_utenti.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("UTENTI");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                     openTabs.put("admin_utenti.fxml", pane);
                     
                      this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_icqrf.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("ICQRF");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_icqrf.fxml", pane);
                      
                       this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_belbezo.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("BELBEZO");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_belbezo.fxml", pane);
                      
                       this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_settings.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("PARAMETRI");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                     openTabs.put("admin_settings.fxml", pane);
                     
                      this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_inviosian.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("INVIO SIAN");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_inviosian.fxml", pane);
                      
                       this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_aziende.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("ANAGRAFICA AZIENDA");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_aziende.fxml", pane);
                  
                       this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_pagamenti.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("PAGAMENTI");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_pagamenti.fxml", pane);
                      
                      this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                       
                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_moduli.fxml"));
                       root= fXMLLoader.load();  
                       pane=new Tab("MODULI");
                      pane.setContent(root);   
                      pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                     openTabs.put("admin_moduli.fxml", pane);
                     
                     
                     this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);  
                     fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/admin/admin_vinauto.fxml"));
                       root= fXMLLoader.load();  
                    pane=new Tab("VINIFICAZIONE AUTO.");
                      pane.setContent(root);   
                     pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                      openTabs.put("admin_vinauto.fxml", pane);
                  
                     
                 }
                  //Anagrafica Prodotti
                  else if(!GLOBAL_UTENTE.trim().toLowerCase().equals("adminwbs") && !GLOBAL_UTENTE.trim().equals("") && GLOBAL_TIPOPROVENIENZA.equals("MA")){
                     this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                     
                      fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                      Parent root= fXMLLoader.load();  
                      Tab pane=new Tab("PRODOTTI");
                      pane.setContent(root);   
                    pane.setClosable(false);
                      tabs_navigator.getTabs().add(pane);
                        tabs_navigator.getSelectionModel().select(pane);
                      openTabs.put("AnagProdotti.fxml", pane);
                      
                       
                     
                      // The controller exists only after load(), so it is fetched after loading
                      // and then told which product to edit.
                      AnagProdottiController contr=fXMLLoader.getController();
                       contr.modificacreaProdottodaMexal(GLOBAL_CODICEMEXAL);
                      
                     
                     
                 }
                 //Tabs Operazioni
                  else if(!GLOBAL_UTENTE.trim().toLowerCase().equals("adminwbs") && !GLOBAL_UTENTE.trim().equals("") && GLOBAL_TIPOPROVENIENZA.equals("MD")){
                     // For provenance "MD" the code field carries the operation id.
                     String id_operazione=GLOBAL_CODICEMEXAL;
                     // getTipoOperazioneFromId returns an empty string for a non-numeric id or a
                     // missing row. Upper-casing lets the switch match, for example "ussd" becomes
                     // "USSD" and the view /vin/view/TabUSSD.fxml is loaded.
                     String tipo_oper=getTipoOperazioneFromId(id_operazione).toUpperCase();
                     if(!tipo_oper.equals("")){
                           this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                     
                        // The view file name is built from the operation type, so each type that
                        // can come back from the query needs a matching TabXXXX.fxml resource or
                        // loading fails.
                        fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/Tab"+tipo_oper+".fxml"));
                        Parent root= fXMLLoader.load();  
                        Tab pane=new Tab(tipo_oper);
                        pane.setContent(root);   
                        pane.setClosable(false);
                        tabs_navigator.getTabs().add(pane);
                         tabs_navigator.getSelectionModel().select(pane);
                       openTabs.put("AnagProdotti.fxml", pane);
                       
                       // Only USSD, CASD and AUCO controllers are told which record to edit; any
                       // other type gets its tab opened empty.
                       switch (tipo_oper) {
                                            case "USSD":
                                                TabUSSDController contr=fXMLLoader.getController();
                                                 // The id is known to be digits, because
                                                 // getTipoOperazioneFromId returned a non-empty type
                                                 // only after checking that.
                                                 contr.modifica(Integer.parseInt(id_operazione));                                                 
                                                break;
                                           case "CASD":
                                               TabCASDController contr2=fXMLLoader.getController();
                                                 contr2.modifica(Integer.parseInt(id_operazione));                                                 
                                                break;
                                           case "AUCO":
                                               TabAUCOController contr3=fXMLLoader.getController();
                                                 contr3.modifica(Integer.parseInt(id_operazione));                                                 
                                                break;
                                            default:
                                                break;
                                      }
                        
                     }
                     else{
                         
                          // An id with no operation type ends here; the dialog's OK button stops
                          // the JVM, so no tab is ever shown for it.
                          JFXDialogLayout dialogLayout = new JFXDialogLayout();
                            dialogLayout.setHeading(new Text("Operazione non presente"));
                            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                             JFXButton btn = new JFXButton("OK");
                             btn.setOnAction(new EventHandler<ActionEvent>() {
                                 @Override
                                 public void handle(ActionEvent event) {
                                     System.exit(0);
                                     dialog.close();
                                 }
                             });

                             btn.setPadding(new Insets(5));
                             btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

                             HBox lolo = new HBox();
                             lolo.getChildren().add(btn);
                             lolo.setSpacing(5);
                             dialogLayout.setActions(lolo);
                            dialog.setDialogContainer(this.stack);
                            dialog.show();
                            
                     }
                      
                 }
                 //HOME NAVIGATOR
                 else if(!GLOBAL_UTENTE.trim().toLowerCase().equals("adminwbs") && !GLOBAL_UTENTE.trim().equals("") && (GLOBAL_TIPOPROVENIENZA.equals("MX") || GLOBAL_TIPOPROVENIENZA.equals("DX"))){
                    
                     // Provenance "MX" or "DX" opens the home tab and then one company tab for
                     // each company and sub-company pair the user is configured for.
                     try {  
                      
                              this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
                              fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/news.fxml"));
                              Parent root= fXMLLoader.load();  
                              Tab pane=new Tab("HOME");
                              pane.setContent(root);      
                              // The id "NEWS" marks the home tab; the selection listener and
                              // btnShowICQRF skip it instead of splitting it as a company code.
                              pane.setId("NEWS");
                            pane.setClosable(false);
                              tabs_navigator.getTabs().add(pane);
                                tabs_navigator.getSelectionModel().select(pane);                            
                              openTabs.put("home.fxml", pane);
                              
                              // Kept so closeProgram can stop this controller's service task.
                              tabNewsController=fXMLLoader.getController();
                         
                                 // Each entry's code has the form COMPANY-SUB, built in
                                 // checkAziendeUtente.
                                 List<ColumnTableCodiceDescrizione> res=checkAziendeUtente(GLOBAL_UTENTE);
                                
                               for(int i=0;i<res.size();i++){
                               String descr=res.get(i).getColumn_descrizione().trim();
                  // Example: the code "ABC-01" splits into azienda "ABC" and sotto_az "01".
                  String res2[]=res.get(i).getColumn_codice().split("-");
                  String azienda=res2[0];
                  String sotto_az=res2[1];
          
                   // A new loader for each company tab, since one loader cannot load twice.
                   fXMLLoader=null;
                   fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/NavigatorSottoAz.fxml"));
                 root= fXMLLoader.load();     
                   pane=new Tab(descr);
                       pane.setClosable(false);
                       pane.setContent(root);  
                        // The tab id keeps the COMPANY-SUB code, which the selection listener
                        // splits back into GLOBAL_AZIENDA and GLOBAL_SOTTOAZZ.
                        pane.setId(res.get(i).getColumn_codice());
                     this.tabs_navigator.getTabs().add(pane);
                    openTabs.put("NavigatorSottoAz.fxml", pane);
                  
                 tabNavigatorController=fXMLLoader.getController();
                 
                 // Hands user, company and sub-company to the company view so it can build its own
                 // inner tabs.
                 tabNavigatorController.setTabs(GLOBAL_UTENTE,azienda,sotto_az);
                               
          
               
                              }
                                                           
                          
        } catch (JSONException ex) {
            // A JSON failure is only logged; any tabs added before it stay in place.
            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
        }
                     
                 }
                 //ETIC
                 else if(!GLOBAL_UTENTE.trim().toLowerCase().equals("adminwbs") && !GLOBAL_UTENTE.trim().equals("") && GLOBAL_TIPOPROVENIENZA.equals("ET") && !"".equals(GLOBAL_CODICEMEXAL)){
                         // Provenance "ET" needs a non-empty code, and passes code, quantity and
                         // lot to the ETIC view.
                         this.tabs_navigator.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);                     
                        fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/TabETIC.fxml"));
                         Parent root= fXMLLoader.load();  
                         Tab pane=new Tab("ETIC");
                         pane.setContent(root);   
                       pane.setClosable(false);
                         tabs_navigator.getTabs().add(pane);
                          tabs_navigator.getSelectionModel().select(pane);
                       openTabs.put("TabETIC.fxml", pane);
                       
                        
                     
                       TabETICController contr=fXMLLoader.getController();
                       contr.setETICFromMX(GLOBAL_CODICEMEXAL, GLOBAL_QTA, GLOBAL_LOTTO);
                       
                 }
                 
            }
            else{
                 
                 
                  // Reached when the username has no row in gen_utenti; OK exits the JVM, so an
                  // unknown user cannot continue.
                  JFXDialogLayout dialogLayout = new JFXDialogLayout();
                            dialogLayout.setHeading(new Text("UTENTE non abilitato"));
                            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                             JFXButton btn = new JFXButton("OK");
                             btn.setOnAction(new EventHandler<ActionEvent>() {
                                 @Override
                                 public void handle(ActionEvent event) {
                                     System.exit(0);
                                     dialog.close();
                                 }
                             });

                            
                             btn.setPadding(new Insets(5));
                            
                             btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

                             HBox lolo = new HBox();
                             lolo.getChildren().add(btn);
                          
                             lolo.setSpacing(5);
                             dialogLayout.setActions(lolo);
                            dialog.setDialogContainer(this.stack);
                            dialog.show();
                 
             }
          
             
        }
       
    }

    /**
     * Returns the SIAN operation code for an operation id by joining c_operazioni to
     * gen_t_oper_sian on the operation code. It returns an empty string for a non-numeric id, an
     * error reply or no rows.
     */
    private String getTipoOperazioneFromId(String id_oper) throws JSONException {
        String cod_oper="";
        // only numeric ids are sent to the query
        if(id_oper==null || !id_oper.trim().matches("\\d+")){
            // Example: "42" or " 42 " goes on to the query; "42a", "" or null returns "" without
            // contacting the server.
            return cod_oper;
        }
         List<String> tipoSQL=new ArrayList<String>();
         List<String> strSQL=new ArrayList<String>();
         List<Object> json=new ArrayList<>();
        String[][] tipo_ins = null;
         String[][] valore=null;
         List<Boolean> lastID=new ArrayList<>();
         lastID.add(false);
         // The id is appended without quotes, and the digits-only check above keeps the statement
         // a plain numeric comparison.
         strSQL.add("SELECT b.sian_cod_oper FROM c_operazioni AS a LEFT JOIN gen_t_oper_sian AS b ON a.cod_oper=b.tipo_oper WHERE a.id="+id_oper);
         tipoSQL.add("select");            
         String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
         String data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT,"dbInteraction#@"+strJson);
             if(!data_select.contains("#ERR:")){    
                 
                   Double rowInserite=0.00;
                   JSONArray arrayo=jsonUtil.strJsonToJSONArray(data_select);
                   if(arrayo.length() > 0){
                       // Each row overwrites cod_oper, so with several rows the last one wins.
                       for(int k=0;k<arrayo.length();k++){
                 JSONObject recr= arrayo.getJSONObject(k);
                cod_oper   =recr.getString("sian_cod_oper");
                 }
                   }
             }
         
         
        return cod_oper;
    }
    
    
    /**
     * Returns the company and sub-company pairs configured for a user as code/description entries.
     * It returns an empty list on an error reply, after showing an alert, and null if any row
     * lacks a string field.
     */
    private List<ColumnTableCodiceDescrizione> checkAziendeUtente(String utente) throws JSONException {
         List<ColumnTableCodiceDescrizione> res=new ArrayList<>();
        List<String> tipoSQL=new ArrayList<String>();
             List<String> strSQL=new ArrayList<String>();
           
              List<Integer> lenghtBidimensionalArray=new ArrayList<>();
             List<Boolean> lastID=new ArrayList<>();
             Double rowInserite=0.00;
               String data_select="";
    
    
            lastID.add(false);
            // The user name is escaped before it goes inside the quoted literal; the join links
            // each configuration row to the user by id.
            String str="SELECT g.azienda,g.sotto_az FROM gen_utenti_conf AS g LEFT JOIN gen_utenti AS k ON g.id_utente=k.id  WHERE k.username='"+escapeSql(utente)+"' ";
             strSQL.add(str);
            tipoSQL.add("select");
            // This call passes a one-entry list with 0 in the slot that the other queries in this
            // class leave null.
            lenghtBidimensionalArray.add(0);
           String strJson=util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
              data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT,"dbInteraction#@"+strJson);
             if(!data_select.contains("#ERR:")){
    
        rowInserite=0.00;
        res.clear();
        JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
        
       
        
         
        for(int i=0;i<arrayJson.length();i++){
            try{
                JSONObject rec= arrayJson.getJSONObject(i);
                String azienda=rec.getString("azienda").toUpperCase();
                String sotto_az=rec.getString("sotto_az");              
                // Example: azienda "abc" and sotto_az "01" give code "ABC-01" and description
                // "ABC(01)"; the index i is the row position.
                res.add(new ColumnTableCodiceDescrizione(i,azienda.toUpperCase()+"-"+sotto_az,azienda.toUpperCase()+"("+sotto_az+")"));
            }catch(JSONException jss){
                  
                // One bad row discards the rows already read and makes the whole result null.
                res=null;
                return res;
            }
        }
       
             }
             else{
                          // The raw reply text, with its "#ERR:" marker, is shown to the user as
                          // the alert message.
                          util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
                        }
         
              return res;
           
    }
   
    
    /**
     * Runs once after injection: it creates the shared Utility and its log file, wires hover
     * cursors, installs the tab listener that keeps the GLOBAL_* context in step with the
     * selection, and installs the update button handler. Any exception is written to the log
     * instead of being thrown.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
       
             try {
                 
                 
                 // Created first, because the catch blocks below write through util and every
                 // query method depends on it.
                 util=new Utility();
                 // The log file is created before any step here that might need to write to it.
                 util.createFileLog();
              
                   hbox_selector.requestFocus();
                  // Both title buttons switch to a hand cursor on hover; the cursor is never set
                  // back on exit.
                  btn_close.setOnMouseEntered(new EventHandler<MouseEvent>() {
                       public void handle(MouseEvent t) {
                            ((Node) t.getSource()).setCursor(Cursor.HAND);
                             }
                    });
                  
                     btn_minimize.setOnMouseEntered(new EventHandler<MouseEvent>() {
                       public void handle(MouseEvent t) {
                            ((Node) t.getSource()).setCursor(Cursor.HAND);
                             }
                    });
                     
                  // Fires on every change of the outer tab. For a company tab it resets the
                  // context to that company, then fills ICQRF, warehouse and client code from the
                  // selected inner tab.
                  tabs_navigator.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>(){
                       @Override
                       public void changed(ObservableValue<? extends Tab> ov, Tab t, Tab t1){
                          
                           // The new tab is null when the selection is cleared, for example when
                           // the last tab is removed; nothing changes then.
                           if(t1!=null){
                            String f=tabs_navigator.getSelectionModel().getSelectedItem().getId();
                            // Tabs without an id, such as the admin, product and operation tabs,
                            // leave the globals untouched.
                            if(f!=null){
                            if(!f.equals("NEWS")){
                            // Example: the id "ABC-01" sets GLOBAL_AZIENDA to "ABC" and
                            // GLOBAL_SOTTOAZZ to "01".
                            String res[]=f.split("-");
                            GLOBAL_AZIENDA=res[0];
                            GLOBAL_SOTTOAZZ=res[1];
                            // The inner context is cleared first, so it stays empty if no inner
                            // tab supplies values.
                            GLOBAL_CODCOMM="";
                            GLOBAL_ICQRF="";
                            GLOBAL_MAGAZZINO="";
                            System.out.println(GLOBAL_AZIENDA+"-"+GLOBAL_CODCOMM+"-"+GLOBAL_SOTTOAZZ+"-"+GLOBAL_ICQRF+"-"+GLOBAL_MAGAZZINO);
                             // Assumes the company tab's root node is an AnchorPane, and looks
                             // only at its direct children that are TabPanes.
                             AnchorPane fe=(AnchorPane) t1.getContent();
                             fe.getChildren().stream().filter(nodeIn -> nodeIn instanceof TabPane)
                    .forEach(nodeIn -> {
                        String h=((TabPane) nodeIn).getSelectionModel().getSelectedItem().getId();
                         if(h!=null){
                            // The id "nullo" marks an inner tab with no ICQRF context; the inner
                            // globals then stay empty.
                            if(!h.equals("nullo")){
                                // Example: the id "IT55-M2-C9" gives ICQRF "IT55", warehouse "M2"
                                // and client code "C9"; "IT55-M2" leaves the client code empty.
                                String rt[]=h.split("-");
                                String icqrf=rt[0];
                                String magazzino=rt[1];
                                String cod_comm="";
                                if(rt.length==3){
                                    cod_comm=rt[2];
                                }
                                
                                GLOBAL_CODCOMM=cod_comm;
                                GLOBAL_ICQRF=icqrf;
                                GLOBAL_MAGAZZINO=magazzino;
                                 System.out.println(GLOBAL_AZIENDA+"-"+GLOBAL_CODCOMM+"-"+GLOBAL_SOTTOAZZ+"-"+GLOBAL_ICQRF+"-"+GLOBAL_MAGAZZINO);
                            }
                         
                         }
                         
                    });
                            }
                            }
                          }
                       }                                    
                    });
                  
                 // Only the adminwbs user, compared in lower case without trimming, gets a
                 // response; what happens depends on flag_aggiornamento.
                 btn_aggiornamento.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(GLOBAL_UTENTE.toLowerCase().equals("adminwbs")){
                     if(flag_aggiornamento.equals("start_download")){
                              JFXDialogLayout dialogLayout = new JFXDialogLayout();
                            dialogLayout.setHeading(new Text("Procedere con il download dell'aggiornamento del Server ?\nAlla conferma di questa finestra partirà il download dell'aggiornamento del server.\n"
                                    + "Potrete comunque continuare ad utilizzare il programma" ));
                            
                                                         
                          // The user must type PROCEDI in this field to confirm the server
                          // download.
                          Label txt=new Label("Password (PROCEDI) ");
                          JFXTextField edit=new JFXTextField();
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
                                     // The text is trimmed and compared case-sensitively; anything
                                     // else just closes the dialog and does nothing.
                                     String res=edit.getText().trim();
                                     if(res.equals("PROCEDI")){
                                         
                                       // Disables the button and shows the animated image before
                                       // asking the server to download, so the download cannot be
                                       // requested again from here.
                                       btn_aggiornamento.setDisable(true);
                                      Image image = new Image(getClass().getResourceAsStream( "/vin/images/download.gif" ) );
                                      imageview_aggiornamento.setImage(image);
                                         sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "update_download");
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
                       
                        else if(flag_aggiornamento.equals("start_update")){

                            JFXDialogLayout dialogLayout = new JFXDialogLayout();
                            dialogLayout.setHeading(new Text("Procedere con l'aggiornamento del Server ?, Alla conferma di questa finestra l'aggiornamento del server verrà avviato e il client verrà terminato.\n" +
                                                              "Prima di riaprire il client aspettare qualche minuto."));

                          // The update path needs the same typed confirmation as the download
                          // path.
                          Label txt=new Label("Password (PROCEDI) ");
                          JFXTextField edit=new JFXTextField();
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
                                    String res=edit.getText().trim();
                                     if(res.equals("PROCEDI")){
                                         
                                         // After asking the server to start its update, the client
                                         // ends at once with System.exit.
                                         sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "update_start");
                                         System.exit(0);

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
                      
                }
            }
        });
            
   } catch (IOException ex) {
       try {
           // Any failure during setup is written to the application log; if writing the log fails
           // too, that error goes to java.util.logging.
           util.writeLog(ex.toString());
       } catch (IOException ex1) {
           Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex1);
       }
    }catch(Exception e){
       try {
           util.writeLog(e.toString());
       } catch (IOException ex) {
           Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
       }
   }
    
    
    }  

 WorkIndicatorDialog wd = null;
 
 /**
  * Compares the server's release text with Wbs.VERSION. A mismatch offers a client update. A match
  * starts the Update thread with this controller. An error reply shows a Swing message and exits.
  */
 public void startUpdate() throws IOException{
  String server_version = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "server_release");
    String client_version = Wbs.VERSION;

    if (!server_version.contains("#ERR:")) {
       // The texts must be exactly equal, so any difference, whether the server is older or newer,
       // leads to the client update dialog.
       if(!server_version.equals(client_version)){
           //AGGIORNAMENTO CLIENT    
                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                dialogLayout.setHeading(new Text("Nuova Versione Programma"));
                Label txt = new Label("Confermi aggiornamento client ?");
               
                HBox lolo2 = new HBox();
                lolo2.getChildren().add(txt);
              
                lolo2.setSpacing(5);
                lolo2.setAlignment(Pos.CENTER);
                dialogLayout.setBody(lolo2);

                JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                // The dialog cannot be dismissed by clicking the overlay, so the user must choose
                // OK or ANNULLA.
                dialog.setOverlayClose(false);
                dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                JFXButton btn = new JFXButton("OK");
                btn.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                         // The server supplies the path of the client package to download.
                         String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "get_pathfile_client_download");
                                  String br=util.getPathSO(); 
                                   String workingDir = System.getProperty("user.dir");
                                  if (!nomeFile.contains("#ERR:")) {
                                      try{
                                         
                                         Path p = Paths.get(nomeFile);
                                          String fileName = p.getFileName().toString();
                                                String pathFromSave=nomeFile.trim();
                                                // Example: the server path /data/client.zip gives
                                                // fileName "client.zip", saved under the working
                                                // directory as workingDir + br + "upd" + br +
                                                // "client.zip".
                                                String pathToSave = workingDir+br+"upd"+br+fileName;
                                               String  del=workingDir+br+"upd";                           
                                               // The upd folder is emptied before the download, so
                                               // only the new package is in it.
                                               FileUtils.cleanDirectory(new File(del));
                                               
                                               
                                                wd = new WorkIndicatorDialog(stack.getScene().getWindow(), "Download in corso...");
                                               // When the download task finishes, the result is
                                               // printed, the dialog reference is cleared and the
                                               // client exits, leaving the started script to carry
                                               // on.
                                               wd.addTaskEndNotification(result -> {
                                                    System.out.println(result);                                                         
                                                        wd = null;  
                                                        System.exit(0);
                                                });

                                             // The download and script launch run through the
                                             // work-indicator dialog's exec callback, which
                                             // returns 1 whether or not the download worked.
                                             wd.exec("123", inputParam -> {

                                                        try {
                                                            // The update script starts only after a successful
                                                            // download; the .bat script is chosen on Windows and
                                                            // the .sh script otherwise, both taken from the
                                                            // working directory.
                                                            boolean ret = sk1Comm.Sk1fileDownloadRequest(GLOBAL_IP, GLOBAL_PORT, "file_download#@" + pathFromSave, pathToSave);
                                                            if (ret) {                                                            
                                                                 boolean isWindows = SystemUtils.IS_OS_WINDOWS;
                                                                if(isWindows){
                                                                   Runtime.getRuntime().exec(new String[]{workingDir+br+"ClientUpdStart.bat"});
                                                                }
                                                                else{
                                                                   Runtime.getRuntime().exec(new String[]{workingDir+br+"ClientUpdStart.sh"});
                                                                }
                                                            } 
                                                        } catch (Exception ex) {
                                                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                                                        }
                                                        return 1;
                                                    });
                                            
                                      }catch(IOException ex){
                                            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                  }
                                  else if (nomeFile.contains("#ERR:")) {
                                      // A failure to get the package path is shown and the client
                                      // exits, so it does not go on running with a version that
                                      // differs from the server.
                                      util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", nomeFile);
                                        System.exit(0);
                                  }
                        dialog.close();

                    }
                });

                JFXButton btn2 = new JFXButton("ANNULLA");
                btn2.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Declining the update closes the program as well, so the client never
                        // runs with a version that differs from the server.
                        closeProgram();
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
                   
            //FINE AGGIORNAMENTO CLIENT             
       }
       else{
            // Versions match, so a new Update is created, stored in Wbs.upd where closeProgram can
            // stop it, and started with this controller.
            Wbs.upd=new Update();
            Wbs.upd.startThread(this);
           
       }
    } else {
        
        // Uses a Swing dialog with no parent window, and exits after it is dismissed, because
        // without the server nothing else can work.
        JOptionPane.showMessageDialog(null, "Impossibile contattare il Server.", "Configurazione Client ", JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }

   
  }
    
    /**
     * Copies the launch parameters into the static session fields; the this prefix still writes
     * the shared static copies. It must run before setTabsNavigator, whose queries use the IP,
     * port and user set here.
     */
    public void setVariabili(String azienda, String sotto_az, String icqrf, String cod_committente,String ip, int port,String magazzino,String tipo_provenienza,String codice_mexal,String utente,String qta,String lotto) throws JSONException, IOException{
        this.GLOBAL_AZIENDA=azienda;
        this.GLOBAL_ICQRF=icqrf;
        this.GLOBAL_SOTTOAZZ=sotto_az;
        this.GLOBAL_CODCOMM=cod_committente;
        this.GLOBAL_IP=ip;
        this.GLOBAL_PORT=port;
        this.GLOBAL_MAGAZZINO=magazzino;
        this.GLOBAL_TIPOPROVENIENZA=tipo_provenienza;
        this.GLOBAL_CODICEMEXAL=codice_mexal;
        this.GLOBAL_UTENTE=utente;
        this.GLOBAL_QTA=qta;
        this.GLOBAL_LOTTO=lotto;
        // Shows the user name in the header label.
        label_utente.setText(this.GLOBAL_UTENTE);
      
    }
    
   
    
    /**
     * Only false has an effect: it disables the menu items and hides the update button. true
     * leaves everything as it is, so this cannot re-enable anything.
     */
    public void setDisableForm(boolean res){
       if(!res){
          menu_anagrafica.setDisable(true);
          menu_mexal.setDisable(true);
          menu_operazioni.setDisable(true);
          menu_programmi.setDisable(true);
          menu_stampe.setDisable(true);
          menu_sian.setDisable(true);
          btn_aggiornamento.setVisible(false);
        
       }
    }
    
     
    /**
     * Backs the searchable list in the ICQRF dialog; it is cleared and refilled each time the
     * dialog opens.
     */
    public ObservableList<CodiceDescrizioneComboBox> lista_selectortabs= FXCollections.observableArrayList();

   
    /**
     * For the selected company tab it offers the user's ICQRF entries in a searchable list. It
     * then selects the matching inner tab if one is already open, or opens a new ICQRF navigator
     * tab with module buttons and a licence check.
     */
    @FXML
    private void btnShowICQRF(ActionEvent event) {
        try {
            Tab taber=tabs_navigator.getSelectionModel().getSelectedItem();
            if(taber!=null){
                String  nome_taber=taber.getId();
                // The home tab has no company context, so no dialog opens for it.
                if(!nome_taber.equals("NEWS")){
                    
                JFXDialogLayout dialogLayout = new JFXDialogLayout();
                  dialogLayout.setHeading(new Text("Selezionare un tabs "));
                
                  VBox boxer=new VBox();
                  HBox lolo1=new HBox();
                Label label_s   = new  Label("Cerca:");
                label_s.setFont(Font.font(14));
                TextField fielder_s=new TextField();
                   
                   // Cleared first so entries from an earlier opening do not pile up.
                   lista_selectortabs.clear();
           
                   // Two lookups for the current user, company and sub-company; the second one's
                   // entries are appended to the first.
                   List<ColumnTableCodiceDescrizione> res= util.checkUtenteAziendaSottoAz(GLOBAL_UTENTE,GLOBAL_AZIENDA,GLOBAL_SOTTOAZZ);
                   List<ColumnTableCodiceDescrizione> res2= util.checkUtenteAziendaSottoAzBelbezo(GLOBAL_UTENTE,GLOBAL_AZIENDA,GLOBAL_SOTTOAZZ);
                   if(res2!=null){
                       res.addAll(res2);
                   }
                   
                   if(res!=null){
                  for(int i=0;i<res.size();i++){
                  String descr=res.get(i).getColumn_descrizione();   
                  String codice=res.get(i).getColumn_codice();
                  lista_selectortabs.add(new CodiceDescrizioneComboBox(codice,descr)); 
                 
                  }
                  } 
                   // Starts by accepting every item, so the full list shows before anything is
                   // typed.
                   FilteredList<CodiceDescrizioneComboBox> filteredData = new FilteredList<>(lista_selectortabs, p -> true);
              fielder_s.textProperty().addListener((observable, oldValue, newValue) -> {
            // Matching is a case-insensitive substring test on code or description; for example
            // typing "it5" matches the code "IT55-M2".
            filteredData.setPredicate(item -> {
                // If filter text is empty, display all items.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                // Compare code and description of every item with filter text.
                String lowerCaseFilter = newValue.toLowerCase();
                if (item.getCodice().toLowerCase().contains(lowerCaseFilter)) {
                    return true; // Filter matches code.
                } else if (item.getDescrizione().toLowerCase().contains(lowerCaseFilter)) {
                    return true; // Filter matches description.
                }
                return false; // Does not match.
            });
            
        });
               
            
             lolo1.setSpacing(5);
             lolo1.setAlignment(Pos.CENTER_LEFT);
             lolo1.getChildren().addAll(label_s,fielder_s);
             boxer.getChildren().add(lolo1);
               
               ListView lister=new ListView();
           lister.setItems(filteredData);
              boxer.getChildren().add(lister);
               boxer.setSpacing(15);
             dialogLayout.setBody(boxer);
              
            
                  
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

              JFXButton btn = new JFXButton("OK");
             btn.setOnAction(new EventHandler<ActionEvent>() {
                 @Override
                 public void handle(ActionEvent event) {
                   // The selection comes from the filtered view; with nothing selected, OK only
                   // closes the dialog.
                   CodiceDescrizioneComboBox oper=(CodiceDescrizioneComboBox)lister.getSelectionModel().getSelectedItem();
                   if(oper!=null){
                    try {
                                      
                         // The company tab's content is taken to be an AnchorPane whose first
                         // child is the inner TabPane.
                         AnchorPane paner=(AnchorPane) taber.getContent();
                  
                           TabPane panerinside =(TabPane) paner.getChildren().get(0);
                           
                           panerinside.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
                           ObservableList<Tab> lista=panerinside.getTabs();
                           int pieno=0;
                       
                       FXMLLoader fXMLLoaderx = null;
                         fXMLLoaderx = new FXMLLoader(getClass().getResource("/vin/view/NavigatorSottoAz.fxml"));
                       Parent rooter= fXMLLoaderx.load();  
                        NavigatorSottoAzController tabNavigatorControllerx=fXMLLoaderx.getController();
                      
                   String descr=oper.getDescrizione();
                   String codice=oper.getCodice(); 
                    String chiave=GLOBAL_AZIENDA+GLOBAL_SOTTOAZZ;
                      
                   
                    Tab jer2 = null;
                       // Looks for an inner tab whose id equals the chosen code; if several match,
                       // the last one found is kept.
                       for(int i=0;i<lista.size();i++){
                        Tab jer=lista.get(i);
                       
                         if(jer!=null){
                             String name=jer.getId(); 
                              if(name.equals(codice)){
                                   jer2=jer;
                                   pieno=1;
                              }
                           
                         }
                        }
                       // An already open tab is just selected, so the same ICQRF is never opened
                       // twice.
                       if(pieno>0){
                          panerinside.getSelectionModel().select(jer2);
                       }
                       else{
                           //APRO NAVIGATOR
                              try{
                                  
                                           
                                   // The ICQRF is the first part of the code, for example "IT55"
                                   // from "IT55-M2".
                                   String rt[]=codice.split("-");
                                           String icqrf=rt[0].trim();
                         
                           
                           fXMLLoader=null;            
                                       fXMLLoader = new FXMLLoader(getClass().getResource("/vin/view/NavigatorICQRF.fxml"));
                                           Parent root= fXMLLoader.load();  
                                            // The licence is checked per company and ICQRF; the
                                            // result decides between the real view and a
                                            // placeholder tab.
                                            boolean licenza=util.getLicenzaCorretta(GLOBAL_AZIENDA, icqrf);
                                           
                                        
                                         // Module flags are read and applied only when the
                                         // description is non-empty; otherwise the buttons keep
                                         // their FXML state and the globals keep their earlier
                                         // values.
                                         if(!descr.equals("")){
                                             GLOBAL_MODULOCONF=String.valueOf(util.getModuloConf(GLOBAL_AZIENDA, icqrf));
                                            GLOBAL_MODULOIMPORT=String.valueOf(util.getModuloImport(GLOBAL_AZIENDA, icqrf));
                                            GLOBAL_MODULOMVV=String.valueOf(util.getModuloMVV(GLOBAL_AZIENDA, icqrf));
                                            GLOBAL_MODULOVINIFICAZIONE=String.valueOf(util.getModuloVinificazione(GLOBAL_AZIENDA, icqrf));
                                            GLOBAL_MODULOLIBROSOCI=String.valueOf(util.getModuloLibroSoci(GLOBAL_AZIENDA, icqrf));
                                            GLOBAL_MODULOFASCETTE=String.valueOf(util.getModuloFascette(GLOBAL_AZIENDA, icqrf));

                                            NavigatorICQRFController nav = (NavigatorICQRFController) fXMLLoader.getController();
                                             //CONFERIMENTI
                                                if(GLOBAL_MODULOCONF.equals("true")){
                                                    // Each button is both hidden and unmanaged, so a
                                                    // missing module leaves no empty gap in the layout.
                                                    nav.btn_conferimenti.setVisible(true);
                                                    nav.btn_conferimenti.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_conferimenti.setVisible(false);
                                                    nav.btn_conferimenti.setManaged(false);
                                                }
                                                //IMPORT
                                                if(GLOBAL_MODULOIMPORT.equals("true")){
                                                    nav.btn_importArchive.setVisible(true);
                                                    nav.btn_importArchive.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_importArchive.setVisible(false);
                                                    nav.btn_importArchive.setManaged(false);
                                                }
                                                //MVV
                                                if(GLOBAL_MODULOMVV.equals("true")){
                                                    nav.btn_mvv.setVisible(true);
                                                    nav.btn_mvv.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_mvv.setVisible(false);
                                                    nav.btn_mvv.setManaged(false);
                                                }
                                                 //VINIFICAZIONE
                                                if(GLOBAL_MODULOVINIFICAZIONE.equals("true")){
                                                    nav.btn_vinificazione.setVisible(true);
                                                    nav.btn_vinificazione.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_vinificazione.setVisible(false);
                                                    nav.btn_vinificazione.setManaged(false);
                                                }
                                                 //LIBRO SOCI
                                                if(GLOBAL_MODULOLIBROSOCI.equals("true")){
                                                    nav.btn_librosoci.setVisible(true);
                                                    nav.btn_librosoci.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_librosoci.setVisible(false);
                                                    nav.btn_librosoci.setManaged(false);
                                                }
                                                 //FASCETTE
                                                if(GLOBAL_MODULOFASCETTE.equals("true")){
                                                    nav.btn_fascette.setVisible(true);
                                                    nav.btn_fascette.setManaged(true);
                                                }
                                                else{
                                                    nav.btn_fascette.setVisible(false);
                                                    nav.btn_fascette.setManaged(false);
                                                }
                                         }
                                           
                                             
                                           if(licenza){
                                            Tab pane2=new Tab(descr);
                                              pane2.setClosable(true);
                                              // Closing the tab removes from openTabs a key made
                                              // of company plus sub-company, "Tab", the selected
                                              // item's toString() and ".fxml".
                                              pane2.setOnClosed(new EventHandler<Event>() {
                                                 @Override
                                                 public void handle(Event t) {
                                                     openTabs.remove(chiave+"Tab"+oper+".fxml");
                                                 }
                                             });
                                           pane2.setContent(root);   
                                          // The tab id is the chosen code, which both the
                                          // duplicate search above and the selection listener rely
                                          // on.
                                          pane2.setId(codice);
                                           if(panerinside!=null){
                                              panerinside.getTabs().add(pane2);
                                               panerinside.getSelectionModel().select(pane2);
                                           }
                                           }
                                           else{
                                               Tab pane2=new Tab(descr);
                                              pane2.setClosable(true);
                                              pane2.setOnClosed(new EventHandler<Event>() {
                                                 @Override
                                                 public void handle(Event t) {
                                                     openTabs.remove(chiave+"Tab"+oper+".fxml");
                                                 }
                                             });
                                           // With an expired licence the tab shows only a notice;
                                           // it still gets the code as its id, so choosing it
                                           // again selects this tab.
                                           pane2.setContent(new Text("LICENZA SCADUTA ICQRF - "+codice));
                                          pane2.setId(codice);
                                           if(panerinside!=null){
                                              panerinside.getTabs().add(pane2);
                                               panerinside.getSelectionModel().select(pane2);
                                           }
                                               
                                           }
                                           
                                      
                                   }catch(JSONException ex){
                                        Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                                     }
                      
                      
                 }
                   }   catch (IOException ex) {
                           Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
                       }                  
                   }
                 
                 // The dialog closes whether or not an item was chosen or a tab was opened.
                 dialog.close();
                 }
             });


             btn.setPadding(new Insets(5));
             
             btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

             HBox lolo = new HBox();
             lolo.getChildren().add(btn);
             lolo.setSpacing(5);
             dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
                
                    
                }
            }
        } catch (JSONException ex) {
            // JSON failures from the two lookups are only logged, and then no dialog is shown.
            Logger.getLogger(FXMLDocumentController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
}
