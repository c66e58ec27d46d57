package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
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
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class TabAPRTController  implements Initializable  {

    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_trattamenti = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    
    @FXML public Label label_Sian;
    @FXML public CheckBox check_idSian;
    @FXML public DatePicker dtp_dataoper;
    
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_entecert3;
    
    @FXML public TextArea note_aprt;
    
    //aprt Flow 1
    @FXML public TextField editText_prodotto1;
    @FXML private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML private TableView<ColumnTablePoolCompleta> table_1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Integer> column_id1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio1;
    @FXML private TableColumn<ColumnTablePoolCompleta,String> column_codice1;
    @FXML private TableColumn<ColumnTablePoolCompleta,String> column_descrizione1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_capacita1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_giacenza1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_residuo1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL1;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg1;
    
    //aprt Flow 2
    @FXML public TextField editText_prodotto2;
    
    //aprt Flow 3
    @FXML public TextField editText_prodotto3;
    @FXML private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML private ComboBox<CodiceDescrizione> cmbx_trattamenti3;
    @FXML private TableView<ColumnTablePoolCompleta> table_3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Integer> column_id3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Boolean> column_invio3;
    @FXML private TableColumn<ColumnTablePoolCompleta,String> column_codice3;
    @FXML private TableColumn<ColumnTablePoolCompleta,String> column_descrizione3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_giacenza3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_capacita3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_residuo3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_qtaL3;
    @FXML private TableColumn<ColumnTablePoolCompleta,Double> column_qtaKg3;
    
    //operazioni della cantina
    @FXML TableColumn<ColumnTableOperazioniCantina,Boolean> checked;
    @FXML TableColumn<ColumnTableOperazioniCantina,Integer> column_id;
    @FXML TableColumn<ColumnTableOperazioniCantina,Integer> column_progressivo;
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_data;
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_operazione;
    @FXML TableColumn<ColumnTableOperazioniCantina,String> column_codicetipovino;
    @FXML TableColumn<ColumnTableOperazioniCantina,Double> column_qta;


    
//var globali       
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP=false;
   
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    Integer WBS_SHOW_LISTE_OPERAZIONI=0;

    
/**
 * Initializes the controller class.
 */
    
@Override
public void initialize(URL url, ResourceBundle rb) {

    try {
//prendo i parametri globali
HashMap lis=FXMLDocumentController.util.getParameters();
// Unboxing the global parameters throws NullPointerException if a key is missing, and that
// exception is not caught below, so setup stops and the tables are left unconfigured.
GESTIONE_VASCHE=((Boolean)(lis.get("GESTIONE_VASCHE"))).booleanValue();   
KG_ROUNDUP=((Boolean)(lis.get("KG_ROUNDUP"))).booleanValue();
// Stays null if the parameter map has no entry for this key; the cast does not fail on null.
WBS_SHOW_LISTE_OPERAZIONI=(Integer)(lis.get("WBS_SHOW_LISTE_OPERAZIONI"));   
    
checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));        
column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
            public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                return new CheckBoxTableCell<>();
                        }
                    });

column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
column_codice1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
column_descrizione1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

//boolean
column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));

//double
column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));

column_codice3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
column_descrizione3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

editText_prodotto1.setEditable(true);
editText_prodotto2.setEditable(true);
editText_prodotto3.setEditable(true);
    
    
//inizializzo campi
clearCampi();    
    
// The field reset and the list refresh run before the edit handlers and the table items are set,
// so anything they load reaches the tables only through the shared observable lists.
resetta();
refreshLista(); 
    

            
//checkbox x l'invio
Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellBoolean();
           }
           };

//aprt Flow 1: scarico qtaL,qtaKg
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellDoubleScarico3("");
           }
           };

//aprt Flow 3: carico qtaL,qtaKg
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellDoubleCarico3("");
           }
           };
Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> editingstring = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellDoubleString();
               }
           };

//nascondo le giacenze x quelle tabelle interessate            
if (!(GESTIONE_VASCHE)) {
    column_giacenza1.setVisible(false);
    column_giacenza3.setVisible(false);
    column_residuo1.setVisible(false);
    column_residuo3.setVisible(false);
    }

            
// The same cell factory object serves both send columns; it returns a new cell on each call, so no
// cell is shared between the tables.
column_invio1.setCellFactory(invioflag);  //x metterci il checkbox

//segnalo al listener quale azione eseguire in caso di cambiamento
column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());}});

// In flow 1 the quantity cells use the scarico cell type, while flow 3 below uses carico; both the
// kg and litre columns of a table share one factory.
column_qtaKg1.setCellFactory(scarico);
column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)  {
    try {
        // A JSONException from the check is only logged; the edit is not rolled back here.
        scaricoControlloKg(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
     
column_qtaL1.setCellFactory(scarico);
column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
    try {
        scaricoControlloL(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
 
//carico: Invio, qtaKg e qtaL aprt Flow 3       
column_invio3.setCellFactory(invioflag);  //x metterci il checkbox

//segnalo al listener quale azione eseguire in caso di cambiamento
column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());}});

column_qtaKg3.setCellFactory(carico);
column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)  {
    try {
        caricoControlloKg(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
     
column_qtaL3.setCellFactory(carico);
column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
    try {
        caricoControlloL(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});    
            

//inizializzo date oper
dtp_dataoper.setValue(LocalDate.now());  


//limito la lunghezza dei messaggi
Utility util=FXMLDocumentController.util;
// Notes are capped at 250 characters as they are typed.
Utility.addTextLimiter(note_aprt,250);


//listener sul testo del prodotto di ogni flow
editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
   onProdotto1Changed(observable, oldValue, newValue);
});
editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
  onProdotto2Changed(observable, oldValue, newValue);
});
editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
   onProdotto3Changed(observable, oldValue, newValue);
});


           
//inizializzo le table
table_1.setItems(lista_1);
table_3.setItems(lista_3);

//inizializzo le combo tenore di zucchero e trattamenti
riempiTenoreZucchero();
riempiTrattamenti();

// Only flow 3 has a treatment combo.
cmbx_trattamenti3.setItems(lista_trattamenti);

// Both sugar combos share one list, so reloading lista_tenorezucchero updates both at once.
cmbx_tenorezucchero1.setItems(lista_tenorezucchero);
cmbx_tenorezucchero3.setItems(lista_tenorezucchero);

//combo box ente certificatore
riempiComboBoxEnteCertificatore();
// The certification body list is filled before it is bound here; a later refill of
// lista_entecertificatore still shows up, as it is the same observable list.
cmbx_entecert3.setItems(lista_entecertificatore);

        }catch (JSONException ex) {
            // JSON errors raised anywhere in setup are shown to the user; IO and URI errors are
            // only logged, and the controller is left partly set up in every case.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (IOException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        }
}    










private void riempiTrattamenti() throws JSONException {
  lista_trattamenti.clear();
  // The leading null entry gives the combo an empty choice, so no treatment can be selected; it is
  // added before the server rows so it always stays first.
  lista_trattamenti.add(null);
  String str;
  List<String> tipoSQL=new ArrayList<String>();
  List<String> strSQL=new ArrayList<String>();
  List<String> param1=new ArrayList<String>();
  List<Boolean> lastID=new ArrayList<Boolean>();
  lastID.add(false);
  tipoSQL.add("select");
  strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_trattamenti ");                
  // The query runs with no parameters and no last-id return; lastID holds one flag per statement
  // in strSQL.
  str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][])null,(String[][])null,lastID,null);
  //eseguo il json
  String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
  //faccio il parsing del json ricevuto dal server
  
  if(!(data_select.contains("#ERR:")))
  {
      // Reached only when the reply has no "#ERR:" marker; a reply that is not a JSON array still
      // makes the parser throw JSONException up to initialize.
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 //ciclo la riga ricevuta
       for (int i = 0; i < arrayJson.length(); i++) {
          JSONObject rec = arrayJson.getJSONObject(i);
          // Each row must carry both "codice" and "descrizione"; getString throws JSONException on
          // a missing key, and the rows added up to that point stay in the list.
          lista_trattamenti.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
          
      }  
       
  }
  else
  {
      // On a server error the list keeps only the null entry, so the combo offers just the empty
      // choice.
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
  }      

}



private void riempiTenoreZucchero() throws JSONException {
  lista_tenorezucchero.clear();
  // Same empty first choice as in the treatments list, so no sugar content can be selected.
  lista_tenorezucchero.add(null);
  String str;
  List<String> tipoSQL=new ArrayList<String>();
  List<String> strSQL=new ArrayList<String>();
  List<String> param1=new ArrayList<String>();
  List<Boolean> lastID=new ArrayList<Boolean>();
  lastID.add(false);
  tipoSQL.add("select");
  strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");                
  str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][])null,(String[][])null,lastID,null);
  //eseguo il json
  String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
  //faccio il parsing del json ricevuto dal server
  
  if(!(data_select.contains("#ERR:")))
  {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 //ciclo la riga ricevuta
       for (int i = 0; i < arrayJson.length(); i++) {
          JSONObject rec = arrayJson.getJSONObject(i);
          lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
      }  
       
  }
  else
  {
      // On a server error the shared sugar list keeps only its null entry, and both sugar combos
      // show just the empty choice.
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
  }      



}


  /**
   * Hides the SIAN checkbox and label and sets the checkbox back to text "0", unticked.
   */
  public void clearCampi() {
     
  check_idSian.setVisible(false);
  label_Sian.setVisible(false);
 
  check_idSian.setText("0");
  check_idSian.setSelected(false);

  }

}
