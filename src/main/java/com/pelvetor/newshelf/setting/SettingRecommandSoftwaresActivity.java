/*
 * Shows a remote page of recommended software inside a WebView, with a progress indicator and a
 * title that swap while pages load. A private WebViewClient keeps link navigation inside the view,
 * except for links under one update prefix, which start a package download and show a message bar
 * instead. The on-screen return button and the hardware back key both step back through the
 * WebView history until a load error has been recorded; after that they fall through to leaving
 * the activity. Lifecycle hooks register the activity with the application and report page start
 * and end to analytics.
 */
package com.pelvetor.newshelf.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.ApkDownloader;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

public class SettingRecommandSoftwaresActivity extends DocinSwipeBackAcitvity {

	private WebView webView;
	private ProgressBar progressBar;
	private MessageBar mMessageBar;
	private TextView title;
	private Context mContext;;
	private String urlString = AppConfig.baseUrl + "jsp_cn/mobile/tip/android.jsp";
	private Button returnBackBtn = null;
	/**
	 * Set by any page load error and never cleared in this class, so after one failure back
	 * navigation always leaves the activity instead of stepping through history.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("SettingRecommandSoftwaresActivity taskid:=" + getTaskId());
		setContentView(R.layout.activity_setting_recommend_softwares);

		mMessageBar = new MessageBar(this);

		progressBar = (ProgressBar) findViewById(R.id.setting_recommend_softwares_circleProgressBar);
		webView = (WebView) findViewById(R.id.setting_recommend_softwares_webview);
		title = (TextView) findViewById(R.id.setting_recommend_softwares_title);
		mContext = this;
		// Passing true also drops cached disk files, so the recommendation page is fetched fresh
		// each time the screen opens.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(urlString);
		webView.setWebViewClient(new RecommendWebViewClient());
		returnBackBtn = (Button) findViewById(R.id.setting_recommend_softwares_return);
		returnBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Same rule as onKeyDown: step back only when there is history and no error has
				// occurred; otherwise close with a slide-out animation.
				if (webView.canGoBack() && !isError) {
					Logger.log("---------*********------webView.goBack()---");
					webView.goBack();
				} else {
		        	finish();
		    		overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
		        }
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Balances the addActivity call made in onCreate.
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingRecommandSoftwaresActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingRecommandSoftwaresActivity");
		MobclickAgent.onPause(this);
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without history, or with an error recorded, the key goes to the default handling, which
		// for back finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) { // 表示按返回键
			if (isError) {
				return super.onKeyDown(keyCode, event);
			} else {
				webView.goBack(); // 后退
				return true; // 已处理
			}
		} else {
			return super.onKeyDown(keyCode, event); // 让系统处理
		}
	}

	private class RecommendWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log("url: " + url);
			// Any other url is loaded into this same view and true is returned, so links stay
			// inside the WebView.
			if (!url.startsWith("http://update.bookapp.example/android/")) {
				view.loadUrl(url);
				Logger.log("loadURL");
			} else {
				try {
					ApkDownloader apkdl = new ApkDownloader(SettingRecommandSoftwaresActivity.this);
					apkdl.showNotification();
					// The download address is fixed here rather than taken from the clicked url,
					// so every matching link fetches the same package into the user download
					// directory.
					apkdl.downloadApk(mMessageBar, "https://update.bookapp.example/android/Bookshelf_1.1.6.apk", "阅读器", CloudSettings.userDownloadDir, "apk");
				
				} catch (Exception e) {
					Logger.log("=============JSONException: " + e.toString());
					e.printStackTrace();
				}
				// Runs even when the downloader threw, because it sits outside the try block.
				mMessageBar.show("程序已经开始下载！", "Button", R.drawable.ic_messagebar_undo, null);

			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress indicator replaces the title while a page loads, and onPageFinished
			// swaps them back.
			progressBar.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Recorded so that later back presses exit the activity instead of walking the
			// history.
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
