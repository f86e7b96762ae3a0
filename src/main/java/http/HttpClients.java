/*
 * Builds and tears down Apache HttpClient instances and their GET/POST requests. createParams
 * holds the shared timeouts and pool limits, createTlsClient attaches TlsSocketFactory for https,
 * and createGet/createPost add Host and Docin-User-Agent headers derived through
 * AppUtils.buildUrlBean. get and post each run one request and return client, request and response
 * together in an HttpExchange; the caller then releases the client with shutdownClient after
 * reading the response.
 */
package http;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import app.util.AppUtils;
import util.AppContext;
import util.Logger2;

/**
 * Http Client 相关工具
 */
public class HttpClients {

    /**
     * A null client is ignored. An AndroidHttpClient is closed through its own close(), and any
     * other client has its connection manager shut down, which closes its pooled connections.
     */
    public static void shutdownClient(HttpClient client) {
        if (client != null) {
            if (client instanceof AndroidHttpClient) {
                AndroidHttpClient httpClient = (AndroidHttpClient) client;
                httpClient.close();
            } else {
                client.getConnectionManager().shutdown();
            }
        }
    }


    /**
     * The cast holds because createTlsClient returns a DefaultHttpClient on success and also in
     * its fallback.
     */
    public static DefaultHttpClient createHttpClient(boolean isTls) {
        HttpParams params = createParams();
        if (isTls) {
            return (DefaultHttpClient) createTlsClient(params);
        } else {
            return new DefaultHttpClient(params);
        }

    }

    /**
     * The request targets bean.url, and the Host header is set explicitly from bean.hostName
     * instead of being left to come from that URL.
     */
    public static HttpGet createGet(String url) {
        AppUtils.UrlBean bean = AppUtils.buildUrlBean(url);
        HttpGet httpGet = new HttpGet(bean.url);
        httpGet.setHeader("Host", bean.hostName);
        httpGet.setHeader("Docin-User-Agent", "docinbookshelf/android/" + Logger2.getVersionName(AppContext.get()));
        return httpGet;
    }

    /**
     * Only the "https" prefix decides which client is built. https URLs get the TLS client with
     * createParams; any other URL gets an AndroidHttpClient with the user agent "Android". Both
     * then get 10000 ms connect and read timeouts.
     */
    public static HttpClient createClient(String url) {
        //create HttpClient
        HttpClient client;
        if (url.startsWith("https")) {
            client = createTlsClient(createParams());
        } else {
            client = AndroidHttpClient.newInstance("Android");
        }
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        return client;
    }

    public static HttpParams createParams() {
        final HttpParams params = new BasicHttpParams();
        // With stale checking off, a pooled connection is reused without first being tested; one
        // that the server has already closed fails on first use instead.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // With Expect: 100-continue, a POST sends its headers first and waits for the server to
        // agree before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Redirects are not followed, so a 3xx response comes back to the caller unchanged.
        HttpClientParams.setRedirecting(params, false);
        // A request waits up to 10 * 1000 = 10,000 ms for a free pooled connection; with at most
        // 10 connections per route and 10 in total, an eleventh concurrent request waits here.
        ConnManagerParams.setTimeout(params, 10 * 1000);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setMaxTotalConnections(params, 10);
        return params;
    }

    public static HttpPost createPost(String url, HttpEntity entity) {
        AppUtils.UrlBean bean = AppUtils.buildUrlBean(url);
        HttpPost httpPost = new HttpPost(bean.url);
        httpPost.setHeader("Host", bean.hostName);
        httpPost.setHeader("Docin-User-Agent", "docinbookshelf/android/" + Logger2.getVersionName(AppContext.get()));
        // With a null entity the POST is sent with no body.
        if (entity != null) {
            httpPost.setEntity(entity);
        }
        return httpPost;
    }

    /**
     * 发送 GET 请求，返回的 client 由调用方负责关闭。
     */
    public static HttpExchange get(String url) throws IOException {
        HttpClient client = createClient(url);
        HttpGet get = createGet(url);
        HttpResponse response;
        try {
            // On an IOException the client is shut down before the exception is rethrown, so the
            // caller gets no client to close. On success the caller owns the client in the
            // returned HttpExchange.
            response = client.execute(get);
        } catch (IOException e) {
            shutdownClient(client);
            throw e;
        }
        return new HttpExchange(client, get, response);
    }

    /**
     * 发送 POST 请求，返回的 client 由调用方负责关闭。
     */
    public static HttpExchange post(String url, HttpEntity entity) throws IOException {
        HttpClient client = createClient(url);
        HttpPost post = createPost(url, entity);
        HttpResponse response;
        try {
            // Same ownership rule as get: the client is shut down here only when execute throws an
            // IOException.
            response = client.execute(post);
        } catch (IOException e) {
            shutdownClient(client);
            throw e;
        }
        return new HttpExchange(client, post, response);
    }

    public static HttpClient createTlsClient(HttpParams paramBean) {
        try {
            // The key store is loaded empty (null stream, null password). TlsSocketFactory's
            // sockets come from its own SSLContext, not from this store.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            // Browser-compatible checking lets a wildcard certificate match subdomains at any
            // depth. TlsSocketFactory applies this check after each layered handshake.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            // Default ports are 80 for plain http and 443 for https when a URL gives none.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // The thread-safe manager lets one client serve several threads, within the pool
            // limits set in paramBean.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(paramBean, registry);
            return new DefaultHttpClient(ccm, paramBean);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Bundles what a caller needs to read the response and then pass client to shutdownClient.
     */
    public static class HttpExchange {
        public HttpClient client;
        public HttpRequestBase request;
        public HttpResponse response;

        public HttpExchange(HttpClient client, HttpRequestBase request, HttpResponse response) {
            this.client = client;
            this.request = request;
            this.response = response;
        }
    }
}
