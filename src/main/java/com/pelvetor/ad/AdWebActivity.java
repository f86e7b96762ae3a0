/*
 * Displays an ad URL in a WebView under a toolbar titled from the intent. gotoWebActivity packs
 * url, title and fromSplash as extras, and initContentViews reads them back. Once the WebView has
 * no history left, fromSplash decides whether back opens DocinHomeActivity or falls through to the
 * default behavior. The WebView is paused, resumed and destroyed along with the activity.
 */
package com.pelvetor.ad;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

import app.statistics.BackStatisticsManager;

import app.util.AppUtils;

public class AdWebActivity extends BaseToolbarActivity {

    /**
     * MIME type for an APK.
     */
    private static final String appInstallType = "application/vnd.android.package-archive";

    private WebView mWebView;
    private boolean mFromSplash;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_ad_web;
    }

    @Override
    public void initContentViews() {
        mWebView = findViewById(R.id.ad_webview);
        mFromSplash = getIntent().getBooleanExtra("fromSplash", false);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Long titles are shortened: a 14-character title keeps its first 10 characters plus
        // "...". A null or empty title falls back to "推荐".
        if (title != null && title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        setToolbarTitle(TextUtils.isEmpty(title) ? "推荐" : title);
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link inside this WebView. Returning true tells the WebView
                // the navigation has been handled.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and leaves the screen only when there is
        // none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (mFromSplash) {
            gotoHomeActivity();
        } else {
            super.onBackPressed();
        }
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent(this, DocinHomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The field is cleared after destroy, so the null checks in onPause and onResume skip
            // a destroyed WebView.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mWebView) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.onResume();
        }
    }

    /**
     * Opens url in this page (extras url, title, fromSplash), then records a type-2 ad click.
     */
    public static void gotoWebActivity(Context context, String title, String url, String adId, int gType, boolean fromSplash) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url).putExtra("title", title).putExtra("fromSplash", fromSplash);
        context.startActivity(intent);
        BackStatisticsManager.getInstance().recordAdClick(2, adId, gType);
    }
}
