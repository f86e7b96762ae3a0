/*
 * Clickable text span on the password-free payment screen. A click opens the agreement page in
 * WebViewActivity, and the span draws itself underlined in a resource color.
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
 * password-free payment agreement span.
 */
class PwdPayAgreementSpan extends ClickableSpan {

    private final PwdPayActivity activity;

    PwdPayAgreementSpan(PwdPayActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        Intent i;
        // The explicit intent takes its Context from getActivity but is started through the host.
        // It carries the page address as jump_url and the page title as webview_title_string.
        i = new Intent(activity.getActivity(), WebViewActivity.class);
        i.putExtra("jump_url", "https://wallet.example/content/mywallet/h5/xemm_eptos.html");
        i.putExtra("webview_title_string", "免密支付协议");
        activity.startActivity(i);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ResUtils.getColor(activity.getActivity(), "bd_wallet_pwdfree_gray"));
        ds.setUnderlineText(true);
    }

}
