// Stand-in for the vendor reading-platform SDK (com.obletec.sdk, not served by any registry). The vendor's service,
// its endpoints and its request signing are not part of this project, so this facade keeps the app's settings,
// user and token, builds the order parameters, and answers every request to the service as a failed request
// (resultCode -1, responseCode -1000) on the caller's Handler: content, chapters and orders stay unavailable
// and nothing is ever bought.
package com.obletec.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;

import com.obletec.sdk.model.SDKProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ObleTec {

    public enum SERVER_TYPE {
        FORMAL, CO_DEBUG, TEST, SELF_BUILT
    }

    public static final SERVER_TYPE mServerType = SERVER_TYPE.FORMAL;

    /** What the failed answers carry, per request. */
    static final int MSG_ACCESS_TOKEN = 1010;
    static final int MSG_CHECK_AGENT_ORDER = 3071;
    static final int MSG_CHECK_BIND_PAY = 3072;

    private static final ObleTec INSTANCE = new ObleTec();

    private Context appContext;
    private SDKProperties properties;
    private String userId;
    private String tokenId;
    private String tokenExpiresIn;
    private String tokenExtUid;

    public static ObleTec getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKProperties sdkProperties) {
        appContext = context.getApplicationContext();
        properties = sdkProperties;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setUserInfo(String uid, String account, String nickname) {
        userId = uid;
    }

    public String getUserID() {
        return userId;
    }

    public String getTokenID() {
        return tokenId;
    }

    public String getTokenExpiresIn() {
        return tokenExpiresIn;
    }

    public String getTokenExtUid() {
        return tokenExtUid;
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
        fail(handler, MSG_ACCESS_TOKEN, null);
    }

    public void getContentInfo(String contentId, Handler handler) {
        fail(handler, 0, null);
    }

    public void getChapterList(String contentId, String start, String count, Handler handler) {
        fail(handler, 0, null);
    }

    public void getChapterInfo(String contentId, String chapterId, String pageOrder, String startIndex,
            String numberOfPages, Handler handler) {
        fail(handler, 0, null);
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
