/*
 * Opens a fixed app-store details page in a WebView with JavaScript on and lets the WebView follow
 * links itself. A spinner shows and the title hides while a page loads, and the two swap back when
 * it finishes. The back button and back key step through the WebView's own history. With no
 * history, the button finishes the activity and the key falls to default handling. Resume and
 * pause are reported to the analytics agent.
 */
package com.pelvetor.reader;

import android.app.Activity;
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

import com.pelvetor.util.DocinCon;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

public class DocinGradeActivity extends Activity {

	private WebView webView;
	/**
	 * The page loaded once in onCreate.
	 */
	private String urlString = "https://market.android.com/details?id=com.pelvetor.mobile&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5kb2Npbi5tb2JpbGUiXQ..";
	private Button returnBackBtn = null;
	private Context mContext;

	private TextView title;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if(DocinCon.catchExceptionFlag)MobclickAgent.onError(this);
		setContentView(R.layout.docin_grade_activity);
		mContext = this;

		webView = (WebView) findViewById(R.id.docin_grade_webview);
		title = (TextView) findViewById(R.id.docin_grade_title);
		progressBar = (ProgressBar) findViewById(R.id.docin_grade_circleProgressBar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlString);
		webView.setWebViewClient(new HelloWebViewClient());
		returnBackBtn = (Button) findViewById(R.id.docin_grade_arrow_back_to_network);
		returnBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no page to go back to, the button closes the screen.
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without WebView history, the key goes to the default handling instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load links itself, which builds the history that
			// canGoBack and goBack rely on.
			return false;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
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
			// Errors are only forwarded to the default handling; no error page is shown.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

}
