/*
 * Sends one JSON request for a subclass and hands the answer back through the subclass hooks and
 * an optional Listener. The subclass supplies the header type, URL and body. A run first reads a
 * cached answer if caching is on, then builds the request with the common header fields and posts
 * it as a form field. postFinish then reads the "result" code: on "0000" it caches the text and
 * stores its "body" part, and on any other code it reports an error. Network failures go through
 * postError instead.
 */
package com.pelvetor.network;

import android.net.http.AndroidHttpClient;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.cache2.CacheContract.CacheEntry;
import com.pelvetor.cache2.FileCache;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetRequest {

	/**
	 * Each instance has its own single worker thread, so repeated startAsynchronized calls on one
	 * object queue up and run one after another, each reading the cache and then posting.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	/**
	 * Default timeout in milliseconds (15 * 1000 = 15000); postUrl applies timeOut to both the
	 * connection and the socket read.
	 */
	private int BASE_TIMEOUT = 15 * 1000;
	private int timeOut = BASE_TIMEOUT;
	private boolean needCache = false;
	/**
	 * Holds the "body" object of the last cached or successful response. It is overwritten by
	 * readLocalData and by postFinish on result "0000", and left as it was on errors.
	 */
	private JSONObject body;
	private Listener listner;

	protected abstract String getHeaderType();

	protected abstract String getPostUrl();

	protected abstract JSONObject getPostBody();

	protected abstract void onFinish();
	
	protected abstract void onError(String result);
	
	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	/**
	 * Runs the cache read and the post on the calling thread, so it returns only after the
	 * listener has heard the outcome.
	 */
	public void startSynchronized() {
		readLocalData();
		post();
	}

	public void startAsynchronized() {
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				readLocalData();
				post();
			}
		});
	}

	/**
	 * The cache key is built from the header type, the post body's JSON text and the URL, the same
	 * way as in saveLocalData; a request whose body text differs uses a different entry.
	 */
	private void readLocalData() {
		if (needCache) {
			CacheEntry entry = new CacheEntry();
			entry.keyLast = getPostUrl();
			entry.keyFirst = getHeaderType();
			entry.keyMiddle = getPostBody().toString();
			FileCache cache = new FileCache();
			String fileString = cache.load(entry);
			if (!(fileString == null)) {
				try {
					// The entry holds the whole response text saved by postFinish, so only its
					// "body" part is taken; an entry that does not parse is logged and the
					// listener is not called.
					JSONObject json = new JSONObject(fileString);
					body = json.optJSONObject("body");
					// This fires before the network post, so a listener may get onLocalData and
					// later onFinish or onError for the same run.
					if (listner != null)
						listner.onLocalData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called only from postFinish on result "0000", so error answers never replace a cached entry.
	 */
	private void saveLocalData(String result) {
		if (needCache) {
			CacheEntry entry = new CacheEntry();
			entry.keyLast = getPostUrl();
			entry.keyFirst = getHeaderType();
			entry.keyMiddle = getPostBody().toString();
			entry.content = result;
			FileCache cache = new FileCache();
			cache.save(entry);
		}
	}

	public void setListner(Listener listner) {
		this.listner = listner;
	}

	public enum ErrorType {
		TimeOut, DisConnection, ServiceError, UserCancel, UserNameError, FileNotExist, DownloadMax
	}

	public interface Listener {
		public void onFinish();
		public void onLocalData();
		public void onError(ErrorType e);
	}

	protected int getTimeout() {
		return timeOut;
	}

	/**
	 * Milliseconds; read through getTimeout at post time, so it applies from the next post on.
	 */
	public void settimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	protected JSONObject getBody() {
		return body;
	}

	/**
	 * Fills the common header fields; a JSONException stops at the failing key and the request is
	 * still sent with the fields put before it.
	 */
	private void setRequestHead(JSONObject requestObject, String headerType) {
		try {
			String account = DocinConfig.userId;
			String userToken = DocinConfig.userToken;
			requestObject.put("account", account);
			requestObject.put("pwd", userToken);
			requestObject.put("uid", DocinApplication.getInstance().uid);
			requestObject.put("engine_id", "Android_BookStore");
			requestObject.put("version", "7.00");
			requestObject.put("type", headerType);
			requestObject.put("device_info", DeviceInfo.getInstannce()
					.getJsonString());

			JSONObject extraInfoJSONObj = new JSONObject();
			extraInfoJSONObj.put("app_version", Logger.getVersionName(DocinApplication
					.getInstance().getLastActivity()));
			requestObject.put("extra_info", extraInfoJSONObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void post() {
		// Refreshed first so account and token are read from DocinConfig's current values when the
		// header is built.
		DocinConfig.refreshLoginState();
		JSONObject requestObject = new JSONObject();
		setRequestHead(requestObject, getHeaderType());
		try {
			requestObject.put("body", getPostBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postUrl(requestObject, getPostUrl(), getTimeout());
	}

	/**
	 * The whole JSON goes as one form field named "value", url-encoded as UTF-8, to the URL from
	 * AppUtils.resolveUrl with its host name set as the Host header.
	 */
	private void postUrl(JSONObject postBody, String postUrl, int timeout) {
		Logger.debug("timestamp", "original request: " + postBody.toString());
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		AppUtils.UrlBean urlBean = AppUtils.resolveUrl(postUrl);
		HttpPost request = new HttpPost(urlBean.url);
		request.setHeader("Host", urlBean.hostName);
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		request.setParams(httpParams);

		if (postBody != null) {
			try {
				Logger.log("STR : " + postBody.toString());
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair param = new BasicNameValuePair("value",
						postBody.toString());
				params.add(param);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				entity.setContentType("application/x-www-form-urlencoded;charset=utf-8");
				request.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// A protocol or IO failure leaves response null, which is reported as ConnectError.
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (response == null) {
			httpClient.close();
			postError("ConnectError");
		} else {
			HttpEntity entity = response.getEntity();
			BufferedReader reader;
			StringBuilder builder = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"));
				String line = "";
				// readLine drops line breaks, so a reply spread over several lines is joined into
				// one string before parsing.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				httpClient.close();
				postError("Timeout");
				e.printStackTrace();
				return;
			} catch(Exception e){
				e.printStackTrace();
				httpClient.close();
				postError("ConnectError");
				return;
			}
			httpClient.close();
			Logger.log("END : " + builder.toString());
			postFinish(builder.toString());
		}
	}

	/**
	 * Results "1003" and "1006" send a broadcast first. On "0000" the raw text is cached and body
	 * replaced, then the subclass onFinish runs before the listener's. Any other code goes to
	 * onError, including "" when the key is missing, since optString returns "", and the listener
	 * gets ServiceError.
	 */
	public void postFinish(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String retString = json.optString("result");
			if ("1003".equals(retString) || "1006".equals(retString)) {
				BroadcastManager.getInstance().sendBroadcast();
			}
			if ("0000".equals(retString)) {
				saveLocalData(result);
				body = json.optJSONObject("body");
				onFinish();
				if (listner != null)
					listner.onFinish();
			} else {
				this.onError(retString);
				if (listner != null)
					listner.onError(ErrorType.ServiceError);
			}
		} catch (Exception e) {
			this.onError("NET ERROR!");
			if (listner != null)
				listner.onError(ErrorType.ServiceError);
			e.printStackTrace();
		}
	}

	/**
	 * Only "ConnectError" maps to DisConnection; any other string, such as "Timeout", maps to
	 * TimeOut.
	 */
	private void postError(String error) {
		this.onError(error);
		if (listner != null) {
			if (error.equals("ConnectError"))
				listner.onError(ErrorType.DisConnection);
			else
				listner.onError(ErrorType.TimeOut);
		}
	}

}
