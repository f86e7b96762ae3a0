/*
 * Sends account login requests, fetches and decodes avatar images, and caches them as PNG files.
 * The login methods build a query string from a parameter map and POST it through LoginService.
 * They turn failures into empty or error-code strings instead of throwing. loadCachedBitmap and
 * saveCachedBitmap use one file-name rule under CloudSettings.accountDir, so a saved image is
 * found only with the same URL and user name. Image fetches either run on BackgroundExecutor and
 * report through a BitmapCallback, or block the caller and return the bitmap.
 */
package app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Xml;

import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.login.LoginService;
import app.login.QueryStringBuilder;
import app.image.BitmapCallback;
import executor.BackgroundExecutor;
import app.util.AppConfig2;
import app.util.IoUtils;
import http.HttpClients;
import http.UrlConnections;
import util.AppContext;
import android.util.Base64;
import util.Logger2;

public class DocinRemoteHelper {
    /**
     * 登录，成功时返回用户名，否则返回错误码
     */

    public static String loginAndGetUsername(String username, String password) {
        // Returns the username when retcode is "0" and the retcode text otherwise. Returns "" when
        // the body isn't JSON or has no retcode, because retName keeps its initial value or
        // optString yields "". Returns "-1" when the POST throws IOException.
        String retName = "";
        String postParam = buildLoginParams(username, password);
        try {
            // 先登录
            String response = LoginService.httpPost(
                    AppConfig2.LOGIN_STATUS_URL, postParam,
                    Xml.Encoding.UTF_8.toString());
            try {
                JSONObject jsonObject = new JSONObject(response);
                retName = jsonObject.optString("retcode");
                if (retName.equals("0")) {
                    retName = jsonObject.optString("username");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger2.log("login", "ExampleLogin: " + response);
        } catch (IOException e) {
            e.printStackTrace();
            retName = "-1";
        }
        return retName;
    }

    /**
     * 从本地获取已经缓存好的头像
     */

    public static Bitmap loadCachedBitmap(String cacheURL, String username) {
        // The two hash codes are joined as text, not added: 123 and -45 give "123-45.docinpng".
        // saveCachedBitmap must build the identical name. A null cacheURL or username throws
        // NullPointerException.
        String path = CloudSettings.accountDir + "/"
                + cacheURL.hashCode() + username.hashCode() + ".docinpng";
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * openudid is sent as an empty string when no default user name is set, so the key is always
     * present.
     */
    public static String buildLoginParams(String username, String pw) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("un", username);
        params.put("pwd", pw);
        params.put("appname", "shelf");
        params.put("version", Logger2.getVersion(AppContext.getAppContext()));
        params.put(
                "openudid",
                !TextUtils.isEmpty(UserAccountManager.defaultUserName) ? UserAccountManager.defaultUserName
                        : "");
        params.put("platform", "android");
        return QueryStringBuilder.buildQuery(params);
    }

    /**
     * Differs from buildLoginParams in its keys: it adds loginFrom, sends the version as
     * versionName and the app name under aname.
     */
    public static String buildLoginParamsWithFrom(String userName,
                                                  String password, String openInLogin, String versionName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("un", userName);
        params.put("pwd", password);
        params.put("loginFrom", openInLogin);
        params.put("versionName", versionName);
        params.put("aname", "shelf");
        params.put(
                "openudid",
                !TextUtils.isEmpty(UserAccountManager.defaultUserName) ? UserAccountManager.defaultUserName
                        : "");
        params.put("platform", "android");
        return QueryStringBuilder.buildQuery(params);
    }

    /**
     * 按指定的登录渠道登录，返回服务端响应，失败时返回空字符串
     */
    public static String loginWithChannel(String userName,
                                          String password, String openInLogin) {
        String documentData = "";

        // The channel is stored on the application before the request, so it stays set even when
        // the login fails.
        DocinApplication.getInstance().channel = openInLogin;
        String postParam = buildLoginParamsWithFrom(userName, password, openInLogin,
                Logger2.getVersion(AppContext.getAppContext()));
        try {
            documentData = LoginService.httpPost(AppConfig2.USER_DETAIL_URL,
                    postParam, Xml.Encoding.UTF_8.toString());
            // An "offline" reply is reported the same way as an IOException, as an empty string.
            if ("offline".equals(documentData)) {
                documentData = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return documentData;
    }

    public static void loadBitmapAsync(final String imageUrl,
                                       final BitmapCallback callback) {
        // An empty URL reports through onStart at once, on the caller's thread, and starts no
        // background work.
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onStart();
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = null;
                InputStream is = null;
                HttpURLConnection connection = null;
                try {
                    connection = UrlConnections.openConnection(imageUrl);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.connect();
                    is = connection.getInputStream();
                    if (null != is) {
                        icon = BitmapFactory.decodeStream(is);
                        // onResult runs on the executor thread and receives null when the stream
                        // isn't a decodable image.
                        callback.onResult(icon);
                    } else {
                        callback.onStart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure ends here, including an exception thrown inside onResult, so
                    // onStart can follow an onResult call.
                    callback.onStart();
                } finally {
                    IoUtils.closeQuietly(is);
                    UrlConnections.disconnect(connection);
                }
            }
        });
    }

    public static Bitmap decodeImageSource(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Data URIs are decoded locally. For "data:image/png;base64,<payload>", everything after
        // the 8-character ";base64," marker goes to Base64.decode with DEFAULT flags. Malformed
        // Base64 returns null.
        if (uri.contains(";base64,")) {
            String base64ImageString = uri.substring(uri.indexOf(";base64,") + 8);
            try {
                final byte[] imageByteArray = Base64.decode(base64ImageString, 0);
                return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            } catch (Exception e) {
                return null;
            }
        }

        HttpClient httpclient = null;

        try {
            // Any other URI is fetched over HTTP, with a client that is shut down in finally on
            // every path.
            HttpClients.HttpExchange exchange = HttpClients.get(uri);
            httpclient = exchange.client;

            HttpEntity httpEntity = exchange.response.getEntity();
            if (httpEntity != null) {
                InputStream is = httpEntity.getContent();
                if (is == null) {
                    return null;
                }
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // Network images are forced to 80x80 without filtering, so their aspect ratio is
                // not kept. Data URI images keep their own size.
                return bitmap != null ? Bitmap.createScaledBitmap(bitmap, 80, 80, false) : bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpClients.shutdownClient(httpclient);
        }
        return null;
    }

    /**
     * 保存头像到本地
     */

    public static boolean saveCachedBitmap(String cacheURL, String username,
                                           Bitmap bitmap) {
        // Returns false for a null bitmap, and also when the file can't be opened or written.
        if (bitmap == null) {
            return false;
        }
        // Creates the cache directory on the first save. The result of mkdirs is not checked, so a
        // failure shows up as FileNotFoundException below.
        File tempFile = new File(CloudSettings.accountDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        String path = CloudSettings.accountDir + "/"
                + cacheURL.hashCode() + username.hashCode() + ".docinpng";
        File file = new File(path);
        boolean success = false;
        try {
            // FileOutputStream truncates an existing file, so a new save replaces the old avatar
            // for the same URL and user.
            FileOutputStream out = new FileOutputStream(file);
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }
}
