/*
 * Holds the shared client reference and 12-second connect and read timeouts for request tasks.
 */
package com.obletec.sdk.httpservice.request;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseHttpTask {
    public DefaultHttpClient httpClient;

    public int connectTimeout = 12 * 1000;

    public int soTimeout = 12 * 1000;
}
