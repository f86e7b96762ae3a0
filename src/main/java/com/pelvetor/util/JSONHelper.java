package com.pelvetor.util;

import com.google.gson.Gson;

import org.json.JSONArray;

/** Turns a JSON array of objects into beans, each JSON key filling the field of that name. */
public class JSONHelper {

	private static final Gson GSON = new Gson();

	@SuppressWarnings("unchecked")
	public static <T> T[] parseArray(JSONArray array, Class<T> clazz) {
		Class<T[]> arrayClass = (Class<T[]>) java.lang.reflect.Array.newInstance(clazz, 0).getClass();
		return GSON.fromJson(array.toString(), arrayClass);
	}
}
