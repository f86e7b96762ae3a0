/*
 * Connects the reader screens to the ObleTec reading SDK. It covers login with a cached token,
 * book and chapter lookups, book downloads, the paid-phone binding check, the agent-order check
 * and the hidden web form that places an order. Each public load method stores its ReaderListener
 * in the shared callback field and passes sdkHandler to the SDK. When the reply arrives,
 * ResultHandler maps its resultCode to an error or to success, and sdkHandler then sends the
 * payload to the listener according to msg.what. A "not subscribed" reply, or a 200 from the
 * agent-order check, leads to postOrderForm. Its invisible web view reports back through
 * JsCallback, which may reload the chapter or open SubscribeActivity.
 */
package com.pelvetor.hereader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.ObleTecSDKWebView;
import com.obletec.sdk.ObleTecSDKWebViewClient;
import com.obletec.sdk.ClientCallbackImpl;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.ContentInfo;
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.VolumeInfo;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.hereader.convert.ModelConverter;
import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;
import com.pelvetor.hereader.model.ChapterCatalog;
import com.pelvetor.hereader.business.SimpleWebViewActivity;
import com.pelvetor.hereader.business.SubscribeActivity;
import com.pelvetor.hereader.ui.WaitDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.subscribe.SubscribeManager;

public class ReadOrderPresenter implements ReaderCallbacks {

    public static TreeMap<String, Handler> pendingHandlers = new TreeMap<String, Handler>();
    /**
     * Maps the time tag that openSubscribePage puts in its Intent to the listener that was active
     * then. SubscribeActivity can find it again from the "timeTag" extra.
     */
    public static TreeMap<String, ReaderListener> pendingCallbacks = new TreeMap<String, ReaderListener>();

    /**
     * Stays "" when SDK setup or getOrderUrl throws in the constructor. postOrderForm posts to
     * this value as it is.
     */
    public String orderUrl = "";
    /**
     * Built with the constructor's context cast to Activity. Most SDK replies dismiss it, and the
     * order and subscribe flows reuse it for status text.
     */
    WaitDialog loadingView;
    protected Context context;

    /**
     * Overwritten by every sdkHandler and listHandler message, so it only holds the payload of the
     * most recent reply.
     */
    protected Bundle resultBundle;
    ArrayList<VolumeInfo> volumeInfos = null;

    /**
     * Set by checkAgentOrder2. After a successful subscribeContent it makes JsCallback report
     * onLinkOpened instead of reloading the chapter. It is also passed to SubscribeActivity.
     */
    private boolean isOnlyBuyChapter;

    /**
     * "getChapterInfo" or "downloadContent". continueChapterOrder only opens the order form for
     * the first value.
     */
    private String currentAction;

    private String environmentName;

    private boolean pendingSubscribe;

    /**
     * Set by downloadBook and cleared by loadChapterInfo. While set, a 2016 reply is reported as
     * an error instead of starting the order form, and the flag is then cleared.
     */
    private boolean isDownloadPending;

    /**
     * Makes the next login call fetch a new token even when the cached one would still be
     * accepted. login clears it after either branch, but not when it returns early on an empty
     * uid.
     */
    private boolean forceRelogin;

    /**
     * Set by loadChapterInfoAfterRecharge. JsCallback checks it on continueTaskForRecharge to end
     * loading instead of opening the subscribe page, and clears it.
     */
    private boolean rechargePending;

    private String chapterId;

    /**
     * Tells openSubscribePage to send the download flag without chapter extras. It is reset to
     * false on every openSubscribePage call.
     */
    private boolean isDownload;

    /**
     * Only assigned in login. The 1010 token reply in sdkHandler writes to it, so login must run
     * before that reply is handled.
     */
    SharedPreferences tokenPrefs;

    protected boolean loginSuccess;

    private String chapterName;

    /**
     * Chooses how a 67 chapter-list reply is converted: grouped by volume into ChapterCatalog
     * items when true, or a flat chapter list when false.
     */
    boolean isVolumeMode;
    BookChapter currentChapter;
    ArrayList<BookChapter> chapterItems;
    public final int requestCode = 2014;

    /**
     * The single listener shared by every flow except the bind check. Each load method replaces
     * it, so a reply is delivered to whichever listener was stored last.
     */
    private ReaderListener callback;

    /**
     * Kept apart from callback so a bind check does not replace the listener of a load that is
     * still running.
     */
    private ReaderListener bindCallback;

    public final int bufferSize = 1024;

    public final String chapterFlag = "subscribe_chapter";
    public final String downloadFlag = "subscribe_downlad";
    public final String bindPhoneFlag = "bind_phonenum";
    public final String localFlag = "isLcoal";
    BookInfo contentItem;
    ArrayList<ChapterCatalog> volumeItems;
    String userId;
    String channelCode;
    String deviceId;
    String appKey;
    String contentId;

    /**
     * The context must be an Activity, because it is cast here and again in postOrderForm. Any
     * exception from SDK setup or from reading the order URL is printed and swallowed, so
     * construction always completes.
     */
    public ReadOrderPresenter(Context context) {
        loadingView = new WaitDialog((Activity) context);
        this.context = context;
        try {
            initSdk();
            orderUrl = ObleTec.getInstance().getOrderUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pendingSubscribe = false;
        forceRelogin = false;
        isDownload = false;
        isOnlyBuyChapter = false;
        isDownloadPending = false;
        isVolumeMode = false;
    }

    /**
     * UTF-8 is always supported by the Java platform, so the caught encoding exception is not
     * expected in practice.
     */
    private void startOrderForm() {
        try {
            postOrderForm();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a 200 responseCode from the agent-order check by posting the order form.
     */
    private void onResultBundle(Bundle bundle) {
        boolean result = bundle.getBoolean("result");
        try {
            postOrderForm();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the loading view before leaving the screen. The time tag, taken from
     * System.currentTimeMillis, keys both sdkHandler in SubscribeManager and the current callback
     * in pendingCallbacks. A second call within the same millisecond replaces the earlier entries.
     */
    private void openSubscribePage() {
        loadingView.dismiss();
        Intent intent = new Intent(context, SubscribeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content_Id", contentId);
        if (isDownload) {
            bundle.putString("flag", downloadFlag);
        } else {
            bundle.putString("chapter_Id", chapterId);
            bundle.putString("chapterName", chapterName);
            bundle.putString("flag", chapterFlag);
            bundle.putBoolean("isOnlyBuyChapter", isOnlyBuyChapter);
        }
        // Cleared here so that a later chapter subscribe does not carry the download flag.
        isDownload = false;
        long currentTimeTag = System.currentTimeMillis();
        bundle.putString("timeTag", currentTimeTag + "");

        SubscribeManager.pendingHandlers.put(currentTimeTag + "", sdkHandler);
        pendingCallbacks.put(currentTimeTag + "", callback);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Each call adds a new invisible, zero-sized web view to the activity, registers JsCallback
     * with the SDK on it, and POSTs the order parameters as UTF-8 bytes to orderUrl. The page's
     * script results come back through JsCallback.
     */
    private void postOrderForm() throws UnsupportedEncodingException {
        ObleTecSDKWebView cmWebView = new ObleTecSDKWebView(context);
        cmWebView.setVisibility(View.INVISIBLE);
        ObleTecSDKWebViewClient client = new ObleTecSDKWebViewClient(context) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
        // The JavaScript interface must be attached before the page is posted, or the page's
        // callbacks would have nowhere to go.
        ObleTec.getInstance().addJavascriptInterface(cmWebView, new JsCallback(), client);
        ((Activity) context).addContentView(cmWebView,
                new ViewGroup.LayoutParams(0, 0));
        String postParams = OrderPostParams.buildPostParams(contentId, chapterId, chapterName);
        // When buildPostParams gives null, nothing is posted and the listener gets an error
        // instead.
        if (postParams == null) {
            callback.onError(-10086, "未知错误");
        } else {
            byte[] param = postParams.getBytes("UTF-8");
            cmWebView.postUrl(orderUrl, param);
        }

    }

    public void loadContentInfo(String contentId, ReaderListener callback) {
        this.callback = callback;
        ObleTec.getInstance().getContentInfo(contentId, sdkHandler);
    }

    /**
     * The start and end indexes are sent to the SDK as strings. The reply comes back as message 67
     * on sdkHandler.
     */
    public void loadChapterList(String contentId, int start, int end, ReaderListener callback) {
        isVolumeMode = false;
        this.contentId = contentId;
        this.callback = callback;
        ObleTec.getInstance().getChapterList(contentId, start + "", end + "", sdkHandler);
    }

    /**
     * The volume flag is set after the delegate call because loadChapterList resets it to false.
     * sdkHandler reads it only when the 67 reply is handled.
     */
    public void loadVolumeList(String contentId, int start, int end, ReaderListener callback) {
        loadChapterList(contentId, start, end, callback);
        isVolumeMode = true;
    }

    /**
     * Stores every argument because a 2016 "not subscribed" reply, and a later successful
     * subscribeContent, reuse them to order and then reload the same chapter. A readable chapter
     * comes back as message 2.
     */
    public void loadChapterInfo(String contentId, String chapterId, String appKey, String deviceId,
                                String channelCode, String chapterName, ReaderListener callback) {
        this.currentAction = "getChapterInfo";
        isDownloadPending = false;
        this.currentChapter = new BookChapter(chapterId);
        this.contentId = contentId;
        this.chapterName = chapterName;
        this.callback = callback;

        this.channelCode = channelCode;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.chapterId = chapterId;

        ObleTec.getInstance().getChapterInfo(contentId, chapterId, appKey, deviceId, channelCode,
                sdkHandler);
    }

    public void loadChapterInfoAfterRecharge(String contentId, String chapterId, String appKey,
                                             String deviceId, String channelCode, String chapterName, ReaderListener callback) {
        rechargePending = true;
        loadChapterInfo(contentId, chapterId, appKey, deviceId, channelCode, chapterName, callback);
    }

    public void forceLogin(String userId, String phoneNum, String userIcon, ReaderListener callback) {
        forceRelogin = true;
        login(userId, phoneNum, userIcon, callback);
    }

    /**
     * An empty or null uid gets error 1 at once, with no SDK call. Otherwise the saved token time
     * and uid decide whether to call the SDK for a new token (reply 1010) or report success
     * straight away.
     */
    public void login(String userId, String phoneNum, String userIcon, ReaderListener callback) {
        if (userId == null || userId.length() < 1) {
            callback.onError(1, "uid为空");
            return;
        }
        this.callback = callback;
        this.userId = userId;
        tokenPrefs = context.getSharedPreferences(
                "he_token_info", Context.MODE_PRIVATE);

        String tokenTime = tokenPrefs.getString("time", "-1");
        String tokenUserId = tokenPrefs.getString("uid", "");
        // Worked example: a saved time of 1000000 and a current time of 1100000 give a difference
        // of 100000, which keeps the cached token for the same uid. The default "-1" gives a
        // difference of now + 1, which is always too old.
        long systemTimeGetToken = System.currentTimeMillis();
        boolean errorTime;
        boolean sameUser;
        boolean systemTimeLongTime = false;

        // a cached token is considered valid for two minutes
        systemTimeLongTime = systemTimeGetToken - Long.valueOf(tokenTime) > 120000;
        errorTime = systemTimeLongTime;

        sameUser = userId.equals(tokenUserId);

        // 判断令牌的有效正
        if ("-1".equals(tokenTime) || errorTime || forceRelogin
                || !sameUser) {
            ObleTec.getInstance().setUserInfo(userId, phoneNum, userIcon);
            ObleTec.getInstance().getAccessToken(sdkHandler);
        } else {
            // No SDK call is made on this path, so the listener hears success synchronously and
            // sdkHandler is not involved.
            this.callback.onLoadingChanged(true);
        }
        forceRelogin = false;
    }

    public void openBindPhonePage() {
        // A null token expiry is treated as "no token yet", and only a message is shown.
        if (ObleTec.getInstance().getTokenExpiresIn() == null) {
            loadingView.updateMessage("请先获取token");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, SimpleWebViewActivity.class);
        /**
         * 接受回调的url
         */
        String redirectUrl = AppConfig.baseUrl + "deviceInfo/dealInfo.do?";
        // The SDK builds the binding page URL around the redirect target and the channel code.
        // SimpleWebViewActivity then loads it from the "url" extra.
        String bindUrl = ObleTec.getInstance().getBindMSISDNUrl(redirectUrl, "OK",
                ObleTec.getInstance().getChannelCode());
        bundle.putString("url", bindUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Marks a download as pending so that a 2016 reply is reported as an error rather than turning
     * into a chapter order. The address arrives as message 20.
     */
    public void downloadBook(String contentId, ReaderListener callback) {
        Logger.debug("咪咕阅读书籍下载", "获取图书url");
        isDownloadPending = true;
        currentAction = "downloadContent";
        this.contentId = contentId;
        this.callback = callback;
        ObleTec.getInstance().downloadContent(contentId, sdkHandler);
    }

    /**
     * Results arrive on bindCheckHandler, not sdkHandler, and go only to bindCallback.
     */
    public void checkBindPhone(ReaderListener callback) {
        this.bindCallback = callback;
        loadingView.showMessage("正在检查...");
        ObleTec.getInstance().checkBindPayMsisdn(bindCheckHandler);
    }

    @SuppressLint("HandlerLeak")
    Handler bindCheckHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingView.dismiss();

            if (msg.what == 3072) {

                Bundle resultData = msg.getData();
                int resultCode = resultData.getInt("responseCode");
                switch (resultCode) {
                    case -1000:
                        bindCallback.onError(resultCode, "请求异常");
                        return;
                    case -1001:
                        bindCallback.onError(resultCode, "网络异常");
                        return;
                    case -1002:
                        bindCallback.onError(resultCode, "服务器响应超时，请求稍后重试!");
                        return;
                    case -1003:
                        bindCallback.onError(resultCode, "网络不好，请检查。");
                        return;
                    case 200:
                        int bindResultCode = resultData.getInt("resultCode");
                        if (bindResultCode == 200) {
                            boolean isBind = resultData.getBoolean("isBind");
                            if (isBind) {
                                long payMsisdn = resultData.getLong("payMsisdn");

                                bindCallback.onProgressChanged(payMsisdn);
                            } else {
                                bindCallback.onError(resultCode, "没有绑定手机号码");
                            }
                        }
                        return;
                    default:
                        break;
                }
                bindCallback.onError(resultCode, "其他原因");
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler listHandler = new Handler() {
        private boolean succeeded = true;

        public void handleMessage(Message msg) {

            resultBundle = msg.getData();
            int type = msg.what;
            resultBundle.putBoolean(localFlag, true);
            switch (type) {
                case 2343:
                    succeeded = false;
                    int runType = resultBundle.getInt("type");
                    int errorCode = resultBundle.getInt("errorCode");
                    String chapterId = resultBundle.getString("chapterId");
                    callback.onError(errorCode, "  解析错误 ");
                    break;
                case 2344:
                    succeeded = true;
                    resultBundle.putString("TAG", "chapterInfoList");
                    if (resultBundle != null) {
                        ArrayList<ChapterInfo> chapterInfoList = (ArrayList<ChapterInfo>) resultBundle.getSerializable("chapterInfoList");
                        ArrayList<BookChapter> chapterItems = convertChapterList(chapterInfoList);
                        callback.onNotesUpdated(chapterItems);
                    }
                    break;
                case 2345:
                    succeeded = true;
                    ChapterInfo chapterInfo = (ChapterInfo) resultBundle
                            .getSerializable("chapterInfo");
                    BookChapter testBatch = ModelConverter.toBookChapter(chapterInfo);
                    callback.onNoteRemoved(testBatch);
                    break;
                case 2346:
                    succeeded = true;
                    resultBundle.putString("TAG", "volumeList");
                    if (resultBundle != null) {
                        ArrayList<VolumeInfo> volumeList = (ArrayList<VolumeInfo>) resultBundle.getSerializable("volumeList");
                    }
                    break;
                default:
                    callback.onError(-1, "咪咕阅读的原因");
                    break;
            }
            if (succeeded) {

            }
            loadingView.dismiss();
        }
    };
    @SuppressLint("HandlerLeak")
    Handler sdkHandler = new ResultHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!succeeded) {
                callback.onLoadEnd();
                return;
            }

            int msg_id = msg.what;
            resultBundle = msg.getData();

            switch (msg_id) {
                case 1010:
                    if (succeeded) {
                        if (resultBundle != null) {
                            // On success, the current time and uid are stored so that a later
                            // login within the cache window skips the token request.
                            loginSuccess = resultBundle.getBoolean("isSuccess");

                            TokenInfo tokenInfo = (TokenInfo) resultBundle.getSerializable("token");

                            if (loginSuccess) {
                                SharedPreferences.Editor editor = tokenPrefs.edit();
                                editor.putString("time", System.currentTimeMillis() + "");
                                editor.putString("uid", userId);
                                editor.commit();
                                callback.onLoadingChanged(loginSuccess);
                            } else {
                                // resultData is the ResultHandler field filled by
                                // super.handleMessage, and it holds the same Bundle as
                                // resultBundle.
                                String info = resultData.getString("errorInfo");
                                callback.onError(44444, "获取令牌失败：\n" +
                                        "errorInfo:" + info);
                            }
                        } else {
                            callback.onError(44444, "获取令牌失败：\n");
                        }
                    }
                    break;
                case 76:
                    if (succeeded) {
                        ContentInfo entity = (ContentInfo) resultBundle.get("contentInfo");
                        contentItem = ModelConverter.toBookInfo(entity);
                        callback.onChapterChanged(contentItem);
                    }
                    break;
                case 67:
                    if (succeeded) {
                        if (resultBundle != null) {
                            // volumeInfos keeps its previous value when the bundle is null. Both
                            // converters report "no data" and return null when it is null.
                            volumeInfos = (ArrayList<VolumeInfo>) resultBundle.getSerializable("volumeList");
                        }
                        if (isVolumeMode) {
                            volumeItems = convertVolumes(volumeInfos);
                            callback.onHighlightsLoaded(volumeItems);
                        } else {
                            chapterItems = convertChapters(volumeInfos);
                            callback.onNotesLoaded(chapterItems);
                        }
                    } else {
                        callback.onNotesLoaded(null);
                    }

                    break;
                case 2:
                    ChapterInfo chapterInfo = (ChapterInfo) resultBundle.getSerializable("chapterInfo");
                    if (succeeded && chapterInfo != null) {
                        // 可读
                        BookChapter newChapter = ModelConverter.toBookChapter(chapterInfo);
                        callback.onNoteAdded(newChapter);
                        // Besides the listener, a "getChapterInfoSuccess" broadcast carries the
                        // chapter id to any registered receiver.
                        Intent chapterIntent = new Intent();
                        chapterIntent.setAction("getChapterInfoSuccess");
                        chapterIntent.putExtra("chapterId", newChapter.getChapterID());
                        context.sendBroadcast(chapterIntent);
                    } else {
                        callback.onNoteAdded(null);
                    }
                    break;
                case 20:
                    if (succeeded) {
                        // A missing URL counts as a failure with error code 20 even though the
                        // resultCode was a success.
                        String downloadUrl = resultBundle.getString("downloadUrl");
                        if (downloadUrl != null) {
                            String transactionId = resultBundle.getString("transactionId");
                            long size = resultBundle.getLong("size");
                            String mimeType = resultBundle.getString("mimeType");

                            loadingView.updateMessage("开始下载：" + downloadUrl);
                            callback.onSelectionChanged(contentId, downloadUrl,
                                    transactionId);
                        } else {
                            callback.onError(20, "获取图书url失败");
                        }
                    }
                    break;
                default:
                    callback.onError(-1, "咪咕阅读的原因");
                    break;
            }
        }
    };

    /**
     * Only used for a 2016 reply. The order form is opened only when the last request was a
     * chapter lookup that stored a chapter. A download or an unset action does nothing here beyond
     * dismissing the loading view.
     */
    protected void continueChapterOrder() {
        loadingView.dismiss();
        if ("getChapterInfo".equals(currentAction)) {
            if (currentChapter == null) return;
            String chapterId = currentChapter.getChapterID();
            startOrderForm();
            loadingView.showMessage("正在处理...");
        }
    }

    /**
     * Builds one ChapterCatalog per volume, with its name, id and chapters in BookChapter's
     * natural order. Volumes keep the order given by the SDK. A null input shows "no data" and
     * returns null.
     */
    protected ArrayList<ChapterCatalog> convertVolumes(ArrayList<VolumeInfo> chapterInfos) {
        if (chapterInfos == null) {
            loadingView.updateMessage("没有数据...");
            return null;
        }
        ArrayList<ChapterCatalog> items = new ArrayList<ChapterCatalog>();
        for (VolumeInfo volumeInfo : chapterInfos) {
            ChapterCatalog item = new ChapterCatalog();
            item.setBookName(volumeInfo.getVolumeName());
            item.setBookId(volumeInfo.getVolumeID());

            List<ChapterInfo> chapterList = volumeInfo.getChapterList();
            ArrayList<BookChapter> chapterIdList = new ArrayList<BookChapter>();
            for (ChapterInfo chapterInfo : chapterList) {
                BookChapter bookChapter = ModelConverter.toBookChapter(chapterInfo);
                chapterIdList.add(bookChapter);
            }
            Collections.sort(chapterIdList);
            item.setChapterList(chapterIdList);
            items.add(item);
        }
        return items;
    }

    /**
     * Flattens all volumes into one list, sorting each volume's chapters on its own before
     * appending them. For example, volume A [a2, a1] and volume B [b1] give [a1, a2, b1], so
     * volume order is kept and chapters never cross volumes. The temporary list is cleared after
     * each volume so that it can be reused.
     */
    protected ArrayList<BookChapter> convertChapters(ArrayList<VolumeInfo> volumeInfos) {
        if (volumeInfos == null) {
            loadingView.updateMessage("没有数据...");
            return null;
        }
        ArrayList<BookChapter> items = new ArrayList<BookChapter>();
        ArrayList<BookChapter> chapterIdList = new ArrayList<BookChapter>();
        for (VolumeInfo volumeInfo : volumeInfos) {
            List<ChapterInfo> chapterList = volumeInfo.getChapterList();

            for (ChapterInfo chapterInfo : chapterList) {
                BookChapter bookChapter = ModelConverter.toBookChapter(chapterInfo);
                chapterIdList.add(bookChapter);
            }
            Collections.sort(chapterIdList);
            items.addAll(chapterIdList);
            chapterIdList.clear();
        }
        return items;
    }

    /**
     * Unlike the volume converters, this keeps the input order and does not sort.
     */
    protected ArrayList<BookChapter> convertChapterList(ArrayList<ChapterInfo> chapterInfoList) {
        if (chapterInfoList == null) {
            loadingView.updateMessage("没有数据...");
            return null;
        }
        ArrayList<BookChapter> chapterItems = new ArrayList<BookChapter>();
        for (ChapterInfo info : chapterInfoList) {
            BookChapter local = ModelConverter.toBookChapter(info);
            chapterItems.add(local);
        }
        return chapterItems;
    }

    /**
     * Skips the SDK order form and goes straight to SubscribeActivity with the download flag.
     */
    public void subscribeDownload(String bookId, ReaderListener callback) {
        isDownload = true;
        this.callback = callback;
        this.contentId = bookId;
        openSubscribePage();
    }

    /**
     * Marks the flow as a single-chapter purchase. A 200 reply on agentOrderHandler then posts the
     * order form for this chapter.
     */
    public void checkAgentOrder2(String bookId, String chapterId, String chapterName,
                                 ReaderListener callback) {
        this.chapterName = chapterName;
        this.contentId = bookId;
        this.chapterId = chapterId;
        this.callback = callback;
        isOnlyBuyChapter = true;
        ObleTec.getInstance().checkAgentOrder(bookId, chapterId, agentOrderHandler);
    }

    @SuppressLint("HandlerLeak")
    Handler agentOrderHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 3071) {

                Bundle bundle = msg.getData();
                int result = bundle.getInt("responseCode");
                switch (result) {
                    case -1003:
                        break;
                    case -1000:
                        callback.onError(result, "请求异常");
                        return;
                    case -1001:
                        callback.onError(result, "网络异常");
                        return;
                    case -1002:
                        callback.onError(result, "服务器响应超时，请求稍后重试。");
                        return;
                    case 200:
                        onResultBundle(bundle);
                        return;
                    default:
                        return;
                }
                callback.onError(result, "网络不好，请检查。");
            }
        }
    };

    /**
     * Shared base for sdkHandler. It classifies the SDK resultCode and stores the outcome in
     * succeeded and resultData for the subclass to use.
     */
    public class ResultHandler extends Handler {

        String notSubscribedMessage;

        Bundle resultData;

        protected boolean succeeded = false;

        public ResultHandler() {
            super();
            notSubscribedMessage = "您还没有订购该内容，点击确定将跳转到订购页面";
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingView.dismiss();
            // succeeded is reset for each message, so an earlier success never carries over to a
            // failed reply.
            succeeded = false;
            resultData = msg.getData();

            int resultCode = resultData.getInt("resultCode");

            Logger.debug("resultCode", resultCode + "");

            // 200, 0 and any code not listed here count as success. Every listed error code
            // reports through the listener and leaves succeeded false.
            switch (resultCode) {
                case 200:
                    succeeded = true;
                    break;
                case -1003:
                    callback.onError(resultCode, "网络不好，请检查。");
                    break;
                case -1000:
                    callback.onError(resultCode, "请求异常");
                    break;
                case -1001:
                    callback.onError(resultCode, "网络异常");
                    break;
                case -1002:
                    callback.onError(resultCode, "服务器响应超时，请求稍后重试。");
                    break;
                case -1:
                    callback.onError(-1, "请求失败");
                    break;
                case 0:
                    succeeded = true;
                    break;
                case 2016:
                    // Checked in a fixed order: an explicit subscribe wait first, then a pending
                    // download, and otherwise the order form for the current chapter.
                    if (pendingSubscribe) {
                        callback.onError(resultCode, "用户未订购");
                        pendingSubscribe = false;
                    } else if (isDownloadPending) {
                        callback.onError(resultCode, "用户未订购");
                        isDownloadPending = false;
                    } else {
                        continueChapterOrder();
                    }
                    break;
                case 9009:
                    callback.onError(resultCode, "用户尚未登录，操作被禁止");
                    break;
                case 9012:
                    callback.onError(resultCode, "不合法的appkey");
                    break;
                case 9010:
                    callback.onError(resultCode, "无效的访问令牌");
                    break;
                case 9011:
                    callback.onError(resultCode, "访问令牌已过期");
                    break;
                case 9013:
                    callback.onError(resultCode, "access_token校验失败");
                    break;
                case 2004:
                    callback.onError(resultCode, "非法请求");
                    break;
                case 2006:
                    callback.onError(resultCode, "无效的参数");
                    break;
                case 2013:
                    callback.onError(resultCode, "无效的内容标识");
                    break;
                case 404:
                    callback.onError(resultCode, "不支持游客访问");
                    break;
                case 4004:
                    callback.onError(resultCode, "获取不到章节信息");
                    break;
                case 3115:
                    callback.onError(resultCode, "查询下载内容信息失败");
                    break;
                case 9014:
                    callback.onError(resultCode, "无章节内容");
                    break;
                case 7042:
                    callback.onError(resultCode, "记录下载反馈话单失败");
                    break;
                case 3999:
                    callback.onError(resultCode, "其他服务器错误");
                    break;
                default:
                    succeeded = true;
                    break;
            }
        }
    }

    /**
     * Receives the actions reported by the order page in the hidden web view. The empty string it
     * returns is passed back to the SDK.
     */
    public class JsCallback extends ClientCallbackImpl {

        @Override
        public String onCallBack(JSActions action, HashMap<String, String> params) {

            Logger.debug("callBackAction", action.toString());

            switch (action) {
                // The default label sits first, but Java still picks the named cases first. Any
                // other action just ends loading.
                default:
                    callback.onLoadEnd();
                    break;
                case continueTaskForRecharge:
                    String contentID = params.get("contentID");
                    String isContinueOrder = params.get("isContinueOrder");

                    // After a recharge-triggered reload, the flow stops here instead of opening
                    // the subscribe page again.
                    if (rechargePending) {
                        rechargePending = false;
                        callback.onLoadEnd();
                    } else {
                        openSubscribePage();
                    }
                    break;
                case subscribeContent:

                    String code = params.get("code");
                    String desc = params.get("code_desc");
                    // On success, a single-chapter purchase is reported directly. Otherwise the
                    // chapter is reloaded with the arguments saved by the last loadChapterInfo
                    // call.
                    if ("200".equals(code)) {
                        loadingView.updateMessage("订购成功");

                        if (isOnlyBuyChapter) {
                            callback.onLinkOpened(contentId, chapterId);
                        } else {
                            loadChapterInfo(contentId, chapterId, appKey, deviceId, channelCode, chapterName, callback);
                        }
                    } else if ("90008".equals(code)) {
                        loadingView.dismiss();
                        loadingView.updateMessage("订购失败，返回码：" + code + ", " + desc + "\n需要引导用户重新登录");

                        // Integer.valueOf throws NumberFormatException if the page sends a
                        // non-numeric or missing code.
                        callback.onError(Integer.valueOf(code), desc);
                    } else {
                        loadingView.dismiss();
                        loadingView.updateMessage("订购失败，返回码：" + code + ", " + desc);
                        callback.onError(Integer.valueOf(code), desc);
                    }
            }

            return "";
        }

    }

    /**
     * Chooses the SDK properties from ObleTec.mServerType. Only FORMAL and TEST build properties.
     * CO_DEBUG and any other value pass null to init, and environmentName is set only for the
     * three named types. The application context is passed so the SDK does not hold the activity.
     */
    private void initSdk() {
        SDKProperties properties = null;
        switch (ObleTec.mServerType) {
            case FORMAL:
                properties = new SDKProperties("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "YOUR_CHANNEL_ID", "http://www.reader.example");
                environmentName = "现网环境";
                break;
            case TEST:
                properties = new SDKProperties("YOUR_TEST_CLIENT_ID", "YOUR_TEST_CLIENT_SECRET", "YOUR_TEST_CHANNEL_ID", "http://baidu.com");
                environmentName = "测试环境";
                break;
            case CO_DEBUG:
                environmentName = "联调环境";
                break;
            default:
                break;
        }
        ObleTec.getInstance().init(context.getApplicationContext(), properties);
    }

}
