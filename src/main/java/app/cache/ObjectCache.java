/*
 * Keeps objects under string keys for one-shot handoff: takeValue returns the stored value and
 * deletes its entry, so a second take of the same key returns null. getInstance creates one shared
 * instance on its first call.
 */
package app.cache;

import java.util.HashMap;

import util.Logger2;

public class ObjectCache {

    public static ObjectCache instance;

    public HashMap<String, Object> cache = new HashMap<String, Object>();

    public static ObjectCache getInstance() {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    public Object takeValue(String key) {
        Logger2.checkNotNull(cache);
        Object t = cache.get(key);
        if (t != null) {
            cache.remove(key);
        }
        return t;
    }

    public void putValue(String key, Object value) {
        Logger2.checkNotNull(cache);
        Logger2.checkTrue(cache.get(key) == null);
        cache.put(key, value);
    }

}
