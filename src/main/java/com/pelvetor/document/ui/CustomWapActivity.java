/*
 * Shows a single web page in a WebView under a toolbar, taking the address from the launching
 * intent's TARGET_URL extra. setNetStatus switches between a progress panel, an error panel with a
 * reload icon and the WebView itself. The WebViewClient drives those switches from its start,
 * finish and error callbacks. Network images stay blocked while a page loads and are unblocked
 * when it finishes, and onDestroy detaches and destroys the WebView.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

public class CustomWapActivity extends BaseToolbarActivity
        implements View.OnClickListener  {

    private LinearLayout llNetState;
    private ImageView ivNetStateReload;
    private WebView webView;
    private LinearLayout llProgress;
    private String targetUrl;
    private String titleStr;

    /**
     * Extra key for the page address read in initDataAndWebView.
     */
    public static String TARGET_URL = "url";
    public static String TARGET_TITLE = "title";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_basic_wap;
    }

    @Override
    public String getToolbarTitle() {
        // Returns null here; the title is set later, in initDataAndWebView, through
        // setToolbarTitle.
        return null;
    }

    @Override
    public void initContentViews() {
        ivNetStateReload = (ImageView) findViewById(R.id.wap_iv_net_reload);
        llNetState = (LinearLayout) findViewById(R.id.wap_ll_net_state);
        llProgress = (LinearLayout) findViewById(R.id.wap_ll_progress);
        webView = (WebView) findViewById(R.id.wap_webview);
        ivNetStateReload.setOnClickListener(this);

        // The views are looked up first because initDataAndWebView configures the WebView and
        // starts the first load.
        initDataAndWebView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wap_iv_net_reload) {
            loadUrl(targetUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDataAndWebView() {
        Intent intent = getIntent();
        // The toolbar shows this fixed text whatever page is loaded.
        titleStr = "资讯详情";
        if (intent != null) {
            targetUrl = intent.getStringExtra(TARGET_URL);
        }
        setToolbarTitle(titleStr);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js开窗口
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);

        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Images start blocked; the client turns them on in onPageFinished and off again in
        // onPageStarted.
        webSettings.setBlockNetworkImage(true);

        // 获取数据
        webView.requestFocusFromTouch();
        loadUrl(targetUrl);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
    }

    /**
     * A non-empty url replaces targetUrl, while null or empty keeps the previous address. The
     * reload icon passes targetUrl itself, so it retries the last page. The loading state is shown
     * right after the load is started.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.targetUrl = url;
        }

        webView.loadUrl(targetUrl);
        setNetStatus(NetStatus.NetLoading);
    }

    public class CustomWebViewClient extends WebViewClient {

        private CustomWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setNetStatus(NetStatus.NetSuccess);
            // Re-enables the images that were blocked at page start or in the initial settings.
            view.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setNetStatus(NetStatus.NetLoading);
            view.getSettings().setBlockNetworkImage(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load followed links itself rather than handing
            // them elsewhere.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Clears the back and forward history, then replaces the page with the error panel,
            // whose icon reloads.
            view.clearHistory();
            setNetStatus(NetStatus.NetError);
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {

        private CustomWebChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return super.onConsoleMessage(cm);

        }

    }

    // 在退出界面的时候需要释放 WebView 占用的内存
    @Override
    public void onDestroy() {
        super.onDestroy();
        DocinApplication.getInstance().removeActivity(this);
        try {
            // The WebView is removed from its parent and stripped of child views before destroy.
            // Any exception here is printed and ignored, so onDestroy still finishes.
            ViewGroup parent = ((ViewGroup) webView.getParent());
            parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置网络加载状态的显示
    public void setNetStatus(NetStatus status) {
        // NetLoading shows the progress panel over a visible WebView, NetError hides the WebView
        // behind the error panel, and NetSuccess shows only the WebView. DataEmpty falls to
        // default and leaves the views as they are.
        switch (status) {
            case NetLoading:
                llProgress.setVisibility(View.VISIBLE);
                llNetState.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                break;
            case NetError:
                llProgress.setVisibility(View.INVISIBLE);
                llNetState.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                break;
            case NetSuccess:
                llProgress.setVisibility(View.INVISIBLE);
                llNetState.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public enum NetStatus {
        NetLoading, NetSuccess, NetError, DataEmpty
    }
}
