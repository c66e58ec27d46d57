package vin.conf;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.animation.Animation;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class ConfConferimentiController implements Initializable{
    private ObservableList<String> lista_obbi =FXCollections.observableArrayList();
    private ObservableList<String> lista_obbiliqui =FXCollections.observableArrayList();
    private ObservableList<String> lista_riobbi =FXCollections.observableArrayList();
    
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
    @FXML
    private JFXDatePicker dtp_dataoper;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
    
    @FXML
    private JFXTextField editText_gradomin;
    @FXML
    private JFXTextField editText_prezzo;
    @FXML
    private JFXTextField editText_superoperc;
    @FXML
    private JFXTextField editText_qtagiaconf;
    
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL  = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    
    /***
     * Funzione che calcola la quantita già conferita dal conferente
     * nell'annata (01/08 - 31/07) della data operazione
     * @Param cod_conf
     * @Param cod_vigna
     * @Param obbiettivo
     * @Param cod_classificazione
     * @throws org.json.JSONException
     */
    private void calcolaQtaGiaConfClassificazione(String cod_conf,String cod_vigna,String obbiettivo, String cod_classificazione,String data_oper) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
         
        lastID.add(false);
        String anno=data_oper.substring(0, 4);
        String da=anno+"-08-01";
        String a=Integer.parseInt(anno)+1+"-07-31";
        String str;
        //01/08 al 31/07...
        str=" SELECT SUM(qta_netto) AS qta_giaconf"+
            " FROM f_movimenti"+   
            " WHERE"+
            " conferente='"+quoteSql(cod_conf)+"'"+
                 " AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+ 
                 " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                 " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+
                 " AND data_oper>='"+da+"'"+
                 " AND data_oper<='"+a+"'"+ 
                 "  GROUP BY cod_varieta"; 

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    editText_qtagiaconf.setText(rec.get("qta_giaconf").toString().replace("null","0.0"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
                }
            }else{
                editText_qtagiaconf.setText("0.0");
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    } 
    
    private static String quoteSql(String value){
        if(value==null){
            return null;
        }
        return value.replace("\\","\\\\").replace("'","''");
    }
    
    private void riempiCampiObbiettivo(String obbiettivo) throws JSONException{
      
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
       
        lastID.add(false);
        String str="SELECT colore,kg_ceppo,grado_min,perc_piu,perc_meno,sup_perc,sup_perc,prezzo,data_mod,varieta,nr_ceppi,classificazione,b.descrizione AS descr_class"+
                    " FROM f_ana_obbiettivi AS a"+
                    " LEFT JOIN sian_t_classificazione AS b ON a.classificazione=b.codice"+   
                   " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                   " AND obbiettivo='"+obbiettivo+"' ";

      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    String grado_min=String.valueOf(rec.getDouble("grado_min")).replace("null","");
                    String sup_perc=String.valueOf(rec.getDouble("sup_perc")).replace("null","");
                    
                    String classificazione=rec.getString("classificazione");
                    String descr_class=rec.getString("descr_class");
                    
                    String prezzo=String.valueOf(rec.get("prezzo")).replace("null","");

                   
                    editText_gradomin.setText(grado_min);
                    editText_prezzo.setText(prezzo) ;
                    editText_superoperc.setText(sup_perc);
                   
                    if(!classificazione.equals("")){
                        CodiceDescrizioneComboBox cgk=new CodiceDescrizioneComboBox(classificazione,descr_class);
                        cmbx_classificazione.getSelectionModel().select(cgk);
                    }else{
                        cmbx_classificazione.getSelectionModel().selectFirst();
                    }
                    
                    //Qui calcolo la quantit gia conferita per quella classificazione
                    
                    String codvign="";
                    
                    if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                        codvign =cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                    }
                    
                    LocalDate dt=dtp_dataoper.getValue();
                    
                    calcolaQtaGiaConfClassificazione(editText_conferente.getText().trim(),codvign,obbiettivo,classificazione,dt.toString());
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
          
    } 
    
    private void riempiCampiObbiettivodaRicla(String obbiettivo) throws JSONException{
      
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
       
        lastID.add(false);
        
        String str="SELECT colore,kg_ceppo,grado_min,perc_piu,perc_meno,sup_perc,sup_perc,prezzo,data_mod,varieta,nr_ceppi,classificazione,b.descrizione AS descr_class"+
                    " FROM f_ana_obbiettivi AS a"+
                    " LEFT JOIN sian_t_classificazione AS b ON a.classificazione=b.codice"+   
                   " WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+
                   " AND obbiettivo='"+obbiettivo+"' ";

      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    String grado_min=String.valueOf(rec.getDouble("grado_min")).replace("null","");
                    String sup_perc=String.valueOf(rec.getDouble("sup_perc")).replace("null","");
                    
                    String classificazione=rec.getString("classificazione");
                    String descr_class=rec.getString("descr_class");
                    
                    String prezzo=String.valueOf(rec.get("prezzo")).replace("null","");

                   
                    editText_gradomin.setText(grado_min);
                    editText_prezzo.setText(prezzo) ;
                    editText_superoperc.setText(sup_perc);
                   
                    if(!classificazione.equals("")){
                        CodiceDescrizioneComboBox cgk=new CodiceDescrizioneComboBox(classificazione,descr_class);
                        cmbx_classificazione.getSelectionModel().select(cgk);
                    }else{
                        cmbx_classificazione.getSelectionModel().selectFirst();
                    }
                    
                    //Qui calcolo la quantit gia conferita per quella classificazione
                    
                    String codvign="";
                    
                    if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                        codvign =cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                    }
                    
                    LocalDate dt=dtp_dataoper.getValue();
                    
                    calcolaQtaGiaConfClassificazione(editText_conferente.getText().trim(),codvign,obbiettivo,classificazione,dt.toString());
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
          
    }
    
    private void riempiObbiettivo(String cod_vigna,String cod_forn) throws JSONException{
        lista_obbi.clear();
        lista_obbi.add("");//voce vuota iniziale
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
        
        String str="SELECT c.cod_obb"+
                    " FROM f_ana_fornitore AS a"+
                    " LEFT JOIN f_ana_catastale AS b ON a.icqrf=b.icqrf AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.id=b.id_forn"+   
                    " LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata"+
                   " WHERE  ISNULL(b.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'"+  
                   " AND a.cod_forn='"+quoteSql(cod_forn)+"'"+
                   " AND c.cod_vigna='"+quoteSql(cod_vigna)+"'";
      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                   lista_obbi.add(rec.getString("cod_obb"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    } 

    private void riempiObbiettivoLiqui() throws JSONException{
        lista_obbiliqui.clear();
        lista_obbiliqui.add("");//voce vuota iniziale
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
       
        String str="SELECT a.obbiettivo"+
                    " FROM f_ana_obbiettivi AS a"+
                   " WHERE  ISNULL(a.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                   lista_obbiliqui.add(rec.getString("obbiettivo"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }

    private void riempiObbiettivo() throws JSONException{
        lista_riobbi.clear();
        lista_riobbi.add("");
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
   
        lastID.add(false);
       
        String str="SELECT a.obbiettivo AS cod_obb" +
                   " FROM f_ana_obbiettivi AS a"+
                   " WHERE  ISNULL(a.data_mod)" +
                   " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"'"+  
                   " AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"'"+  
                   " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";      
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
                    lista_riobbi.add(rec.getString("cod_obb"));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
    }

    
    //<editor-fold defaultstate="collapsed" desc="funzioni di animazione per aggiungere/rimuovere nodi">
    
    /**
    * Adds the node to the parent element
    * and plays the animation.
    */
   public static void addAnimating(Node node, Group parent, Supplier<Animation> animationCreator) {
       parent.getChildren().add(node);
       animationCreator.get()
           .play();
   }
   
   /**
    * Plays the animation and removes the node
    * from the parent element when it finishes.
    */
   @SuppressWarnings("UnnecessaryLambda")
   public static void removeAnimating(Node node, Group parent, Supplier<Animation> animationCreator) {
       if(parent.getChildren().contains(node)){
           Animation animation = animationCreator.get();
           animation.setOnFinished(finishHim -> parent.getChildren().remove(node));
           animation.play();
       }
   }
   
    //</editor-fold>
    
    private void fillComboClassificazione() throws JSONException{
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
        lastID.add(false);
        String str="SELECT CODICE,DESCRIZIONE FROM sian_t_classificazione ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        lista.add(new CodiceDescrizioneComboBox("",""));
        if(!data_select.contains("#ERR:")){
            lista.add(null);
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    lista.add(new CodiceDescrizioneComboBox(rec.getString("codice"),rec.getString("descrizione")));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        cmbx_classificazione.setItems(lista);
        
       
    }
    
    private void fillComboAttaA() throws JSONException{
        ObservableList<CodiceDescrizioneComboBox> lista = FXCollections.observableArrayList();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL  = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        
        String data_select="";
        
        lastID.add(false);
        String str="SELECT id,descrizione FROM gen_t_vini_atti_a WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        
        lista.add(new CodiceDescrizioneComboBox("",""));
        if(!data_select.contains("#ERR:")){
            lista.add(null);
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec=arrayJson.getJSONObject(i);
               
                    lista.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"",rec.getString("descrizione")));
                } catch (Exception ex) {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        cmbx_attaa.setItems(lista);
        
       
    }
    
}
