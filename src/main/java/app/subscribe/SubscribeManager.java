/*
 * Wraps a reading SDK singleton for one screen. It initializes the SDK for the configured server
 * type and issues login, content, chapter, download, order and phone-binding requests. Their
 * asynchronous answers come back through several Handler fields and go to one OrderListener.
 * Request methods keep their arguments and listener in public mutable fields that the handlers
 * read later, so a new request overwrites the state of one still pending. Orders are posted as
 * form data into a hidden SDK WebView. Its JavaScript callbacks report the result, query the
 * chapter again or open SubscribeActivity, which finds this manager's handler and listener in
 * static maps keyed by a timestamp.
 */
package app.subscribe;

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
import com.obletec.sdk.model.SDKProperties;
import com.obletec.sdk.model.VolumeInfo;
import com.pelvetor.hereader.business.SimpleWebViewActivity;
import com.pelvetor.hereader.business.SubscribeActivity;

import app.chapter.BookDetail;
import app.chapter.ChapterInfo2;
import app.chapter.ChapterList;
import app.util.AppConfig;
import converters.InfoConverter;
import app.dialog2.LoadingDialog2;
import util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SubscribeManager {
	// 对接阅读SDK的封装。

	public Context context;

	public String chapterId;

	public String chapterName;

	public String volumeId;

	public String orderId;

	public String payType;

	public String contentId;

	// 保持等待消息的handler用来调用成功
	public static TreeMap<String, Handler> pendingHandlers = new TreeMap<String, Handler>();

	// 保持等待消息的callback用来回调成功
	public static TreeMap<String, OrderListener> pendingCallbacks = new TreeMap<String, OrderListener>();

	public String uid;

	/**
	 * Set by startDownload so that result code 2016 reports "not subscribed" instead of retrying
	 * the chapter order; ResultHandler clears it at that point.
	 */
	public boolean isDownloadRequest;
	/**
	 * Set by loadVolumeChapterInfo; the continueTaskForRecharge callback clears it and calls
	 * onFinish instead of opening the subscribe page.
	 */
	public boolean isVolumeRequest;
	public ChapterInfo2 chapter;

	public LoadingDialog2 loading;
	/**
	 * retryChapterInfo re-posts the order only when this equals "getChapterInfo".
	 */
	public String lastAction;
	/**
	 * Holds the bundle of the latest message and is written by both contentHandler and
	 * chapterListHandler.
	 */
	public Bundle resultData;
	/**
	 * Assigned only in login, which must have run before a token reply is handled, because that
	 * reply writes the time and uid here.
	 */
	public SharedPreferences tokenPrefs;
	public ArrayList<VolumeInfo> volumes = null;
	public ArrayList<ChapterInfo2> chapterList;
	public ArrayList<ChapterList> volumeList;
	public boolean isTokenValid;
	public boolean notSubscribed;// 用户未订购书籍标识
	/**
	 * Set by loginForced to bypass the cached token; login resets it on every call that passes the
	 * uid check.
	 */
	public boolean forceTokenRefresh;
	public boolean isOnlyBuyChapter;// 单章购买标识
	public BookDetail contentInfo;
	/**
	 * Listener of the latest request. Every request method replaces it, and ResultHandler,
	 * InfoResponseHandler, JsBridgeCallback and the other handlers except bindHandler report to
	 * it.
	 */
	public OrderListener callback;
	/**
	 * Kept apart so that checkBindPhone does not replace callback; only bindHandler reports to it.
	 */
	public OrderListener bindCallback;
	public boolean isChapterListRequest;
	/**
	 * Decides whether openSubscribePage sends the download flag or the chapter extras.
	 */
	public boolean downloadOnly;

	public final int requestCode = 2014;
	public final int pageSize = 1024;
	public final String chapterFlag = "subscribe_chapter";
	public final String downloadFlag = "subscribe_downlad";
	public final String bindPhoneFlag = "bind_phonenum";
	/**
	 * chapterListHandler puts true under this key in every bundle it receives.
	 */
	public final String isLocalKey = "isLcoal";

	// 接口请求地址
	public String orderUrl = "";
	public String envName;// 环境名称

	// 当前用于提交订购请求的隐藏WebView
	private ObleTecSDKWebView payWebView;


	/**
	 * The context must be an Activity, because it is cast for the loading dialog and again in
	 * postPayRequest. SDK setup errors are only printed, which leaves orderUrl empty.
	 */
	public SubscribeManager(Context context) {
		loading = new LoadingDialog2((Activity) context);
		this.context = context;

		try {
			initSdk();
			this.orderUrl = ObleTec.getInstance().getOrderUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notSubscribed = false;
		forceTokenRefresh = false;

		downloadOnly = false;
		isOnlyBuyChapter = false;
		isDownloadRequest = false;
		isChapterListRequest = false;
	}

	/**
	 * Field initializers run before the constructor body, so this handler only keeps a reference
	 * to the manager. Its no-argument Handler constructor binds it to the creating thread's
	 * Looper, so the manager must be built on a thread that has one.
	 */
	public Handler contentHandler = new InfoResponseHandler(this);

	/**
	 * 登陆，获取认证Token（本地缓存的Token两分钟内有效）
	 *
	 * @param username
	 * @param password
	 */
	public void login(String username, String password, String type,
			OrderListener listener) {


		// An empty uid returns here without replacing callback or uid.
		if (username == null || username.length() < 1) {
			listener.onError(1, "uid为空");
			return;
		}


		callback=listener;
		uid = username;

		tokenPrefs = context.getSharedPreferences("he_token_info",
				Context.MODE_PRIVATE);
		// A missing time is stored as "-1", which parses to -1 and therefore also counts as timed
		// out.
		String tokenSaveTime = tokenPrefs.getString("time", "-1");// token获取时间
		String saveUid = tokenPrefs.getString("uid", "");// token所属uid
		long time = Long.valueOf(tokenSaveTime);
		// The limit is 2*60*1000 = 120000 ms. For example, a token saved at 1000000 and checked at
		// 1100000 is 100000 ms old and still valid; checked at 1200001 it has expired.
		boolean isTokenTimeOut = System.currentTimeMillis() - time > 2 * 60 * 1000;// token有效期

		boolean isCurUser = uid.equals(saveUid);


		// A new token is requested when none is cached, it is older than two minutes, a refresh is
		// forced, or it belongs to a different uid; otherwise success is reported at once without
		// a network call.
		if ("-1".equals(tokenSaveTime)|| isTokenTimeOut || forceTokenRefresh || !isCurUser) {
			ObleTec.getInstance().setUserInfo(username, password, type);
			// The reply arrives on contentHandler, whose token branch caches the time and uid.
			ObleTec.getInstance().getAccessToken(contentHandler); // 获取认证Token
		} else {
			callback.onSyncChanged(true);
		}
		forceTokenRefresh = false;
	}

	public void loadContentInfo(String contentId, OrderListener listener) {

		this.callback = listener;
		ObleTec.getInstance().getContentInfo(contentId, contentHandler);
	}

	public void startDownload(String contentId, OrderListener listener) {
		Logger2.log("咪咕阅读书籍下载", "获取图书url");
		// The flag makes a 2016 reply report "not subscribed" instead of retrying the chapter
		// order.
		isDownloadRequest=true;
		lastAction="downloadContent";
		this.contentId = contentId;
		this.callback = listener;
		ObleTec.getInstance().downloadContent(contentId, contentHandler);
	}


	/**
	 * Keeps every argument so that a successful subscription can repeat the same query, and so
	 * postPayRequest can build its form data. Resetting isOnlyBuyChapter sends that success to
	 * this query instead of onPair.
	 */
	public void loadChapterInfo(String contentId, String chapterId,
			String volumeId,String orderId, final String payType, String chapterName,
			OrderListener listener) {
		lastAction = "getChapterInfo";
		isOnlyBuyChapter = false;
		this.chapter = new ChapterInfo2(chapterId);
		this.contentId = contentId;
		this.chapterName = chapterName;
		this.callback = listener;
		this.payType = payType;
		this.volumeId = volumeId;
		this.orderId = orderId;
		this.chapterId = chapterId;
		ObleTec.getInstance().getChapterInfo(contentId, chapterId, volumeId, orderId, payType,
				contentHandler);


	}

	public void loadVolumeChapterInfo(String contentId, String chapterId,
			String volumeId,String orderId, final String payType, String chapterName,
			OrderListener listener) {
		isVolumeRequest=true;
		loadChapterInfo(contentId, chapterId, volumeId, orderId, payType, chapterName, listener);

	}

	/**
	 * Chapters are sorted by ChapterInfo2's natural order within each volume while the volumes
	 * keep their order. If volume A's chapters sort as a1 then a2, the result is a1, a2 followed
	 * by B's sorted chapters. The scratch list is cleared after each copy so that volumes do not
	 * mix.
	 */
	public ArrayList<ChapterInfo2> flattenChapters(ArrayList<VolumeInfo> volumes) {

		if (volumes == null) {
			loading.setMessage("没有数据...");
			return null;
		}

		ArrayList<ChapterInfo2> result=new ArrayList<ChapterInfo2>();
		List<ChapterInfo> chapter = null;
		ArrayList<ChapterInfo2> chapters = new ArrayList<ChapterInfo2>();
		Iterator<VolumeInfo> it = volumes.iterator();
		while (it.hasNext()) {
			VolumeInfo vol = it.next();
			chapter = vol.getChapterList();
			Iterator<ChapterInfo> itInner = chapter.iterator();
			while (itInner.hasNext()) {
				ChapterInfo info = itInner.next();
				chapters.add(InfoConverter.convertChapter(info));
			}
			Collections.sort(chapters);
			result.addAll(chapters);
			chapters.clear();
		}

		return result;
	}

	/**
	 * Builds one ChapterList per volume, using the volume name and id as the list's book name and
	 * id, with that volume's chapters sorted by natural order.
	 */
	public ArrayList<ChapterList> buildVolumeList(ArrayList<VolumeInfo> volumes) {

		if (volumes == null) {
			loading.setMessage("没有数据...");
			return null;
		}

		ArrayList<ChapterList> result=new ArrayList<ChapterList>();
		List<ChapterInfo> chapterInfos = null;

		Iterator<VolumeInfo> it = volumes.iterator();
		while (it.hasNext()) {
			VolumeInfo vol = it.next();
			ChapterList chapterList=new ChapterList();
			chapterList.setBookName(vol.getVolumeName());
			chapterList.setBookId(vol.getVolumeID());
			chapterInfos = vol.getChapterList();
			ArrayList<ChapterInfo2> ch=  new ArrayList<ChapterInfo2>();
			Iterator<ChapterInfo> itInner = chapterInfos.iterator();
			while (itInner.hasNext()) {
				ChapterInfo info = itInner.next();
				ch.add(InfoConverter.convertChapter(info));
			}
			Collections.sort(ch);
			chapterList.setChapters(ch);
			result.add(chapterList);
		}

		return result;
	}

	public void loginForced(String username, String password, String type,
			OrderListener callback) {
		forceTokenRefresh = true;
		login(username, password, type, callback);
	}

	/**
	 * The SDK takes the page number and size as strings; the pageSize parameter hides the pageSize
	 * field.
	 */
	public void loadChapterList(String contentId, int pageNo, int pageSize,
			OrderListener callback) {
		this.contentId = contentId;
		this.callback = callback;
		ObleTec.getInstance().getChapterList(contentId, pageNo + "", pageSize + "", contentHandler);
	}

	public void loadChapterListPaged(String contentId, int pageNo,
			int pageSize, OrderListener callback) {

		isChapterListRequest = true;
		this.loadChapterList(contentId, pageNo, pageSize, callback);
	}

	/**
	 * Unlike the two volume methods, this keeps the given order and does not sort.
	 */
	public ArrayList<ChapterInfo2> convertChapters(ArrayList<ChapterInfo> list) {

		if (list == null) {
			loading.setMessage("没有数据...");
			return null;
		}

		ArrayList<ChapterInfo2> result = new ArrayList<ChapterInfo2>();
		Iterator<ChapterInfo> it = list.iterator();
		while (it.hasNext()) {
			ChapterInfo info = it.next();
			result.add(InfoConverter.convertChapter(info));
		}

		return result;
	}


	/**
	 * The CO_DEBUG case and any unlisted server type pass a null properties object to init, since
	 * p is only assigned for FORMAL and TEST.
	 */
	public final void initSdk() {

		SDKProperties p = null;

		switch (ObleTec.mServerType) {
		case FORMAL: {
			p = new SDKProperties("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_CHANNEL_ID",
					"http://www.reader.example");
			envName = "现网环境";
			break;
		}
		case CO_DEBUG: {
			envName = "联调环境";
			break;
		}
		case TEST: {
			p = new SDKProperties("YOUR_TEST_APP_ID", "YOUR_TEST_APP_SECRET", "YOUR_TEST_CHANNEL_ID", "http://baidu.com");
			envName = "测试环境";
			break;
		}
		default:
			break;
		}
		ObleTec.getInstance().init(this.context.getApplicationContext(),  p);
	}

	public class JsBridgeCallback extends ClientCallbackImpl {
		/**
		 * Handles the actions that the hidden pay WebView's page reports. It reads and updates the
		 * manager's fields directly and returns an empty string for every action.
		 */
		@Override
		public String onCallBack(JSActions action, HashMap<String, String> data) {

			Logger2.log("callBackAction", action.toString());

			switch (action) {
			case continueTaskForRecharge: {
				String contentId = data.get("contentID");
				String isContinueOrder = data.get("isContinueOrder");
				// A volume request ends here; any other request opens the subscribe page so the
				// user can complete the order.
				if (isVolumeRequest) {
					isVolumeRequest = false;
					callback.onFinish();
				} else {
					openSubscribePage();
				}
				break;
			}
			case subscribeContent: {
				String code = data.get("code");
				String desc = data.get("code_desc");

				// On code "200", a single-chapter purchase started by checkAgentOrder2 reports the
				// pair. Any other purchase repeats the chapter query with the stored arguments, so
				// the now-bought chapter is fetched.
				if("200".equals(code)) {
					loading.setMessage("订购成功");
					if (isOnlyBuyChapter) {
						callback.onPair(contentId, chapterId);
					} else {
						loadChapterInfo(contentId, chapterId, volumeId,
								orderId, payType, chapterName, callback);
					}

				}else if("90008".equals(code)){
					loading.show();
					loading.setMessage("订购失败，返回码：" + code + ", "+ desc+"\n需要引导用户重新登录");
					callback.onError(Integer.valueOf(code), desc);
				}else {
					loading.show();
					loading.setMessage("订购失败，返回码：" + code + ", "+ desc);
					callback.onError(Integer.valueOf(code), desc);
				}
				break;
			}
			default:
				callback.onFinish();
				break;
			}

			return "";
		}

	}

	/**
	 * 统一处理SDK返回码，返回码正常时success为true
	 */
	public class ResultHandler extends Handler {
		/**
		 * The bundle and success flag of the message being handled; subclasses read both after
		 * calling super.handleMessage.
		 */
		public Bundle resultBundle;
		public boolean success = false;
		public String subscribeTip = "您还没有订购该内容，点击确定将跳转到订购页面";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loading.show();
			// The handler instance is reused for every reply, so success is reset before each
			// result code is checked.
			success = false;
			resultBundle = msg.getData();
			int resultCode = resultBundle.getInt("resultCode");
			Logger2.log("resultCode", "" + resultCode);
			switch (resultCode) {
			case -1:
				callback.onError(-1, "请求失败");
				break;
			case 0:
			// Codes 0 and 200 succeed, and so does any code not listed below, for example 5000.
			case 200:
				success = true;
				break;
			case 404:
				callback.onError(resultCode, "不支持游客访问");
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
			case 2016:
				// For 2016 a pending "not subscribed" or download request reports an error and
				// clears its own flag. Otherwise the chapter order is posted again, while success
				// stays false so the subclass calls onFinish.
				if (notSubscribed) {
					callback.onError(resultCode, "用户未订购");
					notSubscribed = false;
					return;
				}
				if (isDownloadRequest) {
					callback.onError(resultCode, "用户未订购");
					isDownloadRequest = false;
					return;
				}
				retryChapterInfo();
				break;
			case 3115:
				callback.onError(resultCode, "查询下载内容信息失败");
				break;
			case 3999:
				callback.onError(resultCode, "其他服务器错误");
				break;
			case 4004:
				callback.onError(resultCode, "获取不到章节信息");
				break;
			case 7042:
				callback.onError(resultCode, "记录下载反馈话单失败");
				break;
			case -1003:
				callback.onError(resultCode, "网络不好，请检查。");
				break;
			case -1002:
				callback.onError(resultCode, "服务器响应超时，请求稍后重试。");
				break;
			case -1001:
				callback.onError(resultCode, "网络异常");
				break;
			case -1000:
				callback.onError(resultCode, "请求异常");
				break;
			case 9009:
				callback.onError(resultCode, "用户尚未登录，操作被禁止");
				break;
			case 9010:
				callback.onError(resultCode, "无效的访问令牌");
				break;
			case 9011:
				callback.onError(resultCode, "访问令牌已过期");
				break;
			case 9012:
				callback.onError(resultCode, "不合法的appkey");
				break;
			case 9013:
				callback.onError(resultCode, "access_token校验失败");
				break;
			case 9014:
				callback.onError(resultCode, "无章节内容");
				break;
			default:
				success = true;
				break;
			}
		}
	}

	/**
	 * 重新发起当前章节的订购请求
	 */
	public void retryChapterInfo() {
		loading.show();
		// Only a chapter query with a known chapter is retried; other actions just show the
		// loading dialog.
		if ("getChapterInfo".equals(lastAction)) {

			if (chapter != null) {
				String chapterId = chapter.getChapterID();
				postPayRequestQuietly();
				loading.setTitle("正在处理...");

			}
		}
	}

	public final void postPayRequestQuietly() {
		try {
			postPayRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called for a 200 reply to checkAgentOrder; the order is posted with the content, chapter and
	 * name stored by checkAgentOrder2.
	 */
	public final void onAccountResult(Bundle data) {

		data.getBoolean("result");

		try {
			postPayRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 通过隐藏的WebView提交订购请求
	public final void postPayRequest() throws UnsupportedEncodingException {

		// Only one pay WebView is kept: the previous one is detached from its parent and destroyed
		// before a new one replaces it.
		if (payWebView != null) {
			ViewGroup parent = (ViewGroup) payWebView.getParent();
			if (parent != null) {
				parent.removeView(payWebView);
			}
			payWebView.destroy();
		}
		ObleTecSDKWebView obleTecSDKWebView = new ObleTecSDKWebView(this.context);
		payWebView = obleTecSDKWebView;
		// It stays invisible and is added at size 0 by 0, so the order page loads inside the
		// activity without being shown.
		obleTecSDKWebView.setVisibility(View.INVISIBLE);
		ObleTec.getInstance().addJavascriptInterface(obleTecSDKWebView,
				new JsBridgeCallback(),
				new ObleTecSDKWebViewClient(this.context) {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {

						super.onPageFinished(view, url);
					}
				});

		((Activity) context).addContentView(obleTecSDKWebView,
				new ViewGroup.LayoutParams(0, 0));

		// If no form data can be built, the error is reported and nothing is posted, although the
		// new WebView is already attached.
		String data = OrderParamBuilder.buildPostParams(contentId, chapterId, chapterName);

		if(data==null){
			callback.onError(-10086, "未知错误");
			return;
		}

		byte[] postData = data.getBytes("UTF-8");

		// The UTF-8 bytes are posted to the order address the SDK returned during construction.
		obleTecSDKWebView.postUrl(orderUrl, postData);
	}

	public void openBindPhonePage() {
		// The bind page needs a token, which is tested by the SDK knowing its expiry.
		if (ObleTec.getInstance().getTokenExpiresIn() == null) {
			loading.setMessage("请先获取token");
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(context, SimpleWebViewActivity.class);
		String url = AppConfig.dealInfoUrl + "?";
		String uri = ObleTec.getInstance().getBindMSISDNUrl(url, "OK",
				ObleTec.getInstance().getChannelCode());


		bundle.putString("url", uri);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Reports chapter-list replies to callback. 2344 converts the list without sorting, 2343
	 * reports the error code, 2345 reports one created order, and 2346 reads the list without
	 * reporting it.
	 */
	public Handler chapterListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean success = true;
			resultData = msg.getData();
			int what = msg.what;
			resultData.putBoolean(isLocalKey, true);
			switch (what) {
			case 2344:
				success = true;
				resultData.putString("TAG", "chapterInfoList");
				if (resultData != null) {
					ArrayList<ChapterInfo> chapterInfoList = (ArrayList<ChapterInfo>) resultData
							.getSerializable("chapterInfoList");
					ArrayList<ChapterInfo2> result = convertChapters(chapterInfoList);
					callback.onOrdersLoaded(result);
				}
				break;
			case 2343:
				success = false;
				resultData.getInt("type");
				int errorId = resultData.getInt("errorCode");
				resultData.getString("chapterId");
				callback.onError(errorId, "  解析错误 ");
				break;
			case 2346:
				success = true;
				resultData.putString("TAG", "volumeList");
				if (resultData != null) {
					ArrayList volumeList = (ArrayList) resultData
							.getSerializable("volumeList");
				}
				break;
			case 2345:
				success = true;
				ChapterInfo info = (ChapterInfo) resultData
						.getSerializable("chapterInfo");
				ChapterInfo2 xx = InfoConverter.convertChapter(info);
				callback.onOrderCreated(xx);
				break;
			default:
				callback.onError(-1, "咪咕阅读的原因");
				break;
			}
			loading.show();
		}
	};

	/**
	 * 检查绑定手机号的Handler
	 */
	public Handler bindHandler = new Handler() {
		// Handles only what value 3072. A responseCode of 200 with a resultCode other than 200
		// reports nothing to bindCallback.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loading.show();
			int what = msg.what;
			switch (what) {
			case 3072:
				Bundle data = msg.getData();
				int responseCode = data.getInt("responseCode");
				switch (responseCode) {
				case 200:
					int resultCode = data.getInt("resultCode");
					if (resultCode == 200) {
						boolean isBind = data.getBoolean("isBind");
						if (isBind) {
							long payMsisdn = data.getLong("payMsisdn");
							bindCallback.onProgress(payMsisdn);
						} else {
							bindCallback.onError(responseCode, "没有绑定手机号码");
						}
					}
					break;
				case -1000:
					bindCallback.onError(responseCode, "请求异常");
					break;
				case -1001:
					bindCallback.onError(responseCode, "网络异常");
					break;
				case -1002:
					bindCallback.onError(responseCode,
							"服务器响应超时，请求稍后重试!");
					break;
				case -1003:
					bindCallback.onError(responseCode, "网络不好，请检查。");
					break;
				default:
					bindCallback.onError(responseCode, "其他原因");
					break;
				}
			}
		}
	};

	/**
	 * Handles only what value 3071. A 200 response continues to the order post, and unlisted
	 * response codes are ignored without calling the listener.
	 */
	public Handler agentOrderHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (msg.what == 3071) {
				Bundle data = msg.getData();
				int responseCode = data.getInt("responseCode");
				switch (responseCode) {
				case 200:
					onAccountResult(data);
					break;
				case -1000:
					callback.onError(responseCode, "请求异常");
					break;
				case -1001:
					callback.onError(responseCode, "网络异常");
					break;
				case -1002:
					callback.onError(responseCode,
							"服务器响应超时，请求稍后重试。");
					break;
				case -1003:
					callback.onError(responseCode, "网络不好，请检查。");
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 打开订购页面
	 *
	 */

	public final void openSubscribePage() {
		// The current time in milliseconds becomes the key under which SubscribeActivity finds
		// this manager's handler and listener when the page closes. Two calls in the same
		// millisecond share a key, so the later entries replace the earlier ones.
		loading.show();
		Intent intent = new Intent(context, SubscribeActivity.class);
		Bundle bd = new Bundle();
		bd.putString("content_Id", contentId);

		long curTime = System.currentTimeMillis();



		// A download order sends only the content id and download flag; a chapter order also sends
		// the chapter id, its name and whether only that chapter is bought.
		if (downloadOnly) {
			bd.putString("flag", downloadFlag);
		}else{
			bd.putString("chapter_Id", chapterId);
			bd.putString("chapterName", chapterName);
			bd.putString("flag", chapterFlag);
			bd.putBoolean("isOnlyBuyChapter", isOnlyBuyChapter);
		}

		bd.putString("timeTag", ""+curTime);

		// 分章购买页面关闭时的回调标识
		pendingHandlers.put(""+curTime, contentHandler);

		// 记录OrderListener，关闭页面时需要回调。
		pendingCallbacks.put(""+curTime , callback);

		intent.putExtras(bd);
		context.startActivity(intent);

	}



	/**
	 * 购买章节信息
	 *
	 * @param id
	 * @param chapterId
	 */
	public void checkAgentOrder2(String id, String chapterId,String chapterName,
			OrderListener cb) {
		this.chapterName = chapterName;
		this.contentId = id;
		this.chapterId = chapterId;
		this.callback = cb;
		// Marks a single-chapter purchase so that a successful subscription reports onPair instead
		// of repeating the chapter query.
		isOnlyBuyChapter = true;

		ObleTec.getInstance().checkAgentOrder(contentId, chapterId,
				agentOrderHandler);
	}

	/**
	 * 订购下载内容
	 *
	 * @param id
	 * @param cb
	 */
	public void subscribeDownload(String id, OrderListener cb) {
		// Makes the subscribe page open in download mode without chapter extras.
		downloadOnly = true;
		this.callback = cb;
		this.contentId = id;


		openSubscribePage();
	}

	public void checkBindPhone(OrderListener callback) {
		// Uses bindCallback, so the listener of any pending order request is kept.
		this.bindCallback = callback;
		loading.setTitle("正在检查...");
		ObleTec.getInstance().checkBindPayMsisdn(bindHandler);
	}

}
