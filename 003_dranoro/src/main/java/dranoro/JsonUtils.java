/*
 * Turns JSON array text into org.json arrays, string tables and key lists. Each method parses the
 * text itself and logs a JSONException instead of throwing it. countFieldsFromStrJson and
 * getNameFieldsFromStrJson both read only the first object, so together they give a key count and
 * the key names of that object.
 */
package dranoro;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Builds one row per array element and one column per name in nameField. Only Integer and
     * String values are copied, so any other kind of value leaves its cell null. A missing key or
     * a parse failure is logged: the result is null if parsing fails, otherwise the table is
     * returned with the rows filled so far.
     */
    public String[][] strJsonToArrayBidimensional(String strJson, String[] nameField) {
        String[][] data = null;
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray(strJson);
            data = new String[jsonArray.length()][nameField.length];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rec = jsonArray.getJSONObject(i);
                for (int j = 0; j < nameField.length; j++) {
                    if (rec.get(nameField[j]) instanceof Integer) {
                        Integer f = rec.getInt(nameField[j]);
                        data[i][j] = f.toString();
                    }
                    if (rec.get(nameField[j]) instanceof String) {
                        data[i][j] = rec.getString(nameField[j]);
                    }
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }

    /**
     * Returns null when the text is not a JSON array.
     */
    public JSONArray strJsonToJSONArray(String strJson) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(strJson);
        } catch (JSONException ex) {
            Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return jsonArray;
    }

    /**
     * Counts the keys of the first object. An empty array or text that cannot be parsed returns 0.
     */
    public int countFieldsFromStrJson(String strJson) {
        int nFileds = 0;
        String[] data = null;
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            JSONObject rec = jsonArray.getJSONObject(0);
            Iterator<?> keysA = rec.keys();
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
     * Fills an array of nFields with the first object's keys in iterator order. nFields must be at
     * least the key count, for example the value from countFieldsFromStrJson. With fewer slots,
     * the write past the end throws an exception that is not caught.
     */
    public String[] getNameFieldsFromStrJson(String strJson, int nFields) {
        String[] data = null;
        try {
            JSONArray jsonArray = new JSONArray(strJson);
            JSONObject rec = jsonArray.getJSONObject(0);
            int i = 0;
            data = new String[nFields];
            i = 0;
            Iterator<?> keys = rec.keys();
            while (keys.hasNext()) {
                data[i] = (String) keys.next();
                i++;
            }
        } catch (JSONException ex) {
            Logger.getLogger(JsonUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }
}
