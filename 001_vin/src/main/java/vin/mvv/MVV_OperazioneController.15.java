package vin.mvv;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.controller.FXMLDocumentController;

public class MVV_OperazioneController implements Initializable {
     
    ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
    
    boolean flag_modifica=false;

    boolean GESTIONE_VASCHE=false;
    
   boolean KG_ROUNDUP = false;

    
   private ObservableList<CodiceDescrizione> riempiComboBoxEnteCertificatore() throws JSONException{
       
        // resetto la lista
        lista_ente.clear();
        lista_ente.add(null);
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");


        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONObject obj;
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                try{
                    obj=arrayJson.getJSONObject(i);

                    // aggiungo l'ente certificatore a lista_ente
                    lista_ente.add(new CodiceDescrizione(obj.getInt("id")+"",obj.getString("descrizione")));
                }
                catch(JSONException ex){
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
        }
        else
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        
        return lista_ente;
       
    }
    
    
     public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t)throws JSONException {
         

        ColumnTablePoolCompletaMVV d = (ColumnTablePoolCompletaMVV) t.getRowValue();
        double giacenza=Double.parseDouble(d.getColumn_giacenza());
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
            
        }
        
         
         
        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if(flg_gruppoVaso==false){
                    if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                         double fr=giacenza;
                         if(!(qtaL<=fr)){
                             error="La Qta inserita non può essere superiore alla Giacenza.";
                             FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                             return;
                         }
                         else{

                             ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                         }

                     }
                     else{

                             ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                     }
                } // end if flg_gruppoVaso==false
                else {
                         ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                
                }
                
                
            } // end if GESTIONE_VASCHE 
            else{
                
                ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                
            }
               
            
            
            
        }
        else
            ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
     
      
    }
    
     public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompletaMVV, Double> t) throws JSONException{
         

        ColumnTablePoolCompletaMVV d = (ColumnTablePoolCompletaMVV) t.getRowValue();
        double giacenza=Double.parseDouble(d.getColumn_giacenza());
        String nomeColonna=t.getTableColumn().getText();
        
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso); 
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
            
        }
        
         
         
        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if(flg_gruppoVaso==false){
                    
                             if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                                 double fr=giacenza;
                                 if(!(qtaL<=fr)){
                                     error="La Qta inserita non può essere superiore alla Giacenza.";
                                     FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                     return;
                                 }
                                 else{

                                     ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                                 }

                             }
                             else{

                                     ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                             }
                             
                }// end if flg_gruppoVaso==false
                else{
                    
                    ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                    
                    
                }
            }// end if GESTIONE_VASCHE 
            else{

                ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

            }
            
        }
        else
            ((ColumnTablePoolCompletaMVV) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            

        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
    }
     
     
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
         

        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        double residuo = d.getColumn_residuo();
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
        }
        

        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                
                if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                            double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                             if(!(qtaL<=fr)){
                                  error="La Qta inserita non può essere superiore al Residuo.";
                                  FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                  return;
                             }
                             else{

                                 ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                             }

                }
                else{

                             ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                         }
            }// end if GESTIONE_VASCHE 
            else{

                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

            }
            
        }
        else
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            

        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
     
        
    }
    
    
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)throws JSONException {
         

        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        
        double residuo = d.getColumn_residuo();
        
        String prodotto=d.getColumn_prodotto();
        
        String sian="";
        String categoria="";
        String um="";
        String error="";
        double massa=0;
        if(!prodotto.equals("")){

            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            massa=0;
            if(!sian.contains("#ERR")){
                 JSONObject obj;
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for(int i=0; i<ar.length(); i++){
                        obj= ar.getJSONObject(i); 

                        massa=obj.getDouble("sian_massa_volumica");
                }
            }    

        }


        double qtaKg=0;
        double qtaL=0;
        
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i litri pari al valore in kg
            if(um.toLowerCase().equals("kg") && massa>0){
                    if(massa<99)
                        qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                    else
                        qtaL=qtaKg;
            }
            else qtaL=qtaKg;
        }
        else{
            qtaL = (Double) t.getNewValue();
            
            // se un prodotto in conto lavoro non ha la densità
            // inserisco i kg pari ai litri
            if(um.toLowerCase().equals("kg") && massa>0){
                
                if(massa<99)
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                else
                    qtaKg=qtaL;
            }
            else qtaKg=qtaL;
            
        }
        

        // se è in modifica documento non va 
        if(!flag_modifica){
            
            
            if(GESTIONE_VASCHE){
                if((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))){

                            double fr=FXMLDocumentController.util.MyMathRound(residuo*100, 3);
                             if(!(qtaL<=fr)){
                                  error="La Qta inserita non può essere superiore al Residuo.";
                                  FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                                  return;
                             }
                             else{

                                 ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                             }

                }
                else{

                         ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                     }
            } // end if GESTIONE_VASCHE 
            else{

                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

            }
            
        }
        else
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
        
        
        if(nomeColonna.toLowerCase().contains("kg")){
            d.setColumn_qtaL(qtaL);
        }
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
        
    }
 

  
      
     private List<CodiceDescrizioneComboBox> getProvinciaIstat() throws JSONException{
        List<CodiceDescrizioneComboBox> res =  new ArrayList<CodiceDescrizioneComboBox>();
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");
        res.add(new CodiceDescrizioneComboBox("",""));
        strSQL.add("SELECT codiceProvincia AS codiceprovincia,Descrizione AS descrizione FROM sian_t_istat_province ORDER BY Descrizione ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                
                JSONObject rec= arrayJson.getJSONObject(i);
                res.add(new CodiceDescrizioneComboBox(rec.get("codiceprovincia").toString(), rec.get("descrizione").toString()));
                
            }
        }
        
        return res;
    }
      
     
    private List<CodiceDescrizioneComboBox> getComuneIstat(String codice) throws JSONException{
        List<CodiceDescrizioneComboBox> res =  new ArrayList<CodiceDescrizioneComboBox>();
        
        List<String> tipoSQL=new ArrayList();
        List<String> strSQL=new ArrayList();
        List<String> tableToBlock=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        lastID.add(false);

        tipoSQL.add("select");
    
        res.add(new CodiceDescrizioneComboBox("",""));
        strSQL.add("SELECT CodiceComune AS codicecomune,Descrizione AS descrizione FROM sian_t_istat_comuni WHERE CodiceProvincia=LPAD('"+codice+"',3,'0') ORDER BY Descrizione ");
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);  
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")){
            JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0; i<arrayJson.length(); i++) {
                
                JSONObject rec= arrayJson.getJSONObject(i);
                res.add(new CodiceDescrizioneComboBox(rec.get("codicecomune").toString(), rec.get("descrizione").toString()));
                
            }
        }
        
        return res;
    }
    
    
    
     
    
}
