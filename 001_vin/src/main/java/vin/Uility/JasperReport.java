/*
 * Builds the JSON request strings that describe a report to produce. Each string holds a "testata"
 * array with one header object carrying the file type and repository. It also holds either a list
 * of JRXML file names or a "corpo" array of key/value parameters.
 */
package vin.Uility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JasperReport {
          
    
    
    
    /**
     * For tipoFile 1 and repository "r" the result is
     * {"testata":[{"tipoFile":1,"repository":"r"}],"nomeFileJRXML":[...]}, with the names array
     * stored as it was passed in.
     */
    public String JSONjrMulti(JSONArray nomefile, int tipoFile, String repository)  throws JSONException{
      String ret = "";
      JSONObject  objTestata = new JSONObject();
	  objTestata.put("tipoFile",tipoFile);
	  objTestata.put("repository",repository);
	  
      JSONArray arrayTestata = new JSONArray();
      arrayTestata.put(objTestata);
     
      
      JSONObject mainObj = new JSONObject();
      mainObj.put("testata",arrayTestata);
      mainObj.put("nomeFileJRXML",nomefile);

      ret = mainObj.toString();
      
      return ret;
    }
    
    
    
    /**
     * key and value are paired by index, so value needs at least key.size() entries; for example,
     * key ["id"] with value [5] gives "corpo":[{"key":"id","value":5}].
     */
    public String JSONjr(String nomeFile,List<String> key, List<Object>value, int tipoFile, String repository) throws JSONException{
      String ret = "";
      JSONObject  objTestata = new JSONObject();
      objTestata.put("nomeFileJRXML", nomeFile);
	  objTestata.put("tipoFile",tipoFile);
	  objTestata.put("repository",repository);
	  
      JSONArray arrayTestata = new JSONArray();
      arrayTestata.put(objTestata);
     
      JSONArray arrayCorpo = new JSONArray();
      
      for(int i=0; i < key.size(); i++){    	
	      JSONObject  objCorpo = new JSONObject();	      	      
	      objCorpo.put("key", key.get(i));
	      objCorpo.put("value", value.get(i));
	      arrayCorpo.put(objCorpo);	   
      }
      JSONObject mainObj = new JSONObject();
      mainObj.put("testata",arrayTestata);
      mainObj.put("corpo", arrayCorpo);     
      
      
      ret = mainObj.toString();
      
      return ret;
    }
    
}
