/*
 * Runs a request on a new DefaultHttpClient, retrying failed attempts while the client's retry
 * handler allows, and returns the response with its client and request in a FetchResult. The
 * caller owns that client and shuts it down after reading. fetch itself shuts the client down only
 * when it gives up and returns null. FetchResult opens the response body lazily, and only for
 * statuses below 300.
 */
package http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import util.Logger;

/**
 * HTTP 请求工具类
 */
public class HttpFetcher {
    public static FetchResult fetch(String url) {
        return fetch(url, new HttpGet(url));
    }

    public static FetchResult fetch(String url, HttpRequestBase request) {
        //主要是利用了DefaultHttpClient
        DefaultHttpClient client = HttpClients.createHttpClient(url.startsWith("https://"));
        BasicHttpContext context = new BasicHttpContext();
        // One synchronized context serves every attempt, so the retry handler sees the state left
        // by earlier tries.
        BasicHttpContext syncContext = new SyncBasicHttpContext(context);
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        boolean shouldFetch = true;
        int tryCount = 0;
        while (shouldFetch) {
            try {
                HttpResponse response = client.execute(request, syncContext);
                //响应信息都在 FetchResult 里面
                if (response != null) {
                    return new FetchResult(response, client, request);
                }
            } catch (Exception e) {
                //由重试策略决定是否继续请求
                IOException ioException = e instanceof IOException ? (IOException) e : new IOException(e.getMessage());
                tryCount++;
                shouldFetch = retryHandler.retryRequest(ioException, tryCount, syncContext);
                Logger.e(e);
            }
        }
        // Reached only after the retry handler refuses another attempt.
        HttpClients.shutdownClient(client);
        return null;
    }

    //数据访问
    public static class FetchResult {
        public HttpResponse response;
        public HttpClient client;
        public HttpRequestBase request;
        public InputStream stream;

        public FetchResult(HttpResponse response, HttpClient client, HttpRequestBase request) {
            this.response = response;
            this.client = client;
            this.request = request;
        }

        public InputStream getStream() {
            // The body is opened at most once and only when the status is below 300: 200 opens it,
            // while 304 or 404 give null. Later calls return the same stream object, even after it
            // has been read.
            if (stream == null && getStatusCode() < 300) {
                HttpEntity entity = response.getEntity();
                try {
                    stream = entity.getContent();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
            return stream;
        }

        /**
         * HttpEntity reports a negative length when the size is unknown, as with chunked
         * responses.
         */
        public long getContentLength() {
            HttpEntity entity = response.getEntity();
            return entity.getContentLength();
        }

        public int getStatusCode() {
            return response.getStatusLine().getStatusCode();
        }
    }
}
