/*
 * Hands out the shared StatsCache instance, typed as a StatsStore.
 */
package app.cache2;

public class CacheFactory {
    public static StatsStore getStore() {
        return StatsCache.getInstance();
    }
}
