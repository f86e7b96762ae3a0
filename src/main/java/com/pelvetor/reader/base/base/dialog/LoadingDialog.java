/*
 * Loading-indicator dialog whose content layout holds a hint TextView. The theme constructors
 * center the window, block cancelling and apply the hint. The three-argument cancelable
 * constructor only sets the layout and finds the hint view.
 */
package com.pelvetor.reader.base.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.reader.base.R;

public class LoadingDialog extends Dialog {
    private TextView mTvHintMsg;

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setContentView(R.layout.dialog_loading_normal);
        mTvHintMsg = findViewById(R.id.tv_hint_text);
    }


    /**
     * The hint's layout params are cast to LinearLayout.LayoutParams, so tv_hint_text must sit in
     * a LinearLayout. Empty or null text sets a start margin of 0 pixels, and any other text sets
     * 20 pixels.
     */
    public void setHintMessage(String hint) {

        mTvHintMsg.setText(hint);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvHintMsg.getLayoutParams();
        if (TextUtils.isEmpty(hint)) {
            layoutParams.setMarginStart(0);
        } else {
            layoutParams.setMarginStart(20);
        }
        mTvHintMsg.setLayoutParams(layoutParams);
    }

    public LoadingDialog(Context context, String hint) {
        this(context, R.style.style_dialog_loading, hint);
    }

    public LoadingDialog(Context context, int theme, String hint) {

        super(context, theme);
        setContentView(R.layout.dialog_loading_normal);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Callers such as BaseToolbarActivity.showDialog may re-enable cancelling with the back
        // key afterwards.
        setCancelable(false);
        mTvHintMsg = findViewById(R.id.tv_hint_text);
        setHintMessage(hint);

    }


}
