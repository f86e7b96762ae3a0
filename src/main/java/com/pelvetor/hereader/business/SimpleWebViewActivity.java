/*
 * Loads a page address taken from the launching intent into a progress web view, with JavaScript
 * on, caching off and zoom off. ObleTec attaches its own web view client and registers JsCallback
 * as the bridge that receives actions from the page. Bind and unbind results are shown as toasts
 * carrying the phone number, or the failure code and description. The back key, the system back
 * action and the back image each finish the activity. Pause and resume report this screen to Umeng
 * analytics under TAG.
 */
package com.pelvetor.hereader.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.ObleTecSDKWebViewClient;
import com.obletec.sdk.ClientCallbackImpl;
import com.pelvetor.hereader.R;
import com.pelvetor.hereader.ui.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import app.dialog2.LoadingDialog2;

import java.util.HashMap;

import util.ToastUtil;
import util.Logger2;

/**
 * Hosts a JavaScript-enabled page bridged to the ObleTec SDK. A bind, unbind or session-timeout
 * result from the page closes the activity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SimpleWebViewActivity extends Activity {
	
	public ProgressWebView webview;
	public Bundle extras;
	private ImageView image_back;
	private LoadingDialog2 dUtil;
	private String url = "";
	private String chapterID = "";
	private static final String TAG = "SimpleWebViewActivity";
	private String TAG_SUBSCRIBE = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.layout_simple_webview);
		
		// initData must run first because initView loads the url it reads. dUtil is created before
		// the page loads.
		initData();
		dUtil = new LoadingDialog2(this);
		initView();
	}

	private void initData() {
		extras = getIntent().getExtras();
		// The "url" extra is the only source of the address that initView loads.
		url = extras.getString("url");
	}
	
	private void initView(){
		image_back = (ImageView)findViewById(R.id.back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview = (ProgressWebView)findViewById(R.id.WebView);
		WebSettings settings = webview.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webview.requestFocus();
		webview.setHorizontalScrollBarEnabled(false);
		webview.setScrollbarFadingEnabled(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The overrides here only log and then defer to the SDK client, so the SDK's own page
		// handling still runs.
		ObleTec.getInstance().addJavascriptInterface(webview, new JsCallback(), new ObleTecSDKWebViewClient(this){
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			Logger2.log("onPageFinished", " onPageFinished");
    			super.onPageFinished(view, url);
    		}
    		
    		@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger2.log("onPageStarted", "  " + url);
                super.onPageStarted(view, url, favicon);
            }
    		@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			Logger2.log("shouldOverrideUrlLoading", " shouldOverrideUrlLoading");
                return super.shouldOverrideUrlLoading(view,url);
            }
    	});
		// Loading happens after the client and bridge are attached, so the first page start
		// already passes through them.
		webview.loadUrl(url);
	}
	public class JsCallback extends ClientCallbackImpl{

		@Override
		public String onCallBack(JSActions action, HashMap<String, String> params) {
			String code = params.get("code");
			switch(action){
			case bindMsisdn:
    			// Either "200" or "0" counts as success. For example, code "0" shows the bound
    			// number from "phone", while any other code, null included, shows the code with
    			// "code_desc".
    			if("200".equals(code)|"0".equals(code)){
    				String msisdn = params.get("phone");
    				ToastUtil.show("绑定成功， 绑定号码："+msisdn );
    			}else{
    				String code_desc = params.get("code_desc");
        			ToastUtil.show("绑定失败，返回码："+code+", "+code_desc);
    			}
    			finish();
				break;
			case unbindMsisdn:
    			if("200".equals(code)|"0".equals(code)){
    				ToastUtil.show("解除绑定成功");
    			}else{
    				String code_desc = params.get("code_desc");
    				ToastUtil.show("解除绑定失败，返回码："+code+", "+code_desc);
    			}
    			finish();
				break;


			case sessionTimeOut:
				ToastUtil.show("session超时");
				finish();
				break;
			}
			// Every action returns an empty string, and actions without a case fall through the
			// switch without closing the screen.
			return "";
		}
		
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the activity finishes through onBackPressed and false is returned;
		// other keys get the default handling.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} 
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume to measure the time the screen is
		// visible.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}


}
