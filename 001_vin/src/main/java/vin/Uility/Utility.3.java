package vin.Uility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    JsonUtils jsonUtil=new JsonUtils();

    private static String sqlString(String value)
    {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

 
    public boolean getModuloDBEXT(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdldbext FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdlvv = onj.get("mdldbext").toString();
                    if(Integer.parseInt(mdlvv)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:getModuloDBEXT - " + FXMLDocumentController.GLOBAL_UTENTE + " - getModuloDBEXT()" + data_select);
        }
        return ret;
    }

    public boolean getModuloImport(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdli FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdli").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }
    public boolean getModuloVinificazione(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdlvinificazione FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdlvinificazione").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }
    public boolean getModuloFascette(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdlfasc FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdlfasc").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }
    public boolean getModuloLibroSoci(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT mdllibrosoci FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
     
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0)
            {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String mdli = onj.get("mdllibrosoci").toString();
                    if(Integer.parseInt(mdli)>0)
                    {
                      ret=true;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }
    public boolean getLicenzaCorretta(String azienda,String icqrf) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT DATE(FROM_UNIXTIME(dtp_off)) AS data_offline,DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))) AS data_contratto,\n"+
        "DATEDIFF(DATE_ADD(DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))), INTERVAL prg DAY),DATE(NOW())) AS days,DATE(NOW()) AS oggi,prg FROM system_information  WHERE azienda='"+sqlString(azienda)+"' AND icqrf='"+sqlString(icqrf)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String data_offline = onj.get("data_offline").toString();
                    String data_contratto = onj.get("data_contratto").toString();
                    String days = onj.get("days").toString();
                    String oggi = onj.get("oggi").toString();
                    String prg = onj.get("prg").toString();
                    // days left until the contract date plus prg days expires
                    if(Integer.parseInt(days)>=0)
                    {
                      ret=true;
                    }
                    else
                    {
                      ret=false;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }
    public boolean getLicenzaCorrettaBelbezo(String azienda,String cod_accisa) throws JSONException
    {
        boolean ret=false;

        List<String> tipo=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Boolean> last_ID=new ArrayList<Boolean>();
        tipo.add("select");
        String res="";
        String str="SELECT DATE(FROM_UNIXTIME(dtp_off)) AS data_offline,DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))) AS data_contratto,\n"+
        "DATEDIFF(DATE_ADD(DATE(FROM_UNIXTIME(IFNULL(dtp_ctr,0))), INTERVAL prg DAY),DATE(NOW())) AS days,DATE(NOW()) AS oggi,prg FROM system_information_ac  WHERE azienda='"+sqlString(azienda)+"' AND cod_accisa='"+sqlString(cod_accisa)+"' ";
        strSQL.add(str);
        last_ID.add(false);
        String strd= FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID,null);
        String data_select =sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String data_offline = onj.get("data_offline").toString();
                    String data_contratto = onj.get("data_contratto").toString();
                    String days = onj.get("days").toString();
                    String oggi = onj.get("oggi").toString();
                    String prg = onj.get("prg").toString();
                    if(Integer.parseInt(days)>=0)
                    {
                      ret=true;
                    }
                    else
                    {
                      ret=false;
                    }
                }
            }
        }
        else
        {
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        }
        return ret;
    }

    public boolean getIfComponenteMX(String codiceMX) throws JSONException {
     boolean ret=false;

     List<String> tipoSQL=new ArrayList<String>();
     List<String> strSQL=new ArrayList<String>();
     List<Boolean> lastID=new ArrayList<Boolean>();
     List<Integer> lenghtBidimensionalArray=new ArrayList<>();
    
     String strJson="";
     String data_select="";

     tipoSQL=new ArrayList<String>();
     strSQL=new ArrayList<String>();
     lastID=new ArrayList<Boolean>();
     lastID.add(false);
     String codice_componente_mx="";
     String qta_form="";

     tipoSQL.add("select");
     String iva="";
     String um="",cod_alt="";
     strSQL.add("SELECT codice_comp_mx,qta_form FROM gen_tipo_vino_ana_mx_comp WHERE codice_pf_mx='"+sqlString(codiceMX)+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
     strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
     data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

     if(!data_select.contains("#ERR:")) {
          if(!data_select.equals("[]")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                if (arrayJson.length() > 0){
                    ret=true;
                }
          }
     }
     else
     {
          ret=false;
     }
    return ret;
  }

    public String deleteDocMX(List<String> docsMX)throws JSONException, IOException, IOException{
        String res="";
       


        for (int i = 0; i < docsMX.size(); i++) {
            String[] si= new String[1] ;
            int[] se= new int[1];
            int[] nu= new int[1];
            String[] da= new String[1];
            String[] cl= new String[1];

            // each entry is sigla|serie|numero|yyyyMMdd
            String[] h=docsMX.get(i).split("\\|");
       
            si[0]=h[0];
            se[0]=(int)Math.floor(Double.parseDouble(h[1]));
            nu[0]=(int)Math.floor(Double.parseDouble(h[2]));
            String anno=h[3].substring(0, 4);
            String mese=h[3].substring(4, 6);
            String gg=h[3].substring(6, 8);
            da[0]=anno+"-"+mese+"-"+gg;
            cl[0]="";
            
            res = sk1Comm.deleteDocMexal(si, se, nu, da, cl);
            if(res.contains("#ERR")){
                return res;
            }
        }
        
        return res;
    }

    public String getIvaArtMexal(String codiceTipoVino) throws JSONException{

          String ret ="0";
          List<String> tipoSQL=new ArrayList<String>();
          List<String> strSQL=new ArrayList<String>();
          List<Integer> lenghtBidimensionalArray=new ArrayList<>();
          List<Boolean> lastID=new ArrayList<Boolean>();
     
          String strJson="";
          JSONArray arrayJson;

          String data_select="";
          tipoSQL.add("select");
          strSQL.add("SELECT IFNULL(iva,'') AS iva FROM gen_tipo_vino_ana_mx WHERE codice='"+sqlString(codiceTipoVino)+"'  AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ");
          lastID.add(false);
          strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
          if(!data_select.contains("#ERR:"))
           {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                       
                            ret = "" + rec.get("iva").toString();
                     
                       
                    }
                    catch (JSONException ex) {ret= "#ERR:"+ex.toString();}
                }
            }
            else
            {
               ret="#ERR:"+data_select;
            }
          return ret;
    }

    public String getIvaArtMexalBelbezo(String codiceTipoVino) throws JSONException{

          String ret ="0";
          List<String> tipoSQL=new ArrayList<String>();
          List<String> strSQL=new ArrayList<String>();
          List<Integer> lenghtBidimensionalArray=new ArrayList<>();
          List<Boolean> lastID=new ArrayList<Boolean>();

          String strJson="";
          JSONArray arrayJson;

          String data_select="";
          tipoSQL.add("select");
          strSQL.add("SELECT IFNULL(iva,'') AS iva FROM gen_ana_belbezo_articoli_mx WHERE codice='"+sqlString(codiceTipoVino)+"'  AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' ");
          lastID.add(false);
          strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
          if(!data_select.contains("#ERR:"))
           {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                            ret = "" + rec.get("iva").toString();


                    }
                    catch (JSONException ex) {ret= "#ERR:"+ex.toString();}
                }
            }
            else
            {
               ret="#ERR:"+data_select;
            }
          return ret;
    }

    public List<HashMap<String, String>> DBP(String prodotto,double qta_sfuso) throws JSONException,IOException {
        List<HashMap<String, String>> ret=new ArrayList<>();
        double serie=0,numero=0;
        int cod_causale=0;
        String data="",cli="";
        double mag_a=0,mag_da=0;
        String sotto_az="";
        double cod_pagamento=0;
        String magazzino=FXMLDocumentController.GLOBAL_MAGAZZINO;
        serie=1;
        numero=0;
        cod_causale=0;
        cli="";
        mag_da=Integer.parseInt(magazzino);
        mag_a=0;
        cod_pagamento=0;
        sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;


        List<String> pipeMX=sk1Comm.getDBP(prodotto);

        HashMap<String,String> mapper=new HashMap<>();
        double valore_norm=qta_sfuso;
        if(pipeMX.size()>0){
            for (int j = 0; j < pipeMX.size(); j++) {
                mapper=new HashMap<>();
                if(!pipeMX.get(j).contains("#ERR")){
                    String[] ar=pipeMX.get(j).split("\\|",-1);
                    if(!FXMLDocumentController.ricerca.checkIfProdottoExist(ar[0])){
                        String valQta=ar[2].trim();
                        valQta=valQta.replace(",", ".");
                        double qta_art=0.00;
                        // "V/n" divides the bulk quantity by n rounding up, "V*n" multiplies it; a plain number is a factor
                        if(valQta.toUpperCase().contains("V")) {
                            if ( valQta.toUpperCase().contains("V")) {
                                if (valQta.contains("/")) {
                                    String qtativo = valQta.substring((valQta.indexOf("/") + 1), valQta.length());
                                    double rte = valore_norm/ Double.parseDouble(qtativo);
                                    qta_art = Math.ceil(rte);

                                } else if (valQta.contains("*")) {
                                    String qtativo = valQta.substring((valQta.indexOf("*") + 1), valQta.length());
                                    qta_art = valore_norm * Double.parseDouble(qtativo);
                                }
                            }
                        }
                        else
                        {
                            Double vaf=(Double.valueOf(valQta) * valore_norm);
                            qta_art= vaf;

                        }
                        mapper.put("tipo_riga","R");
                        mapper.put("cod_art",ar[0]);
                        mapper.put("descrizione","");
                        mapper.put("sconto","0");
                        mapper.put("riga_desc","");
                        mapper.put("um",ar[1]);
                        mapper.put("iva",ar[3]);
                        mapper.put("prz","1");
                        mapper.put("qta",qta_art+"");
                        mapper.put("magr_da",String.valueOf(mag_da));
                        mapper.put("magr_a",String.valueOf(mag_a));
                        mapper.put("lotto","");
                        mapper.put("lotto_qta","0");
                        mapper.put("controp_articolo","");
                        mapper.put("controp_iva","");
                        ret.add(mapper);
                    }
                }
            }
        }
        
        return ret;
    }
}
