/*
 * Signs a user in through one of four external login services, then stores the resulting account
 * locally. Each login method posts token data to a service-specific URL with postRequest and reads
 * a username and password from the JSON reply. It then asks DocinRemoteHelper for a profile under
 * a channel code and hands the result to saveLoginState. The login methods and saveLoginState
 * share DocinApplication's uid field, which every path writes before calling saveLoginState.
 * Outcomes are the strings "success", "connecterror" or "offline", which are returned and, where a
 * callback is given, also passed to it.
 */
package com.pelvetor.oauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;

import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.CloudSync;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.account.UserSession;
import util.AppContext;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import app.startup.DeviceInfoSubmitter;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.share.DocinRemoteHelper;
import com.pelvetor.oauth.tools.QQParams;
import com.pelvetor.oauth.tools.RenRenParams;
import app.share.WeiboUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginManager {

	/**
	 * Receives the same result string the login method returns, on the same thread, just before it
	 * returns.
	 */
	public interface LoginCallback {
		void onResult(String result);
	}

	/**
	 * Delegates to the platform's default hostname verifier; hostnameVerifierFor wraps it.
	 */
	public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String paramString, SSLSession paramSSLSession) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
		}
	};

	/**
	 * Checks the certificate against hostName instead of the host the connection reports, falling
	 * back to the reported host when hostName is null or empty, so the match uses the same name
	 * sent in the Host header even when urlBean.url names another host.
	 */
	private static HostnameVerifier hostnameVerifierFor(final String hostName) {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String paramString, SSLSession paramSSLSession) {
				String host = TextUtils.isEmpty(hostName) ? paramString : hostName;
				return hostnameVerifier.verify(host, paramSSLSession);
			}
		};
	}

	/**
	 * post请求
	 * compress压缩
	 */
	public static String postRequest(String getUrl, String msg, String charSet)  throws IOException{
		// resolveUrl yields both the URL actually opened and the host name used for the Host
		// header and the certificate check.
		AppUtils.UrlBean urlBean = AppUtils.resolveUrl(getUrl);
		URL url;
		url = new URL(urlBean.url);
		HttpURLConnection httpConnection;
		if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
			// Installs a default TLS socket factory before opening the connection; this repeats on
			// every HTTPS request.
			trustAllCertificates();
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(hostnameVerifierFor(urlBean.hostName));
			httpConnection = https;
		} else {
			httpConnection = (HttpURLConnection) url.openConnection();
		}
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("POST");
		httpConnection.setUseCaches(false);
		httpConnection.setInstanceFollowRedirects(true);
		httpConnection.addRequestProperty("Host", urlBean.hostName);
        httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpConnection.setRequestProperty("User-Agent","");
		// Ten-second limits on connecting and on each read; a read timeout reaches the caller as
		// an IOException.
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(10000);
		try {
			// A failure here is only printed; getOutputStream below connects again and throws
			// IOException to the caller if that also fails.
			httpConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// writeBytes keeps only the low eight bits of each char, so msg must already be
		// URL-encoded ASCII; charSet applies only to the reply.
		DataOutputStream out = new DataOutputStream(httpConnection.getOutputStream());
		out.writeBytes(msg);
		out.flush();
		out.close();

		// An error body, when the server sent one, is read in place of the normal body, so the
		// caller gets the server's error text as the result rather than an exception.
		InputStream errorStream = httpConnection.getErrorStream();
		if (errorStream == null)
			errorStream = httpConnection.getInputStream();
		InputStream inputStream = null;
		if(errorStream != null){
			String contentEncoding = httpConnection.getContentEncoding();
			// Only a Content-Encoding of exactly "gzip" is unwrapped; any other encoding is read
			// as-is.
			if("gzip".equals(contentEncoding))
				inputStream = new GZIPInputStream(errorStream);
			else
				inputStream = errorStream;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
		String inputLine;
		StringBuilder result = new StringBuilder();
		try {
			// Lines are joined without separators, so a reply of "a\nb" comes back as "ab".
			while ((inputLine = reader.readLine()) != null) {
				result.append(inputLine);
			}
		} finally {
			// Closing the reader also closes the stream, and the connection is released even when
			// reading throws.
			reader.close();
			httpConnection.disconnect();
		}
		return result.toString();
	}


	/**
	 * get请求
	 */
	public static String getRequest(String getUrl, String secdata, String charSet) throws IOException {
		// secdata is appended to getUrl unchanged, so any separator and encoding are the caller's
		// job.
		AppUtils.UrlBean urlBean = AppUtils.resolveUrl(getUrl + secdata);
		URL url;
		url = new URL(urlBean.url);
		HttpURLConnection httpConnection;
		if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
			trustAllCertificates();
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(hostnameVerifierFor(urlBean.hostName));
			httpConnection = https;
		} else {
			httpConnection = (HttpURLConnection) url.openConnection();
		}
        // 设置请求头
        httpConnection.setRequestProperty("User-Agent", "");
        // Unlike postRequest, no timeouts are set here, so the platform defaults apply.
        httpConnection.setRequestProperty("Host", urlBean.hostName);
		// Only a connect failure maps to "offline"; failures while reading throw IOException to
		// the caller.
		try {
			httpConnection.connect();
		} catch (Exception e) {
			e.printStackTrace();
			return "offline";
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), charSet));
		String inputLine;
		StringBuilder result = new StringBuilder();
		while ((inputLine = reader.readLine()) != null) {
			result.append(inputLine);
		}
		reader.close();
		httpConnection.disconnect();
		String resultStr = result.toString();
        return resultStr;
	}

	/**
	 * 使用系统默认证书校验
	 */
	public static void trustAllCertificates() {
		// A context initialised with null key and trust managers uses the platform defaults;
		// setting it as the process-wide default affects every HttpsURLConnection opened
		// afterwards. On failure the exception is printed and the previous default stays.
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    /**
     * 微信登录
     */
    public static String loginWithCode(Context context, String code, LoginCallback callback) {
        // The code is concatenated into the form body without encoding, so it must hold no "&" or
        // "=" of its own.
        String postData = "code=" + code + "&platform=android&version=" + Logger.getVersionName(AppContext.getContext()) + "&appname=bookshelf";
        String result;
        try {
            result = postRequest(AppConfig.weixinLoginUrl, postData, Xml.Encoding.UTF_8.toString());
            // An empty reply counts as a connection error; a reply of exactly "offline" is passed
            // through unchanged.
            if (TextUtils.isEmpty(result)) {
                result = "connecterror";
            } else if (!result.equals("offline")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // optInt gives 0 when retcode is missing or not a number, so a reply without
                    // retcode takes the success branch.
                    int retCode = jsonObj.optInt("retcode");
                    if(retCode == 0){
                        String username = jsonObj.optString("username");
                        String password = jsonObj.optString("password");
                        // Logs in with the returned credentials under channel "5"; the profile
                        // JSON it returns supplies uid, nickname and photo.
                        String getInfoResult = DocinRemoteHelper.loginWithChannel(username,password,"5");
                        if (getInfoResult.length() != 0) {
                            JSONObject jsonObject1 = new JSONObject(getInfoResult);
                            String uid = jsonObject1.optString("uid");
                            // saveLoginState reads the uid from DocinApplication, so this must come
                            // first; a reply without one leaves it empty, not the previous login's.
                            DocinApplication.getInstance().uid = uid;
                            String nickname = jsonObject1.optString("nickname");
                            String profileImageUrl = jsonObject1.optString("photo");
                            // The login fails only when all three fields are empty; for example, a
                            // uid with no nickname or photo still saves the account.
                            if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(nickname) && TextUtils.isEmpty(profileImageUrl)) {
                                result = "connecterror";
                            } else {
                                // The avatar is decoded from the photo URL and cached under the
                                // credentials before the login state is saved.
                                Bitmap bitmap = DocinRemoteHelper.decodeImageSource(profileImageUrl);
                                DocinRemoteHelper.saveCachedBitmap(username,password,bitmap);
                                saveLoginState(context, username, password, nickname);
                                new DeviceInfoSubmitter().submitLogin("5",uid,username,nickname,password);
                                result = "success";
                            }
                        } else {
                            // An empty profile reply still counts as success; with an empty
                            // nickname, saveLoginState keeps the username as the display name.
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            result = "success";
                        }
                    } else {
                        result = "connecterror";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = "connecterror";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "offline";
        }
        // Runs only after all saving and submitting is done, so the callback sees the final
        // outcome.
        if (callback != null) {
            callback.onResult(result);
        }
        return result;
    }

	/**
	 * 人人网登录
	 */
	public static String loginWithPlatformThree(Context context, String id, String token,
			String nickName, String ProfileUrl){
        // Unlike the other logins, no retcode is checked and there is no callback; a reply that
        // parses as JSON is used even without username or password, which then read as empty.
        String postData = RenRenParams.getUserInfoFromServiceParam(id, token);
        String result;
        try {
            result = postRequest(AppConfig.rrLoginUrl, postData, Xml.Encoding.UTF_8.toString());
            if (!result.equals("offline")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String username = jsonObj.optString("username");
                    String password = jsonObj.optString("password");
                    String getInfoResult = DocinRemoteHelper.loginWithChannel(username,password,"3");
                    Logger.log("oauth", "getInfoResult: " + getInfoResult);
                    if (getInfoResult.length() != 0) {
                        // A malformed profile reply is logged and passed on, so the result is
                        // "connecterror".
                        try {
                            JSONObject jsonObject1 = new JSONObject(getInfoResult);
                            String uid = jsonObject1.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            String realName = jsonObject1.optString("nickname");
                            // From here on, realName equals the passed nickName whenever that is
                            // non-empty.
                            if(!TextUtils.isEmpty(nickName) && !TextUtils.equals(realName,nickName)) realName = nickName; //以传入的昵称为准
                            String profileImageUrl = jsonObject1.optString("photo");
                            // The profile's photo is tried first, and the passed ProfileUrl is
                            // used only when that decodes to null.
                            Bitmap bitmap = DocinRemoteHelper.decodeImageSource(profileImageUrl);
                            if(null == bitmap)
                                bitmap = DocinRemoteHelper.decodeImageSource(ProfileUrl);
                            DocinRemoteHelper.saveCachedBitmap(username,password,bitmap);
                            saveLoginState(context, username, password, realName);
                            new DeviceInfoSubmitter().submitLogin("3",uid,username,realName,password);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            throw e2;
                        }
                    } else {
                        DocinApplication.getInstance().uid = "";
                        saveLoginState(context, username, password, "");
                    }
                    // Both branches reach "success"; only a JSONException from either parse turns
                    // the result into "connecterror".
                    result = "success";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = "connecterror";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "offline";
        }
		return result;
	}

	/**
	 * qq登录
	 */
	public static String loginWithPlatformTwo(Context context, String qqOpenId, String qqToken,
			String qqName, String qqImageUrl, LoginCallback callback){
        // QQParams receives the token before the open id, the reverse of this method's parameter
        // order.
        String postData = QQParams.getUserInfoFromServiceParam(qqToken, qqOpenId);
        String result;
        try {
            result = postRequest(AppConfig.qqLoginUrl, postData, Xml.Encoding.UTF_8.toString());
            if (!result.equals("offline")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int retCode = jsonObj.optInt("retcode");
                    // As in loginWithCode, a missing retcode reads as 0 and is accepted.
                    if(retCode == 0){
                        String username = jsonObj.optString("username");
                        String password = jsonObj.optString("password");

                        String getInfoResult = DocinRemoteHelper.loginWithChannel(username,password,"2");
                        Logger.log("oauth", "getInfoResult: " + getInfoResult);
                        if (getInfoResult.length() != 0) {
                            JSONObject jsonObject1 = new JSONObject(getInfoResult);
                            String uid = jsonObject1.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            String nickname = jsonObject1.optString("nickname");
                            String profileImageUrl = jsonObject1.optString("photo");
                            if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(nickname) && TextUtils.isEmpty(profileImageUrl)) {
                                result = "connecterror";
                            } else {
                                // The caller's name replaces the profile nickname only when
                                // non-empty; with qqName "" the profile's nickname is kept.
                                if(!TextUtils.isEmpty(qqName) && !TextUtils.equals(nickname,qqName)){
                                    nickname = qqName; //以传入的昵称为准
                                }
                                Bitmap bitmap = DocinRemoteHelper.decodeImageSource(profileImageUrl);
                                // The caller's image URL is only a fallback, used when the profile
                                // photo fails to decode and the URL is non-empty.
                                if(null == bitmap && !TextUtils.isEmpty(qqImageUrl))
                                    bitmap = DocinRemoteHelper.decodeImageSource(qqImageUrl);
                                DocinRemoteHelper.saveCachedBitmap(username,password,bitmap);
                                saveLoginState(context, username, password, nickname);
                                new DeviceInfoSubmitter().submitLogin("2",uid,username,nickname,password);
                                result = "success";
                            }
                        } else {
                            // An empty profile reply is still a success, saved with an empty
                            // nickname as in the other channels.
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            result = "success";
                        }
                    }else {
                        result = "connecterror";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = "connecterror";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "offline";
        }
        if (callback != null) {
            callback.onResult(result);
        }
		return result;
	}
	
	/**
	 * 新浪微博登录
	 */
	public static String loginWithPlatformFour(Context context, String sinaUid, String sinaToken,
			String sinaName, String sinaImageUrl, LoginCallback callback){
        // Request data comes from WeiboUtils.buildShareParams, with the token passed before the
        // uid.
        String postData = WeiboUtils.buildShareParams(sinaToken, sinaUid);
        String result;
        try {
            result = postRequest(AppConfig.weiboLoginUrl, postData, Xml.Encoding.UTF_8.toString());
            if (!result.equals("offline")){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // A missing or non-numeric retcode reads as 0 and is treated as success.
                    int retCode = jsonObj.optInt("retcode");
                    if(retCode == 0){
                        String username = jsonObj.optString("username");
                        String password = jsonObj.optString("password");

                        String getInfoResult = DocinRemoteHelper.loginWithChannel(username,password,"4");
                        Logger.log("oauth", "getInfoResult: " + getInfoResult);
                        if (getInfoResult.length() != 0) {
                            JSONObject jsonObject1 = new JSONObject(getInfoResult);
                            String uid = jsonObject1.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            String nickname = jsonObject1.optString("nickname");
                            String profileImageUrl = jsonObject1.optString("photo");
                            if (TextUtils.isEmpty(uid) && (TextUtils.isEmpty(nickname)) && TextUtils.isEmpty(profileImageUrl)) {
                                result = "connecterror";
                            } else {
                                // A non-empty sinaName overrides the profile nickname that is
                                // saved and submitted.
                                if(!TextUtils.isEmpty(sinaName) && !TextUtils.equals(nickname,sinaName)){
                                    nickname = sinaName; //以传入的昵称为准
                                }
                                Bitmap bitmap = DocinRemoteHelper.decodeImageSource(profileImageUrl);
                                // sinaImageUrl is decoded only when the profile photo yields no
                                // bitmap and the URL is non-empty.
                                if(null == bitmap && !TextUtils.isEmpty(sinaImageUrl))
                                    bitmap = DocinRemoteHelper.decodeImageSource(sinaImageUrl);
                                DocinRemoteHelper.saveCachedBitmap(username,password,bitmap);
                                saveLoginState(context, username, password, nickname);
                                new DeviceInfoSubmitter().submitLogin("4",uid,username,nickname,password);
                                result = "success";
                            }
                        } else {
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            result = "success";
                        }
                    }else {
                        result = "connecterror";
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    result = "connecterror";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "offline";
        }
        // The callback receives the final string, including "offline" from an IOException.
        if (callback != null) {
            callback.onResult(result);
        }
        return result;
	}

	public static void saveLoginState(Context context, String username, String password, String nickName){
		nickName = AppUtils.decodeHtmlEntities(nickName);
		String userName = username;
		if(!TextUtils.isEmpty(nickName) && !AppUtils.isValidEmail(nickName) && !nickName.endsWith(".com"))
			userName = CloudSettings.appKeyCipher.encrypt(nickName);
		// The user-info error flag is cleared and cloud use is marked as needed before the account
		// is written.
		DocinApplication.getInstance().isUserInfoErrorProcessing = false;
		DocinApplication.getInstance().isNeedCloud = true;
		CloudAccount account = new CloudAccount(context);
		// From version code 2510 on, if deleteAccount succeeds for the current uid, the database
		// row for that uid gets the new credentials; otherwise the account is saved or updated by
		// username.
		if (2510 <= Logger.getVersionCode(context)) {
			String uid = DocinApplication.getInstance().uid;
			if(account.deleteAccount(uid)){
				ShelfDatabase.getInstance().updateUserInfoByUid(uid, username, password, userName);
			} else {
				if (!account.isLoggedIn(username))
					account.saveAccount(username, password, userName);
				else
					account.updateAccount(username, password, userName);
			}
		} else {
			// Older versions only choose between update and save, by whether the username is
			// already logged in.
			if (account.isLoggedIn(username))
				account.updateAccount(username, password, userName);
			else
				account.saveAccount(username, password, userName);
		}
		account.setDefaultAccount(username);
		UserSession.getInstance().clearCache();
		// level stays "-1" when refreshSession fails, and mergeLocalFolders receives that value;
		// otherwise it gets the level the refresh loaded.
		String level = "-1";
		if (account.refreshSession()){
			level = account.level;
		}
		// Book status is synced before folders are merged, and cloud sync is switched on only
		// after both.
		CloudSync.syncBookStatus(context, account);
		CloudSync.mergeLocalFolders(context, level);
		// These debug lines print account.userId and account.email under the labels username and
		// nickName.
		Logger.debug("username:" + account.userId);
		Logger.debug("nickName:" + account.email);
		CloudSettings.setCloudSyncOpen(true, context);
	}
}
