/*
 * Adapts HttpClientManager to the HttpClient2 interface. Each instance owns one manager and
 * forwards every call to it, so the manager's shared state and one-request-at-a-time use carry
 * over. The checked exceptions the interface declares are not thrown here, since the manager
 * reports failure by returning false.
 */
package com.obletec.sdk.httpservice.http;

import com.obletec.sdk.httpservice.api.HttpClient2;

import java.io.InputStream;
import java.util.Map;

public class HttpClientWrapper implements HttpClient2 {

    private HttpClientManager client;

    public HttpClientWrapper(){
        this.client = new HttpClientManager();
    }

    @Override
    public boolean request(String url, HttpMethod method, boolean useCache) {

        // Argument order differs: the interface takes url first, the manager takes method first.
        return this.client.request(method, url, useCache);
    }

    @Override
    public void setHeaders(Map headers) {
        this.client.setHeaders(headers);

    }

    @Override
    public void setBody(BodyType type, Object object) {
        this.client.setBody(type, object);

    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        this.client.setConnectTimeout(timeoutMillis);

    }

    @Override
    public void setSoTimeout(int Millis) {
        this.client.setSoTimeout(Millis);

    }

    @Override
    public InputStream getResponseStream() {
        return this.client.getResponseStream();
    }

    @Override
    public int getStatusCode() {
        return this.client.getStatusCode();
    }

    @Override
    public String getHeader(String key) {
        return this.client.getHeader(key);
    }

}
