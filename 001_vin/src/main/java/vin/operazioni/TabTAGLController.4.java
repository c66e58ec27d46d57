package vin.operazioni;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVasca_2;

public class TabTAGLController implements Initializable {
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_nprotidoneita2;

    @FXML
    public DatePicker dtp_dataidoneita2;
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    
    
    boolean GESTIONE_VASCHE=false;
    
    WorkIndicatorDialog wd=null;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();

   
   

    @FXML
    void btnAggiungi2(ActionEvent event) {
        try{
            List<Integer> id_vasca = new ArrayList();
            for(int i=0;i<lista_1.size();i++){
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if(val==val2)
                id_vasca.add(lista_1.get(i).getColumn_id());
            }
           String num_prot = editText_nprotidoneita2.getText().trim();
           LocalDate enddtpw =  dtp_dataidoneita2.getValue();
           CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
          
           HashMap map = FXMLDocumentController.util.getParameters();
           boolean GESTIONE_VASCHE = (Boolean)map.get("GESTIONE_VASCHE");
                  
                  
           
           String prodotto = editText_prodotto2.getText().trim();
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
          
           
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        
             String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       
             
                    double massa=0;  
                    if(!prodotto.equals("")){
                        if(!sian.contains("#ERR")){
                            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                            for(int i=0;i<ar.length();i++){
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");

                            }
                        }
                        
                        if(um.toLowerCase().equals("l")||(um.toLowerCase().equals("kg")&&massa>0)){
                            
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        final Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene( (Pane) loader.load() ));
                        SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                        
                        wd= new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification((result) -> {
                            
                            System.out.println( result );
                            wd=null;
                            
                            stage.showAndWait();
                             List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            if(listas!=null)
                            for(int o=0;o<listas.size();o++){
                                
                                String codice = listas.get(o).getColumn_codice_vaso();
                                String descr = listas.get(o).getColumn_descr_vaso();
                                Double capacita = listas.get(o).getColumn_capacita(); 
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int id = listas.get(o).getColumn_id();
                                
                                if(GESTIONE_VASCHE&&residuo==0)
                                    residuo=capacita;
                                
                                
                                if(!codice.equals("")){
                                    
                                    
                                       int s=0;
                                       for(int i=0;i<lista_2.size();i++){
                                           String codice2 = lista_2.get(i).getColumn_codiceVasca();
                                       if(codice2.equals(codice)){
                                          
                                          s++;
                                       }
                                       }
                                       
                                       if(s==0){
                                            
                                           boolean rer=false;
                                           for(int i=0;i<lista_2.size();i++){
                                           String codice2 = lista_2.get(i).getColumn_codiceVasca();
                                           if(codice2.equals(codice)){
                                                rer=true;
                                           }
                                           
                                       }
                                            
                                            String data_ido="";
                                       if(enddtpw!=null)
                                       data_ido = enddtpw.toString();
                                      
                                          String ente_cert = "";
                                          CodiceDescrizione enter=null;
                                       if(we!=null){
                                           
                                           ente_cert = we.getDescrizione();
                                           enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                                       }
                                           
                                           
                                       for(int i=0;i<lista_1.size();i++){
                                           String codice2 = lista_1.get(i).getColumn_codiceVasca();
                                           if(codice2.equals(codice)){
                                               Double litris =lista_1.get(i).getColumn_qtaL();
                                                       
                                               
                                               BigDecimal b = new BigDecimal(residuo);
                                               b=b.multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2,RoundingMode.HALF_UP);
                                               residuo=(b.divide(new BigDecimal(100),2, RoundingMode.HALF_UP).doubleValue());
                                               BigDecimal bn = new BigDecimal(capacita);
                                               bn = bn.subtract(new BigDecimal(residuo));
                                               bn = bn.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                                               giacenza = (bn.doubleValue());
                                               
                                           }
                                           
                                       }
                                            
                         
                                        lista_2.add(new ColumnTablePoolCompleta(id,prodotto,"",codice,descr,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),true,"","",enter,null,"","","",0.0,"","","","","","","","","",capacita));
                                        
                                           
                                            table_vasca2.setItems(lista_2);
                                          
                                       }
                                       else
                                           FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");


                                }
                                        
                                
                            }

                        });




                        wd.exec("123", inputParam -> {


                            try {



                                        CodiceDescrizione enter=null;  
                                        
                                        
                                       String data_ido="";
                                       if(enddtpw!=null)
                                       data_ido = enddtpw.toString();
                                      
                                          String ente_cert = "";
                                       if(we!=null){
                                           
                                           ente_cert = we.getDescrizione();
                                           enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                                       }

                                        
                                String src="";
                                if(GESTIONE_VASCHE){
                                    
                                   src= "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+prodotto.replace("'","''")+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                                                + "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "
                                                 + "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "
                                                + " AND  num_prot_ido='"+num_prot.replace("'","''")+"' AND ente_cert='"+ente_cert.replace("'","''")+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@') "+
                                                " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) "+
                                                " OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "
                                                + "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                                   
                                    for(int i=0;i<id_vasca.size();i++){
                                        src+=" OR id="+id_vasca.get(i)+" ";
                                    }
                                    
                                    src+=" GROUP BY codice_vaso";
                                   
                                    
                                   controller2.setSearchCaricoScarico(src);

                                }
                                else
                                    controller2.setSearch(" GROUP BY codice_vaso ","");
                                
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            } catch (Exception failed) {
                            }


                            return new Integer(1);
                        });
            }
            else{
                // no usable volume unit: add the product's stock as a single row without a tank
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.0;
                for(int i=0;i<arrayJson.length();i++){
                    try{
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    }
                    catch(JSONException ex){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                CodiceDescrizione enter=null;
                String data_ido="";
                if(enddtpw!=null)
                data_ido = enddtpw.toString();
                String ente_cert = "";
                if(we!=null){
                    ente_cert = we.getDescrizione();
                    enter = new CodiceDescrizione(we.getCodice(),we.getDescrizione());
                }
                lista_2.add(new ColumnTablePoolCompleta(0,prodotto,"","","",giacenza,0.0,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0,3),FXMLDocumentController.util.MyMathRound(0.0,3),false,"","",enter,null,"","","",0.0,"","","","","","","","","",0.0));
                table_vasca2.setItems(lista_2);
            }
        }
        
        }
        catch(IOException | URISyntaxException | JSONException ex){
          
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
    }
        
            
    }
    @FXML
    void btnElimina2(ActionEvent event) {
        try{
            int idriga =table_vasca2.getSelectionModel().getSelectedIndex();
            if(idriga!=-1){
                
                    
                 lista_2.remove(idriga);
                 table_vasca2.setItems(lista_2);
               
                 
            }
        }
        catch(Exception e) { 
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
    }
          
    }

    @FXML
    void btnElimina1(ActionEvent event) {
      try {
          
          int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
           if(idriga!=-1){
                        
                          lista_1.remove(idriga);
                       table_vasca1.setItems(lista_1);
                
            }
      }
      catch(Exception e){
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
      }  
    }

}
