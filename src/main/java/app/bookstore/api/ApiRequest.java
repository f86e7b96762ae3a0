/*
 * Base for JSON POST calls to the bookstore server. performRequest merges fixed account and device
 * fields with the subclass's buildBody result under "body", posts the whole object synchronously,
 * and routes the reply through handleResponse or handleFailure. Subclasses supply the URL, api
 * name and body, plus the onSuccess and onRequestMessage hooks. The listener gets either onFinish
 * or one onError mapped to ErrorCode2. The "body" of a successful reply is kept for getBody, and
 * start runs the whole chain on the instance's own single-thread executor.
 */
package app.bookstore.api;

import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import app.util.AppConfig;
import app.util.AppUtils;
import app.model2.DeviceInfo;
import app.dialog.LoginDialogManager;
import okhttp3.Request;
import okhttp3.Response;
import app.builder.HttpHeaders;
import app.builder.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;
import util.Logger2;

public abstract class ApiRequest {

	/**
	 * Optional; every callback site checks it for null, so a request with no listener still runs
	 * its onSuccess and onRequestMessage hooks.
	 */
	public RequestListener listener;
	/**
	 * Set only when result is "0000"; a failed reply leaves any earlier value in place.
	 */
	public JSONObject body;

	public final void onComplete() {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Blocks the calling thread until the reply is handled. If buildBody returns null, org.json's
	 * put removes the key, so the request goes out without "body".
	 */
	public final void performRequest() {
		AppConfig.updateUserInfo();
		JSONObject completeParams = new JSONObject();
		fillParams(completeParams, getApiName());
		try {
			JSONObject preparedBody = buildBody();
			completeParams.put("body", preparedBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest(completeParams, getUrl(), getTimeout());
	}

	/**
	 * type carries the api name; a JSONException stops filling at that field, so the keys after it
	 * are left out.
	 */
	public final void fillParams(JSONObject completeParams, String type) {
		try {
			completeParams.put("account", AppConfig.userId);
			completeParams.put("pwd", AppConfig.userNickname);
			completeParams.put("uid", DocinApplication.getInstance().uid);
			completeParams.put("engine_id", "Android_BookStore");
			completeParams.put("version", "7.36");
			completeParams.put("type", type);
			completeParams.put("device_info", DeviceInfo.getInstannce()
					.getJsonString());
			JSONObject extraInfo = new JSONObject();
			extraInfo.put("app_version",
					Logger2.getAppVersion(AppContext.getContext()));
			completeParams.put("extra_info", extraInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int connectTimeout = 15000;

	/**
	 * Returned by getTimeout and changed by setTimeout; sendRequest applies it as the read timeout
	 * in milliseconds, so 15000 means 15 s.
	 */
	public int readTimeout = 15000;

	public final void sendRequest(JSONObject completeParams, String url, int timeout) {
		AppUtils.UrlBean urlBean = AppUtils.buildUrlBean(url);
		String responseBody = null;
		try {
			HttpHeaders headerParameter = new HttpHeaders();
			headerParameter.put("value", completeParams.toString());
			HttpHeaders headerParameter1 = new HttpHeaders();
			headerParameter1.put("Host", urlBean.hostName);
			Request request = RequestBuilder.buildPostRequest(urlBean.url, headerParameter1, headerParameter);
			// newBuilder makes a per-call copy of the shared client, so this read timeout does not
			// change it for other callers.
			Response response = ApiClient.getInstance().getClient().newBuilder()
					.readTimeout(timeout, TimeUnit.MILLISECONDS).build()
					.newCall(request).execute();
			if (null == response) {
				handleFailure("ConnectError");
			} else {
				// string() reads the whole reply into memory; parsing and listener dispatch happen
				// in handleResponse, which catches its own errors.
				responseBody = response.body().string();
				handleResponse(responseBody);
			}
		} catch (Exception ex) {
			handleFailure("ConnectError");
			ex.printStackTrace();
		}
	}

	public void execute2() {
		performRequest();
	}

	/**
	 * One worker per instance, so repeated calls to start on the same object run one after
	 * another.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();

	public void start() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// The final hook runs on the worker thread right before the request.
				onComplete();
				performRequest();
			}
		});
	}

	/**
	 * Reports the text to the subclass first; "ConnectError" maps to DisConnection and any other
	 * text to TimeOut.
	 */
	public final void handleFailure(String responseString) {
		onRequestMessage(responseString);
		if (listener != null) {
			if (responseString.equals("ConnectError")) {
				listener.onError(ErrorCode2.DisConnection);
			} else {
				listener.onError(ErrorCode2.TimeOut);
			}
		}
	}

	// "0000" is success; 1003/1006 also open the login dialog
	public void handleResponse(String responseString) {
		try {
			JSONObject response = new JSONObject(responseString);
			String result = response.optString("result");
			// The dialog is opened before the success check, so a 1003 or 1006 reply also reaches
			// onRequestMessage and onError.
			if ("1003".equals(result) || "1006".equals(result)) {
				LoginDialogManager.getInstance().showLoginDialog();
			}
			if ("0000".equals(result)) {
				body = response.optJSONObject("body");
				onSuccess();
				if (listener != null) {
					listener.onFinish();
				}
			} else {
				onRequestMessage(result);
				if (listener != null) {
					JSONObject body1 = response.optJSONObject("body");
					// A reason containing "书籍ID" becomes FileNotExist; an empty or missing reason,
					// or any other text, gives ServiceError.
					if (body1 != null && body1.has("reason")) {
						String reason = body1.optString("reason");
						if (!TextUtils.isEmpty(reason)
								&& reason.contains("书籍ID")) {
							listener.onError(ErrorCode2.FileNotExist);
						} else {
							listener.onError(ErrorCode2.ServiceError);
						}
					} else {
						listener.onError(ErrorCode2.ServiceError);
					}

				}
			}
		} catch (Exception ex) {
			onRequestMessage("NET ERROR!");
			if (listener != null) {
				listener.onError(ErrorCode2.ServiceError);
			}
			ex.printStackTrace();
		}
	}

	public int getTimeout() {
		return readTimeout;
	}

	public abstract String getUrl();

	public abstract String getApiName();

	public JSONObject getBody() {
		return body;
	}

	public abstract JSONObject buildBody();

	public abstract void onRequestMessage(String message);

	public abstract void onSuccess();

	public interface RequestListener {

		public void onFinish();

		public void onError(ErrorCode2 errorMsg);

	}

	public enum ErrorCode2 {
		TimeOut, DisConnection, ServiceError, UserCancel, UserNameError, FileNotExist, DownloadMax
	}

	public void setTimeout(int timeOut) {
		readTimeout = timeOut;
	}
}
