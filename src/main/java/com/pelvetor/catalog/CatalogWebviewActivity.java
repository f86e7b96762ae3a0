/*
 * Shows a catalog page in an embedded WebView and keeps navigation inside this screen. onResume
 * reads the "url" extra, stores it in the static openURL when it is non-empty, and loads it, so a
 * resume without that extra reloads the last page. HelloWebViewClient keeps clicked links in the
 * same view and shows or hides the progress spinner. Back first steps through the WebView history;
 * once that is used up, it pops the three CatalogActivity history stacks and returns there. The
 * shelf button instead broadcasts back2Shelves and finishes.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvetor.util.DocinCon;
import com.pelvetor.zlibrary.ui.android.R;

public class CatalogWebviewActivity extends Activity {
	/**
	 * Static, so the last opened address outlives this instance and is reused when a later launch
	 * carries no "url" extra.
	 */
	static String openURL = "";
	WebView webView = null;
	
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// this is for UMeng Error Report
		super.onCreate(savedInstanceState);
		if(DocinCon.catchExceptionFlag)
		{
			com.mobclick.android.MobclickAgent.onError(this);
		}
		setContentView(R.layout.opds_webview);
		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		
		
		Button back = (Button) findViewById(R.id.arrow_back_to_network);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button back2Shelves=(Button) findViewById(R.id.network_back_to_shelves);
		back2Shelves.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
		        // The backFromWitchActivity value 2 lets whoever receives back2Shelves tell that
		        // this screen sent it; FinalActivity sends 7 with the same action.
		        intent.setAction("back2Shelves");
		        intent.putExtra("backFromWitchActivity", 2);
		        sendBroadcast(intent);
		        finish();
			}
		});

	}
	
	/**
	 * Relies on webView, which only onResume assigns, so it must run after a resume. Each of
	 * CatalogActivity's name, open and type stacks loses its top entry before CatalogActivity is
	 * started again.
	 */
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			CatalogActivity.NameHistory.pop();
			 CatalogActivity.OpenHistory.pop();
			 CatalogActivity.TypeHistory.pop();
			 
			Intent shelf = new Intent(this,CatalogActivity.class);
			startActivity(shelf);
			finish();
			// Called right after finish so the left-to-right slide replaces the default exit
			// animation.
			overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
		}
	}
	

	private class HelloWebViewClient extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every clicked link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		// 在开始加载网页时会回调
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 开启进度条
			progressBar.setVisibility(View.VISIBLE);
		}

		// 加载完成时会回调
		@Override
		public void onPageFinished(WebView view, String url) {
			// 关闭进度条
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		// 访问错误时会回调
		@Override
		public void onReceivedError(WebView view, int errorCode,									
				String description, String failingUrl) {							   
			// 关闭进度条
			progressBar.setVisibility(View.GONE);
			// 并弹出错误提示
			Toast.makeText(getApplicationContext(), "加载失败！ " + description,
					Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.mobclick.android.MobclickAgent.onResume(this);
		String url = getIntent().getStringExtra("url");

		if (url != null && !"".equals(url)) {
			openURL = url;
		}

		webView = (WebView) findViewById(R.id.opds_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.loadUrl(openURL);
		webView.setWebViewClient(new HelloWebViewClient());

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.mobclick.android.MobclickAgent.onPause(this);
	}

}
