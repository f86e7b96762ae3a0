/*
 * Shows the bundled "about us" HTML page in a WebView and registers itself with the application's
 * activity list while it lives. The WebView client intercepts every link: one fixed custom URL
 * opens SettingCopyrightActivity, and all others are dropped. The return button and the back key
 * both close the screen through ActivityHelper, and resume and pause report the page to the
 * analytics agent.
 */
package com.pelvetor.newshelf.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelvetor.bookshop.util.ActivityHelper;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class SettingAboutUsActivity extends DocinSwipeBackAcitvity implements View.OnClickListener{
	

	private ImageView returnButton;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		// Paired with removeActivity in onDestroy, so the application's list only holds live
		// screens.
		DocinApplication.getInstance().addActivity(this);
		
		returnButton = (ImageView) findViewById(R.id.setting_aboutus_return);
		returnButton.setOnClickListener(this);
		
		webView = (WebView) this.findViewById(R.id.webview);
		// The client is installed before loadUrl so that links tapped in the page go through it.
		webView.setWebViewClient(new AboutWebViewClient());
		WebSettings webSettings = webView.getSettings();
		// Stops the WebView from saving form passwords and turns off zooming for the static page.
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false); 
		webSettings.setBuiltInZoomControls(false);
		webView.loadUrl("file:///android_asset/about_us.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_aboutus_return:
			ActivityHelper.finishActivity(this);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingAboutUsActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingAboutUsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	private class AboutWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.equals("docin:about_copyright_detail")){
				ActivityHelper.startActivity(new Intent(SettingAboutUsActivity.this, SettingCopyrightActivity.class), SettingAboutUsActivity.this);
			}
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = false;
		
		// Back always closes through ActivityHelper instead of the default handling; other keys
		// fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			ActivityHelper.finishActivity(this);
			consumed = true;
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	
	}

}
