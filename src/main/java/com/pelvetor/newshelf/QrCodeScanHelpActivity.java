/*
 * Shows a titled web page inside the app. actionStart puts a title and a URL into the launching
 * intent, and initView reads them back, styles the title bar, configures the WebView and loads the
 * URL. A cancelable loading dialog is shown whenever a page starts and is dismissed when the page
 * finishes, fails or reaches 100 progress; cancelling it closes the activity. Back presses step
 * through the WebView history before closing, and onDestroy tears the WebView down.
 */
package com.pelvetor.newshelf;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.reader.base.base.BaseActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import app.common.util.ActivityTransition;

public class QrCodeScanHelpActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    private WebView webView;
    private LoadingDialog progressDialog = null;

    /**
     * Static launcher. The extra keys "qrcode-title" and "qrcode-url" must match the keys initView
     * reads.
     */
    public static void actionStart(Activity context, String title, String url) {
        Intent intent = new Intent(context, QrCodeScanHelpActivity.class);
        intent.putExtra("qrcode-title", title);
        intent.putExtra("qrcode-url", url);
        ActivityTransition.startActivityWithAnim(intent, context);
    }

    /**
     * Both dialog helpers check isShowing, so the several dismissing callbacks can call them
     * repeatedly. They do nothing before initView has created the dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_scan_help;
    }

    @Override
    public void initView() {
        // The back key can cancel the dialog but a touch outside cannot, and a cancel reaches
        // onCancel, which finishes the activity.
        progressDialog = new LoadingDialog(this, "正在加载...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);

        RelativeLayout title_rl = (RelativeLayout) findViewById(R.id.qrcode_scan_title_rl);
        TextView title = (TextView) findViewById(R.id.qrcode_scan_webview_title);
        ImageView title_back = (ImageView) findViewById(R.id.qrcode_scan_title_back);
        String titleText = getIntent().getStringExtra("qrcode-title");
        // Only this exact title switches the bar to the alternate background and back icon. Any
        // other title, including null, keeps the layout defaults.
        if ("充值豆点".equals(titleText)) {
            title_rl.setBackgroundResource(R.drawable.help_title_bar_bg);
            title_back.setImageResource(R.drawable.help_title_back);
        }
        title.setText(titleText);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransition.finishActivity(QrCodeScanHelpActivity.this);
            }
        });

        webView = (WebView) findViewById(R.id.qrcode_scan_help_wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        webView.loadUrl(getIntent().getStringExtra("qrcode-url"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
                // Turns automatic image loading back on if it was off, so images appear once the
                // page has finished.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            // Loads every navigated URL in this same WebView, and returning true marks the
            // navigation as handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgressDialog();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A second dismissal path, because progress can reach 100 separately from
                // onPageFinished.
                if (newProgress >= 100) {
                    dismissProgressDialog();
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed first so it does not stay on the finishing window. The WebView
        // is then stopped, emptied, destroyed and nulled.
        dismissProgressDialog();
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one, and it finishes the activity only at
        // the first page. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ActivityTransition.finishActivity(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityTransition.finishActivity(this);
    }
}
