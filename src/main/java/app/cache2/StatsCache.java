/*
 * Keeps the latest network stats per key as a short JSON-like string in one shared, synchronized
 * map that LruCache2 caps at 100 entries.
 */
package app.cache2;

import com.pelvetor.comtools.StringUtils;

import java.util.Collections;
import java.util.Map;

import app.network.NetStats;

public class StatsCache implements StatsStore {
    public Map<String, String> cache;

    /**
     * Initialized the first time getInstance touches this holder, so the shared instance is built
     * lazily.
     */
    public static class SingletonHolder {
        public static StatsCache instance = new StatsCache(null);
    }

    public static StatsCache getInstance() {
        return SingletonHolder.instance;
    }

    public StatsCache(LruCache2 lruCache2) {
        this();
    }

    public StatsCache() {
        this.cache = Collections.synchronizedMap(new LruCache2(this));
    }

    @Override
    public void putStats(String str, NetStats netStats) {
        if (!StringUtils.isBlank(str)) {
            // Blank keys are skipped, and a later put for the same key replaces its value; for
            // example, oneWayTime_ANet 120 and totalSize 2048 give {"oneWayTime" : 120,
            // "totalSize" : 2048}.
            this.cache.put(str, new StringBuilder(48).append("{\"oneWayTime\" : ").append(netStats.oneWayTime_ANet).append(", \"totalSize\" : ").append(netStats.totalSize).append("}").toString());
        }
    }
}
