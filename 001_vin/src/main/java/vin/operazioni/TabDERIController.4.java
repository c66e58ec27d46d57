package vin.operazioni;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVascaDeriLotto;
import vin.controller.SearchVasca_2;

public class TabDERIController implements Initializable {


    
    String prodotto = "";
    String num_prot_ido = "";
    String qta = "";
    String ente_cert = "";
    String data_ido = "";
    String capacita = "";

  
    
    @FXML public CheckBox check_idSian_deri;
    @FXML public Label label_Sian_deri;;
    @FXML public TextField editText_prodottoC_deri;
    
    @FXML public VBox v_boxlottiC_deri;
    @FXML public VBox v_boxvascaC_deri;
    @FXML public VBox v_boxlottiS_deri;
    @FXML public VBox v_boxvascaS_deri;
 
    @FXML public  ComboBox cmbx_tenorezuccheroC_deri;
    @FXML public  ComboBox cmbx_tenorezuccheroS_deri;
  
    @FXML public  TableView<ColumnTablePoolSimple> table_vascaS_deri;
    @FXML public  TableView<ColumnTablePoolSimple> table_vascaC_deri;

    @FXML public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoS_deri;
    @FXML public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoC_deri;
   
   
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();;
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();;
    
    public  ObservableList<CodiceDescrizione> lista_tenorezucchero= FXCollections.observableArrayList();
 
   

 
    boolean GESTIONE_VASCHE = false;
   


    @FXML private void  btnAggiungiDeriC(ActionEvent event) throws IOException {
          try {
      String codiceScaricoProdotto=editText_prodottoC_deri.getText();
      double massa=0.0;
      
      
      if(!codiceScaricoProdotto.equals("")){
     List<Integer> id_vasca=new ArrayList<Integer>();
     double val;
       double val2;
     // vessels whose whole stock is being unloaded can be picked again as load vessels
     for(int i=0;i<lista_table_vascaS_deri.size();i++){
         val=lista_table_vascaS_deri.get(i).getColumn_giacenza();
         val2=lista_table_vascaS_deri.get(i).getColumn_qtaL();
         
     if(val==val2){
     id_vasca.add(lista_table_vascaS_deri.get(i).getColumn_id());
     }
     
     }
    
      String sian_cod_stato_fisico="";
      String atto_cert="";
      String num_prot_ido="";
      String ente_cert="";
      String data_ido="";
     
      List<String> tipoSQL=new ArrayList<String>();
      List<String> strSQL=new ArrayList<String>();
      List<String[]> datoSQL=new ArrayList<String[]>();
      List<Boolean> lastID=new ArrayList<Boolean>();
      String str="";
      String data_select="";
      lastID.add(false);
      
            tipoSQL.add("select");
            strSQL.add("SELECT  * FROM gen_tipo_vino_ana WHERE codice='"+codiceScaricoProdotto.replace("'", "''")+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if(!data_select.contains("#ERR:")){
     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for(int i=0;i<arrayJson.length();i++){
                   JSONObject rec = arrayJson.getJSONObject(i);
                   
                       sian_cod_stato_fisico=rec.getString("sian_cod_stato_fisico");
                       atto_cert=rec.getString("sian_atto_certificato");
                       massa=rec.getDouble("sian_massa_volumica");
                       
                           
         }; 
        
       
        
         String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(codiceScaricoProdotto);

            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(codiceScaricoProdotto);
           String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

          if(!sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    
                       for(int i=0;i<ar.length();i++){
                                  JSONObject obj = ar.getJSONObject(i);
                                   massa=obj.getDouble("sian_massa_volumica");
                        
                       };
            }
        if(categoria.equals("01") ||categoria.equals("02") || categoria.equals("03") || categoria.equals("200")){
                    
                    
                    JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                      Double giacenza=0.0;
                      
                      
                          for(int i=0;i<arrayJson1.length();i++){
                        try {
                          
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            giacenza= rec.getDouble("litri");
                              
                          
                           
                            
                            
                        } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                        }

                        }; 
                          
                           lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0,"","",giacenza,0.0,FXMLDocumentController.util.MyMathRound(0, 3),FXMLDocumentController.util.MyMathRound(0, 3),false,0.0));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);

        }else{
                  if((um.toLowerCase().equals("kg") && massa>0 || um.toLowerCase().equals("l") && massa==0) && (sian_cod_stato_fisico.equals("") || sian_cod_stato_fisico.equals("1")) ){
                    
                   
                      
                      FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    SearchVasca_2 controller = (SearchVasca_2) loader.getController();
                    HashMap lis= FXMLDocumentController.util.getParameters();
                      boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
                    if(GESTIONE_VASCHE){
                String src=  "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+codiceScaricoProdotto.replace("'", "''")+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='"+num_prot_ido+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@')  OR \n"+
                               " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR"+
                               " (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                 for(int i=0;i<id_vasca.size();i++){
                      src+=" OR id="+id_vasca.get(i)+" ";
                        }        
                     src+=" GROUP BY codice_vaso";
                       controller.setSearchCaricoScarico(src);
                    }else{
                         controller.setSearch(" GROUP BY codice_vaso ", "");
                    }
                   
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas=controller.getListas();
                    if (listas!=null){
                    for(int o=0;o<listas.size();o++){
                    String codiceS=listas.get(o).getColumn_codice_vaso();
                    String descr=listas.get(o).getColumn_descr_vaso();
                     
                    Double residuo=listas.get(o).getColumn_residuo();
                    Double capacita=listas.get(o).getColumn_capacita();
                    Double giacenza=listas.get(o).getColumn_esi();
                    int id=listas.get(o).getColumn_id();
                    
                    int ce=0;
                    if(!codiceS.equals("")){
                        
                     for(int i=0;i<lista_table_vascaC_deri.size();i++){
                       
                      if(lista_table_vascaC_deri.get(i).getColumn_codiceVasca().equals(codiceS)){
                            
                         ce++;
                      }     
                        
                     }
                    
                    
                    for(int i=0;i<lista_table_vascaS_deri.size();i++){
                        if(lista_table_vascaS_deri.get(i).getColumn_codiceVasca().equals(codiceS)){
                           Double litris=lista_table_vascaS_deri.get(i).getColumn_qtaL();
                           BigDecimal ref  = new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                           residuo=ref.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                           ref  = new BigDecimal(capacita).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                            giacenza=ref.doubleValue();
                           
                        }
                    }
                    
                    double qta_carico=0;
                         qta_carico=0;
                    double qta_scarico=0;
                    
                      
                       
                                               
                        double qta_kg=0;
                   if (ce!=0){FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");return;}
                   if(massa>0.0 && massa<99.0){
                    
                     
                              
                        qta_kg=massa*giacenza;
                         
                         
                     }else{
                    
                         qta_kg=giacenza;
}       
                        lista_table_vascaC_deri.add(new ColumnTablePoolSimple(id,codiceS,descr,giacenza,residuo,giacenza,qta_kg,false,capacita));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);
                    }    
                    }
                  
                    
                  }

                     
         return;

      }else if(sian_cod_stato_fisico.equals("2") || sian_cod_stato_fisico.equals("3")){
                  
              FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVascaDeriLotto.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    SearchVascaDeriLotto controller = (SearchVascaDeriLotto) loader.getController();
                    controller.setSearchLotto(codiceScaricoProdotto);
                   
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
               String codiceMX=controller.getCodice();
               String descrMX=controller.getDescrizione();
                String lotto=controller.getLotto();
                Double qta=controller.getQta();
             
              int id=0;                 
                               
                                        
                        int ce=0;
                         id=controller.getID();
                      
                         double qta_carico=0;
                         qta_carico=0;
                    double qta_scarico=0;
                    
                 lista_table_lottoC_deri.add(new ColumnTablePoolCompletaImbottigliato(0,"","",codiceMX,descrMX,"","","","","","","","","",lotto,qta));
                           table_lottoC_deri.setItems(lista_table_lottoC_deri);
                      return;
              }else{
                    JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                      Double giacenza=0.0;
                      
                      
                          for(int i=0;i<arrayJson1.length();i++){
                        try {
                          
                            JSONObject rec = arrayJson1.getJSONObject(i);
                            giacenza= rec.getDouble("litri");
                              
                          
                           
                            
                            
                        } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
                        }

                        }; 
                           lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0,"","",giacenza,0.0,FXMLDocumentController.util.MyMathRound(0, 3),FXMLDocumentController.util.MyMathRound(0, 3),false,0.0));
                    table_vascaC_deri.setItems(lista_table_vascaC_deri);
                    
              }
        }
      
   
        
        }else{
        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        }
   
        
       
      } 
     } catch (JSONException ex) {
         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
     } catch (IOException ex) {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
       }catch (Exception ex) {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
       }

     }
   @FXML private void btnEliminaDeriC(ActionEvent event) throws IOException {
      int idriga= table_vascaC_deri.getSelectionModel().getSelectedIndex();
      if(idriga!=-1){
           lista_table_vascaC_deri.remove(idriga);
         table_vascaC_deri.setItems(lista_table_vascaC_deri);
          table_vascaC_deri.refresh();

      }
      
      int idrigaLotto = table_lottoC_deri.getSelectionModel().getSelectedIndex();
     if(idrigaLotto!=-1){
           lista_table_lottoC_deri.remove(idrigaLotto);
         table_lottoC_deri.setItems(lista_table_lottoC_deri);
  
      }
      
   }
   @FXML private void btnEliminaDeriS(ActionEvent event) throws IOException {
      int idriga= table_vascaS_deri.getSelectionModel().getSelectedIndex();
      if(idriga!=-1){
           lista_table_vascaS_deri.remove(idriga);
         table_vascaS_deri.setItems(lista_table_vascaS_deri);
         table_vascaS_deri.refresh();
      }
      int idrigaLotto = table_lottoS_deri.getSelectionModel().getSelectedIndex();
     if(idrigaLotto!=-1){
           lista_table_lottoS_deri.remove(idrigaLotto);
         table_lottoS_deri.setItems(lista_table_lottoS_deri);
         table_lottoS_deri.refresh();
      }
      
   } 
   @FXML private void  btnCreaDeriC(ActionEvent event) throws IOException {

  
     }
   
   @FXML private void  btnCreaProdottoDeri(ActionEvent event) throws IOException {
     

  
     }
 
    private void ClearCampiDeclassamentoRiclassamento() throws JSONException{
    check_idSian_deri.setVisible(false);
    label_Sian_deri.setVisible(false);
    check_idSian_deri.setText("0");
    check_idSian_deri.setSelected(false);
 
    resetta();
    invisibleVBoxDeri();
    tenorezuccheroDERI();
  
  
    
}
    
    
     public void tenorezuccheroDERI() throws JSONException{
   
   lista_tenorezucchero.clear();
   lista_tenorezucchero.add(null);
   
  
    List<String> tipoSQL=new ArrayList<String>();
      List<String> strSQL=new ArrayList<String>();
      List<String[]> datoSQL=new ArrayList<String[]>();
      List<Boolean> lastID=new ArrayList<Boolean>(); 
      lastID.add(false);
      
      tipoSQL.add("select");
      strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");

         
      String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
      String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
      
      if(!data_select.contains("#ERR:")){
          JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
          for(int i=0;i<arrayJson.length();i++){
          try { 
              JSONObject rec = arrayJson.getJSONObject(i);
              lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
          } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
            return;
          }
          
          };
          cmbx_tenorezuccheroC_deri.setItems(lista_tenorezucchero);
          cmbx_tenorezuccheroS_deri.setItems(lista_tenorezucchero);
          return;
      
      }
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
    }
   
       public void invisibleVBoxDeri(){
        v_boxlottiS_deri.setVisible(false);
        v_boxvascaS_deri.setVisible(false);
        v_boxlottiS_deri.setManaged(false);
        v_boxvascaS_deri.setManaged(false);
       
        v_boxlottiC_deri.setVisible(false);
        v_boxvascaC_deri.setVisible(false);
        v_boxlottiC_deri.setManaged(false);
        v_boxvascaC_deri.setManaged(false);
 
     
    }
   Integer WBS_SHOW_LISTE_OPERAZIONI=0; 
}
