// Stand-in for the HTTP library's response cache (not in the tree): the entry that
// net.dalneza.HttpCacheUtils.parseCacheHeaders fills.
package net.dalneza;

import java.util.List;
import java.util.Map;

public interface HttpCache {

    class CacheEntry {
        public String etag;
        /** Absolute expiry time in millis. */
        public long ttl;
        public long serverDate;
        public long lastModified;
        public Map<String, List<String>> responseHeaders;
    }
}
