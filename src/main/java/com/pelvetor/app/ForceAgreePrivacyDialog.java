package com.pelvetor.app;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.oauth.activity.RegisterTermsActivity;

import app.util.AppConfig2;

import app.common.util.ActivityTransition;

import util.DpUtils;

/**
 * 强制显示用户协议，阻断操作 跳出询问框，告知用户协议
 * Force show user agreement, block operation and jump out the dialog to inform the user of the agreement
 */
public class ForceAgreePrivacyDialog extends Dialog implements View.OnClickListener {
    /**
     * The link spans in render use fixed character offsets into this string, so editing any text
     * before or inside the linked titles shifts them.
     */
    private static final String FORCE_AGREE_TEXT = "欢迎您使用青木阅读APP，我们将通过《用户服务协议》和《隐私政策》帮助您了解我们收集、使用、处理个人信息的方式。\n" +
            "    为了您浏览、下载文档及缓存相关文件，我们会申请储存权限，同时，为了信息推送和安全风控所需，我们会申请系统权限收集设备信息、日志信息。\n" +
            "    我们会努力采取各种安全技术保护您的个人信息，未经您同意，我们不会从第三方获取、共享或对外提供您的信息。\n" +
            "    我们尊重您的选择权，您可以访问、更正、删除您的个人信息并管理您的授权，我们也为您提供注销、投诉渠道。\n" +
            "    点击“同意并继续”按钮代表您已同意前述协议。";

    /**
     * Both callbacks receive the dialog, so the caller decides whether to dismiss it; the dialog
     * never dismisses itself.
     */
    public interface AgreeListener {
        void onAgree(ForceAgreePrivacyDialog dialog);

        void onDisagree(ForceAgreePrivacyDialog dialog);
    }

    private final Activity mActivity;
    private final TextView mTvForceText;
    private final TextView mBtnYes;
    private final TextView mBtnNo;

    /**
     * When no listener is set, presses on either button are ignored.
     */
    private AgreeListener mListener;

    public ForceAgreePrivacyDialog(@NonNull Activity activity) {
        super(activity);
        mActivity = activity;
        // 初始化窗口大小，和部分显示内容
        // Initialize window size, and partial display content
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_force_agree_privacy, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Integer division happens first, so a 1080-pixel screen gives 1080/10*8 = 864, and a
            // 1085-pixel one also gives 864.
            layoutParams.width = DpUtils.getScreenWidth(activity) / 10 * 8;//设置dialog的宽度为屏幕的10分之8     //Set dialog width to 8/10 of the screen
            window.setAttributes(layoutParams);        //设置生效//Set effective
            window.setBackgroundDrawable(new ColorDrawable());//设置window背景为透明色//Set window background to transparent
        }
        // With both cancel paths disabled, back and outside taps do nothing, so the user can leave
        // only through one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mTvForceText = findViewById(R.id.tv_force_text);
        // Must run after mTvForceText is assigned, because render writes the styled text into it.
        render();

        mBtnYes = findViewById(R.id.btn_yes);
        mBtnNo = findViewById(R.id.btn_no);
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
    }

    /**
     * Builds the notice text with two colored, clickable ranges. The first opens
     * RegisterTermsActivity and the second opens the privacy page in DocinWebViewActivity.
     */
    private void render() {
        SpannableString spannableString = new SpannableString(FORCE_AGREE_TEXT);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 前往注册协议页面
                ActivityTransition.startActivityWithAnim(new Intent(mActivity, RegisterTermsActivity.class), mActivity);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
            @Override
            public void onClick(View widget) {
                String title = "隐私权政策";
                // The page address is AppConfig2.BOOKSHELF_PLUS_URL followed by "privacy.html".
                DocinWebViewActivity.gotoWebActivity(mActivity, AppConfig2.BOOKSHELF_PLUS_URL + "privacy.html", title);
            }
        };

        int primaryColor = ContextCompat.getColor(getContext(), R.color.user_agreen_register_link);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(primaryColor);
        // Two separate instances are needed because setting the same span object again moves it
        // rather than adding a second range.
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(primaryColor);

        // End offsets are exclusive, so this range covers characters 18 to 25 (8 characters) and
        // the next covers 27 to 32 (6 characters). EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        spannableString.setSpan(clickableSpan1, 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1, 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(clickableSpan2, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan2, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvForceText.setText(spannableString);
        //链接可点击
        mTvForceText.setMovementMethod(LinkMovementMethod.getInstance());
        //点击文字之后，背景颜色
        mTvForceText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void show() {
        // Only delegates to Dialog.show; the layout and window size were already set in the
        // constructor.
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by object identity against the two stored views rather than by id.
        if (v == mBtnYes) {
            if (mListener != null) {
                mListener.onAgree(this);
            }
        } else if (v == mBtnNo) {
            if (mListener != null) {
                mListener.onDisagree(this);
            }
        }
    }

    public void setListener(AgreeListener listener) {
        mListener = listener;
    }

}
