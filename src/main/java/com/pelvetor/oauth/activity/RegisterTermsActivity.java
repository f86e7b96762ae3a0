/*
 * Shows the service terms page in an embedded WebView under a toolbar, with a cancelable loading
 * dialog covering it while it loads. Page-start callbacks show the dialog, and page-finish, full
 * progress and main-frame load errors each hide it. Cancelling the dialog closes the screen. The
 * back key walks the WebView history before finishing, and teardown dismisses the dialog before
 * destroying the WebView.
 */
package com.pelvetor.oauth.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import app.common.util.ActivityTransition;
import app.util.AppConfig2;

import util.ToastUtil;

public class RegisterTermsActivity extends BaseToolbarActivity implements DialogInterface.OnCancelListener {
    /**
     * Created in initContentViews and null before that, which the show and dismiss helpers
     * tolerate.
     */
    private LoadingDialog progressDialog = null;
    private WebView webView;

    /**
     * Guarded so that several WebView callbacks and onDestroy can each call it without dismissing
     * twice.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    @Override
    public void initContentViews() {
        progressDialog = new LoadingDialog(this, "正在加载...");
        // The back key can cancel the dialog but outside touches cannot; a cancel reaches
        // onCancel, which closes the whole screen.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);

        webView = (WebView) this.findViewById(R.id.put_contentview_here);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        //adjust the content into the screen
        setting.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        // Together with the wide viewport, this starts the page zoomed out so its full width fits
        // the screen.
        setting.setLoadWithOverviewMode(true);

        //disable the zoom function
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        //enable load images
        setting.setLoadsImagesAutomatically(true);

        // The terms page lives at a fixed path under the configured HTTPS base URL.
        String url = AppConfig2.HTTPS_BASE_URL + "touch_new/fwtk.do";
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                dismissProgressDialog();
                // Images are enabled during setup, so this only turns them back on if something
                // turned them off while the page loaded.
                if(RegisterTermsActivity.this.webView.getSettings().getLoadsImagesAutomatically() == false){
                    RegisterTermsActivity.this.webView.getSettings().setLoadsImagesAutomatically(true);
                }

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                showProgressDialog();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main document hides the dialog and shows the failure toast.
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                dismissProgressDialog();
                ToastUtil.show("加载失败");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                webView.loadUrl(str);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Hides the dialog as soon as progress reaches 100, independent of onPageFinished;
                // the dismiss helper makes the second call harmless.
                if(newProgress >= 100){
                    dismissProgressDialog();
                }
            }
        });


    }


    @Override
    public void onDestroy() {
        // Dismissing first keeps the dialog from outliving the activity's window; the WebView is
        // then stopped, emptied and destroyed, and the field is cleared.
        dismissProgressDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back steps through pages opened inside the WebView first and finishes the activity
            // only from the first page; the key is consumed in both cases.
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                ActivityTransition.finishActivity(this);
            }


            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.layout_toolbar_webview;
    }

    @Override
    public String getToolbarTitle() {
        return "豆丁服务条款";
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Invoked when the loading dialog is cancelled, so backing out of a slow load leaves the
        // terms screen instead of showing an empty page.
        ActivityTransition.finishActivity(this);
    }
}
