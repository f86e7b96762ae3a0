/*
 * Shows a fixed web address in a JavaScript-enabled WebView. A custom client hides the title and
 * shows a spinner while each page loads, then swaps them back when it finishes. Back first steps
 * through the WebView's history and only falls through to the default once there is none. The
 * return button finishes with a slide-out animation, and the activity registers with the
 * application list and reports resume and pause to the analytics agent.
 */
package com.pelvetor.newshelf.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.DocinSwipeBackAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Loads a remote page in a WebView, showing a spinner in place of the title while it loads.
 */
public class SettingGradeActivity extends DocinSwipeBackAcitvity {

	/**
	 * Package-private and read in onKeyDown to check for WebView history.
	 */
	WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	
	/**
	 * Set once at construction and loaded in onCreate; nothing else in this class changes it.
	 */
	private String gradeUrl = "https://market.android.com/details?id=com.pelvetor.mobile&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5kb2Npbi5tb2JpbGUiXQ..";
	private Button returnButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
    	// Must be requested before content is set, so it runs ahead of setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		Logger.log("SettingGradeActivity taskid:=" + this.getTaskId());
		setContentView(R.layout.activity_setting_grade);
		
		webView = (WebView) this.findViewById(R.id.setting_grade_webview);
		titleView = (TextView) this.findViewById(R.id.setting_grade_title);
		progressBar = (ProgressBar) this.findViewById(R.id.setting_grade_circleProgressBar);
		WebSettings webSettings = webView.getSettings();
		// The page's scripts may run and may open new windows without a user gesture.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(gradeUrl);
		webView.setWebViewClient(new GradeWebViewClient());
		
		returnButton = (Button) findViewById(R.id.setting_grade_return);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingGradeActivity.this.finish();
				// Called right after finish so this exit animation replaces the default one.
				overridePendingTransition(R.anim.hold,R.anim.slide_out_bottom);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingGradeActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingGradeActivity");
		MobclickAgent.onPause(this);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = false;
		
		// While the WebView has history, back only navigates within it. Once the history is empty,
		// the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {	
			webView.goBack();
			consumed = true;
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	
	}

	
	private class GradeWebViewClient extends WebViewClient{
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of passing it to
			// another app.
			return false;
        }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The spinner takes the title's place while the page loads; onPageFinished swaps them
			// back.
			progressBar.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only delegates, so a load error leaves the spinner and title to the start and finish
			// callbacks.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
