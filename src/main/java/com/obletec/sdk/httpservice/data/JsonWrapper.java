/*
 * Parses JSON text once and reads top-level fields without checked exceptions. A missing key, or a
 * value that cannot be read as the requested type, gives a default instead of an error: "" for
 * strings, 0 for numbers, false for booleans and null for objects and arrays.
 */
package com.obletec.sdk.httpservice.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json包装器<br>
 * 
 * 通过此类，可以轻松获取任意节点的数据
 * 
 */
public class JsonWrapper {

    public String rawJson = "";
    private JSONObject json;

    /**
     * Throws JSONException when the text is not a JSON object, so no wrapper exists for invalid
     * input.
     */
    public JsonWrapper(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
        // The unparsed text is kept as given for callers that need the original response.
        rawJson = jsonText ;
    }

    public String getString(String name) {
        try {
            // The has check avoids an exception for absent keys; a present value of the wrong type
            // still throws, and the catch falls back to "".
            if (json.has(name))
                return json.getString(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public long getLong(String name) {
        try {
            if (json.has(name))
                return json.getLong(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return 0L;
    }

    /**
     * Unlike the scalar getters, the default here is null, so callers must check it before use.
     */
    public JSONObject getJsonObject(String name) {
        try {
            if (json.has(name))
                return json.getJSONObject(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public JSONArray getJsonArray(String name) {
        try {
            if (json.has(name))
                return json.getJSONArray(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int getInt(String name) {
        try {
            if (json.has(name))
                return json.getInt(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    public boolean getBoolean(String name) {
        try {
            if (json.has(name))
                return json.getBoolean(name);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
