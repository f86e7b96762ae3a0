/*
 * Shows a recommendations web page in a WebView, with a spinner that replaces the title while a
 * page loads. HelloWebViewClient keeps link navigation inside the view. It turns pages under the
 * update download path into a start of UpdateNewAPKService for a fixed apk, and it swaps in a
 * local error page when a load fails. The isError flag is set on failure and cleared when any
 * other page starts. It decides whether the back button and back key step through WebView history
 * or leave the activity.
 */
package com.pelvetor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

/**
 * 推荐其他兄弟软件
 * 
 */
public class RecommandSoftwaresActivity extends Activity {
	private WebView webView;
	private String urlString = "http://www.vendor.example/jsp_cn/mobile/tip/android.jsp";
	private ProgressBar progressBar;
	private TextView title;
	private Button returnBackBtn = null;
	private Context mContext;



	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The no-title feature has to be requested before setContentView, or the window feature
		// call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if(DocinCon.catchExceptionFlag)
			MobclickAgent.onError(this);
		setContentView(R.layout.recommend_softwares);
		progressBar = (ProgressBar) findViewById(R.id.recommend_softwares_circleProgressBar);
		webView = (WebView) findViewById(R.id.recommend_softwares_webview);
		title = (TextView) findViewById(R.id.recommend_softwares_title);
		mContext = this;
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlString);
		webView.setWebViewClient(new HelloWebViewClient());

		returnBackBtn = (Button) findViewById(R.id.recommend_softwares_arrow_back_to_network);
		returnBackBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// After a load error, history would lead back to the failed page, so the button
				// leaves the activity instead.
				if (webView.canGoBack() && !isError) {
					L.l("---------*********------webView.goBack()---");
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private boolean isError = false;
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.l("url: "+url);
			// Any link outside the update path loads in this same WebView. An update link is not
			// opened; it starts the download service with a fixed URL and shows a toast.
			if(!url.startsWith("http://update.vendor.example/android/")) {
				view.loadUrl(url);
				L.l("loadURL");
			}
			else {
				try {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(mContext, UpdateNewAPKService.class);
							intent.putExtra("updateurl", "https://update.vendor.example/android/ExampleShelf.apk");
							intent.putExtra("updatename", "ExampleShelf");
							startService(intent);
						}
					}).start();
					
				} catch (Exception e) {
					L.l("=============JSONException: "+e.toString());
					e.printStackTrace();
				}
				
				Toast.makeText(mContext, "程序已经开始下载", Toast.LENGTH_LONG).show();
			}
			// Returning true in both branches keeps the WebView from handing any link to another
			// app.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Loading the local error page keeps isError set; any other page clears it.
			if (!url.equals("file://"+MM.BOOKSHELF_FOLDER + "pageerror.html"))
				isError = false;
			progressBar.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progressBar.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			// Starts the same fixed download as shouldOverrideUrlLoading when a page under the
			// update path finishes loading in the view. Here the name extra carries the ".apk"
			// suffix.
			if(url.startsWith("http://update.vendor.example/android/")) {
				L.l("^^^^^^^^^^^^^%%%%%%%%%%%%%%%%%%%----------json");
				try {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(mContext, UpdateNewAPKService.class);
							intent.putExtra("updateurl", "https://update.vendor.example/android/ExampleShelf.apk");
							intent.putExtra("updatename", "ExampleShelf.apk");
							startService(intent);
						}
					}).start();
					
				} catch (Exception e) {
					L.l("=============JSONException: "+e.toString());
					e.printStackTrace();
				}
				
				Toast.makeText(mContext, "程序已经开始下载", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Both the error page and its image are copied before loading, because the local page
			// is loaded from the folder they are copied into.
			isError = true;
			MM.CopyPageErrorFromAssets("pageerror.html", mContext);
			MM.CopyPageErrorFromAssets("pageerror.png", mContext);
			view.loadUrl("file://"+MM.BOOKSHELF_FOLDER + "pageerror.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history and no error, the back key steps back a page. In the error state, or with
		// no history, the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if (isError)
				return super.onKeyDown(keyCode, event);// 返回默认操作
			else {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
