/*
 * Turns a map of parameters into a URL query string: it joins key=value pairs with "&" and
 * URL-encodes only the values.
 */
package app.login;

import app.util.AppConfig2;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class QueryStringBuilder {
	public final static String qqLoginUrl = AppConfig2.HTTP_BASE_URL + "app/qq/login?a=1";

	/**
	 * Keys are appended unencoded, in the map's iteration order; for example {"a":"x y"} becomes
	 * "a=x+y". A null map yields "", and an encoding failure, such as a null value that URLEncoder
	 * rejects, returns null.
	 */
	public static String buildQuery(Map<String, String> params) {
		StringBuffer queryString = new StringBuffer();
		if (params != null) {
			Iterator<String> keys = params.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = params.get(key);
                queryString.append(key + "=");
				try {
					queryString.append(URLEncoder.encode(value,"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				if (keys.hasNext())
					queryString.append("&");
			}
		}
		return queryString.toString();
	}
}
