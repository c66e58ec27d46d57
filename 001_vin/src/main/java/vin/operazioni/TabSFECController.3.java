package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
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
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabSFECController implements Initializable {
       
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    
    ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
    
    @FXML
    public TextField editText_prodotto1;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    boolean GESTIONE_VASCHE = false;
    
    
    @FXML
     void btnCheckMexalDoc(ActionEvent event) {
        try {
            String strJson;
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {            
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList<Boolean>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());                                           
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);            
                String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){                     
                   JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                   List<String> stringa = new ArrayList<String>();
                   for(int i=0;i<arrayJson.length();i++){
                           JSONObject rec = arrayJson.getJSONObject(i);                           
                           stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " "
                                  + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n"); 
                   }
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                }               
            }
            } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }

    }

    
    @FXML
    private void btnAggiungi1(ActionEvent event) {
        try {  
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean)map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto1.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
            double massa=0.0;
            if (!prodotto.equals("")){
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();                
                    if(GESTIONE_VASCHE) {
                       controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + escapeSqlString(prodotto) + "'  AND num_prot_ido='' AND data_ido='' AND ente_cert='' GROUP BY a.id,a.cod_tipo_vino ");
                    }else{
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();                            
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();                    
                    if (listas != null) {                       
                        for(int o=0;o<listas.size();o++) {                           
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();                           
                            int idV = listas.get(o).getColumn_id();                          
                            if (!codiceV.equals("")) {
                                int s=0;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    lista_1.add(new ColumnTablePoolCompleta(idV,prodotto, 
                                            "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null,  
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, 
                                            "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                    table_1.setItems(lista_1);                             
                                }else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                                }
                            }                                                   
                        }                        
                    }
                                  
                } else {                            
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);                    
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);    
                            giacenza=rec.getDouble("litri");                            
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                        }
                    }
                    lista_1.add(new ColumnTablePoolCompleta(0,prodotto, "", "", "", giacenza, 0.0,"", "", "", "", null,  
                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),false, 
                            "", "", null, null, "", "", "", 0,"", "", "", "", "", "", "", "", "", 0.0));
                    table_1.setItems(lista_1);                   
                }               
            }
        } catch (IOException | URISyntaxException | JSONException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }
    }

    @FXML
    private void btnDelete1(ActionEvent event) throws IOException {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }

    @FXML
    private void btnAggiungi3(ActionEvent event) throws IOException {
       try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller; 
            controller = (SearchProdottoController_2) loader.getController();        
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");   
            controller.setSearch("",
                    " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR "
                    + "((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))",
                    "");       
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            String descr = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            String id = controller.getID();
            stage.close(); 
            if (codice.equals("")){
                return;
            }            
            double massa = 0;
            String prodotto = codice;
            String stato_fisico="";
            String ret = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);            
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            if (!ret.contains("#ERR")) {
               JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ret);              
               for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);                    
                    massa = obj.getDouble("sian_massa_volumica");                
                    stato_fisico= obj.getString("sian_cod_stato_fisico");
                }                
                String codiceC = "";                
                String descrC = "";
                Double capacitaC = 0.0;          
                Double giacenzaC = 0.0;
                if ((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))) {
                    List<Integer> id_vasca =new ArrayList<>();
                    for(int i=0;i<lista_1.size();i++){
                        double val = lista_1.get(i).getColumn_giacenza();
                        double val2 = lista_1.get(i).getColumn_qtaL();
                        if(val==val2){
                            id_vasca.add(lista_1.get(i).getColumn_id());
                           } 
                    }                    
                    loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    stage=new Stage();         
                    stage.setMaximized(false); 
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2=(SearchVasca_2) loader.getController();                
                    if(GESTIONE_VASCHE) {
                       String src="  WHERE   (giacenza>0 AND residuo>0 AND "
                               + "cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND a.azienda='"
                               + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                               + " AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@') "
                               + " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR "
                               + "(giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') "
                                + "AND codice_vaso<>'@VASOWBS@'\n";
                       for(int i=0;i<id_vasca.size();i++){
                           src+=" OR id="+id_vasca.get(i)+" ";
                       }
                       src+=" GROUP BY codice_vaso";                      
                       controller2.setSearchCaricoScarico(src);
                    }else{
                       controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();                    
                    List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                    if(listas!=null){
                        for (int o = 0; o < listas.size(); o++) {                           
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();                           
                            int idV = listas.get(o).getColumn_id();                          
                            if (!codiceV.equals("") && !codiceV.equals("")) {                              
                                int s=0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                if(s==0) {  
                                    //Controllo se è stato già inserito in tabella 1...
                                    for(int i=0;i<lista_1.size();i++){
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                            double capacitaw=FXMLDocumentController.ricerca.getCapacitaVasca(lista_1.get(i).getColumn_id());
                                            giacenzaV = lista_1.get(i).getColumn_giacenza()-lista_1.get(i).getColumn_qtaL();
                                            capacitaw=(capacitaw)*100;
                                            residuoV=capacitaw-giacenzaV;
                                            residuoV=FXMLDocumentController.util.MyMathRound(residuoV/100,3);                                           
                                        }
                                    }
                                    lista_3.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, 
                                            giacenzaV, residuoV, "", "", "", "", null, 
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, 
                                            "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                    table_3.setItems(lista_3);                             
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }                                                   
                        }                    
                    }                   
                }else if (um.toLowerCase().equals("kg") && massa==0){                    
                    //Se si entra qui significa che il prodotto che volevo caricare
                    //non aveva il peso specifico quindi mi comporto come se fosse un vino.
                    //Il peso non serve a nulla, devo solo caricare la quantita'                    
                    JSONArray ar1 = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);                    
                    double giacenza_back=0.0;
                    for (int j = 0; j < ar1.length(); j++) {
                        JSONObject obj = ar1.getJSONObject(j);                        
                        giacenza_back= FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);                        
                    }                   
                    giacenzaC=giacenza_back;                                   
                    lista_3.add(new ColumnTablePoolCompleta(Integer.parseInt(id), codice, descr,  
                    codiceC,descrC, 
                    giacenzaC, capacitaC, "", "", "", "", null, 
                    0, 0, false, "", 
                    "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));  
                    table_3.setItems(lista_3);                   
                }
            }
       }catch(IOException | URISyntaxException | JSONException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }    
    }

    @FXML
    private void btnDelete3(ActionEvent event) throws IOException {
         int idriga = table_3.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }
    
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_ente.clear();  
        lista_ente.add(null);
        String str;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
     
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE "
                    + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");                     
                
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null,null,lastID,null);
        String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        if(!data_select.contains("#ERR:")){                     
           JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           for(int i=0;i<arrayJson.length();i++){
               try {
                    JSONObject rec = arrayJson.getJSONObject(i);  
                    lista_ente.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                }catch(JSONException ex){
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                   return;
                }   
           }           
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    }
    
    
    
}
