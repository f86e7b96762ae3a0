/*
 * Performs third-party sign-in: each login method posts channel-specific credentials to a login
 * endpoint through httpPost and, when the reply's retcode is 0, logs in again through
 * DocinRemoteHelper.loginWithChannel with a channel code of "2", "4" or "5". The returned uid is
 * written into the shared DocinApplication instance before saveLoginState runs, because
 * saveLoginState reads that uid. Outcomes are plain status strings ("offline", "connecterror" or
 * "success") that are both returned and passed to the optional callback. httpGet and httpPost turn
 * any exception into the string "offline" instead of throwing.
 */
package app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Xml;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.cloud.CloudSettings;
import app.cloud.BookSyncManager;

import app.account.UserAccountManager;

import app.share.DocinRemoteHelper;
import app.share.OAuthParamsBuilder;
import app.share.WeiboUtils;

import app.util.AppConfig2;
import app.util.IoUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import http.UrlConnections;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;
import util.AppContext;

import app.startup.DeviceInfoSubmitter;
import app.storage.BookDao;
import reader.db.ReadRecordStore;
import app.account.UserSession;
import app.util.AppUtils;

public class LoginService {
    /**
     * Receives the same status string that the login method returns, on the calling thread, just
     * before that method returns.
     */
    public static interface LoginCallback {
        void onResult(String result);
    }

    /**
     * Appends argu verbatim to url, so argu must already hold its separator and be encoded; lines
     * are joined with their line breaks dropped. Any failure, including an HTTP status of 400 or
     * more (which makes getInputStream throw), yields "offline".
     */
    public static String httpGet(String url, String argu, String encoding)
            throws IOException {
        String html = "";
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();

        try {
        	conn = UrlConnections.openConnection(url + argu);

            conn.setRequestProperty("User-Agent", "");
            conn.connect();

            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            html = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "offline";
        } finally {
            // Runs on both the normal path and the "offline" return path, so the reader and
            // connection are released either way.
            IoUtils.closeQuietly(reader);
            UrlConnections.disconnect(conn);
        }
        return html;
    }

    /**
     * Sends argu as a form body and returns the body of whichever response arrives; because the
     * error stream is tried first, an error reply's body is returned like a success, and only
     * exceptions give "offline".
     */
    public static String httpPost(String url, String argu, String encoding)
            throws IOException {
        DataOutputStream out = null;
        BufferedReader reader = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();

        try {
        	conn = UrlConnections.openConnection(url);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", " examplebookreader/" + Logger2.getVersionName(AppContext.getContext()));
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so argu must already be ASCII, such
            // as URL-encoded text; the encoding parameter applies only to decoding the reply.
            out.writeBytes(argu);
            out.flush();
            // Closing the output stream completes the request body before any response stream is
            // requested.
            out.close();

            // Read the error stream first, falling back to the normal response stream
            in = conn.getErrorStream();
            reader = null;
            if (in == null) {
                in = conn.getInputStream();
            }
            // Decompression is added only when the server declares gzip content encoding.
            if (in != null
                    && "gzip".equals(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            reader = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return "offline";
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            UrlConnections.disconnect(conn);
        }
        return sb.toString();
    }

    /**
     * Signs in on channel "2" using OAuth parameters built from token and userid. It returns
     * "offline" when the POST failed, "success" after login state is saved, and otherwise
     * "connecterror", which covers a non-zero retcode, malformed JSON and a profile whose uid,
     * nickname and photo are all empty. httpPost catches its own failures, so the IOException
     * branch leaves json as "offline".
     */
    public static String loginWithSsoSession(Context context, String token,
                                             String userid, String nickname, String path, final LoginCallback callback) {
        String json = "offline";
        String str = OAuthParamsBuilder.buildOauthParams(token, userid);
        try {
        	// Comparing the literal with itself is always true, so the Android login URL is the
        	// one posted to.
        	String url =  "QQ_APP_ID".equals("QQ_APP_ID") ? AppConfig2.QQ_ANDROID_LOGIN_URL : AppConfig2.QQ_LOGIN_URL;
            String response = httpPost(url, str, Xml.Encoding.UTF_8.toString());
            if (response.equals("offline")) {
                json = response;
            } else {
                String status = "connecterror";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "retcode" is missing or not numeric, so a reply without
                    // that field takes the success branch.
                    int isSuc = jsonObject.optInt("retcode");
                    if (0 == isSuc) {
                        String username = jsonObject.optString("username");
                        String password = jsonObject.optString("password");
                        String result = DocinRemoteHelper.loginWithChannel(username, password, "2");

                        Logger2.logWithTag("oauth", "getInfoResult: " + result);
                        // An empty profile result still counts as success: uid is cleared and the
                        // login is saved with an empty nickname.
                        if (0 == result.length()) {
                            // The uid must be stored before saveLoginState, which reads it to load
                            // messages and to match an existing account.
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            status = "success";
                        } else {
                            JSONObject jsonObject2 = new JSONObject(result);
                            String uid = jsonObject2.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            String displayName = jsonObject2.optString("nickname");
                            String photoUrl = jsonObject2.optString("photo");
                            // When uid, nickname and photo are all empty, status stays
                            // "connecterror", although uid has already been stored on the
                            // application.
                            if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(photoUrl)) {
                                // A nickname supplied by the caller replaces the server's nickname
                                // whenever the two differ.
                                if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(displayName, nickname)) {
                                    displayName = nickname;
                                }
                                // The server photo is tried first and the local path second; photo
                                // can still be null when it is passed to saveCachedBitmap.
                                Bitmap photo = DocinRemoteHelper.decodeImageSource(photoUrl);
                                if (null == photo && !TextUtils.isEmpty(path)) {
                                    photo = DocinRemoteHelper.decodeImageSource(path);
                                }
                                DocinRemoteHelper.saveCachedBitmap(username, password, photo);
                                saveLoginState(context, username, password, displayName);
                                new DeviceInfoSubmitter().submitLogin("2", uid, username, displayName, password);
                                status = "success";
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json = status;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onResult(json);
        }
        return json;
    }

    /**
     * Signs in on channel "4" with parameters built from token and tokenSecret. It follows the
     * same retcode, profile and status rules as loginWithSsoSession; only the photo lookup order
     * differs.
     */
    public static String loginWithSsoToken(Context context, String token,
                                           String tokenSecret, String nickname, String path, final LoginCallback callback) {
        String json = "offline";
        String str = WeiboUtils.buildShareParams(token, tokenSecret);
        try {
            String response = httpPost(AppConfig2.WEIBO_LOGIN_URL, str, Xml.Encoding.UTF_8.toString());
            if (response.equals("offline")) {
                json = response;
            } else {
                String status = "connecterror";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int isSuc = jsonObject.optInt("retcode");
                    if (0 == isSuc) {
                        String username = jsonObject.optString("username");
                        String password = jsonObject.optString("password");

                        String result = DocinRemoteHelper.loginWithChannel(username, password, "4");
                        if (0 == result.length()) {
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            status = "success";
                        } else {
                            JSONObject jsonObject2 = new JSONObject(result);
                            String uid = jsonObject2.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            String displayName = jsonObject2.optString("nickname");
                            String photoUrl = jsonObject2.optString("photo");
                            if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(photoUrl)) {
                                if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(displayName, nickname)) {
                                    displayName = nickname;
                                }
                                // The order is reversed here: the local path is tried first, and
                                // the server URL is tried only when it is non-empty.
                                Bitmap photo = null;
                                if (!TextUtils.isEmpty(path)) {
                                    photo = DocinRemoteHelper.decodeImageSource(path);
                                }
                                if (null == photo && !TextUtils.isEmpty(photoUrl)) {
                                    photo = DocinRemoteHelper.decodeImageSource(photoUrl);
                                }
                                DocinRemoteHelper.saveCachedBitmap(username, password, photo);
                                saveLoginState(context, username, password, displayName);
                                new DeviceInfoSubmitter().submitLogin("4", uid, username, displayName, password);
                                status = "success";
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json = status;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json);
        }
        return json;
    }
    
    /**
     * Signs in on channel "5" by posting the authorization code. The code is placed into the form
     * body without encoding, so it must already be URL-safe. An empty reply maps straight to
     * "connecterror" before any JSON parsing.
     */
    public static String loginWithAuthCode(Context context, String code,final LoginCallback callback) {
        String json = "offline";
        String str = "code=" + code + "&platform=android&version=" + Logger2.getVersionName(AppContext.getContext()) + "&appname=bookshelf";
        try {
            String response = httpPost(AppConfig2.WEIXIN_LOGIN_URL, str, Xml.Encoding.UTF_8.toString());
            String status = "connecterror";
            if (TextUtils.isEmpty(response)) {
                json = status;
            } else if (response.equals("offline")) {
                json = response;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int isSuc = jsonObject.optInt("retcode");
                    if (0 == isSuc) {
                        String username = jsonObject.optString("username");
                        String password = jsonObject.optString("password");
                        String result = DocinRemoteHelper.loginWithChannel(username, password, "5");
                        if (0 == result.length()) {
                            DocinApplication.getInstance().uid = "";
                            saveLoginState(context, username, password, "");
                            status = "success";
                        } else {
                            JSONObject jsonObject2 = new JSONObject(result);
                            String uid = jsonObject2.optString("uid");
                            DocinApplication.getInstance().uid = uid;
                            // The server nickname is used directly here, with no caller override,
                            // and only the server photo is attempted.
                            String nickname = jsonObject2.optString("nickname");
                            String photoUrl = jsonObject2.optString("photo");
                            if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(photoUrl)) {
                                Bitmap photo = null;
                                photo = DocinRemoteHelper.decodeImageSource(photoUrl);
                                DocinRemoteHelper.saveCachedBitmap(username, password, photo);
                                saveLoginState(context, username, password, nickname);
                                new DeviceInfoSubmitter().submitLogin("5", uid, username, nickname, password);
                                status = "success";
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json = status;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json);
        }
        return json;
    }
    /**
     * Stores the signed-in account and refreshes per-user state. It expects DocinApplication's uid
     * to be set already by the caller. It appends that uid's system messages, normalizes the
     * nickname, stores the credentials in one of three ways, then syncs user info and books and
     * enables cloud.
     */
    public static void saveLoginState(Context context, String username, String password, String nickname) {
        ReadRecordStore readRecordStore = ReadRecordStore.getInstance();
        // addAll appends to the existing message list without clearing it first.
        DocinApplication.getInstance().mAppMsgInfos.addAll(readRecordStore.getSystemMessages(DocinApplication.getInstance().uid));
        nickname = AppUtils.htmlToText(nickname);
        // The nickname falls back to the plain username when it is empty after HTML stripping,
        // matches AppUtils' pattern, or ends in ".com" (for example "shop.com"). In every other
        // case it is stored encrypted with CloudSettings.desKey, so a stored nickname may be
        // either plain or encrypted.
        if (TextUtils.isEmpty(nickname) || AppUtils.isPatternMatch(nickname) || nickname.endsWith(".com")) {
            nickname = username;
        } else {
            nickname = CloudSettings.desKey.encrypt(nickname);
        }
        DocinApplication.getInstance().isUserInfoErrorProcessing = false;
        DocinApplication.getInstance().isNeedCloud = true;
        UserAccountManager userAccountsManager = new UserAccountManager(context);
        // From version code 2510 on, a record matching the current uid is updated in BookDao
        // first. Otherwise the account is matched by username: a known user gets saveUserExtra and
        // a new user gets saveUserInfo.
        if (Logger2.getVersionCode(context) >= 2510) {
        	String uid = DocinApplication.getInstance().uid;
        	if (userAccountsManager.verifyUser(uid)) {
            	BookDao bookDao = BookDao.getInstance();
                bookDao.updateUserCredentials(uid, username, password, nickname);
            } else if (userAccountsManager.checkLoginState(username)) {
            	userAccountsManager.saveUserExtra(username, password, nickname);
            } else {
            	userAccountsManager.saveUserInfo(username, password, nickname);
            }
        } else {
            // Builds below 2510 match only by username: a new user gets saveUserInfo and a known
            // user gets saveUserExtra.
            if (!userAccountsManager.checkLoginState(username)) {
            	userAccountsManager.saveUserInfo(username, password, nickname);
            } else {
            	userAccountsManager.saveUserExtra(username, password, nickname);
            }
        }

        // This runs only after the credentials are stored, and the UserSession singleton is reset
        // right after it.
        userAccountsManager.logout(username);
        UserSession.getInstance().reset();
        String userScore;
        // When syncUserInfo fails, reconcileFolderBooks receives "-1" in place of the user's
        // score.
        if (userAccountsManager.syncUserInfo()) {
            userScore = userAccountsManager.userScore;
        } else {
            userScore = "-1";
        }
        // Book statuses are updated from the freshly synced account manager before the folder
        // books are reconciled with the score.
        BookSyncManager.updateBookStatuses(context, userAccountsManager);
        BookSyncManager.reconcileFolderBooks(context, userScore);

        Logger2.log("username:" + userAccountsManager.userName);
        Logger2.log("nickName:" + userAccountsManager.userMail);

        // Cloud is switched on last, after isNeedCloud was set true above.
        CloudSettings.setCloudOpenState(true, context);
    }
}
