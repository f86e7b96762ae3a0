package com.pelvetor.network.http;

import com.pelvetor.comtools.LogUtils;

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

public class HttpRequester {

	public static class HttpResult {
		private HttpResponse response;
		private HttpClient client;
		private HttpRequestBase request;
		private InputStream stream;

		public HttpResult(HttpResponse response, HttpClient client, HttpRequestBase request) {
			this.response = response;
			this.client = client;
			this.request = request;
		}

		public int getStatusCode() {
			return response.getStatusLine().getStatusCode();
		}

		public InputStream getContentStream() {
			// A body stream is only opened for status codes below 300; others yield null. The
			// first stream is cached, so later calls return the same one. Any error while getting
			// the content is logged and leaves null.
			if (stream == null && getStatusCode() < 300) {
				HttpEntity entity = response.getEntity();
				try {
					stream = entity.getContent();
				} catch (Exception e) {
					LogUtils.logException(e);
				}
			}
			return stream;
		}
	}

	public static HttpResult fetch(String url) {

		HttpRequestBase request = new HttpGet(url);

		return execute(url, request);
	}

	/**
	 * Retries as long as the client's retry handler agrees. Each exception is handed on as an
	 * IOException (others wrapped in one) and counted from 1 before the handler is asked. Returns
	 * null once the handler declines.
	 */
	private static HttpResult execute(String url, HttpRequestBase request) {
		HttpResult result;

		DefaultHttpClient httpClient = http.HttpClients.createHttpClient(url.startsWith("https://"));

		// One context is reused for every attempt, so the retry handler sees the same context each
		// time.
		SyncBasicHttpContext localContext = new SyncBasicHttpContext(new BasicHttpContext());

		HttpRequestRetryHandler retryHandler = httpClient.getHttpRequestRetryHandler();

		boolean retry = true;
		int retryCount = 0;

		// A null response is retried without counting against the retry handler
		while (retry) {
			try {
				HttpResponse response = httpClient.execute(request, localContext);
				if (response != null) {
					return result = new HttpResult(response, httpClient, request);
				}
			} catch (Exception e) {
				IOException exception = e instanceof IOException ? (IOException) e : new IOException(e.getMessage());
				retryCount++;
				retry = retryHandler.retryRequest(exception, retryCount, localContext);
				LogUtils.logException(e);
			}
		}

		// The client is shut down only when retrying stops. On success it stays open and is
		// referenced from the HttpResult.
		http.HttpClients.shutdownClient(httpClient);
		return null;
	}
}
