/*
 * Turns HTTP response headers into a cache entry and parses or formats dates in the HTTP GMT
 * format. parseCacheHeaders reads Cache-Control, Date, Expires, Last-Modified and ETag, then
 * derives an absolute expiry time in milliseconds. parseDate and formatDate share one
 * SimpleDateFormat per thread through getDateFormat, because SimpleDateFormat is not thread-safe.
 */
package net.dalneza;

import anet.channel.util.HttpHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpCacheUtils {

    public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * Holds one formatter per thread, which getDateFormat creates on first use.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();

    public static long parseDate(String dateStr) {
        // An empty string gives 0 without any parsing.
        if (dateStr.length() == 0) {
            return 0;
        }
        try {
            ParsePosition pos = new ParsePosition(0);
            Date parsedDate = getDateFormat().parse(dateStr, pos);
            // The whole string must be consumed. Trailing text or a failed parse gives 0, which
            // the code below treats as "no date".
            if (pos.getIndex() == dateStr.length()) {
                return parsedDate.getTime();
            }
        } catch (Exception ingored) {
        }
        return 0;
    }

    public static HttpCache.CacheEntry parseCacheHeaders(Map<String, List<String>> httpResponse) {
        long now = System.currentTimeMillis();
        long serverExpires = 0;
        long lastModified = 0;
        long ttl = 0;
        boolean hasCacheControl = false;
        String headerValue = null;

        // Cache-Control
        headerValue = HttpHelper.getSingleHeaderFieldByKey(httpResponse, "Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            // Tokens are checked in order. no-store returns null at once. no-cache sets ttl to 0
            // and stops the scan. max-age=N sets ttl to N seconds, and a malformed number leaves
            // ttl as it was.
            String tokens[] = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-store")) {
                    // cache-control no-store
                    return null;
                } else if (token.equals("no-cache")) {
                    ttl = 0;
                    // Because of this break, a max-age after no-cache is never read.
                    break;
                } else if (token.startsWith("max-age=")) {
                    try {
                        ttl = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Date
        long serverDated = 0;
        headerValue = HttpHelper.getSingleHeaderFieldByKey(httpResponse, "Date");
        if (headerValue != null) {
            serverDated = parseDate(headerValue);
        }

        // Expiration
        headerValue = HttpHelper.getSingleHeaderFieldByKey(httpResponse, "Expires");
        if (headerValue != null) {
            serverExpires = parseDate(headerValue);
        }

        // Last-Modified
        headerValue = HttpHelper.getSingleHeaderFieldByKey(httpResponse, "Last-Modified");
        if (headerValue != null) {
            lastModified = parseDate(headerValue);
        }

        String serverEtag = HttpHelper.getSingleHeaderFieldByKey(httpResponse, "ETag");

        // Any Cache-Control header takes priority, even one without max-age. Expiry is then now
        // plus ttl seconds, so max-age=60 gives now + 60000 ms, and no-cache gives now itself.
        if (hasCacheControl) {
            ttl = now + ttl * 1000;
        } else if (serverDated > 0 && serverExpires >= serverDated) {
            ttl = now + (serverExpires - serverDated);
        } else if (lastModified > 0) {
            ttl = now;
        } else {
            ttl = 0;
        }

        // ttl can be 0 only on the last branch. With no expiry source and no ETag, the response is
        // not cached.
        if (ttl == 0 && serverEtag == null) {
            return null;
        }
        HttpCache.CacheEntry entry = new HttpCache.CacheEntry();
        entry.etag = serverEtag;
        entry.ttl = ttl;
        entry.serverDate = serverDated;
        entry.lastModified = lastModified;
        // The header map itself is stored, not a copy.
        entry.responseHeaders = httpResponse;
        return entry;
    }

    public static SimpleDateFormat getDateFormat() {
        ThreadLocal<SimpleDateFormat> threadLocal = dateFormatHolder;
        SimpleDateFormat dateFormat = threadLocal.get();
        if (dateFormat == null) {
            // Locale.US keeps the day and month names in English whatever the device locale is.
            dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            dateFormat.setTimeZone(GMT_ZONE);
            threadLocal.set(dateFormat);
        }
        return dateFormat;
    }

    public static String formatDate(long time) {
        return getDateFormat().format(new Date(time));
    }
}
