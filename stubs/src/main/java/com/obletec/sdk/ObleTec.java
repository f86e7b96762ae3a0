// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry). The platform is a content
// service and a billing service. Its content calls (access token, book info, chapter list, chapter content) are handed on
// to the host named by the setting app.server.obletec (the replacement server's ObletecOps) as a GET of host + the
// call's name + its parameters; the JSON reply is read into the SDK's models and answered on the caller's Handler
// (resultCode 0 for a good answer, the service's code otherwise). A priced chapter comes back refused as not ordered
// (2016). Billing is not rebuilt: whole-book downloads, agent orders and the bound-payment check are answered as failed
// (resultCode -1, responseCode -1000), and so is every call when the host is not set or does not answer, so nothing
// is ever bought. The order and phone-binding pages are not known here: only their parameters are built.
package com.obletec.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.ContentInfo;
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.VolumeInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObleTec {

    public enum SERVER_TYPE {
        FORMAL, CO_DEBUG, TEST, SELF_BUILT
    }

    public static final SERVER_TYPE mServerType = SERVER_TYPE.FORMAL;

    /** The message each answer comes in, per request, as the app's handlers read them. */
    static final int MSG_ACCESS_TOKEN = 1010;
    static final int MSG_CONTENT_INFO = 76;
    static final int MSG_CHAPTER_LIST = 67;
    static final int MSG_CHAPTER_INFO = 2;
    static final int MSG_CHECK_AGENT_ORDER = 3071;
    static final int MSG_CHECK_BIND_PAY = 3072;

    private static final ObleTec INSTANCE = new ObleTec();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private Context appContext;
    private SDKProperties properties;
    private String userId;
    private String tokenId;
    private String tokenExpiresIn;

    public static ObleTec getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKProperties sdkProperties) {
        appContext = context.getApplicationContext();
        properties = sdkProperties;
    }

    public void setUserInfo(String uid, String account, String nickname) {
        userId = uid;
    }

    public String getUserID() {
        return userId;
    }

    public String getTokenExpiresIn() {
        return tokenExpiresIn;
    }

    public String getChannelCode() {
        return properties != null ? properties.getChannelCode() : null;
    }

    public String getRedirectUri() {
        return properties != null ? properties.getRedirectUri() : null;
    }

    /** The vendor's order page: not known here. */
    public String getOrderUrl() {
        return "";
    }

    public void addJavascriptInterface(ObleTecSDKWebView webView, ClientCallbackImpl impl,
            ObleTecSDKWebViewClient webViewClient) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (webViewClient == null) {
            webViewClient = new ObleTecSDKWebViewClient(appContext);
        }
        webView.setWebViewClient(webViewClient.getWebViewClient());
        webView.addJavascriptInterface(impl, "cmreadsdk");
    }

    public void getAccessToken(Handler handler) {
        request("getAccessToken", MSG_ACCESS_TOKEN, handler, "token", TokenInfo.class, "userId", userId);
    }

    public void getContentInfo(String contentId, Handler handler) {
        request("getContentInfo", MSG_CONTENT_INFO, handler, "contentInfo", ContentInfo.class, "contentId", contentId);
    }

    public void getChapterList(String contentId, String start, String count, Handler handler) {
        request("getChapterList", MSG_CHAPTER_LIST, handler, "volumeList", new TypeToken<ArrayList<VolumeInfo>>() {
        }.getType(), "contentId", contentId, "start", start, "count", count);
    }

    public void getChapterInfo(String contentId, String chapterId, String pageOrder, String startIndex,
            String numberOfPages, Handler handler) {
        request("getChapterInfo", MSG_CHAPTER_INFO, handler, "chapterInfo", ChapterInfo.class, "contentId", contentId,
                "chapterId", chapterId);
    }

    public void downloadContent(String contentId, Handler handler) {
        fail(handler, 0, null);
    }

    public void checkAgentOrder(String contentId, String chapterId, Handler handler) {
        Bundle data = new Bundle();
        data.putString("contentId", contentId);
        data.putString("chapterId", chapterId);
        fail(handler, MSG_CHECK_AGENT_ORDER, data);
    }

    public void checkBindPayMsisdn(Handler handler) {
        fail(handler, MSG_CHECK_BIND_PAY, null);
    }

    /** The phone-binding page of the vendor: not known here, so only the query is given. */
    public String getBindMSISDNUrl(String redirectUrl, String state, String cm) {
        return "?" + query("client_id", properties != null ? properties.getClientId() : null,
                "access_token", tokenId, "redirectUrl", redirectUrl, "state", state, "cm", cm);
    }

    public String getOrderPostParamData(String orderNo, String timeStamp, String contentId, String chapterId,
            String fee, String redirectUrl, String notifyUrl, String state, String cm) {
        return query("client_id", properties != null ? properties.getClientId() : null, "access_token", tokenId,
                "orderNo", orderNo, "timeStamp", timeStamp, "contentId", contentId, "chapterId", chapterId,
                "fee", fee, "redirectUrl", redirectUrl, "notifyUrl", notifyUrl, "state", state, "cm", cm);
    }

    public String getOrderPostParamData(String orderNo, String timeStamp, String contentId, String chapterId,
            String redirectUrl, String notifyUrl, String state, String cm) {
        return getOrderPostParamData(orderNo, timeStamp, contentId, chapterId, null, redirectUrl, notifyUrl,
                state, cm);
    }

    /** name=value pairs joined with '&', values URL-encoded; null values are left out. */
    static String query(String... pairs) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) {
                continue;
            }
            if (result.length() > 0) {
                result.append('&');
            }
            try {
                result.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.toString();
    }

    /**
     * Hands a content call on to the platform's host and answers the handler with message what: the reply's
     * resultCode, errorInfo and isSuccess, and its field key read as type.
     */
    private void request(final String call, final int what, final Handler handler, final String key, final Type type,
            final String... params) {
        final String host = System.getProperty("app.server.obletec");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(host + call + "?" + query(params))
                            .openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    JsonObject reply = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
                    bundle.putInt("resultCode", reply.get("resultCode").getAsInt());
                    bundle.putInt("responseCode", connection.getResponseCode());
                    if (reply.has("errorInfo")) {
                        bundle.putString("errorInfo", reply.get("errorInfo").getAsString());
                    }
                    if (reply.has("isSuccess")) {
                        bundle.putBoolean("isSuccess", reply.get("isSuccess").getAsBoolean());
                    }
                    if (reply.has(key)) {
                        Object value = new Gson().fromJson(reply.get(key), type);
                        if (value instanceof TokenInfo) {
                            tokenId = ((TokenInfo) value).getTokenId();
                            tokenExpiresIn = ((TokenInfo) value).getExpiresIn();
                        }
                        bundle.putSerializable(key, (Serializable) value);
                    }
                } catch (Exception e) {
                    fail(handler, what, null);
                    return;
                }
                if (handler != null) {
                    Message message = handler.obtainMessage(what);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });
    }

    private static void fail(Handler handler, int what, Bundle data) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(what);
        Bundle bundle = data != null ? data : new Bundle();
        bundle.putInt("resultCode", -1);
        bundle.putInt("responseCode", -1000);
        bundle.putString("errorInfo", "service unavailable");
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
