/*
 * Opens the ObleTec order URL by POSTing UTF-8 order parameters built from the content id, chapter
 * id and chapter name extras. The caller's Handler and OrderListener are looked up by the
 * "timeTag" extra in SubscribeManager's static maps and then removed, so each pair is taken only
 * once. SubscribeJsCallback routes the page's subscribeContent result by the static
 * flag_subscribe. A chapter purchase either reports onPair or asks the SDK for chapter info
 * through the handler, and a download reports the content id. A "getChapterInfoSuccess" broadcast,
 * registered in onCreate and unregistered in onDestroy, closes the activity whenever it arrives.
 */
package com.pelvetor.hereader.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.ObleTecSDKWebViewClient;
import com.obletec.sdk.ClientCallbackImpl;
import com.pelvetor.hereader.R;
import com.pelvetor.hereader.ui.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import app.subscribe.SubscribeManager;
import app.subscribe.OrderParamBuilder;
import app.subscribe.OrderListener;

import app.dialog2.LoadingDialog2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

import util.ToastUtil;

/**
 * Posts order parameters to the ObleTec order URL. Results go to the listener the caller parked in
 * SubscribeManager.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SubscribeActivity extends Activity {

	public Bundle extras;
	public static final String TAG_IS_LOCAL_BOOK = "isLcoal";
	private boolean isOnlyBuyChapter;
	private String content_Id = "";
	private String chapter_Id = "";
	private String url = "";
	private String chapterName = "";
	public static final String FLAG_SUBSCRIBE_CHAPTER = "subscribe_chapter";
	public static final String FLAG_SUBSCRIBE_DOWNLOAD = "subscribe_downlad";
	public static final String FLAG_BIND_PHONENUM = "bind_phonenum";
	/**
	 * The flag is static, so it is shared by all instances; each onCreate overwrites it through
	 * initData.
	 */
	public static String flag_subscribe = "";
	private String postData = "";

	private Handler handler;
	private OrderListener listener2;
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SubscribeActivity.this != null) {
				SubscribeActivity.this.finish();
			}
		}
	};

	public LoadingDialog2 dUtil;
	public ProgressWebView webview;
	private ImageView image_back;
	private static final String TAG = "SubscribeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_simple_webview);

		// The receiver is registered before any early finish, because onDestroy unregisters it in
		// both onCreate paths.
		addReceiver();
		initData();
		// postData becomes null only if the builder returns null. When the builder throws, the
		// exception is caught and the field keeps its initial "". The null case reports code 90012
		// and closes the screen without loading.
		if (postData == null) {
			if (listener2 != null) {
				listener2.onError(90012, "订购失败");
			}
			SubscribeActivity.this.finish();
		} else {
    		dUtil = new LoadingDialog2(this);
			initView();
		}
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		myReceiver = null;
	}
	
	private void addReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("getChapterInfoSuccess");
		registerReceiver(myReceiver, filter);
	}

	private void initData() {
		extras = getIntent().getExtras();
		// The caller parks its handler and listener under this time tag
		String timeTag = extras.getString("timeTag");
    	// A tag that is not in the maps leaves handler and listener2 null.
    	handler = SubscribeManager.pendingHandlers.get(timeTag);
    	SubscribeManager.pendingHandlers.remove(timeTag);
    	
    	listener2 = SubscribeManager.pendingCallbacks.get(timeTag);
    	SubscribeManager.pendingCallbacks.remove(timeTag);
		flag_subscribe = extras.getString("flag");
		content_Id = extras.getString("content_Id");
		chapter_Id = extras.getString("chapter_Id");
		chapterName = extras.getString("chapterName");
		isOnlyBuyChapter = extras.getBoolean("isOnlyBuyChapter", false);
		// The target address comes from the SDK, not from the intent extras.
		url = ObleTec.getInstance().getOrderUrl();
		try {
			postData = OrderParamBuilder.buildPostParams(content_Id, chapter_Id, chapterName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		image_back = (ImageView) findViewById(R.id.back);
		// Leaving through the back image reports onStart to the listener, just as onBackPressed
		// does.
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubscribeActivity.this.finish();
				if (listener2 != null) {
					listener2.onStart();
				}
			}
		});
		webview = (ProgressWebView) findViewById(R.id.WebView);
		webview.requestFocus();
		webview.setScrollbarFadingEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ObleTec.getInstance().addJavascriptInterface(webview, new SubscribeJsCallback(), new ObleTecSDKWebViewClient(this) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any page whose URL contains "getSDKUnBindCMCCUrl" is stopped with a "not
				// supported" toast, and the SDK client is still called afterwards.
				if(url.contains("getSDKUnBindCMCCUrl")){
					webview.stopLoading();
					ToastUtil.show("不支持解绑");
				}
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

		});
		// postUrl sends postData as the request body, encoded to UTF-8 bytes.
		webview.postUrl(url, EncodingUtils.getBytes(postData, "utf-8")); 
		
	}
	
	@Override
	public void onBackPressed() {
		if (listener2 != null) {
			listener2.onStart();
		}
		finish();
	}
	
	public class SubscribeJsCallback extends ClientCallbackImpl {

		@Override
		public String onCallBack(JSActions action, HashMap<String, String> params) {
			switch (action) {
			case subscribeContent:
				String code = params.get("code");
				String msg = params.get("code_desc");
				// On "200", a chapter purchase with isOnlyBuyChapter closes the screen and calls
				// onPair. Otherwise it requests chapter info and stays open. A download closes the
				// screen and calls onMessage. Any other flag does nothing.
				if ("200".equals(code)) {
					if (flag_subscribe.equals(SubscribeActivity.FLAG_SUBSCRIBE_CHAPTER)) {
						if (isOnlyBuyChapter) {

							SubscribeActivity.this.finish();
							listener2.onPair(content_Id, chapter_Id);
							
						} else {
							ObleTec.getInstance().getChapterInfo(content_Id, chapter_Id, "", "", "", handler);
							
						}

					} else if (flag_subscribe.equals(SubscribeActivity.FLAG_SUBSCRIBE_DOWNLOAD)) {
						
						SubscribeActivity.this.finish();
						listener2.onMessage(content_Id);
					}
				} else if ("90010".equals(code)) {
					if ((flag_subscribe.equals(SubscribeActivity.FLAG_SUBSCRIBE_CHAPTER)) && isOnlyBuyChapter == false) {
						ObleTec.getInstance().getChapterInfo(content_Id, chapter_Id, "", "", "", handler);
						
					}
				}else {
					// A missing code, or the literal text "null", is reported as 800415 with a
					// "book info does not exist" message.
					if(code == null ||"null".equals(code.trim())){
						code = (800415)+"";
	        			msg = "书籍信息不存在";
					}
					if(listener2 != null){
						listener2.onError(Integer.valueOf(code).intValue(), msg);
					}
					
					finish();
				}

				break;
			case continueTaskForRecharge:
				
				code = params.get("contentID");
				msg = params.get("isContinueOrder");

				// A recharge continuation reports onFinish and leaves the activity open.
				listener2.onFinish();
				break;
			case sessionTimeOut:
				// A session timeout reports -1003 and then closes the screen.
				listener2.onError(-1003, "session超时");
				finish();
				break;
			default:
				// Any action without its own case reports onFinish.
				listener2.onFinish();
				
			}
			return "";
		}
		
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume to bracket the visible time under TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

}
