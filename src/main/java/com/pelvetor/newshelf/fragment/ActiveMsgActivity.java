/*
 * Shows the web page for a banner item passed in the launching intent. prepareForUI reads the
 * banner, sets the toolbar title, configures the WebView and loads the URL, or shows a retry panel
 * when there is no network. The web client's callbacks then switch the screen between the page
 * with a progress bar and the error panel. The back key steps through the web history before it
 * closes the activity, and the lifecycle methods pass pause, resume and destroy to the WebView.
 */
package com.pelvetor.newshelf.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.model3.BannerInfo;
import app.util.AppConfig;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

public class ActiveMsgActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * The intent extra key under which callers must put a Serializable BannerInfo; prepareForUI
     * casts and dereferences it straight away.
     */
    public static String ACTIVE_MSG = "active_msg";
    private BannerInfo activeMsg;
    private WebView webView;
    private LinearLayout llBaseNetStatus;
    private ImageView ivBaseNetStatus;
    private ProgressBar progress;
    /**
     * The URL for the first load, also reused by the retry tap. For banners that need login it
     * carries the appended username query.
     */
    private String loadUrl;

    @SuppressLint("SetJavaScriptEnabled")
    private void prepareForUI() {
        webView = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.pb);
        llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
        ivBaseNetStatus = (ImageView) findViewById(R.id.iv_base_net_status);
        ivBaseNetStatus.setOnClickListener(this);

        // Precondition: the launching intent carries a BannerInfo under ACTIVE_MSG. The next two
        // lines read it with no null check.
        activeMsg = (BannerInfo) getIntent().getSerializableExtra(ACTIVE_MSG);
        this.loadUrl = activeMsg.getWeb_url();
        setToolbarTitle(activeMsg.getTitle());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSaveFormData(true); // 保存表单数据
        webSettings.setSavePassword(true); // 保存密码

        // 启用js功能
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 去掉滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Set default webview client
        webView.setWebViewClient(new ActiveMsgWebViewClient());

        // For login banners the user info is refreshed first so AppConfig.userId is current, then
        // appended as the only query, so a URL ending in /page becomes /page?username=<id>.
        if (activeMsg.isLogin()) {
            AppConfig.updateUserInfo();
            this.loadUrl += "?username=" + AppConfig.userId;
        }
        // A network type of 0 counts as offline. In that case the page is not loaded, and only the
        // retry panel is visible.
        boolean isNet = CloudSettings.getNetworkType(this) != 0;
        if (!isNet) {
            progress.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
            this.webView.loadUrl(this.loadUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // A retry reloads the same URL; onPageStarted then brings the web view and progress bar
        // back and hides the panel.
        if (v.getId() == R.id.iv_base_net_status) {
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_active_msg;
    }

    @Override
    public String getToolbarTitle() {
        // Returns no title here; the real title is set from the banner through setToolbarTitle in
        // prepareForUI.
        return null;
    }

    @Override
    public void initContentViews() {
        prepareForUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is nulled so onPause and onResume
        // skip the WebView afterwards.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ActivityTransition.finishActivity(this);
            }
            return true;
        }
        return false;
    }

    public class ActiveMsgWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the page and progress bar are hidden, the retry panel is shown, and
            // form data and the cache are cleared.
            webView.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
            webView.clearFormData();
            webView.clearCache(true);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // The parameter shadows the activity's field, so the outer field is named explicitly
            // to change the activity's own view.
            ActiveMsgActivity.this.webView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.INVISIBLE);
            super.onPageFinished(webView, s);
        }
    }
}
