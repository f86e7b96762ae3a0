/*
 * Reads a string field from a JSONObject and falls back to a default instead of throwing.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean debug = true;
    
    public static String optString(JSONObject json, String key, String defaultValue) {
        if (json == null || StringUtils2.isEmpty(key)) {
            return defaultValue;
        }
        try {
            // The default is returned unchanged when the object is null, the key is empty, or
            // getString throws; the trace prints only while debug is true.
            defaultValue = json.getString(key);
        } catch (JSONException e) {
            if (debug) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
