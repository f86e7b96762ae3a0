// Replacement for anet.channel.util.HttpHelper (Alibaba's network library, not served by the registry):
// the header lookup that the code calls.
package anet.channel.util;

import java.util.List;
import java.util.Map;

public class HttpHelper {
    /** The first value of the header named key (case-insensitive), or null. */
    public static String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        if (headers == null || key == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
