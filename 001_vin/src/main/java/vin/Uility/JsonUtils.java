/*
 * Converts JSON array strings, whose elements are objects, into org.json structures or plain
 * String arrays. Parse and lookup errors are logged rather than thrown, so each method returns
 * null, 0 or a partly filled array on failure. countFieldsFromStrJson and getNameFieldsFromStrJson
 * look only at the first element and are meant to be used together to size and fill the field-name
 * array.
 */
package vin.Uility;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
   
    
     /**
      * Builds a table with one row per array element and one column per name in nameField. For
      * example, [{"a":1,"b":"x"}] with fields {"a","b"} gives [["1","x"]].
      */
     public String [][] strJsonToArrayBidimensional(String strJson,String[] nameField){
        String [][] data = null;    
        
      try {
            
            JSONArray jsonArray = new JSONArray(strJson);
            data = new String[jsonArray.length()][nameField.length];

    
              for(int i = 0; i < jsonArray.length(); i++){
                 JSONObject rec = jsonArray.getJSONObject(i);
                 
                 for(int j = 0; j < nameField.length; j++){
                     
                    // Only Integer and String values are stored; any other type, such as a decimal
                    // number, leaves that cell null. A missing field makes get throw, which ends
                    // the loop and returns the rows filled so far.
                    if(rec.get(nameField[j]) instanceof Integer){
                        Integer f = rec.getInt(nameField[j]);
                        data[i][j] = f.toString();
                    }
                    
                    if(rec.get(nameField[j]) instanceof String){
                        data[i][j] = rec.getString(nameField[j]);
                    }
                    
                 }  
             }
    
         }catch (JSONException ex) {
             Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
         }
       
     
     return data;
       
        
    }
    
    
     /**
      * Returns null when the string is not a valid JSON array, so callers must check for it.
      */
     public JSONArray strJsonToJSONArray(String strJson){
        JSONArray jsonArray = null;
        try{
            jsonArray = new JSONArray(strJson);
        } 
        catch (JSONException ex) {
            Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return jsonArray;
        
    }
     
     
     /**
      * Counts the keys of the first object only; an empty array or invalid JSON returns 0.
      */
     public int countFieldsFromStrJson(String strJson){
         
        int nFileds=0;
        String [] data = null;        
      try {
            
            JSONArray jsonArray = new JSONArray(strJson);
            JSONObject rec = jsonArray.getJSONObject(0);
            Iterator <?> keysA = rec.keys();
       
            while (keysA.hasNext()) {
                        nFileds++;
                        keysA.next();
            }
            
         } catch (JSONException ex) {
             Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
         }
       
     
         return nFileds;
     }
     
     
     /**
      * Fills the array in the order the first object's key iterator yields its keys. nFields must
      * be at least the number of keys, which countFieldsFromStrJson supplies. Invalid JSON or an
      * empty array returns null.
      */
     public String [] getNameFieldsFromStrJson(String strJson,int nFields){
         
        String [] data = null;        
      try {
            
            JSONArray jsonArray = new JSONArray(strJson);
            JSONObject  rec = jsonArray.getJSONObject(0);
                int i=0;
                data = new String[nFields];
                i =0;
                
                for (final Iterator<?> keys = rec.keys(); keys.hasNext(); )
                {
                    data[i] = (String) keys.next();
                    i++;
                }
            
            
         }catch (JSONException ex) {
             Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
         }
       
     
         return data;
     }
     
    
}
