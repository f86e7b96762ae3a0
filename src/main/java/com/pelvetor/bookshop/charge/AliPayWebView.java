/*
 * Shows the Alipay WAP payment page for a recharge inside a WebView. initView reads the amount and
 * user id from intent extras, encodes them with AliPayParamEncoder, and appends the result to the
 * configured pay address before loading it. Back steps through the WebView's history and closes
 * the screen once there is nothing left to go back to. onDestroy tears the WebView down.
 */
package com.pelvetor.bookshop.charge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.activity.BaseActivity;
import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.bookshop.util.AliPayParamEncoder;
import com.pelvetor.comtools.UrlConfig;
import com.pelvetor.docinreaderx3.R;

public class AliPayWebView extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private ImageView backButton;
	private TextView titleView;
	ProgressBar progressBar;
	/**
	 * Read from the "recharge_money" extra, which RechargeListActivity fills from the chosen
	 * item's getMoney().
	 */
	private int rechargeMoney;
	private String rechargeUserId;
	private String paramKey = "YOUR_ALIPAY_PARAM_KEY";
	private String payUrl = UrlConfig.alipayWapUrl;
	String successUrl = "http://www.shop.example/success";
	String errorUrl = "http://www.shop.example/error";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alipay);
		initView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		backButton = (ImageView) findViewById(R.id.imageview_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		backButton.setOnClickListener(this);
		
		// getExtras() is used without a null check, so this screen needs an intent that carries
		// both extras.
		rechargeMoney = getIntent().getExtras().getInt("recharge_money");
		rechargeUserId = getIntent().getExtras().getString("recharge_user_id");
		titleView.setText("支付宝支付");
		titleView.setTextColor(getResources().getColor(R.color.bookshop_top_text_color));
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on for the payment page, while password saving and zoom are off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebChromeClient(new PayWebChromeClient(this));
		webView.setWebViewClient(new PayWebViewClient(this));
		// the encoded "userId_money" pair is appended to the pay page address
		AliPayParamEncoder payParamEncoder = new AliPayParamEncoder(paramKey);
		// For example, user "42" and money 10 give the plain text "42_10", whose encoded form is
		// appended to payUrl.
		payUrl = payUrl + payParamEncoder.encode(rechargeUserId+ "_" + rechargeMoney);
		webView.loadUrl(payUrl);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			ActivityNavigator.closeActivity(this);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches, so it returns true and the default handling never
		// runs; other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack(); // 后退
			} else {
				ActivityNavigator.closeActivity(this);
			}
			return true;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is cleared and destroyed after super.onDestroy, so nothing may use it
		// afterwards.
		webView.clearFormData();
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
	}
}
