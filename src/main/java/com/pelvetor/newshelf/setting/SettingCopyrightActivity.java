package com.pelvetor.newshelf.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvetor.bookshop.util.ActivityHelper;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class SettingCopyrightActivity extends DocinSwipeBackAcitvity implements View.OnClickListener{
	
	private ImageView returnButton;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright_notice);
		
		// Paired with removeActivity in onDestroy.
		DocinApplication.getInstance().addActivity(this);
		// The layout reuses the about-us screen's return button id, which the click switch below
		// also matches.
		returnButton = (ImageView) findViewById(R.id.setting_aboutus_return);
		returnButton.setOnClickListener(this);
		
		webView = (WebView) this.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// Turns off password saving and zoom for the static page.
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false); 
		webSettings.setBuiltInZoomControls(false);
		webView.loadUrl("file:///android_asset/about_copyright_detail.html");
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
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = false;
		
		// Back always closes through ActivityHelper; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			ActivityHelper.finishActivity(this);
			consumed = true;
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same name in onPause, so the analytics agent can time
		// the page.
		MobclickAgent.onPageStart("SettingCopyrightActivity");
		MobclickAgent.onResume(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingCopyrightActivity");
		MobclickAgent.onPause(this);
	}

}
