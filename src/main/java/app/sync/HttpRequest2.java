/*
 * Describes one outgoing HTTP request: URL, body and charset, method, headers, connect and read
 * timeouts, and retry settings.
 */
package app.sync;

import java.util.Map;

public interface HttpRequest2 {
	public boolean isRetryEnabled();

    public int getRetryCount();
    
	public String getUrl();

	public String getBody();

	public String getCharset();

    public String getMethod();

    public int getConnectTimeout();

    public int getReadTimeout();

    public Map<String, String> getHeaders();
}
