/*
 * Opens a recharge payment page in a WebView and reports how it ends. prepareForUI reads the
 * amount and the user id from the launching Intent, encrypts them with DES_v2 and appends the
 * result to the base recharge URL. MyWebviewClient watches each navigation: the success address
 * shows a toast, logs an event, broadcasts the success and closes the activity, while the error
 * address shows a failure toast and closes. The back key steps back through the web history before
 * it closes the activity, and onDestroy clears and destroys the WebView.
 */
package com.pelvetor.bookshop.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.broadcast.RechrgeResultBroadcastReceiver;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.DES_v2;
import com.pelvetor.comtools.BSTools;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class AliPayWebView extends BookshopBaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private ProgressBar progress;
	private ImageView ivLeftButton;
	private TextView title;
	private int rechargeMoney;
	private String rechargeId;
	/**
	 * Extra keys that callers must set; prepareForUI reads both through getExtras(), so the
	 * launching Intent must carry extras.
	 */
	public static final String RECHARGE_MONEY = "recharge_money";
	public static final String RECHARGE_USERID = "recharge_user_id";
	private String des_key = "DES_KEY_PLACEHOLDER";
	private String loadUrl = BSTools.DocinAlipayRechargeUrl;
	/**
	 * A navigation ends the activity only when it equals one of these two strings exactly, so a
	 * query string or a trailing slash will not match.
	 */
	private String success_url = "http://www.bookshop.example/success";
	private String error_url = "http://www.bookshop.example/error";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_payment_page);
		prepareForUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void prepareForUI() {
		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		ivLeftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);

		ivLeftButton.setOnClickListener(this);
		rechargeMoney = getIntent().getExtras().getInt(RECHARGE_MONEY);
		rechargeId = getIntent().getExtras().getString(RECHARGE_USERID);
		title.setText("支付宝支付");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		WebSettings bookshopWebSettings = webView.getSettings();
		bookshopWebSettings
				.setJavaScriptEnabled(true);
		// Password saving and all zoom controls are turned off for the payment page.
		bookshopWebSettings.setSavePassword(false);
		bookshopWebSettings.setSupportZoom(false);
		bookshopWebSettings.setBuiltInZoomControls(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebviewClient());
		DES_v2 des = new DES_v2(des_key);
		// 加密参数格式：userid_money
		loadUrl += des.encrypt((rechargeId + "_" + rechargeMoney));
		webView.loadUrl(loadUrl);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		default:
			break;
		}

	}

	/**
	 * The back key is always consumed, going back in the web history or else closing the activity;
	 * any other key returns false as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				ActivityTools.finishCustomActivity(this);
			}
			handled = true;
		}
		return handled;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Form data and cache are cleared before destroy(), since the WebView cannot be used after
		// it is destroyed.
		webView.clearFormData();
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * Only passes progress on to the base class; the progress bar is driven by page start and
	 * finish in MyWebviewClient.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	private class MyWebviewClient extends WebViewClient {

		/**
		 * 给予webView的监听方法，监听充值结果
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals(success_url)) {
				CustomToast.showToast(AliPayWebView.this,"充值成功", Toast.LENGTH_SHORT);
				// The event label multiplies the amount by 100, so a recharge of 5 is logged as
				// 500 followed by the label text.
				MobclickAgent.onEvent(AliPayWebView.this, "BS_Recharge", rechargeMoney*100+"豆点购买成功");
				// Only a success is broadcast, for receivers of RECHARGE_BROADCAST_ACTION; the
				// error path sends nothing.
				Intent intent = new Intent(
						RechrgeResultBroadcastReceiver.RECHARGE_BROADCAST_ACTION);
				intent.putExtra(RechrgeResultBroadcastReceiver.BROADCAST_DATA_KEY,
						RechrgeResultBroadcastReceiver.BROADCAST_DATA_VALUE_SUCCESS);
				sendBroadcast(intent);
				finish();
			} else if (url.equals(error_url)) {
				CustomToast.showToast(AliPayWebView.this,"充值失败", Toast.LENGTH_SHORT);
				finish();
			}
			// Both matched and unmatched addresses return the base class result, so the WebView
			// still loads the page, while finish() only schedules the close.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The bar shows for each page load and is hidden again in onPageFinished.
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
