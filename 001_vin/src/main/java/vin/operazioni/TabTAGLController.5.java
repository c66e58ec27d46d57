package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class TabTAGLController implements Initializable {    

    @FXML
    public DatePicker dtp_data;
    
    @FXML 
    public TextArea note;
    
    /***********POOL1  */
    
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    
        @FXML
        private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
        
        @FXML
        private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    
            @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprotido1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    
        @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
        
        
                @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
                
                        @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_tenorezucchero1;

    
        @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
        
            @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML
    public TextField editText_prodotto2;
    
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    
    
    
    /** POOL2    **/
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
   
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
        
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    
    
        @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL2;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg2;
    
    
    /*  COLONNE TABELLE STORICO */
    
         @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Double> column_qta;
    
 
    public boolean flag_modifica=false;
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP=false;
    
    /*****************************  LISTE  */
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_entecertificatore2 = FXCollections.observableArrayList();
    
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;

    /*****************************************************************************
     * Initializes the controller class.
     *****************************************************************************/
    @Override
    public void initialize(URL url, ResourceBundle rb){
         try {
            util.addTextLimiter(note, 250); /**max 250 caratteri**/
             HashMap lis=util.getParameters();
      
            GESTIONE_VASCHE=(Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
                 /** RECORD STORICO ID VASCHE TABELLA PRODUTTORI*********************/
                checked.setCellValueFactory(new PropertyValueFactory("checked"));
                column_id.setCellValueFactory(new PropertyValueFactory("column_id"));  
                column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
                column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
                column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
                column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));  
                column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo"));
              
                
                checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                            return new CheckBoxTableCell<>();
                    }
                });
            
            
             column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));
                        column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id")); 
                        column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));  
                        column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
                        column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza")); 
                        column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
                        column_capacitavasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
                        
                        
                        column_prodotto1.setCellValueFactory(new PropertyValueFactory("column_prodotto"));
                        column_prodottodescr1.setCellValueFactory(new PropertyValueFactory("column_prodottodescr"));
                        column_dataido1.setCellValueFactory(new PropertyValueFactory("column_dataido"));
                        column_entecert1.setCellValueFactory(new PropertyValueFactory("column_entecert"));
                        column_numprotido1.setCellValueFactory(new PropertyValueFactory("column_numprot"));
                        
                        column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoleff"));  
                          column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory("column_titoloalcoltot"));
                        column_percigp1.setCellValueFactory(new PropertyValueFactory("column_percigp"));
                        column_tenorezucchero1.setCellValueFactory(new PropertyValueFactory("column_tenorezucchero"));
                        column_qtaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));  
                        column_qtaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));


                    /*****POOL DI DESTINAZIONE***/
                        
                        column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
                        column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));
                        column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id")); 
                        column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));  
                        column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
                        column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza")); 
                        column_residuovasca2.setCellValueFactory(new PropertyValueFactory("column_residuo")); 
                         column_qtavascaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL")); 
                        column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
               
                       
                 final Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellBoolean();
                }
                 };
                 
                 
                final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleScarico3("");
                }
                 };
                               
                final Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleCarico3("");
                }
                 };
                 
                
                final Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>(){
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleString();
                }
                 };
                 
                 
                final Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>(){
                public TableCell call(TableColumn column) {
                     return new ComboBoxCell(lista_cmbx_tenorezucchero);
                       }
                 };
             
                 final Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellCombobox2 = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>(){
                public TableCell call(TableColumn column) {
                     return new ComboBoxCell(lista_entecertificatore2);
                       }
                 };
             
                
            
             if (GESTIONE_VASCHE==false){
              column_giacenzavasca1.setVisible(false);
              column_giacenzavasca2.setVisible(false);
              column_residuovasca2.setVisible(false);
              column_capacitavasca1.setVisible(false);
             }
            
            
             editText_prodotto2.setEditable(true);

             
             
                    clearCampi(); 
                    refreshLista(); 
                    flag_modifica=false;
                    resetta(); 
            
               
                //// 1)   POOL VELOCE (da scaricare)
              
                
                 column_invio1.setCellFactory(invioflag);
                 column_invio1.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> _lambda$initialize$11(t));
                 
                 
                 column_qtaKg1.setCellFactory(scarico);     
                 column_qtaKg1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                                @Override
                                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                                   
                                    try {
                                        scaricoControlloKg(t);
                                    } catch (Exception e) {      }  
                                }
                });
                
                 column_qtaL1.setCellFactory(scarico);     
                 column_qtaL1.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$12(t));
                 
                    column_tenorezucchero1.setCellFactory(cellCombobox);     
                 column_tenorezucchero1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                               ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               ).setColumn_tenorezucchero(t.getNewValue());
                           }
                       }
                 );        
                 
                 column_entecert1.setCellFactory(cellCombobox2);     
                 column_entecert1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, CodiceDescrizione> t) {
                               ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               ).setColumn_tenorezucchero(t.getNewValue());
                           }
                       }
                 );        
                 
                 
                 
                 
                 column_titoloalcoleff1.setCellFactory(cellDouble);     
                 column_titoloalcoleff1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               ).setColumn_titoloalcoleff(t.getNewValue());
                           }
                       }
                 );
                 
                 column_titoloalcoltot1.setCellFactory(cellDouble);     
                 column_titoloalcoltot1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               ).setColumn_titoloalcoltot(t.getNewValue());
                           }
                       }
                 );
                 
                     column_percigp1.setCellFactory(cellDouble);     
                 column_percigp1.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, String>>() {
                           @Override
                           public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t) {
                               ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                       t.getTablePosition().getRow())
                               ).setColumn_percigp(t.getNewValue());
                           }
                       }
                 );
                 
                 
                   column_dataido1.setCellFactory(new FormattedTableCell<>(new SimpleDateFormat("dd/MM/yyyy")));
                    
                 
                
                
                /// 2)      POOL DESTINAZIONE (da caricare)
               
                 column_invio2.setCellFactory(invioflag);
                 column_invio2.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> _lambda$initialize$13(t));
                 
                 column_qtavascaKg2.setCellFactory(carico);
                 column_qtavascaKg2.setOnEditCommit(
                         new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                                @Override
                                public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                                    try {
                                        caricoControlloKg(t);
                                    } catch (Exception e) {      }                                            
                                }
                });
                  
                  column_qtavascaL2.setCellFactory(carico);
                 column_qtavascaL2.setOnEditCommit(
                  (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> _lambda$initialize$14(t));
                 
               
                 
                util.addTextLimiter(note, 250); /**max 250 caratteri**/
                dtp_data.setValue(LocalDate.now()); /**inizializza la data ***/
                
                
                editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) ->
                            _lambda$initialize$15(observable, oldValue, newValue));
                
                    riempiTenoreZucchero();
                     riempiComboBoxEnteCertificatore();
            
                
                table_vasca2.setItems(lista_2);
                table_vasca1.setItems(lista_1);
                cmbx_entecertificatore.setItems(lista_entecertificatore);
   
         } catch (IOException | URISyntaxException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }
 
 
 private void riempiComboBoxEnteCertificatore() throws JSONException{
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        lista_entecertificatore2.clear();
        lista_entecertificatore2.add(null);
        
        String data_select;
        List<String> TipoSQL = new ArrayList<String>();
        List<String> paramSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<>();lastID.add(false);
        String[][] ArrWhere =null;
        String[][] WhereParam=null;
  
            TipoSQL.add("select");
            paramSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+GLOBAL_AZIENDA+"' AND sotto_az='"+GLOBAL_SOTTOAZZ+"' ");
                              
        String jsonRequest = util.makeStringJsonDB("OFF",      TipoSQL, paramSQL,       ArrWhere,  WhereParam,      lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest( GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+jsonRequest);
        
    if (!data_select.contains("#ERR:")){
            JSONArray arrayJson =  jsonUtil.strJsonToJSONArray(data_select);
              for (int i = 0; i < arrayJson.length(); i++){ 
                  JSONObject rec;
                  try {
                      rec = arrayJson.getJSONObject(i);
                      lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"", rec.getString("descrizione")));
                      lista_entecertificatore2.add(new CodiceDescrizione(rec.getInt("id")+"", rec.getString("descrizione")));
                  } catch (JSONException ex) {
                       util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                       return;                   }
              }              
     }
     else{
         util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
     }
  } 

}
