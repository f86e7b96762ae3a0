package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between flat string maps and JSON text, and JSON objects back to maps.
 */
public class JsonUtil {

    /**
     * Appends the map as one JSON object, values as JSON strings.
     */
    public static void appendJson(Map<String, String> map, StringBuilder builder) {
        builder.append(new JSONObject(map).toString());
    }

    /**
     * Nested objects become maps and arrays lists; other values keep their JSON type.
     */
    public static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
