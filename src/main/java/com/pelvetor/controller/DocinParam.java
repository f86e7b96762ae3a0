/*
 * Lazily created singleton map that passes one-shot values between callers: setParam stores a
 * value under a key and getParamWithKey returns it and removes it, so a second read of that key
 * gets null.
 */
package com.pelvetor.controller;

import com.pelvetor.comtools.MM;

import java.util.HashMap;

public class DocinParam {
    private static DocinParam instance;
    private HashMap<String, Object> map = new HashMap<String, Object>();

    private DocinParam() {
    }

    public static DocinParam getInstance() {
        if (instance == null) {
            instance = new DocinParam();
        }
        return instance;
    }

    public Object getParamWithKey(String key) {
        MM.debugAsset(map);

        Object o = map.get(key);
        if (o != null) {
            map.remove(key);
        }
        return o;
    }

    public void setParam(String key,
                         Object obj) {
        MM.debugAsset(map);
        Object o = map.get(key);
        // Debug check that the key is still free; put overwrites any value regardless.
        MM.debugAsset(o == null);
        map.put(key, obj);
    }

    public void clear() {
        map.clear();
    }

}
