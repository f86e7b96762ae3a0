/*
 * Shows the boutique bookshop web page in a web view and reflects its load state by toggling three
 * overlapping views. onCreateView finds the views, configures the web view and starts the load;
 * loadBoutiqueUrl switches to the loading state first, and the web view client later moves it to
 * success or error. The shared curNetStatus field lets onPageFinished report success only while a
 * load is still pending, so a page that finishes after an error leaves the error view in place.
 * The reload button runs the same load sequence again.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.bookshop.wap.CustomWebView;
import com.pelvetor.bookshop.wap.WapClickHandler;
import com.pelvetor.comtools.AppConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BSWapBoutiqueBookFragment extends BookshopBaseFragment implements
        View.OnClickListener {

    private CustomWebView webView;
    private LinearLayout netStatusLayout, progressLayout;
    private ImageView reloadButton;

    /**
     * onPageFinished compares against this string with exact equality, so if the finished URL
     * differs in any way (a redirect, an extra query string), success is never reported and the
     * loading view stays up.
     */
    private final String boutiqueUrl = AppConfig.baseUrl
            + "boutiqueshop/index.do";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_fragment_wap_book_boutique,
                container, false);

        // The order matters: initViews assigns the fields that setupWebView and loadBoutiqueUrl
        // use, and loading starts only after the client is attached so its callbacks see the first
        // page.
        initViews(view);
        setupWebView();
        loadBoutiqueUrl();
        return view;
    }

    private void initViews(View view) {
        webView = (CustomWebView) view.findViewById(R.id.webview);
        // This id is resolved through another package's resource class, so the layout must still
        // contain it or the later setVisibility calls fail with a null view.
        progressLayout = (LinearLayout) view
                .findViewById(com.baidu.paysdk.lib.R.id.progress);
        netStatusLayout = (LinearLayout) view
                .findViewById(R.id.ll_netstatus_layout);
        reloadButton = (ImageView) view
                .findViewById(R.id.iv_base_status_reload);
        // Clicks come back to this fragment, and onClick matches the button by identity.
        reloadButton.setOnClickListener(this);
    }

    private void setupWebView() {

        configureWebSettings(webView);

        webView.requestFocusFromTouch();
        webView.setWebViewClient(new BoutiqueWebViewClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        WebSettings websettings = webView.getSettings();
        websettings.setLoadWithOverviewMode(false);
        websettings.setJavaScriptEnabled(true);
        websettings.setUseWideViewPort(false);
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setNeedInitialFocus(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        websettings.setAllowFileAccess(true);
        websettings.setDefaultTextEncodingName("UTF-8");
        /**
         * 设置是否自动加载图片
         * 低于 KITKAT 时先不自动加载，页面加载完成后再开启。
         */
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
        websettings.setLoadsImagesAutomatically(true);
        else
        websettings.setLoadsImagesAutomatically(false);

    }

    public void loadBoutiqueUrl() {
        // The status must become NetLoading before loadUrl, because onPageFinished only switches
        // to success from that state.
        setNetStatus(NetStatus.NetLoading);
        webView.loadUrl(boutiqueUrl);
    }

    private class BoutiqueWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("BSWapBoutiqueBookFragment", "shouldOverrideUrlLoading：" + url);
            boolean handled = false;
            // Links with this prefix go to WapClickHandler, and returning true stops the web view
            // from navigating. Any other URL gets the default behaviour, so the web view loads it
            // itself.
            if (url.startsWith("docin://native_bookshop?value=")) {
                WapClickHandler.getInstance(context).handleUrl(url);
                handled = true;
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("BSWapBoutiqueBookFragment", "onPageStarted：" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("BSWapBoutiqueBookFragment", "onPagefinished：" + url);

            // Before KITKAT the settings start with automatic image loading off, and it is turned
            // on here once the first page finishes. The check means the setting is changed only
            // once.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }

            // Pages reached later by following links never match here, which is harmless because
            // the state is already NetSuccess by then.
            if (url.equals(boutiqueUrl)
                    && curNetStatus == NetStatus.NetLoading) {
                setNetStatus(NetStatus.NetSuccess);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug(
                    "BSWapBoutiqueBookFragment",
                    "onReceivedError：" + errorCode + ", " + description + ", "
                            + failingUrl);

            // Loading an empty document replaces the web view's own error page, and clearing the
            // history keeps back navigation from returning to the failed page.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            view.clearHistory();

            setNetStatus(NetStatus.NetError);
        }

    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // The click is reported to the analytics agent before it is handled.
        VdsAgent.onClick(this, v);
        if (v == reloadButton) {
            loadBoutiqueUrl();
        }
    }

    @Override
    public void setNetStatus(NetStatus curNetStatus) {
        Logger.debug("BSWapBoutiqueBookFragment", "setNetStatus：" + curNetStatus);
        this.curNetStatus = curNetStatus;
        // Each state shows exactly one of the three views. The others are set to INVISIBLE rather
        // than GONE, so they keep their layout space and the views do not shift when the state
        // changes.
        switch (curNetStatus) {
            case NetSuccess:
                progressLayout.setVisibility(View.INVISIBLE);
                netStatusLayout.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                break;
            case NetError:
                progressLayout.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.INVISIBLE);
                netStatusLayout.setVisibility(View.VISIBLE);
                break;
            case NetLoading:
                progressLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                netStatusLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Child views are removed first, and destroy comes last because the web view cannot be
		// used after it.
		webView.removeAllViews();
		webView.destroy();
	}
}
