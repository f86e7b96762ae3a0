/*
 * Shows a single web page with a toolbar, taking the address and an optional title from the
 * starting intent. Two custom in-page links open further instances of this screen with fixed help
 * pages. The toolbar uses the given title if there is one, else the page's own title, and back
 * steps through the page history before closing.
 */
package com.pelvetor.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.widget.webview.ProgressWebView;

import app.common.util.ActivityTransition;

public class DocinWebViewActivity extends BaseToolbarActivity {
	
	private String url;
	private String mTitle;
	
	private ProgressWebView webView;

	/**
	 * The context is cast to Activity for the slide transition, so it must be one.
	 */
	public static void gotoWebActivity(Context context, String url, String title){
		context.startActivity(new Intent(context, DocinWebViewActivity.class)
				.putExtra("url", url)
				.putExtra("title", title));
		((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void initContentViews() {
		webView = (ProgressWebView) findViewById(R.id.docin_webview);
		
		webView.setWebViewCallback(new ProgressWebView.WebViewCallback() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from trying to load the custom link itself.
				if (url.equals("docin:about_detail")) {
					gotoWebActivity(DocinWebViewActivity.this, "http://img.reader.example/file/app/about_detail.html", "侵权处理详情");
					return true;
				}else if (url.equals("docin:sdk_detail")) {
					gotoWebActivity(DocinWebViewActivity.this, "https://mobile.reader.example/app/static/bookshelf/plus/third-party-sdk.html", "第三方SDK清单");
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setToolbarTitle(TextUtils.isEmpty(mTitle) ? title : mTitle);
			}
		});
	}
	
	@Override
	public int getContentLayoutId() {
		return R.layout.common_webview_layout;
	}
	

	@Override
	public void initData() {
		super.initData();
		
		Intent intent = getIntent();
		// A missing url extra is passed to loadUrl as null.
		if (intent != null) {
			url = intent.getStringExtra("url");
			mTitle = intent.getStringExtra("title");
			webView.loadUrl(url);
		}
		
		// Falls back to a fixed help title when no title extra was given.
		setTitle(TextUtils.isEmpty(mTitle) ? "帮助" : mTitle);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The web view is detached from its parent before being destroyed; any failure is only
		// printed.
		try {
			ViewGroup vp = (ViewGroup) webView.getParent();
			vp.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleWebViewBack(){
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			ActivityTransition.closeActivity(this);
		}
	}

	@Override
	public String getToolbarTitle() {
		return "";
	}
	
	@Override
	public void onBackPressed() {
		handleWebViewBack();
	}
}
