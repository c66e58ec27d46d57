package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableImportDocMexal;
import java.io.IOException;
import java.util.List;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {
    
    List<ColumnTableImportDocMexal> operazioniOCMexal = null;
    
     /**
      * Returns "" when the pair is acceptable, otherwise a "#ERR:"-prefixed message.
      */
     private String checkAutorizedWhereHouseKeeper(String dest_identificativo,String ldest_identificativo) {
        String ret="";
       
        String AuthorizationRole_dest="";
        String AuthorizationRole_ldest="";
         
        // Any reply containing "#ERR:" leaves the role empty instead of failing the check.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "SeedVerification#@"+dest_identificativo);
        if (!data_select.contains("#ERR:")) {
                try {
                    JSONArray arty = new JSONArray(data_select);

                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject objde = arty.getJSONObject(i);                                                                                           
                        // When the reply holds several objects, the last one's AuthorizationRole
                        // wins.
                        AuthorizationRole_dest = objde.get("AuthorizationRole").toString();
                    }
                } catch (JSONException e) {

                }
        }
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "SeedVerification#@"+ldest_identificativo);
        if (!data_select.contains("#ERR:")) {
                try {
                    JSONArray arty = new JSONArray(data_select);

                    for (int i = 0; i < arty.length(); i++) {
                        JSONObject objde = arty.getJSONObject(i);                                                                                           
                        AuthorizationRole_ldest = objde.get("AuthorizationRole").toString();
                    }
                } catch (JSONException e) {

                }
        }
        // Only the dest-authorized-keeper / ldest-not-TaxWarehouse pair yields an error; an empty
        // role (failed request, bad JSON or empty array) never triggers it.
        if (AuthorizationRole_dest.equals("Authorized warehouse keeper") && !AuthorizationRole_ldest.equals("TaxWarehouse")) {
            ret = "#ERR: Se il Campo 5a è uguale a 'Authorized warehouse keeper', il campo 7a deve essere TaxWarehouse ";
        }
        return ret;
    }
     
     /**
      * Merges every checked OC row into one EAD-IE815 transfer document; IO and JSON failures come
      * back as a "#ERR:" string.
      */
     private String trasformaDocumento(String sigla_documento) throws JSONException {
        String ret = "";
        try {

            String sigla ="OC";
            String tipo_movs = "SCA";
            String numero = "";
            String serie = "";
            String data = ""; 
            String cod_cli = "";
            int counter = 0;
            // Throws if operazioniOCMexal is still null; with no checked rows the request goes out
            // with empty strings.
            for(int i=0;i<operazioniOCMexal.size();i++){
                ColumnTableImportDocMexal oper = operazioniOCMexal.get(i);
                
                 if(oper.getColumn_check()){
                     // Overwritten on each checked row, so the last checked row's customer code is
                     // sent.
                     cod_cli = oper.getColumn_codclifor();
                    //***prendo i dati della OC
                     if(counter == 0){
                         numero=oper.getColumn_numero();
                         serie=oper. getColumn_serie();
                         data=oper.getColumn_data();
                      
                     }else{
                        numero=numero+","+oper.getColumn_numero();
                        serie=serie+","+oper. getColumn_serie();
                        data=data+","+oper.getColumn_data();
                       
                     }
                    counter++;
                }
            }
                //*** creo il documento nel server
                ret=FXMLDocumentController.util.createDocMXTrasf(data,sigla_documento,sigla,tipo_movs,"EAD-IE815",cod_cli,FXMLDocumentController.GLOBAL_MAGAZZINO,numero,serie);
                
           } catch (IOException | JSONException ex) {
                ret = "#ERR:"+ex.toString();
            }            
        return ret;            
    }
}
