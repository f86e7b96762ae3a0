/*
 * Makes a span of text act as a link to a page given at construction. A click opens
 * WebViewActivity with that address and title. Drawing shows the span gray and underlined.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.wallet.core.utils.ResUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 网页链接
 */
class WebLinkSpan extends ClickableSpan {

    final BindCardImplActivity activity;
    
    final String jumpUrl;
    
    final String webviewTitle;

    WebLinkSpan(BindCardImplActivity activity, String jumpUrl, String webviewTitle) {
        this.activity = activity;
        this.jumpUrl = jumpUrl;
        this.webviewTitle = webviewTitle;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // jump to web
        Intent intent = new Intent(activity.getActivity(), WebViewActivity.class);
        intent.putExtra("jump_url", jumpUrl);
        // The title goes under webview_title_string, whereas AgreementLinkSpan uses webview_title
        // with a fixed key.
        intent.putExtra("webview_title_string", webviewTitle);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The color is looked up by name through ResUtils on each redraw.
        textPaint.setColor(ResUtils.getColor(activity.getActivity(),
                "bd_wallet_text_gray"));
        textPaint.setUnderlineText(true);
    }
}
