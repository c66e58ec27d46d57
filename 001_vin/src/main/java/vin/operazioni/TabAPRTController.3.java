package vin.operazioni;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVasca_2;

public class TabAPRTController implements Initializable {
  
    
    @FXML private TextField      editText_numprot3;  
    @FXML private ComboBox<CodiceDescrizioneComboBox>   cmbx_entecert3;
    @FXML private DatePicker         cmbx_datacert3;
    
    @FXML public TextField      editText_prodotto1;
    @FXML private TableView<ColumnTablePoolCompleta> table_1; 
    
    
    @FXML public TextField      editText_prodotto3;  
    @FXML public TextField      editText_prodottodescr3;  
    
    @FXML private ComboBox<CertificazioneComboBox>   cmbx_certificazione1;
    @FXML private TableView<ColumnTablePoolCompleta> table_3; 
         
    ObservableList<ColumnTablePoolCompleta>  lista_1  = FXCollections.observableArrayList();    
    ObservableList<ColumnTablePoolCompleta>  lista_2  = FXCollections.observableArrayList();  
    ObservableList<ColumnTablePoolCompleta>  lista_3  = FXCollections.observableArrayList(); 
   
    
     boolean GESTIONE_VASCHE         = false;
     
    @FXML
    void btnAddCarico3(ActionEvent event) {
        try {
         // creo la lista della vasche gia inserita nella tabella giacenza
           List<Integer> id_vasca = new ArrayList<>();
            for(int i=0;i<lista_1.size();i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if(val==val2)
                    id_vasca.add(lista_1.get(i).getColumn_id());
            }
        String num_prot = editText_numprot3.getText().trim();
        String data_ido    = "";
        LocalDate enddtpw = cmbx_datacert3.getValue();
        if(enddtpw!=null) 
            data_ido = enddtpw.toString();      
        String  ente_cert = "";
         CodiceDescrizioneComboBox we = cmbx_entecert3.getSelectionModel().getSelectedItem();
        if(we!=null) ente_cert = we.getDescrizione(); 
        
        String prodotto     = editText_prodotto3.getText().trim();
        if(!prodotto.equals("")) {  


            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));	                                        
	    Stage stage = new Stage();
            stage.setMaximized(false);
	    stage.setTitle("Vasca");
	    stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();  
                HashMap map = FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
             if(GESTIONE_VASCHE) { 
                String src ="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" +prodotto+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='" +num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        +" (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                for(int i=0;i<id_vasca.size();i++){
                       src+= " OR id=" +id_vasca.get(i)+ " ";
                 } 
                src+= " GROUP BY codice_vaso";
            controller2.setSearchCaricoScarico(src);
          } else {
                controller2.setSearch(" GROUP BY codice_vaso ","");                
            }   
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();   
                  
               List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas(); 
                if(listas!=null) {
                for(int o=0;o<listas.size();o++) {

                    String codice        = listas.get(o).getColumn_codice_vaso();
                    String descr         = listas.get(o).getColumn_descr_vaso();
                    Double capacita          = listas.get(o).getColumn_capacita();
                    Double residuo           = listas.get(o).getColumn_residuo();
                    Double giacenza          = listas.get(o).getColumn_esi();


                    int id = listas.get(o).getColumn_id();

                    if(!codice.equals("")) {

                        int s = 0;
                        for(int i=0;i<lista_2.size();i++) {
                            if(lista_2.get(i).getColumn_codiceVasca().equals(codice))
                                s++;
                        }

                        if(s==0) {

                   

                            for(int i=0;i<lista_1.size();i++) {
                                if(lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                    Double litris    = lista_1.get(i).getColumn_qtaL();
                                    BigDecimal ref = new BigDecimal(residuo);
                                    ref = ref.multiply(new BigDecimal(100));
                                    ref = ref.add(new BigDecimal(litris));
                                    ref = ref.setScale(2,RoundingMode.HALF_UP);
                                    residuo = ref.divide(new BigDecimal(100),2,RoundingMode.HALF_UP).doubleValue();
                                    giacenza = new BigDecimal(capacita).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2,RoundingMode.HALF_UP).doubleValue();


                                }

                            }

                            lista_3.add(new ColumnTablePoolCompleta(id,prodotto, "",codice,descr,giacenza, residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3),true,"","",null,null,"","","",0d,"","","","","","","","","",capacita));

                            table_3.setItems(lista_3);
                        }      
                        else {

                            FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE","INFORMAZIONE");

                        }

                    }   

                }                      


                }         


        }


} catch (IOException | URISyntaxException | JSONException ex) {
     FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
}
    }
    @FXML
    void btnAddScarico1(ActionEvent event) {
        try {
        String prodotto     = editText_prodotto1.getText().trim();
        
           FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));	                                        
	   Stage stage = new Stage();
           stage.setMaximized(false);
	   stage.setTitle("Vasca");
	   stage.setScene(new Scene((Pane) loader.load()));
           SearchVasca_2 controller = (SearchVasca_2) loader.getController();  
           HashMap lis = FXMLDocumentController.util.getParameters();
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
           
           CertificazioneComboBox cfg =cmbx_certificazione1.getSelectionModel().getSelectedItem();   
                 String num_prot="";
                 String data_ido="";
                 String ente_cert="";
                 if(cfg!=null) {
                   num_prot = cfg.getCodice();
                   ente_cert = cfg.getEntecert();
                   data_ido = cfg.getDescrizione();
                 }
                 if(GESTIONE_VASCHE) {                     
                    controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" +prodotto+"'  AND  num_prot_ido='" +num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
                 }
                 else {
                     controller.setSearch(" GROUP BY codice_vaso ","");                         
                 }     
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();   
                
                List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();                     
                if(listas!=null) {
                    for(int o=0;o<listas.size();o++) {                    
                     
                        String codice        = listas.get(o).getColumn_codice_vaso();
                        String descr_vaso    = listas.get(o).getColumn_descr_vaso();
                        Double capacita_Vaso = listas.get(o).getColumn_capacita();
                        Double residuo       = listas.get(o).getColumn_residuo();
                        Double giacenza      = listas.get(o).getColumn_esi();
                        int    id_vaso       = listas.get(o).getColumn_id();
                    
                        if(!codice.equals("")) {                 
                            int s = 0;
                            for(int i=0;i<lista_1.size();i++) {                    
                                if(lista_1.get(i).getColumn_codiceVasca().equals(codice))
                                    s++;
                            }                                

                            if(s==0) {
                                Date dt = null;              
                                             
                                lista_1.add(new ColumnTablePoolCompleta(id_vaso,prodotto,"",codice,descr_vaso,giacenza, residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3),true,"","",null,dt,"","","",0d,"","","","","","","","","",capacita_Vaso));
                             
                                table_1.setItems(lista_1);   
                        
                            }                    
                            else {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE","INFORMAZIONE");
                        
                            }        
                        }       
                    }                            
            }

	
} catch (IOException | JSONException | URISyntaxException ex) {
    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
}
    }
      @FXML
    void btnCrea(ActionEvent event) {
        try {        
         String prodotto1 = editText_prodotto1.getText().trim();
         if(!prodotto1.equals("")) {                                         
              

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));	                                        
		    final Parent rootLayout = (Parent) loader.load();	                
		    Scene scene = new Scene(rootLayout);
		    Stage stage = new Stage();
		    stage.setTitle("ANAGRAFICA PRODOTTI");
		    stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/registry.png")));
		    stage.setScene(scene);
		    AnagProdottiController controller = (AnagProdottiController)loader.getController();	  
		    controller.setMyPrimaryStage(stage);              
                    controller.setTipoVinoCrea(prodotto1);
		    stage.initModality(Modality.APPLICATION_MODAL);													
		    stage.setMaximized(true);
		    stage.setResizable(true);
                        
		    stage.showAndWait();	            
		    stage.close();
             
              
                  String codice          = controller.getCodiceTipoVino();  
                  controller.getAttocert();
                  if(!codice.equals("")) {     
                      editText_prodotto3.setText(codice);                        
          
                      editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());  
                      editText_prodotto3.setEditable(false);
                  }
                  else {
                      editText_prodotto3.setText("");                        
                      editText_prodottodescr3.setText("");  
                      editText_prodotto3.setEditable(true);
                  }
		   
              }
         
        } catch (Exception ex) {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }  
    @FXML
    void btnDelete1(ActionEvent event) {
          int idriga = table_1.getSelectionModel().getSelectedIndex(); 
      
        if( idriga !=-1) {        
           lista_1.remove(idriga);
           table_1.setItems(lista_1);
           table_1.refresh();
      
	 }
    }
    @FXML
    void btnDelete3(ActionEvent event) {
       int idriga = table_3.getSelectionModel().getSelectedIndex(); 
      
        if( idriga !=-1) {        
           lista_3.remove(idriga);
           table_3.setItems(lista_3);
           table_3.refresh();
      
	 }
    }
    
   
}
