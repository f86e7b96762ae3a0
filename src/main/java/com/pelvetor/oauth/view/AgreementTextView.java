/*
 * Shows a fixed consent sentence in small gray text in which the two bracketed document titles are
 * colored links with no underline. Every constructor ends in render, which builds the spans once.
 * Tapping the first title opens the terms screen with a transition, and tapping the second opens
 * the privacy page in the in-app web view.
 */
package com.pelvetor.oauth.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.oauth.activity.RegisterTermsActivity;
import com.pelvetor.zlibrary.ui.android.R;

import app.util.AppConfig2;

import app.common.util.ActivityTransition;

public class AgreementTextView extends AppCompatTextView {
    /**
     * Both shorter constructors delegate to the three-argument one, so every inflation path runs
     * the styling and render.
     */
    public AgreementTextView(@NonNull Context context) {
        this(context, null);
    }

    public AgreementTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgreementTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        setTextSize(Dimension.SP, 12);
        render();
    }

    private void render(){
        // The span offsets below are character indexes into this exact string, so any edit to the
        // wording must move them too.
        final String text = "已详读并同意《服务条款》和《隐私权政策》";
        SpannableString spannableString = new SpannableString(text);

        final ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The animated transition needs an Activity, so from any other context the tap
                // does nothing.
                if (getContext() instanceof Activity)
                ActivityTransition.startActivityWithAnim(
                        new Intent(getContext(), RegisterTermsActivity.class),
                        (Activity) getContext());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the link color and underline from the paint. The underline is then
                // turned off and any shadow removed, so the link reads as colored plain text.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        final ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(@NonNull View widget) {
                // The page address is the shared base URL with privacy.html appended, and the
                // title passed is the policy name.
                DocinWebViewActivity.gotoWebActivity(getContext(), AppConfig2.BOOKSHELF_PLUS_URL + "privacy.html", "隐私权政策");
            }
        };

        int color = ContextCompat.getColor(getContext(), R.color.agreement_link);
        // Two separate color spans are needed because setting the same span object again only
        // moves it, which would leave just one range colored.
        ForegroundColorSpan foregroundColorSpan0 = new ForegroundColorSpan(color);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(color);

        // End offsets are exclusive. 6 to 12 covers the six characters of the first bracketed
        // title, brackets included. 13 to 20 covers the seven of the second, ending at the string
        // length of 20, and index 12 between them stays plain.
        int start0 = 6;
        int end0 = 12;

        int start1 = 13;
        int end1 = 20;

        spannableString.setSpan(termsClickableSpan, start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan0, start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spannableString);

        // Without LinkMovementMethod the ClickableSpans receive no clicks. The transparent
        // highlight hides the background flash on press.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

}
