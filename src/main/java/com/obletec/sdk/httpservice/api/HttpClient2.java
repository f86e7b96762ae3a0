/*
 * Declares the contract for a stateful HTTP client. A caller sets headers, body and timeouts, then
 * calls request, and afterwards reads the status code, headers and response stream of that last
 * response. The nested enums choose the verb and the body format.
 */
package com.obletec.sdk.httpservice.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public interface HttpClient2 {

    public static enum HttpMethod {
        HTTP_GET, HTTP_POST
    }

    public  static enum BodyType {
        APPLICATION_XML, APPLICATION_JSON
    }

    public boolean request(String url, HttpMethod method, boolean useCache) throws SocketTimeoutException, IOException, ConnectTimeoutException;

    public void setHeaders(Map headers);

    public void setBody(BodyType type, Object object);
    
    public void setConnectTimeout(int timeoutMillis);
    
    public void setSoTimeout(int timeoutMillis);
    
    public String getHeader(String key);
            
    public InputStream getResponseStream();
    
    public int getStatusCode();

}
