package com.pelvetor.reader.base.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A web view with a thin loading bar along its top. Link clicks and page titles go to the
 * WebViewCallback set by the screen.
 */
public class ProgressWebView extends WebView {

	/** Overridden by screens; links load in this view unless shouldOverrideUrlLoading returns true. */
	public static class WebViewCallback {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		public void onReceivedTitle(WebView view, String title) {
		}
	}

	private final ProgressBar progressBar;
	private WebViewCallback callback = new WebViewCallback();

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressBar);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return callback.shouldOverrideUrlLoading(view, url);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				callback.onReceivedTitle(view, title);
			}
		});
	}

	public void setWebViewCallback(WebViewCallback callback) {
		this.callback = callback;
	}
}
