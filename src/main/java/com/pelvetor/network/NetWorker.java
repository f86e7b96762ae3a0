/*
 * Performs blocking JSON POST requests and returns the server's reply as raw text. requestJson
 * first checks, through ensureLogin, that the stored account has session data. It then sends the
 * JSON as a url-encoded form field and reads the reply. Failures come back as fixed JSON strings
 * with negative retcodes rather than as exceptions. logError shows debug toasts on the main
 * thread, so it can be called from the thread that runs the request.
 */
package com.pelvetor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvetor.broadcast.BroadcastManager;
import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.UserSession;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.OAuthLoginManager;
import app.share.DocinRemoteHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorker {
	private final String logTag = "NetWoker";
	/**
	 * Fixed replies returned in place of server text, so callers can parse them like a real answer
	 * and read result.retcode.
	 */
	private final String serverErrorResult = "{result:{retcode:'-1'}}";
	private final String connectTimeoutResult = "{result:{retcode:'-2'}}";
	private final String loginFailedResult = "{result:{retcode:'-3'}}";
	private final String parseErrorResult = "{result:{retcode:'-4'}}";
	
	/**
	 * Both in milliseconds, set on the client's parameters for each call.
	 */
	private final int connectTimeout = 15000;
	private final int socketTimeout = 15000;
	
	private Context context;
	public NetWorker(Context context) {
		this.context = context;
	}
	/**
	 * Returns the response text on HTTP 200, loginFailedResult, serverErrorResult or
	 * connectTimeoutResult, or null when another exception comes before the text is read. For
	 * example, an IOException from execute leaves param null. A 200 reply that is not JSON is
	 * still returned, because param is set before parsing.
	 */
	public String requestJson(JSONObject postBody, String postUrl) {
		String param = null;
		Logger.info(logTag, "requestJson：" + postBody);
		Logger.info(logTag, "requestUrl：" + postUrl);
		if(!ensureLogin()) {
			param = loginFailedResult;
			logError(param);
			return param;
		}
		AndroidHttpClient httpClient = null;
		try {
			httpClient = AndroidHttpClient.newInstance("Android");
			httpClient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, connectTimeout);
			httpClient.getParams().setParameter(
					HttpConnectionParams.SO_TIMEOUT, socketTimeout);
				
			AppUtils.UrlBean urlBean = AppUtils.resolveUrl(postUrl);
			HttpPost request = new HttpPost(urlBean.url);
			request.setHeader("Host",urlBean.hostName);

			if (postBody != null) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair param2 = new BasicNameValuePair("value",
						postBody.toString());
				params.add(param2);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				entity.setContentType("application/x-www-form-urlencoded;charset=utf-8");
				request.setEntity(entity);
			}
			// Blocks the calling thread until the reply arrives or a timeout fires.
			HttpResponse response = httpClient.execute(request);
			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				Logger.info(logTag, "状态码：" + status);
				if (status == HttpStatus.SC_OK) {
						param = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						// Parsed only to look for results 1003 and 1006; the returned value is
						// still the unparsed text.
						JSONObject jsonObject = new JSONObject(param);
						String result = jsonObject.optString("result");
						// 1003 and 1006 are answered with a broadcast
						if("1003".equals(result) || "1006".equals(result)) {
							BroadcastManager.getInstance().sendBroadcast();
						}
						Logger.info(logTag, "结果：" + param);
				} else {
					// The body of a non-200 reply is dropped by aborting the request and is never
					// returned.
					if (request != null) {
						request.abort();
					}
					param = serverErrorResult;
					logError("statusCode = " + status);
				}
			} else {
				logError("HttpResponse == null");
				param = serverErrorResult;
			}
		} catch (ConnectTimeoutException e) {
			param = connectTimeoutResult;
			logError("ConnectTimeoutException");
		} catch(UnsupportedEncodingException e) {
			logError("UnsupportedEncodingException");
			e.printStackTrace();
		} catch(IOException e) {
			logError("IOException");
			e.printStackTrace();
		} catch(JSONException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		httpClient.close();
		return param;
	}
	
	// Logs in again when the stored account lacks its session data.
	private boolean ensureLogin() {
		// Starts true, so an account whose session does not refresh, or that already has both
		// token and VIP status, passes without a login call.
		boolean result = true;
		CloudAccount account = new CloudAccount(context);
		if(account.refreshSession()) {
			if(TextUtils.isEmpty(account.sessionToken)
					|| TextUtils.isEmpty(account.vipStatus)) {
				// The login reply must be non-empty JSON; an empty string, or any exception while
				// applying it, makes the method return false.
				String log = DocinRemoteHelper.loginWithChannel(account.userId,account.userName, "");
				if(log.length() != 0){
					try {
						JSONObject json=new JSONObject(log);
						DocinApplication.getInstance().uid = json.optString("uid");
						String url = json.optString("photo");
						String nickname = json.optString("nickname");
						// Loads the photo from the returned URL and caches it under the account's
						// id and name before the login state is saved.
						Bitmap bitmap = DocinRemoteHelper.decodeImageSource(url);
						DocinRemoteHelper.saveCachedBitmap(account.userId, account.userName,
								bitmap);
						OAuthLoginManager.saveLoginState(context,
								account.userId, account.userName, nickname);
						// The outcome of this request does not change the return value, and its
						// errors are ignored. On success, a non-blank uid is stored on the
						// application and in the shelf database under the session token, and the
						// user session cache is cleared.
						DocinApplication.getInstance().bsNetWoker.getAccountInfo(
							new NetCallback.AccountInfoCallback() {
								
								@Override
								public void onError(String error) {
									
								}
								
								@Override
								public void onFinish(UserInfo2 userInfo) {
									String uid = userInfo.getObletec_userId();
									if(uid != null && uid.trim().length() > 0) {
										DocinApplication.getInstance().setObletec_uid(uid);
										ShelfDatabase.getInstance().updateObletecUserByUid(account.sessionToken,uid);
										UserSession.getInstance().clearCache();
									}
								}
							}, DocinApplication.getInstance().uid);
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Posting to a Handler on the main looper lets background threads call this; nothing shows
	 * unless Logger.isDebug is set when the Runnable runs.
	 */
	private void logError(final String msg) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(Logger.isDebug)
					ToastUtils2.showToast(context, msg);	
			}
		});
	}
}
