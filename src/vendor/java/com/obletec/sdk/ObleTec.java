/*
 * Keeps the SDK's process-wide state in static fields: the application context, configuration
 * properties, user and token info, and the local book parser with its listener. A singleton
 * exposes that state through instance methods. init stores and persists the properties, and resume
 * reloads properties, user and token from ObjectStore, so one of them must run before any call
 * that uses appContext or the client settings. Setters check their input, update the in-memory
 * object and persist it, while the clear methods drop both the memory and stored copies. Remote
 * calls pack their arguments into a Bundle or map for a presenter or task that reports through the
 * caller's Handler. loadLocalBook opens a parser whose results come back as Handler messages.
 */
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.obletec.sdk.chapter.DownloadThread;
import com.obletec.sdk.chapter.MebParser;
import com.obletec.sdk.chapter.listener.ChapterListener;
import com.obletec.sdk.download.model.DownloadRecord;
import com.obletec.sdk.exception.ParamsErrorException;
import com.obletec.sdk.httpservice.data.DownloadTypes;
import com.obletec.sdk.httpservice.request.CheckAgentOrderTask;
import com.obletec.sdk.httpservice.request.CheckBindPayMsisdnTask;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.UserInfo;
import com.obletec.sdk.model.VolumeInfo;
import com.obletec.sdk.presenter.AbsPresenter;
import com.obletec.sdk.presenter.AccessTokenPresenter;
import com.obletec.sdk.presenter.ChapterInfoPresenter;
import com.obletec.sdk.presenter.ChapterListPresenter;
import com.obletec.sdk.presenter.ContentInfoPresenter;
import com.obletec.sdk.presenter.DownloadAckPresenter;
import com.obletec.sdk.presenter.DownloadContentPresenter;
import com.obletec.sdk.presenter.config.ApiUrls;
import com.obletec.sdk.presenter.store.ObjectStore;
import com.obletec.sdk.session.AuthState;
import com.obletec.sdk.util.AuthStore;
import com.obletec.sdk.util.ChapterCacheManager;
import com.obletec.sdk.util.DeviceInfo;
import com.obletec.sdk.util.SdkInitializer;
import com.obletec.sdk.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Every field is static, so all references, including the one from getInstance(), share one state.
 */
public class ObleTec {

    /**
     * Null until init or resume runs, and used by every presenter, task and ObjectStore call
     * below.
     */
    private static Context appContext;

    private static SDKProperties properties = null;

    /**
     * Null until setUserInfo or resume supplies it; the user getters return null while it is
     * unset.
     */
    private static UserInfo userInfo = null;

    /**
     * Null until setAccessToken or resume supplies it; the token getters and URL builders read
     * from it.
     */
    private static TokenInfo tokenInfo = null;

    /**
     * Parser for the currently opened local book. It is null before the first loadLocalBook, and
     * each later call closes and replaces it.
     */
    private static MebParser chapterLoader;

    /**
     * Rebuilt by each loadLocalBook so it captures that call's Handler.
     */
    private static ChapterListener chapterListener;

    /**
     * Read only when loadLocalBook builds a parser, so it must be set before opening the book it
     * applies to.
     */
    private static String localCertPath = null;

    private ObleTec() {
    }

    /**
     * The JVM initializes SingletonHolder on first access, so the instance is created once on the
     * first call without explicit locking.
     */
    public static ObleTec getInstance() {return SingletonHolder.instance;}

    public static class SingletonHolder {
        public static final ObleTec instance = new ObleTec();

        private SingletonHolder() {
        }
    }

    public static enum SERVER_TYPE {
        FORMAL, CO_DEBUG, TEST, SELF_BUILT
    }

    /**
     * Fixed at FORMAL; as a static final constant it cannot change at run time.
     */
    public static final SERVER_TYPE mServerType = SERVER_TYPE.FORMAL;

    public static final String TAG = "ObleTec";

    public static int getVersionCode() {
        return 15010101;
    }

    public static String getVersionInfo() {
        return "OBLETEC_Android_SDK_3Operator_V2.0.1";
    }

    /**
     * The static field keeps the application context rather than the passed one, so a short-lived
     * context such as an Activity is not retained. The properties go to SdkInitializer and the
     * local field, then are saved so resume can restore them in a later process.
     */
    public void init(@NonNull Context context, @NonNull SDKProperties sdkProperties) {
        Objects.requireNonNull(context, "app context can not be null");
        Objects.requireNonNull(sdkProperties, "sdk properties can not be null");
        appContext = context.getApplicationContext();
        SdkInitializer.setProperties(sdkProperties);
        properties = sdkProperties;
        SdkInitializer.setContext(appContext);
        ObjectStore.saveObject(context, sdkProperties);
    }

    /**
     * Reloads the three objects saved by init, setUserInfo and setAccessToken; unlike init, it
     * does not pass anything to SdkInitializer.
     */
    public void resume(Context context) {
        appContext = context.getApplicationContext();
        properties = ObjectStore.readObject(context.getApplicationContext(), SDKProperties.class);
        userInfo = ObjectStore.readObject(context.getApplicationContext(), UserInfo.class);
        tokenInfo = ObjectStore.readObject(context.getApplicationContext(), TokenInfo.class);
    }

    /**
     * JavaScript is enabled because the object registered at the end is called from page script,
     * and LOAD_NO_CACHE makes every load go to the network. The default client built when none is
     * given cancels SSL errors and HTTP auth requests and does not resend form data.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void addJavascriptInterface(ObleTecSDKWebView ObleTecSDKWebView,
            ClientCallbackImpl impl, ObleTecSDKWebViewClient obletecWebViewClient) {

        ObleTecSDKWebView.getSettings().setJavaScriptEnabled(true);
        /* 不使用缓存 */
        ObleTecSDKWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        /*
         * 如果外部没有设置WebViewClient,就采用SDK默认的WebViewClient
         */
        if (obletecWebViewClient == null) {
            // The constructor ignores its context argument; it only wires its inner WebViewClient
            // to its own overridable methods.
            obletecWebViewClient = new ObleTecSDKWebViewClient(
                    ObleTec.getInstance().getAppContext());
            ObleTecSDKWebView.setWebViewClient(obletecWebViewClient.getWebViewClient());
        } else {
            ObleTecSDKWebView.setWebViewClient(obletecWebViewClient.getWebViewClient());
        }

        // impl is reachable from page script under the global name cmreadsdk.
        ObleTecSDKWebView.addJavascriptInterface(impl, "cmreadsdk");

    }

    /**
     * Each object is cleared from storage only if it is loaded in memory. AuthStore is cleared
     * unconditionally, so the login state resets even when no user or token was loaded.
     */
    public void clearUser() {
        /* 清除用户信息 */
        if (userInfo != null) {
            ObjectStore.clearObject(appContext, userInfo);
            userInfo = null;
        }
        /* 清除令牌 */
        if (tokenInfo != null) {
            ObjectStore.clearObject(appContext, tokenInfo);
            tokenInfo = null;
        }
        /* 清除登录状态 */
        AuthStore.clear(appContext);
    }

    /**
     * Like clearUser, but it keeps userInfo and drops only the token and the login state.
     */
    public void clearSSOAuthenticationInfo() {
        if (tokenInfo != null) {
            ObjectStore.clearObject(appContext, tokenInfo);
            tokenInfo = null;
        }
        /* 清除登录状态 */
        AuthStore.clear(appContext);
    }

    /**
     * A missing TokenInfo is created before validation, so an empty token or ext_uid throws
     * NullPointerException after an empty TokenInfo is installed but before any field is written.
     * Fields are overwritten in place, and ext_uid is handled last so it can be compared with the
     * previous user.
     */
    public void setAccessToken(String tokenid, String expires_in, String token_type, String token_state,
            String ext_uid) {
        if (tokenInfo == null) {
            tokenInfo = new TokenInfo();
        }
        if (TextUtils.isEmpty(tokenid)) {
            throw new NullPointerException("token can not be empty!!!");
        }
        if (TextUtils.isEmpty(ext_uid)) {
            throw new NullPointerException("ext_uid can not be null!!!");
        }
        tokenInfo.tokenid = tokenid;
        tokenInfo.token_type = token_type;
        tokenInfo.token_state = token_state;
        tokenInfo.expires_in = expires_in;

        /* 只要用户变了就必须清除这里的状态 */
        if (!ext_uid.equalsIgnoreCase(tokenInfo.ext_uid)) {
            // This must run before tokenInfo.ext_uid is overwritten below, because the comparison
            // needs the previous value. The comparison ignores case: previous "u1" and new "U1"
            // keep the state, new "u2" clears it, and a null previous value always clears it.
            AuthStore.clear(getAppContext());
        }
        /* 设置新用户 */
        tokenInfo.ext_uid = ext_uid;
        /*
         * 如果换了帐号，那么同时就要改变全局变量 AuthState.extUid
         */
        if (!ext_uid.equalsIgnoreCase(AuthState.extUid)) {
            // The global is compared on its own, so the thread starts only when it differs from
            // ext_uid, whether or not AuthStore was cleared above. The thread runs asynchronously,
            // so this method returns before it finishes.
            AuthState.extUid = ext_uid;
            /* 只有在账号发生变化的时候才启动检查任务 */
            new DownloadThread(null, null, null, 1).start();
        }

        // Saved on every call, even when only token fields changed, so resume restores the latest
        // values.
        ObjectStore.saveObject(appContext, tokenInfo);
    }

    /**
     * Copies field by field through the other overload, so the argument object itself is not kept;
     * a null argument throws NullPointerException at the first field read.
     */
    public void setAccessToken(TokenInfo tokenInfo) {
        setAccessToken(tokenInfo.tokenid, tokenInfo.expires_in, tokenInfo.token_type,
                tokenInfo.token_state, tokenInfo.ext_uid);
    }

    /**
     * uid is required, while account and nickname may be null. As in setAccessToken, a new
     * UserInfo is installed before uid is checked.
     */
    public void setUserInfo(String uid, String account, String nickname) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (TextUtils.isEmpty(uid)) {
            throw new NullPointerException("uid can not be empty");
        }

        userInfo.uid = uid;
        userInfo.account = account;
        userInfo.nickname = nickname;

        ObjectStore.saveObject(appContext, userInfo);
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Each token and user getter returns null while its backing object is unset, instead of
     * throwing.
     */
    public String getTokenID() {
        return tokenInfo != null ? tokenInfo.tokenid : null;
    }

    public String getTokenType() {
        return tokenInfo != null ? tokenInfo.token_type : null;
    }

    public String getTokenState() {
        return tokenInfo != null ? tokenInfo.token_state : null;
    }

    public String getTokenExpiresIn() {
        return tokenInfo != null ? tokenInfo.expires_in : null;
    }

    public String getTokenExtUid() {
        return tokenInfo != null ? tokenInfo.ext_uid : null;
    }

    public String getUserID() {
        return userInfo != null ? userInfo.uid : null;
    }

    public String getUserAccount() {
        return userInfo != null ? userInfo.account : null;
    }

    public String getUserNickname() {
        return userInfo != null ? userInfo.nickname : null;
    }

    /**
     * These property getters return null until init or resume has loaded the properties.
     */
    public String getClientID() {
        return properties != null ? properties.getClientID() : null;
    }

    public String getClientSecret() {
        return properties != null ? properties.getClientSecret() : null;
    }

    public String getRedirectUri() {
        return properties != null ? properties.getRedirectUri() : null;
    }

    public String getChannelCode() {
        return properties != null ? properties.getChannelCode() : null;
    }

    public String getOrderUrl() {
        return ApiUrls.orderUrl;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Both ids go into the map as given, nulls included, and the outcome reaches the caller only
     * through the Handler passed to the task.
     */
    public void checkAgentOrder(String contentId, String chapterId, Handler handler) {

        HashMap<String, String> items = new HashMap<String, String>();
        items.put("contentId", contentId);
        items.put("chapterId", chapterId);

        CheckAgentOrderTask agentOrderTask = new CheckAgentOrderTask(appContext, items, handler);
        agentOrderTask.checkAgentOrder(ApiUrls.agentOrderPath);
    }

    /* 校验用户是否开启了自动包月 */
    public void checkBindPayMsisdn(Handler handler) throws ParamsErrorException {

        // Null when no token has been set or restored.
        HashMap<String, String> items = new HashMap<String, String>();
        items.put("access_token", getTokenID());

        CheckBindPayMsisdnTask bindTask = new CheckBindPayMsisdnTask(appContext, items, handler);
        bindTask.checkBindPayMsisdn(ApiUrls.bindPayPath);
    }

    /**
     * Only the token, redirectUrl and notifyUrl are URL-encoded; every other value is appended
     * raw. Example: orderNo "A1", fee "100" and a blank chapterId give client_id, access_token,
     * order_no=A1, fee=100, contentId, reqTime, redirectUrl, sign_code, vt and nosmsflag, in that
     * order.
     */
    @Deprecated
    public String getOrderPostParamData(String orderNo, String timeStamp, String contentId, String chapterId,
                                        String fee, String redirectUrl, String notifyUrl, String state, String cm) {

        StringBuilder result = new StringBuilder();

        try {
            result.append("client_id=").append(getClientID());
            // URLEncoder.encode throws NullPointerException on null, so a token must be set before
            // calling; redirectUrl below has the same requirement.
            result.append("&access_token=").append(URLEncoder.encode(getTokenID(), "UTF-8"));

            // Checked after client_id and token are appended, but the exception discards the
            // builder, so no partial string escapes.
            if (TextUtils.isEmpty(orderNo)) {
                throw new NullPointerException("you must provider the order NO.");
            }
            result.append("&order_no=").append(orderNo);

            if (!TextUtils.isEmpty(fee)) {
                result.append("&fee=").append(fee);
            }

            result.append("&contentId=").append(contentId);

            // chapterId uses isBlank, so whitespace-only ids are left out; fee, notifyUrl, state
            // and cm use isEmpty, so a lone space would still be appended.
            if (!StringUtils2.isBlank(chapterId)) {
                result.append("&chapterId=").append(chapterId);
            }

            result.append("&reqTime=").append(timeStamp);
            result.append("&redirectUrl=").append(URLEncoder.encode(redirectUrl, "UTF-8"));

            if (!TextUtils.isEmpty(notifyUrl)) {
                result.append("&merchantNotifyUrl=").append(URLEncoder.encode(notifyUrl, "UTF-8"));
            }

            if (!TextUtils.isEmpty(state)) {
                result.append("&state=").append(state);
            }

            // The signer gets the raw, unencoded values in a fixed order; client_id, the token and
            // cm are not among them.
            result.append("&sign_code=")
                    .append(DeviceInfo.signParams(orderNo, fee, contentId, chapterId, timeStamp, redirectUrl, notifyUrl, state));

            if (!TextUtils.isEmpty(cm)) {
                result.append("&cm=").append(cm);
            }

            /* 版本号 */
            result.append("&vt=").append(ApiUrls.apiVersion);
            // Reads the device flag through appContext, so init or resume must have run.
            result.append("&nosmsflag=")
                    .append(DeviceInfo.getNoSmsFlag(appContext));
            // The check goes through getUserID(), but the append reads userInfo.uid directly; both
            // read the same field.
            if (!TextUtils.isEmpty(getUserID())) {
                result.append("&Thirdparty_Uid=")
                        .append(userInfo.uid);
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this catch is not expected to run; if it did, the
            // string built so far would be returned.
            e.printStackTrace();
        }

        return result.toString();
    }

    public String getOrderPostParamData(String orderNo, String timeStamp,
            String contentId, String chapterId,
            String redirectUrl, String notifyUrl, String state, String cm) {

        // fee is passed as null, so no fee parameter is appended and the signer receives null for
        // it.
        return getOrderPostParamData(orderNo, timeStamp, contentId, chapterId, null,
                redirectUrl, notifyUrl, state, cm);
    }

    /**
     * 获取绑定手机号码的url地址
     * 
     * @param redirectUrl
     *            跳转地址
     * @param state
     *            可以为空
     * @param cm
     *            产品信息，可以为空
     * @return 绑定页面的url
     * @throws ParamsErrorException
     */
    public String getBindMSISDNUrl(String redirectUrl, String state, String cm) throws ParamsErrorException {

        // The result is the base URL, then "?", then the shared query; after an encoding failure
        // only the base URL and "?" would remain.
        StringBuilder result = new StringBuilder();
        result.append(ApiUrls.bindMsisdnUrl).append("?");

        try {
            result.append(buildAuthQuery(redirectUrl, state, cm));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * 获取解绑手机号码的url地址
     * 
     * @param redirectUrl
     *            跳转地址
     * @param state
     *            可以为空
     * @param cm
     *            产品信息，可以为空
     * @return 解绑页面的url
     * @throws ParamsErrorException
     */
    public String getUnbindMSISDNUrl(String redirectUrl, String state, String cm) throws ParamsErrorException {

        StringBuilder result = new StringBuilder();

        result.append(ApiUrls.unbindMsisdnUrl).append("?");

        try {
            result.append(buildAuthQuery(redirectUrl, state, cm));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Shared by the bind and unbind URLs. client_id is raw, the token and redirectUrl are encoded,
     * and state and cm are added raw only when not blank. Example: state " " and cm null yield
     * just client_id, access_token, redirectUrl and vt.
     */
    private String buildAuthQuery(String redirectUrl, String state, String cm)
            throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();

        result.append("client_id=").append(getClientID());
        result.append("&access_token=").append(URLEncoder.encode(getTokenID(), "UTF-8"));
        result.append("&redirectUrl=").append(URLEncoder.encode(redirectUrl, "UTF-8"));

        if (!StringUtils2.isBlank(state)) {
            result.append("&state=").append(state);
        }

        if (!StringUtils2.isBlank(cm)) {
            result.append("&cm=").append(cm);
        }

        result.append("&vt=").append(ApiUrls.apiVersion);

        return result.toString();
    }

    /**
     * 请求下载
     * 
     * @param contentId
     *            - 内容ID，用于标识内容
     * @param chapterId
     *            - 章节ID
     * @param pageOrder
     *            - 页序
     * @param index
     *            - 列表排序序号，无法解析时为-1
     */
    private void requestDownload(String contentId, String chapterId, String pageOrder,
            String index, Handler handler) {

        // A blank index leaves DownloadRecord's default in place, while a non-numeric one such as
        // "x" becomes -1.
        DownloadRecord downData = new DownloadRecord();

        downData.contentId = contentId;
        downData.chapterId = chapterId;
        downData.pageOrder = pageOrder;
        if (!StringUtils2.isBlank(index)) {
            try {
                downData.index = Integer.parseInt(index);
            }
            catch (NumberFormatException e) {
                downData.index = -1;
            }
        }

        // The whole record travels in one Bundle under the key "downloadData".
        AbsPresenter downloadPresenter = new DownloadContentPresenter(appContext, handler,
                DownloadTypes.DownloadAction.GENERALIZATION_HTTP);

        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadData", downData);

        downloadPresenter.execute(bundle);

    }

    /**
     * 请求下载整个内容
     * 
     * @param contentId
     *            - 内容ID，用于标识内容
     */
    public void downloadContent(String contentId, Handler handler) {

        DownloadRecord downData = new DownloadRecord();
        downData.contentId = contentId;

        // A whole-content request reuses requestDownload with empty chapter, page and index; the
        // empty index skips parsing.
        requestDownload(contentId, "", "", "", handler);
    }

    /**
     * 下载结果回执
     * 
     * @param transactionId
     *            - 交易号
     * @param contentId
     *            - 内容ID
     * @param isSuccessful
     *            - 是否下载成功
     * @param isNormal
     *            - 是否是普通通知
     * @param size
     *            - 大小
     * @param errorCode
     *            - 错误码
     * @param time
     *            - 耗时
     * @param handler
     *            - 回调
     */
    public void downloadContentAck(String transactionId, String contentId, String isSuccessful,
            String isNormal, long size, String errorCode, long time,
            Handler handler) {

        // size and time are stored as longs and every other argument as a string, each under its
        // parameter's name.
        AbsPresenter ackPresenter = new DownloadAckPresenter(appContext, handler);

        Bundle bundle = new Bundle();
        bundle.putString("transactionId", transactionId);
        bundle.putString("contentId", contentId);
        bundle.putString("isSuccessful", isSuccessful);
        bundle.putString("isNormal", isNormal);
        bundle.putLong("size", size);
        bundle.putString("errorCode", errorCode);
        bundle.putLong("time", time);

        ackPresenter.execute(bundle);
    }

    /**
     * 获取 accessToken
     */
    public void getAccessToken(Handler handler) {

        AbsPresenter accessPresenter = new AccessTokenPresenter(appContext, handler);

        // No arguments are supplied; execute receives null instead of a Bundle.
        accessPresenter.execute(null);
    }

    /**
     * 获取内容详情
     * 
     * @param contentId
     *            - 内容ID，用于标识内容
     */
    public void getContentInfo(String contentId, Handler handler) {

        AbsPresenter contentInfoPresenter = new ContentInfoPresenter(appContext, handler);

        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);

        contentInfoPresenter.execute(bundle);
    }

    /**
     * 获取章节列表
     * 
     * @param contentId
     *            - 内容ID
     * @param start
     *            - 非必选参数，分页查询起始值
     * @param count
     *            - 非必选参数，分页查询单页记录数量
     * @param handler
     */
    public void getChapterList(String contentId, String start, String count,
            Handler handler) {

        AbsPresenter chapterListPresenter = new ChapterListPresenter(appContext, handler);

        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        // start and count are added only when not blank, so a request without them carries no
        // paging values.
        if (!StringUtils2.isBlank(start)) {
            bundle.putString("start", start);
        }
        if (!StringUtils2.isBlank(count)) {
            bundle.putString("count", count);
        }

        chapterListPresenter.execute(bundle);
    }

    /**
     * 获取章节信息
     */
    public void getChapterInfo(String contentId, String chapterId, String pageOrder,
            String startIndex, String numberOfPages,
            Handler handler) {

        AbsPresenter chapterInfoPresenter = new ChapterInfoPresenter(appContext, handler);

        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("pageOrder", pageOrder);
        // startIndex is stored under "offset", while the other arguments keep their own names;
        // null values are stored as they are.
        bundle.putString("offset", startIndex);
        bundle.putString("numberOfPages", numberOfPages);

        chapterInfoPresenter.execute(bundle);
    }

    public void loadLocalBook(String ofbFile, String rootKeysPlain, Handler handler) {

        // A null path returns before anything is closed, so the previously opened book stays
        // active.
        if (ofbFile == null) {
            return;
        }
        // The old parser is closed before the listener and cache are reset and before a new parser
        // is built.
        if (chapterLoader != null) {
            chapterLoader.close();
        }

        chapterListener = new ChapterListener() {

            @Override
            public void notifyVolumeList(ArrayList<VolumeInfo> volumeList) {
                // Each callback builds a fresh Message with its own what value and bundle key, so
                // the Handler tells results apart by msg.what; the handler captured here is the
                // one passed to loadLocalBook.
                Message msg = new Message();
                msg.what = 2346;
                Bundle bundle = new Bundle();
                bundle.putSerializable("volumeList", volumeList);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void notifyChapterList(ArrayList<ChapterInfo> infoList) {
                Message msg = new Message();
                msg.what = 2344;
                Bundle bundle = new Bundle();
                bundle.putSerializable("chapterInfoList", infoList);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void notifyChapterInfo(ChapterInfo info) {
                Message msg = new Message();
                msg.what = 2345;
                Bundle bundle = new Bundle();
                bundle.putSerializable("chapterInfo", info);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            // The requestCode travels under the key "errorCode", next to type and chapterId.
            @Override
            public void handleError(int requestCode, int type, String chapterId) {
                Message msg = new Message();
                msg.what = 2343;
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putString("chapterId", chapterId);
                bundle.putInt("errorCode", requestCode);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        // Cleared after the old parser closes and before the new one is constructed.
        ChapterCacheManager.clear();
        // Uses the certificate path current at this moment; a later setLocalCertPath does not
        // affect this parser.
        chapterLoader = new MebParser(ofbFile, getLocalCertPath(), rootKeysPlain, chapterListener);
    }

    public void getLocalChapterList(boolean all) {
        // Requires a prior successful loadLocalBook, otherwise chapterLoader is null and this
        // throws NullPointerException. Results come back through the listener's Handler messages,
        // not as a return value.
        chapterLoader.loadChapterList(all);
    }

    public void getLocalChapterInfo(ChapterInfo vParam) {
        // Same precondition as getLocalChapterList; the chapter arrives through the listener's
        // notifyChapterInfo or handleError.
        chapterLoader.loadChapter(vParam);
    }

    public String getLocalCertPath() {
        return localCertPath;
    }

    /**
     * Takes effect at the next loadLocalBook, not for a book that is already open.
     */
    public void setLocalCertPath(String path) {
        localCertPath = path;
    }
}
