/*
 * Makes a span of text act as a link to the authorization agreement. A click opens WebViewActivity
 * with a fixed page address and title key. Drawing shows the span gray and underlined.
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
class AgreementLinkSpan extends ClickableSpan {

    final AuthorizeActivity activity;

    AgreementLinkSpan(AuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // jump to web
        Intent intent = new Intent(activity.getActivity(), WebViewActivity.class);
        // The title goes under webview_title as a fixed key string, whereas WebLinkSpan passes its
        // title under webview_title_string.
        intent.putExtra("jump_url", "https://wallet.example/content/mywallet/h5/auth_agreement.html");
        intent.putExtra("webview_title", "bd_wallet_auth_protocol_text_tile");
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The color is looked up by name through ResUtils on each redraw; underlining marks the
        // span as clickable.
        textPaint.setColor(ResUtils.getColor(activity.getActivity(),
                "bd_wallet_text_gray"));
        textPaint.setUnderlineText(true);
    }
}
