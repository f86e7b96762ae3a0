/*
 * Turns a piece of text into an underlined gray link. Tapping it opens WebViewActivity on the
 * stored URL, titled with the fingerprint agreement name string. The owning
 * FingerprintSwitchActivity supplies the context for the intent and for the resource lookups made
 * on both click and draw.
 */
package com.baidu.wallet.paysdk.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.wallet.core.utils.ResUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class AgreementLinkSpan2 extends ClickableSpan {
    final FingerprintSwitchActivity activity;
    /**
     * URL handed to WebViewActivity under the "jump_url" extra, kept exactly as the constructor
     * received it.
     */
    final String mUrl;

    AgreementLinkSpan2(FingerprintSwitchActivity fingerprintSwitchActivity, String str) {
        this.activity = fingerprintSwitchActivity;
        this.mUrl = str;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        Intent intent = new Intent(this.activity.getActivity(), WebViewActivity.class);
        intent.putExtra("jump_url", this.mUrl);
        intent.putExtra("webview_title_string", ResUtils.getString(this.activity.getActivity(), "bd_wallet_fingerprint_agreement_name"));
        this.activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Replaces ClickableSpan's default link styling without calling super, so the span takes
        // the gray text color but keeps an underline to look tappable.
        textPaint.setColor(ResUtils.getColor(this.activity.getActivity(), "bd_wallet_text_gray"));
        textPaint.setUnderlineText(true);
    }
}
