/*
 * Single-button variant of the centered alert, with the same window setup, builder and
 * hidden-by-default title. Its only button is confirm, and a tap on it goes to a
 * SingleDialogListener. The dialog never dismisses itself and ignores the back key and outside
 * touch, so the listener must dismiss it.
 */
package com.pelvetor.reader.base.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvetor.reader.base.R;

public class DocinIOSAlertSingleDialog extends Dialog implements View.OnClickListener {
    private final TextView mTitleView, mMessageView;
    private final TextView mBtnConfirm;

    public static class SingleBuilder {
        public final DocinIOSAlertSingleDialog dialog;

        /**
         * The dialog is built here, and create returns this same instance each time.
         */
        public SingleBuilder(Context context) {
            this.dialog = new DocinIOSAlertSingleDialog(context);
        }

        public DocinIOSAlertSingleDialog create() {
            return dialog;
        }

        public SingleBuilder setConfirmText(String text) {
            this.dialog.setBtnConfirm(text);
            return this;
        }

        public SingleBuilder setDialogListener(SingleDialogListener mDialogListener) {
            this.dialog.setDialogInterface(mDialogListener);
            return this;
        }

        public SingleBuilder setMessage(String text) {
            this.dialog.setMessage(text);
            return this;
        }

        public SingleBuilder setTitle(String text) {
            this.dialog.setTitle(text);
            return this;
        }
    }

    public interface SingleDialogListener {

        void onConfirmClick(DocinIOSAlertSingleDialog dialog);
    }

    private SingleDialogListener mDialogInterface;

    public DocinIOSAlertSingleDialog(@NonNull Context context) {
        super(context);
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_ios_alert_single, null);
        setContentView(mContentView);

        Window mWindow = getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            // The width is five sevenths of the screen after integer division, e.g. 720 / 7 = 102,
            // and 102 times 5 = 510 pixels.
            lp.width = context.getResources().getDisplayMetrics().widthPixels / 7 * 5;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(lp);
            // The default ColorDrawable is transparent, leaving the layout's own background
            // visible.
            mWindow.setBackgroundDrawable(new ColorDrawable());
        }
        setCancelable(false);//按下返回键或点击外部就不再退出
        setCanceledOnTouchOutside(false);
        mTitleView = findViewById(R.id.alert_title);
        mMessageView = findViewById(R.id.alert_message);
        mBtnConfirm = findViewById(R.id.btn_confirm);


        mBtnConfirm.setText("确定");

        mBtnConfirm.setOnClickListener(this);
        // The title is hidden until setTitle gets non-empty text.
        mTitleView.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // A tap with no listener set does nothing, leaving the dialog open.
        if (view == mBtnConfirm) {
            if (mDialogInterface != null)
                mDialogInterface.onConfirmClick(this);
        }
    }

    /**
     * A String overload of Dialog.setTitle(CharSequence); non-String arguments reach the framework
     * method instead. Once made visible, the title view is not hidden again by empty text.
     */
    public void setTitle(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            this.mTitleView.setVisibility(View.VISIBLE);
        }
        this.mTitleView.setText(titleText);
    }


    public void setBtnConfirm(String btnConfirm) {
        this.mBtnConfirm.setText(btnConfirm);
    }

    public void setDialogInterface(SingleDialogListener dialogInterface) {
        this.mDialogInterface = dialogInterface;
    }

    public void setMessage(String text) {
        this.mMessageView.setText(text);
    }

    @Override
    public void show() {
        super.show();
    }


}
