/*
 * Splits a URL's query into a key-value map. getQuery takes the text between the first and second
 * '?', and getUrlParam splits that on '&' and each pair at its first '='. Values are not
 * URL-decoded.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 拆分url参数
 */
public class UrlParamUtils {
    /**
     * 获取?号后的url
     */
    public static String getQuery(String aUrl) {
        String aPram = null;
        aUrl = aUrl.trim();
        String[] s1 = aUrl.split("[?]");
        // A URL with no '?', or with nothing after it such as "a?", yields null, because split
        // drops trailing empty pieces.
        if (aUrl.length() > 1 && s1.length > 1) {
            if (s1[1] != null) {
                aPram = s1[1];
            }
        }
        return aPram;
    }

    public static Map<String, String> getUrlParam(String aUrl) {
        Map<String, String> urlLib = new HashMap<String, String>();
        String query = getQuery(aUrl);
        if (query == null) {
            return urlLib;
        }
        String[] s2 = query.split("[&]");

        for (String s : s2) {
            // Limit 2 keeps any later '=' in the value, so "k=a=b" maps k to "a=b". A bare key
            // maps to "", empty segments are skipped, and a repeated key keeps its last value.
            String[] s3 = s.split("[=]", 2);
            if (s3.length > 1) {

                urlLib.put(s3[0], s3[1]);
            } else {
                if (!"".equals(s3[0])) {
                    urlLib.put(s3[0], "");
                }
            }
        }
        return urlLib;
    }
}
