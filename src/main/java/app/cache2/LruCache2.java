/*
 * Holds string pairs in insertion order and drops the earliest-inserted pair once a put pushes the
 * size past 100.
 */
package app.cache2;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2 extends LinkedHashMap<String, String> {
    public final StatsCache statsCache;

    public LruCache2(StatsCache statsCache) {
        this.statsCache = statsCache;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<String, String> entry) {
        return size() > 100;
    }
}
