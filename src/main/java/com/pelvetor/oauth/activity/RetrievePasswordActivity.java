/*
 * Hosts the password-recovery web page in a WebView and watches for navigations to two
 * custom-scheme URLs that the page uses as signals back to the app. The login URL closes the
 * screen. The success URL has an email parameter pulled from its query, which is returned to the
 * caller with result code 111 before closing. A progress bar tracks page loading, and the back key
 * walks WebView history first. initContentViews configures settings and clients before loading the
 * recovery URL.
 */
package com.pelvetor.oauth.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import app.common.util.ActivityTransition;
import app.util.AppConfig2;

public class RetrievePasswordActivity extends BaseToolbarActivity {

    private WebView webView;
    /**
     * Bar that mirrors load progress; it is looked up in initContentViews.
     */
    private ProgressBar progress;

    /**
     * webView javascript call back
     */
    public static final String RetrieveSuccess = "docin://modify_success";
    /**
     * Prefix matched in shouldOverrideUrlLoading; when the page navigates to it, this screen is
     * closed.
     */
    public static final String ReturnToLogin = "docin://login";
    /**
     * retrieve password url
     */
    public static final String RetrievePasswordUrl = AppConfig2.HTTPS_BASE_URL + "jsp_cn/apppwd/find_pwd.jsp";

    public class RetrievePasswordChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress reaches 100 only when loading completes, so the bar is hidden then and
            // shown again for every lower value, including when a new page starts.
            if (newProgress == 100) {
                progress.setVisibility(View.INVISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }

            progress.setProgress(newProgress);
        }

        /**
         * These three JavaScript dialog hooks only defer to the default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public class RetrievePasswordWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(ReturnToLogin)) {
                ActivityTransition.closeActivity(RetrievePasswordActivity.this);
            } else if (url.startsWith(RetrieveSuccess)) {
                // Worked example: a URL ending in "?email=X" splits on "?" into the scheme part
                // and "email=X", then on "=" into "email" and "X", giving X. With no query, or no
                // "email" in it, the address stays empty. A query such as "email=X&k=v" yields
                // "X&k", because only the second "=" piece is kept.
                String[] temp1 = url.split("\\?");
                String[] temp2;
                String email = "";
                if (temp1.length > 1 && temp1[1].contains("email")) {
                    temp2 = temp1[1].split("=");
                    if(temp2.length > 1){
                        email = temp2[1].trim();
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("email_address", email);
                // The caller receives result code 111 with the email_address extra; it is set
                // before closing so it is delivered with the finished activity.
                setResult(111, intent);

                ActivityTransition.closeActivity(RetrievePasswordActivity.this);
            }

            // Both signal branches fall through to here as well, so every URL ends with the
            // default decision.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);

            // Images are enabled in prepareForWebView, so this only restores them if they were
            // turned off in the meantime.
            if(webView.getSettings().getLoadsImagesAutomatically() == false){
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public void initContentViews() {
        webView = (WebView) findViewById(R.id.put_contentview_here);
        progress = (ProgressBar) findViewById(R.id.progress);
        prepareForWebView();
        webView.loadUrl(RetrievePasswordUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only steps through WebView history; from the first page it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void prepareForWebView() {

        WebSettings settings = webView.getSettings();
        // Wide viewport and overview mode are both off, so the page is laid out at the WebView's
        // own width rather than zoomed out.
        settings.setLoadWithOverviewMode(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setNeedInitialFocus(true);

        // Caching is disabled, so each visit fetches the recovery page fresh from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);

        settings.setDefaultTextEncodingName("UTF-8");

        settings.setLoadsImagesAutomatically(true);

        // Takes focus as if touched, so the page's form fields can receive input.
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The chrome client drives the progress bar and the view client watches for the signal
        // URLs; both are inner classes, so they reach the activity's fields.
        webView.setWebChromeClient(new RetrievePasswordChromeClient());
        webView.setWebViewClient(new RetrievePasswordWebViewClient());
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_toolbar_retrieve_password_webview;
    }

    @Override
    public String getToolbarTitle() {
        return "找回密码";
    }

}
