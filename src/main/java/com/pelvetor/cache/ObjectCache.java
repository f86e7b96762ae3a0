/*
 * Keeps one shared in-memory map from string keys to objects, where each stored object is handed
 * out once by take and then removed.
 */
package com.pelvetor.cache;

import com.pelvetor.comtools.Logger;

import java.util.HashMap;

/**
 * 内存临时对象缓存类
 * 
 */
public class ObjectCache {
	private HashMap<String, Object> map;
	private static ObjectCache instance = null;

	private ObjectCache() {
		map = new HashMap<String, Object>();
	}

	public static ObjectCache getInstance() {
		if (instance == null) {
			instance = new ObjectCache();
		}
		return instance;
	}

	/** 从内存中获取对象，之后会删除缓存的对象，也就是说这个对象只能获取一次；若获取不到返回null */
	public Object take(String key) {
		Logger.log(map);
		Object obj = map.get(key);
		// A null result leaves the map unchanged, so a key mapped to null stays present.
		if (obj != null) {
			map.remove(key);
		}

		return obj;
	}

	/** 添加key对应的value到内存中，注意：一个key只能对应一个value */
	public void put(String key, Object value) {
		Logger.log(map);
		Logger.log(map.get(key) == null);
		// Replaces any earlier value for the key, so take returns only the latest put.
		map.put(key, value);
	}

}
