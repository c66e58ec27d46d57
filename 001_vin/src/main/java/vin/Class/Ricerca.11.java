package vin.Class;

import java.util.ArrayList;
import java.util.List;
import javafx.scene.control.Alert;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

/**
 * Classe per la ricerca sql
 *
 */
public class Ricerca 
{
    public Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    public JsonUtils          jsonUtil = new JsonUtils();
    Utility                   util = null;
    
    /**
    * Funzione per recuperare il prezzo di un obbiettivo
    * @param  obbiettivo           obbiettivo
    */
    public String getPrezzoFromObb(String obbiettivo) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT IFNULL(prezzo,0) AS prezzo FROM f_ana_obbiettivi WHERE obbiettivo='"+ obbiettivo +"'";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret = String.valueOf(rec.getDouble("prezzo"));   
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                  
    }
    
    /**
    * Funzione per controllare se esiste un soggetto nel catalogo di un certo SIAN
    * @param  codiceSoggetto       codice del soggetto
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf                icq
    */
    public Boolean checkIfSoggettoExistMIPAAF(String codiceSoggetto,String azienda, String sotto_az, String icqrf)
    {
        Boolean ret = false;
        
        try 
        {
                String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@"+azienda + "#@" + sotto_az + "#@" + icqrf);
                if (response.contains("#ERR:")==false)
                {
                        JSONObject res = new JSONObject(response);
                        String codice = res.getString("codice");
                        String messaggio = res.getString("messaggio");
                        if (codice.equals("")) 
                        {
                                JSONArray ar = res.getJSONArray("lista");                                
                                for (int i = 0; i<ar.length(); i++) 
                                {
                                        JSONObject item = ar.getJSONObject(i);
                                                                                                
                                        if(item.getString("codice").equals(codiceSoggetto))
                                            ret = true;
                                }
                        }
                }  
        }
        catch (Exception e) { }
        
        return ret;
    }
    
    /**
    * Funzione per controllare se esiste un trasportatore nel catalogo di un certo SIAN
    * @param  codiceSoggetto       codice del trasportatore
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf                icq
    */
    public Boolean checkIfTrasportatoreExistMIPAAF(String codiceSoggetto,String azienda, String sotto_az, String icqrf)
    {
        Boolean ret = false;
        
        try 
        {
                String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@"+azienda + "#@" + sotto_az + "#@" + icqrf + "#@" + codiceSoggetto);
                if (response.contains("#ERR:")==false)
                {
                        JSONObject res = new JSONObject(response);
                        String codicemx = res.getString("codice");
                        String messaggio = res.getString("messaggio");
                        if (codicemx.equals(""))
                        {
                                JSONArray ar = res.getJSONArray("lista");
                                if(ar.length() > 0) ret = true;                                                               
                        }
                }                 
        }
        catch (Exception e) { }
        
        return ret;
    }
    
    /**
    * Funzione per recuperare il catalogo da un SIAN
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq
    */
    public String getCatalogoSoggettiMIPAAF(String azienda, String sotto_az, String icqrf)
    {
        String ret = "";
        try 
        {                  
            String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + azienda + "#@" + sotto_az + "#@" + icqrf);
            
            if(response.contains("#ERR:"))
                return ret;
            
            JSONObject res = new JSONObject(response);
            String codice = res.getString("codice");
            String messaggio = res.getString("messaggio");

            if(codice.equals("")) 
            {
                JSONArray ar = res.getJSONArray("lista");                                                     
                ret = ar.toString();
            }   
            else
                ret = "#ERR: " + codice + " - " + messaggio;
   
        } 
        catch (Exception e) 
        {
            ret = "#ERR:" + e.getMessage();   
        }            
        
        return ret;        
    }
    
    /**
    * Funzione per recuperare il catalogo trasportatori da SIAN
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq
    */
    public String getCatalogoTrasportatoriMIPAAF(String azienda, String sotto_az, String icqrf)
    {
        String ret = "";
        try 
        {         
            String response = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + azienda + "#@" + sotto_az + "#@" + icqrf + "#@");

            if(response.contains("#ERR:"))
                return ret;
            
            JSONObject res = new JSONObject(response);
            String codice = res.getString("codice");
            String messaggio  = res.getString("messaggio");

            if(codice.equals("")) 
            {
                JSONArray ar = res.getJSONArray("lista");
                ret = ar.toString();
            } 
            else
                ret = "#ERR: " + codice + " - " + messaggio;
            
        } 
        catch (Exception e) 
        {
            ret = "#ERR:" + e.getMessage();   
        }  
        
        return ret;        
    }
    
    /**
    * Funzione per recuperare dal db l'id del vaso WBS
    * @param  azienda              azienda
    * @param  sotto_az             sotto_azienda
    * @param  icqrf             icq              
    */
    public String getIDVasoWBS(String azienda, String sotto_az, String icqrf) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT id FROM gen_vasi_vinari_ana "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND codice_vaso='@VASOWBS@'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        //caso di select restituisco id della tabella
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("id").toString().replace("null", "");                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }
        
    
    /**
    * Funzione per recuperare se il conferente è in autofattura
     * @param  azienda              azienda
     * @param  sotto_az             sotto_azienda
     * @param  icqrf             icq
     * @param  conferente             conferente
     */
    public boolean isConfAutoFattura(String azienda, String sotto_az, String icqrf, String conferente) throws JSONException
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT autofattura FROM f_ana_fornitore "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND cod_forn='"+conferente+"'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  Boolean.parseBoolean(rec.get("autofattura").toString());                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }
    
    /**
    * Funzione per controllare se una certa operazione ha un invio SIAN registrato
     * @param  azienda              azienda
     * @param  sotto_az             sotto_azienda
     * @param  icqrf             icq
     * @param  id_oper             id operazione
     */
    public boolean getOperazioneConfSIAN(String azienda, String sotto_az, String icqrf, String id_oper) throws JSONException
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT IFNULL(invio_sian_id,0) AS invio_sian_id FROM c_operazioni "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND icqrf='"+icqrf+"' AND id_conferimento=" + id_oper;
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i); 
                        String sianId = rec.get("invio_sian_id").toString();
                        if(sianId.equals("0"))
                            ret = false;
                        else
                            ret = true;
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
   
        return ret;            
    }
    
    
     /**
    * Funzione per recuperare l'aliquota per l'autofattura
    */
    public String getAliqAutofattura(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_ALIQ_IVA_AUTOFATTURA'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }
    
    /**
    * Funzione per recuperare il conto di controparta IVA
    */
    public String getContoIva(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_COD_CONTROPARTITA_IVA'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }
    
    
    /**
    * Funzione per controllare nelle GEN_INI se MEXAL_LIQUIDAZIONE è attivo (valore maggiore di 0)
    */
    public boolean getMexalLiquidazione(String azienda, String sotto_az)throws JSONException 
    {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='MEXAL_LIQUIDAZIONE'";
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        if(Integer.parseInt(rec.get("valore").toString()) > 0)
                            ret = true;                    
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;                
    }
    
    /**
    * Funzione per recuperare il codice cliente/fornitore partendo dalla partita iva
    */
     public String getCodiceClienteFornFromPIVA(String azienda, String sotto_az, String piva, String tipo)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT codice FROM gen_ana_clifor "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND p_iva='"+piva+"'";
     
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("codice").toString();                 
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                
    }
     
     
     /**
    * Funzione per recuperare il codice cliente/fornitore partendo dal codice fiscale
    */
     public String getCodiceClienteFornFromCFisc(String azienda, String sotto_az, String cod_fisc, String tipo)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT codice FROM gen_ana_clifor "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND cod_fisc='"+cod_fisc+"' AND tipo='"+tipo+"'";
     
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("codice").toString();                 
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 
        
        return ret;                
    }
     
    /**
    * Funzione per recuperare il codice del conto di controparte per l'acconto
    */
    public String getContoAcconto(String azienda, String sotto_az)throws JSONException 
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();//List of element
        List<String> strSQL = new ArrayList<>(); //List of element
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();//List of element
        List<Boolean> lastID = new ArrayList<>();//List of element   
        JSONArray arrayJson;
        String data_select ="";
        
        lastID.add(false);
        String sql = "SELECT valore FROM gen_ini "+
                     " WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND codice='WBS_COD_CONTROPARTITA_ACCONTO'";
             
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        
        String strJson = util.makeStringJsonDB("ON",tipoSQL , strSQL, null, null,lastID,lenghtBidimensionalArray);                               
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson );                              
        if(data_select.contains("#ERR:")==false)
        {             
                arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec;
                        rec = arrayJson.getJSONObject(i);     
                        
                        ret =  rec.get("valore").toString();                       
                    }
                    catch (Exception ex) 
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
              
        }
        else util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select); 

       return ret;           
    }
}
