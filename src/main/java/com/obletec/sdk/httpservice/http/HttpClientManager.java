/*
 * Runs one HTTP GET or POST at a time over a single Apache DefaultHttpClient, keeping per-call
 * settings and the last response in instance fields. request is the entry point: it records the
 * method, clears the old response and creates a fresh HttpGet or HttpPost for the URL. sendGet or
 * sendPost then applies timeouts, headers and, for POST, the body, and executes with up to three
 * attempts. Afterwards reset drops headers, body and host, while timeouts and the response stay so
 * the getters can read status, headers and content. All calls share these fields, so a setter must
 * be called before the request it is meant for.
 */
package com.obletec.sdk.httpservice.http;

import android.net.Uri;

import com.obletec.sdk.httpservice.config.HttpConfig;
import com.obletec.sdk.httpservice.config.NetworkMonitor;
import com.obletec.sdk.httpservice.http.ContextHolder;
import com.obletec.sdk.httpservice.api.HttpClient2.BodyType;
import com.obletec.sdk.httpservice.api.HttpClient2.HttpMethod;
import com.obletec.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientManager {

    static final String LOG_TAG = "CM_ClientManager";

    /**
     * Created once in the constructor and reused by every request; configureParams replaces its
     * parameters before each send.
     */
    private DefaultHttpClient httpClient;

    /**
     * Set by setHeaders and cleared by reset after each request, so headers must be set again
     * before every call that needs them.
     */
    private Map<String, String> headers;

    private Object body;

    private BodyType bodyType;

    private boolean useCache;

    /**
     * Holds the last response. It is cleared at the start of request and kept after it, so
     * getStatusCode, getHeader and getResponseStream can read it.
     */
    private HttpResponse response;

    private HttpParams params;

    /**
     * Zero selects the 12000 ms default in configureParams. Because reset does not touch it, a
     * value set once applies to every later request.
     */
    private int connectTimeout = 0;

    private int soTimeout = 0;

    private HttpConfig config;

    private HttpHost httpHost;

    private String host;

    private int port;

    /**
     * Decides which of httpGet or httpPost the header code writes to.
     */
    private HttpMethod method;

    private Uri uri;

    /**
     * Replaced with a new object on each GET in request; the header and send code read it, so it
     * must exist before sendGet runs.
     */
    private HttpGet httpGet;

    private HttpPost httpPost;

    public HttpClientManager() {
        httpClient = new DefaultHttpClient();
    }

    /**
     * Uses the explicit host and port when host is set, otherwise the default host from
     * ContextHolder on port 80. reset nulls host, so the next call falls back to the default
     * unless host is set again.
     */
    private void initHost() {
        if (host == null) {
            httpHost = new HttpHost(ContextHolder.getDefaultHost(), 80);
        }
        else {
            httpHost = new HttpHost(host, port);
        }
    }

    /**
     * Both branches add the same stored headers; the method only decides, through addHeadersTo,
     * which request object receives them.
     */
    private void addRequestHeaders() {
        switch (method) {
            case HTTP_GET:
                applyHeadersForGet();
                break;
            case HTTP_POST:
                applyHeadersForPost();
                break;
        }
    }

    private void applyHeadersForPost() {
        if (headers != null) {
            addHeadersTo(headers);
        }
    }

    private void applyHeadersForGet() {
        if (headers != null) {
            addHeadersTo(headers);
        }
    }

    /**
     * Builds a fresh parameter set on every send, so a timeout changed between calls takes effect
     * on the next one. A zero setting selects 12000 ms: setConnectTimeout(0) gives a 12 s connect
     * limit, while setConnectTimeout(5000) gives 5 s. Any non-zero value, negatives included, is
     * passed through as is.
     */
    private void configureParams() {

        params = new BasicHttpParams();

        if (connectTimeout != 0)
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        else
            HttpConnectionParams.setConnectionTimeout(params, 12000);
        if (soTimeout != 0)
            HttpConnectionParams.setSoTimeout(params, soTimeout);
        else
            HttpConnectionParams.setSoTimeout(params, 12000);

        httpClient.setParams(params);
    }

    /**
     * Clears only per-call input. Timeouts, bodyType, method and the last response survive, which
     * lets the getters work after request returns.
     */
    private void reset() {
        headers = null;
        body = null;
        host = null;
        port = 0;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Returns the content stream of the last response's entity, or null when there is no response
     * or opening the content throws.
     */
    public InputStream getResponseStream() {
        if (response != null) {
            try {
                return response.getEntity().getContent();
            } catch (IllegalStateException e) {
                return null;
            } catch (IOException e) {
                return null;
            }

        }
        return null;
    }

    /**
     * Returns 0 to mean no response, since the field stays null until an execute succeeds.
     */
    public int getStatusCode() {
        if (response != null) {
            return response.getStatusLine().getStatusCode();
        }
        return 0;
    }

    /**
     * Tries the GET up to three times, sleeping 6 s after each failed attempt. Success or an
     * UnknownHostException ends the loop at once; protocol, other I/O and null-pointer errors keep
     * retry true. Example: two I/O failures then a response give true after about 12 s. Three
     * failures give false after three waits, the last one following the final attempt.
     */
    public boolean sendGet() {
        // Timeouts and headers must be applied before the first execute; request has already
        // created httpGet, which addRequestHeaders writes to.
        configureParams();
        addRequestHeaders();
        final int MAXTRIES = 3;
        boolean successfulConnection = false;
        for (int i = 0; i < MAXTRIES; i++) {
            // Starts true on each attempt, so any catch that does not clear it leads to a sleep
            // and another try.
            boolean retry = true;

            try {
                if (httpGet == null)
                    Logger.debug(LOG_TAG, "mHttpGet is NULL "+Thread.currentThread().getName());
                Logger.debug(LOG_TAG, "Send Request of the thread is "+Thread.currentThread().getName());

                logRequest("newnet", httpGet);
                response = httpClient.execute(httpGet);
                successfulConnection = true;
                logResponse("newnet", response);
                retry = false;
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
                retry = false;
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG, "sendGetRequest method exception message is " + e.toString());

            }
            catch (IOException e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG, "sendGetRequest method exception message is " + e.toString());
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (retry) {
                try {
                    Thread.sleep(6 * 1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            else {
                break;
            }
        }
        return successfulConnection;
    }

    /**
     * Runs the same three-attempt loop with a 6 s pause as sendGet, but retry starts false and
     * only the protocol, I/O and null-pointer catches set it. A successful execute leaves it false
     * and breaks the loop.
     */
    public boolean sendPost() {
        configureParams();
        addRequestHeaders();
        // Needs httpPost already created by request; with a null body no entity is attached.
        setPostBody();
        boolean retry = false;
        boolean successfulConnection = false;
        final int MAXTRIES = 3;
        for (int i = 0; i < MAXTRIES; i++) {
            try {
                // the body is set again before a retry
                if (retry) {
                    setPostBody();
                    retry = false;
                }

                logRequest("newnet", httpPost);
                response = httpClient.execute(httpPost);
                successfulConnection = true;
                logResponse("newnet", response);

                Logger.warn(LOG_TAG, "send request success");
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
                retry = false;
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG, "sendPostRequest method exception message is " + e.toString());
                retry = true;
            }
            catch (IOException e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG, "sendPostRequest method exception message is " + e.toString());
                retry = true;
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                retry = true;
            }
            if (retry) {
                try {
                    Thread.sleep(6 * 1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            else {
                break;
            }
        }
        return successfulConnection;
    }

    /**
     * Sends body.toString() as a byte entity, encoded with the platform default charset, so a
     * JSONObject is sent as its JSON text. When body is null, nothing is attached.
     */
    private void setPostBody() {
        if (body != null) {
            Logger.warn(LOG_TAG, body.toString());
            byte[] requestData = body.toString().getBytes();
            ByteArrayEntity entity = new ByteArrayEntity(requestData);
            httpPost.setEntity(entity);
        }
    }

    public void setBody(BodyType bodyType, Object object) {
        this.bodyType = bodyType;
        this.body = object;
    }

    /**
     * Fixes method and config, drops the previous response, builds a new request object for url,
     * runs the matching send, then resets per-call input whatever the result. Returns true only
     * when an execute returned a response, whatever its HTTP status; a 404 reply still yields
     * true.
     */
    public boolean request(HttpMethod method, String url, boolean useCache) {
        Logger.warn(LOG_TAG, "request url = " + url);
        this.uri = Uri.parse(url);

        this.config = NetworkMonitor.getNetworkType();
        this.useCache = useCache;
        this.method = method;

        initHost();

        // Cleared before sending so a failed call leaves getStatusCode at 0 rather than reporting
        // the previous response.
        if(response != null)
        {
            response = null;
        }

        boolean successfulConnection = false;
        switch (this.method) {
        case HTTP_GET:
            // A request object left from the previous call is aborted before it is replaced; abort
            // ends any connection still tied to it.
            if (httpGet != null)
            {
                if (!httpGet.isAborted()) {
                    httpGet.abort();
                    httpGet.setURI(URI.create(url));
                }
            }
            httpGet = new HttpGet(url);
            successfulConnection = sendGet();
            break;
        case HTTP_POST:
            if (httpPost != null)
            {
                if (!httpPost.isAborted()) {
                    httpPost.abort();
                    httpPost.setURI(URI.create(url));
                }
            }
            httpPost = new HttpPost(url);
            successfulConnection = sendPost();
            break;
        }

        // Runs on both success and failure, so headers and body set for this call do not carry
        // into the next.
        reset();
        return successfulConnection;
    }

    /**
     * Add headers to the request of the current method
     */
    private void addHeadersTo(Map headers) {
        // Values are cast to String, so a map holding any other value type fails here with
        // ClassCastException.
        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            String value = (String) headers.get(key);
            switch (method) {
            case HTTP_GET:
                httpGet.addHeader(key, value);
                break;
            case HTTP_POST:
                httpPost.addHeader(key, value);
                break;
            }
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Reads the first header with that name from the last response; returns null when there is no
     * response or no such header.
     */
    public String getHeader(String key) {
        if (this.response != null && this.response.getFirstHeader(key) != null) {
            return this.response.getFirstHeader(key).getValue();
        }
        return null;
    }

    /**
     * Writes the method, URI, every header, the protocol version and the proxy and local-address
     * route parameters at verbose level; the send methods call it before each execute.
     */
    public static void logRequest(String logTag, HttpRequest request) {
        Logger.verbose(logTag, "Print Reques ###");

        Logger.verbose(logTag, "Print Reques RequestLine_Method : " + request.getRequestLine().getMethod());
        Logger.verbose(logTag, "Print Reques RequestLine_Uri : " + request.getRequestLine().getUri());

        Header[] headers = request.getAllHeaders();
        for (Header header : headers) {
            Logger.verbose(logTag, "Print Reques header Name : " + header.getName() + " : " + header.getValue());
        }

        ProtocolVersion protocol = request.getProtocolVersion();
        Logger.verbose(logTag, "Print Reques ProtocolVersion : " + String.valueOf(protocol));

        HttpParams params = request.getParams();
        if (params != null) {
            HttpHost defaultProxy = (HttpHost)params.getParameter(ConnRouteParams.DEFAULT_PROXY);
            InetAddress localAddress = ConnRouteParams.getLocalAddress(params);
            Logger.verbose(logTag,
                    "Print Reques " + ConnRouteParams.DEFAULT_PROXY + " : "
                            + (defaultProxy == null ? "none" : defaultProxy.toHostString()));
            Logger.verbose(logTag, "Print Reques " + ConnRouteParams.LOCAL_ADDRESS + " : "
                    + (localAddress == null ? "none" : localAddress.toString()));
        }

        Logger.verbose(logTag, "###");
    }

    /**
     * Logs the response's headers, protocol, route parameters and status line at info level. Any
     * exception while reading them is caught and logged, so logging does not fail the send.
     */
    public static void logResponse(String logTag, HttpResponse response) {
        Logger.info(logTag, "Print response ###");

        try {
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
                Logger.info(logTag, "Print response header Name : " + header.getName() + " : "
                        + header.getValue());
            }

            ProtocolVersion protocol = response.getProtocolVersion();
            Logger.info(logTag, "Print response ProtocolVersion : " + String.valueOf(protocol));

            HttpParams params = response.getParams();
            if (params != null) {
                HttpHost defaultProxy = (HttpHost)params.getParameter(ConnRouteParams.DEFAULT_PROXY);
                InetAddress localAddress = ConnRouteParams.getLocalAddress(params);
                Logger.info(logTag,
                        "Print response " + ConnRouteParams.DEFAULT_PROXY
                                + " : "
                                + (defaultProxy == null ? "none" : defaultProxy.toHostString()));
                Logger.info(logTag, "Print response " + ConnRouteParams.LOCAL_ADDRESS
                        + " : "
                        + (localAddress == null ? "none" : localAddress.toString()));

            }

            StatusLine statusLine = response.getStatusLine();
            Logger.info(logTag, "Print response StatusLine : " + statusLine.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.warn(logTag, "Print response error.");
        }

        Logger.info(logTag, "###");

    }
}
