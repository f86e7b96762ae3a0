package com.pelvetor.comtools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flat maps to and from JSON objects, for reading positions, bookmarks and plugin metadata kept as
 * text.
 */
public class JsonUtils {

	/** Appends the map as one JSON object; values are written as their text. */
	public static void writeMap(Map<String, ?> map, StringBuilder out) {
		JSONObject object = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : String.valueOf(entry.getValue()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		out.append(object.toString());
	}

	/** The top-level members of the object; nested values stay JSON objects or arrays. */
	public static Map<String, Object> parseToMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.get(key));
		}
		return map;
	}

	/** The member as text, or fallback when the object or the member is missing. */
	public static String optString(JSONObject object, String key, String fallback) {
		return object == null ? fallback : object.optString(key, fallback);
	}
}
