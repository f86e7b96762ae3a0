/*
 * Same agreement link as PwdPayAgreementSpan, but hosted by PwdSetAndConfirmActivity. A click
 * opens WebViewActivity with the page address and title, and the span draws underlined in the
 * bd_wallet_pwdfree_gray color.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.wallet.core.utils.ResUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PwdSetAgreementSpan extends ClickableSpan {
    private final PwdSetAndConfirmActivity activity;

    PwdSetAgreementSpan(PwdSetAndConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        Intent i;
        // getActivity supplies the Context for the explicit intent, while the host activity starts
        // it.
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
